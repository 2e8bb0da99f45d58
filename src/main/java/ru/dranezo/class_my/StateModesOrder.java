/*
 * Static order state shared across the app: the offered order, the active order with its running
 * StatusOrder, base position and free-order counts with change flags, and mode switches. The
 * takeActive methods make an order current and reset its status; resetOrder clears the switches.
 */
package ru.dranezo.class_my;

import ru.dranezo.adapter.NewOrder;

public class StateModesOrder {
    public static String balans;

    /**
     * Holds the latest offer. takeActiveNewOrder copies this same reference into currentOrder.
     */
    public static NewOrder newOrder;
    public static NewOrder currentOrder;
    public static StatusOrder statusOrder = new StatusOrder();
    public static Taximeter currentTaximeter = new Taximeter();

    public static String baseReg = "0";
    public static int countFreeOrder = 0;
    public static int countMyOrder = 0;
    public static boolean isChangeCountFreeOrder = false;
    public static int numerOnBase = 0;
    public static boolean isChangeNumerOnBase = false;

    public static boolean isRoute = false; //текущий заказ
    public static boolean isTaximeter = false; //считать
    public static boolean isMeter = false; // показ пробега
    public static boolean isStay = false; // считать ожидание

    public static void takeActiveNewOrder() {
        // принят новый заказ
        currentOrder = newOrder;
        statusOrder.reset();
        isRoute = true;
        MyGlobal.lunch = false;
    }

    public static void takeActiveBorder(NewOrder order) {
        // взят еще заказ
        currentOrder = order;
        statusOrder.reset();
        StateModesOrder.statusOrder.mode = Constants.ModeActiveOrder.WIHT_CLIENT_BORDER;
        isRoute = true;
        MyGlobal.lunch = false;
        MyGlobal.LogW("-=>" + currentOrder.toString());
    }

    /**
     * Only the four flags are cleared. currentOrder and statusOrder keep their values.
     */
    public static void resetOrder() {
        isRoute = false;
        isTaximeter = false;
        isMeter = false;
        isStay = false;
    }
}
