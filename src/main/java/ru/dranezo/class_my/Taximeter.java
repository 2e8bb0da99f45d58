package ru.dranezo.class_my;

/**
 * Waiting settings are in minutes and are multiplied by 60 to compare with second counters.
 */
public class Taximeter {
    public double priceStart = 0; // мин цена
    public double freeKm = 0; // km
    public int addTimeWaiting = 0; // минут
    public int freeTimeClientWaiting = 0; // минут

    public double priceKm = 0;   // км
    public double priceTimeWaiting = 0;

    // free time remain
    public long getFreeTime(long timeStayClientSecond) {
        long time = timeStayClientSecond - freeTimeClientWaiting * 60; // client waiting past its free time
        return Math.max(0, addTimeWaiting * 60 - Math.max(0, time));
    }

    // free time over
    public long freeTimeIsOver(long timeStayToClientSecond, long timeStaySecond) {
        long time = 0;
        int setTime = addTimeWaiting * 60;
        int setFreeTime = freeTimeClientWaiting * 60;
        if (timeStayToClientSecond <= setFreeTime) { // быстро доехал до клиента
            if (timeStaySecond >= setTime) {    // ждет больше (уже оплачено)
                time = timeStaySecond - setTime;
            }
        } else {  // долго ехали
            if (timeStayToClientSecond > setTime + setFreeTime) { // ожидание с клиентом больше. Уже полностью оплаченое
                time = timeStayToClientSecond - setFreeTime - setTime;
            } else { // часть  времени ожидания с клиентом что бы не оплачивать.
                if (timeStayToClientSecond + timeStaySecond >= setTime + setFreeTime) {
                    time = timeStayToClientSecond + timeStaySecond - setFreeTime - setTime;
                }
            }
        }
        return time;
    }

}
