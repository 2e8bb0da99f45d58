/*
 * Plain record for one past order, filled only through its all-argument constructor and read
 * directly through public fields. The history list adapter reads it for display. An id_order of -1
 * makes that adapter draw the record as a day heading instead of an order.
 */
package ru.dranezo.adapter;

public class OrderHistory {
    public int _id = 0;
    public int id_order = 0;
    public String address = "";
    public String detail = "";
    public String cost = "";
    public String tariff = "";
    public int pointPlus = 0;
    public int pointStayPlus = 0;
    public float distanceRoute = 0;
    /**
     * Shown by the adapter as whole minutes.
     */
    public long timeMeterSecond = 0;
    public long timeStaySecond = 0;
    public long timeStayClientSecond = 0;
    public long timeToClient = 0;
    public int countStay = 0;
    public int status = 0;
    /**
     * Formatted with a date pattern by the adapter, so it holds milliseconds since the epoch.
     */
    public long time_order = 0;

    /**
     * In the parameter list tariff comes before cost, unlike the field order, so callers must pass
     * them in this order.
     */
    public OrderHistory(int _id, int id_order, String address, String detail, String tariff, String cost, int pointPlus,
                        int pointStayPlus, float distanceRoute, long timeMeterSecond, long timeStaySecond, long timeToClient,
                        int countStay, int status, long time_order) {
        this._id = _id;
        this.id_order = id_order;
        this.address = address;
        this.detail = detail;
        this.tariff = tariff;
        this.cost = cost;
        this.pointPlus = pointPlus;
        this.pointStayPlus = pointStayPlus;
        this.distanceRoute = distanceRoute;
        this.timeMeterSecond = timeMeterSecond;
        this.timeStaySecond = timeStaySecond;
        this.timeStayClientSecond = countStay;
        this.timeToClient = timeToClient;
        this.countStay = countStay;
        this.status = status;
        this.time_order = time_order;
    }
}
