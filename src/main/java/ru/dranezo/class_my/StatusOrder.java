/*
 * Trip counters and server texts for the active order. reset zeroes the counters, empties the
 * texts and sets mode to TAKE_ORDER, so a new object starts in NULL mode while a reset one does
 * not.
 */
package ru.dranezo.class_my;

public class StatusOrder {
    public Constants.ModeActiveOrder mode = Constants.ModeActiveOrder.NULL;

    public int pointPlus = 0;
    public int pointStayPlus = 0;
    public float distanceRoute = 0; // straight distance
    public float distancePay = 0; // paid distance
    public long timeMeterSecond = 0; // в пути (за весь маршрут)
    public long timeStaySecond = 0; // ожидание в пути (текущее)
    public long timeStayClientSecond = 0; // ожидание клиента после добавления (текущее)
    public long timeToClient = 0;
    public int countStay = 0;
    public int taximeter = 0;

    public String cost = "";
    public String details = "";
    public String mess = "";

    /**
     * taximeter is not cleared here, so the previous total survives a reset. The reset also turns
     * MyGlobal.lunch off.
     */
    public void reset() {
        mode = Constants.ModeActiveOrder.TAKE_ORDER;
        pointPlus = 0;
        pointStayPlus = 0;
        distanceRoute = 0;
        distancePay = 0;
        timeMeterSecond = 0;
        timeStaySecond = 0;
        timeStayClientSecond = 0;
        timeToClient = 0;
        countStay = 0;
        MyGlobal.lunch = false;
        cost = "";
        details = "";
        mess = "";
    }
}
