/*
 * Translates between the app's static state and the JSON messages exchanged with the server. Each
 * receive method takes a parsed JSONObject and writes into MyGlobal or StateModesOrder fields
 * (version, balance, base list, counts, current and new orders, chat), and returns a boolean or a
 * parsed list to the caller. Each send method builds a JSON object keyed by "action" plus its
 * fields and returns it as a string for the caller to transmit. receiveOnConnect also sends
 * follow-up requests through MyGlobal.sendServerMessage. JSON errors are printed and swallowed, so
 * callers get false, 0, an empty or partial list, or a partly updated state instead of an
 * exception.
 */
package ru.dranezo.class_my;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.dranezo.adapter.Bases;
import ru.dranezo.adapter.NewOrder;
import ru.dranezo.adapter.Tariff;

public class ProcessingSockets {

    /**
     * Every key is optional and checked with isNull, so an absent key leaves the stored value as
     * it was. A JSONException on one key skips all keys after it, while those already handled keep
     * their new values.
     */
    public static void receiveOnConnect(JSONObject res) {
        // {"ver":"5","mess":""}
        try {
            // info version
            if (!res.isNull("ver")) MyGlobal.serverVersion = res.getInt("ver");
            if (!res.isNull("mess")) MyGlobal.LogWT(res.getString("mess"));
            // balance
            if (!res.isNull("balans")) StateModesOrder.balans = res.getString("balans");
            // current order
            if (!res.isNull("states") && res.getString("states").equals("OnOrder")) {
                // When the server reports the state "OnOrder", a GetMyStatus request is sent so
                // the active order's status is fetched again.
                MyGlobal.sendServerMessage(ProcessingSockets.sendGetMyStatus());
            }
            // time order
            if (!res.isNull("timecancel")) MyGlobal.delayCloseNewOrder = res.getInt("timecancel");
            // free orders count
            if (!res.isNull("freeorder")) changeCountFreeOrder(res.getInt("freeorder"));
            // base position
            if (!res.isNull("basestate")) StateModesOrder.numerOnBase = res.getInt("basestate");
            // update base: a changed hash asks for the list, which is stored under it on arrival
            if (!res.isNull("basehash") && !MyGlobal.baseHash.equals(res.getString("basehash"))) {
                // MyGlobal.baseHash must be non-null for the comparison above. The new hash is
                // saved when the request is sent, so a later connect that reports the same hash
                // does not ask for the list again.
                MyGlobal.baseHash = res.getString("basehash");
                MyGlobal.sendServerMessage(ProcessingSockets.sendGetBaseName());
            }
            // update tarif: the stored list keeps no prices, so the priced one is asked for on every connect
            if (!res.isNull("tarifhash")) {
                MyGlobal.tarifHash = res.getString("tarifhash");
                MyGlobal.sendServerMessage(ProcessingSockets.sendGetGoTariff());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets isChangeCountFreeOrder along with the count so a reader can tell that the value
     * changed.
     */
    private static void changeCountFreeOrder(int countFreeOrder) {
        StateModesOrder.countFreeOrder = countFreeOrder;
        StateModesOrder.isChangeCountFreeOrder = true;
    }

    /**
     * Raises isChangeNumerOnBase together with the position. receiveOnConnect,
     * receiveUpdateBaseList and the not-found case of receiveSayBasePosition assign numerOnBase
     * directly and leave this flag alone.
     */
    private static void changeBasePosition(int numberBase) {
        StateModesOrder.numerOnBase = numberBase;
        StateModesOrder.isChangeNumerOnBase = true;
    }

    // {"base":[{"name":"Base1","auto":"100","auto2":"101"}]}
    public static List<Bases> receiveGetBaseName(JSONObject res) {
        // Builds one Bases per array element, in order. If "base" is missing or an element is not
        // an object, the loop stops and the list holds only the entries parsed before that,
        // possibly none.
        List<Bases> listBases = new ArrayList<Bases>();
        JSONArray base = null;
        try {
            base = res.getJSONArray("base");
            for (int i = 0; i < base.length(); i++) {
                Bases bp = new Bases(base.getJSONObject(i));
                listBases.add(bp);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return listBases;
    }

    // {"bases":[[4528,4529],[4530,4531]]}
    public static boolean receiveSayBasePosition(JSONObject res) {
        // Each inner array lists the car ids waiting at one base, in queue order. Inner arrays are
        // matched to MyGlobal.listBase by index, so both lists must be in the same order. If no
        // list is loaded or the lengths differ, false is returned and nothing is changed.
        try {
            JSONArray bases = res.getJSONArray("bases");
            if (MyGlobal.listBase == null) return false;
            if (bases.length() != MyGlobal.listBase.size()) return false;

            // set number
            boolean find = false;
            for (int i = 0; i < bases.length(); i++) {
                JSONArray base = bases.getJSONArray(i);
                int count = base.length();
                MyGlobal.listBase.get(i).countCar = "" + count;
                MyGlobal.listBase.get(i).cars = new int[count];
                for (int c = 0; c < count; c++) {
                    int val = base.getInt(c);
                    MyGlobal.listBase.get(i).cars[c] = val;
                    // Compares the car id with the number in decimal form. The position is
                    // 1-based: for {"bases":[[4528,4529],[4530,4531]]} and idMoto "4531", the
                    // match is at c = 1 in the second base, so the position becomes 2. If the id
                    // appears more than once, the last match wins.
                    if (MyGlobal.idMoto.equals("" + val)) {
                        ProcessingSockets.changeBasePosition(c + 1);
                        find = true;
                    }
                }
            }
            // set outside
            if (!find) {
                // Position 0 means the car is in no queue. It is assigned without raising the
                // change flag.
                StateModesOrder.numerOnBase = 0;
            }
            return true;
        } catch (Exception e) {
            // Any failure returns false, but bases processed before it keep their new counts and
            // cars.
            e.printStackTrace();
            return false;
        }
    }

    // start:{"mybase":"Base1","mycount":2,"base":[{"name":"Base1","count":"2"}]}
    public static boolean receiveUpdateBaseList(JSONObject res) {
        // Returns false only when no base list is loaded or the lengths differ. A JSON error is
        // printed and true is still returned.
        if (MyGlobal.listBase == null) return false;
        try {
            // mybase and mycount are stored before the length check, so they change even when
            // false is returned.
            StateModesOrder.baseReg = res.getString("mybase");
            StateModesOrder.numerOnBase = res.getInt("mycount");

            JSONArray base = res.getJSONArray("base");
            if (base.length() != MyGlobal.listBase.size()) return false;

            for (int i = 0; i < base.length(); i++) {
                JSONObject object = base.getJSONObject(i);
                // The count is copied as a string, which is the same type receiveSayBasePosition
                // produces from the array length.
                MyGlobal.listBase.get(i).countCar = object.getString("count");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    //{"tariff":[{"id":"0","name":"a1","cost":"5.5","info":"Asfasfasf"},{"id":"1","name":"a2","cost":"12.5","info":"r"},
    //{"id":"2","name":"test","cost":"1","info":"1"},{"id":"3","name":"hfdh","cost":"5.5","info":"test 123"},{"id":"4","name":"","cost":"5","info":"45"}]}
    public static List<Tariff> receiveGetGoTariff(JSONObject res) {
        // Same parsing pattern as the base names: one Tariff per element, and a list cut short at
        // the first element that fails.
        List<Tariff> listTarifProcessing = new ArrayList<Tariff>();
        JSONArray tarif = null;
        try {
            tarif = res.getJSONArray("tariff");
            for (int i = 0; i < tarif.length(); i++) {
                Tariff tar = new Tariff(tarif.getJSONObject(i));
                listTarifProcessing.add(tar);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return listTarifProcessing;
    }

    // {"base":[4528,0]}
    public static boolean receiveChangeBaseBroadCast(JSONObject res) {
        // A flat array holds one car count per base, by index. For {"base":[4528,0]} the first
        // base's countCar becomes "4528" and the second becomes "0". Any error or length mismatch
        // returns false.
        try {
            JSONArray base = res.getJSONArray("base");
            if (MyGlobal.listBase == null) return false;
            if (base.length() != MyGlobal.listBase.size()) return false;

            for (int i = 0; i < base.length(); i++) {
                int count = base.getInt(i);
                MyGlobal.listBase.get(i).countCar = "" + count;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    //   {"list":[{"id":"1","name":"Street 1","hid":"1","count":"1","timestart":"13:46",
    //              "timefinish":"13:50","pointA":"0.000000","pointB":"0.000000","distance":"0.0",
    //              "trip":"0.4","comments":"","phone":"-"}]}
    public static List<NewOrder> receiveGetFreeOrder(JSONObject res) {
        // get list free order
        List<NewOrder> listNewOrderProcessing = new ArrayList<NewOrder>();
        // Each element becomes a NewOrder in arrival order. A missing "list" gives an empty list,
        // not null.
        JSONArray array = null;
        try {
            array = res.getJSONArray("list");
            for (int i = 0; i < array.length(); i++) {
                NewOrder bi = new NewOrder(array.getJSONObject(i));
                listNewOrderProcessing.add(bi);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return listNewOrderProcessing;
    }

    public static int receiveFreeCount(JSONObject res) {
        // Returns 0 both for a real count of zero and when "count" is missing or not a number.
        int countFree = 0;
        try {
            countFree = res.getInt("count");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return countFree;
    }

    // {"list":[{"id":"1","name":"Street 1","hid":"1","count":"1","timestart":"13:46","timefinish":"13:50","pointA":"0.000000","pointB":"0.000000","distance":"0.0","trip":"0.4","comments":"","phone":"-"}]}
    public static List<NewOrder> receiveGetMyOrder(JSONObject res) {
        // get list order
        List<NewOrder> listNewOrderProcessing = new ArrayList<NewOrder>();
        // Parses exactly like receiveGetFreeOrder. Only the request that produced the message
        // differs.
        JSONArray array = null;
        try {
            array = res.getJSONArray("list");
            for (int i = 0; i < array.length(); i++) {
                NewOrder bi = new NewOrder(array.getJSONObject(i));
                listNewOrderProcessing.add(bi);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return listNewOrderProcessing;
    }

    // {"id":"1","name":"Street 1","hid":"","phone":"-","count":"2","timestart":"14:13",
    //  "timefinish":"-","pointA":"0.000000","pointB":"0.000000","del":"60","distance":"0.0",
    //  "trip":"0.4","comments":"-","tarif":"0","limit":"2"}
    public static boolean receiveNewOrder(JSONObject res) {
        // Replaces any earlier offer without a check and always returns true. receiveApplyOrder
        // later compares the server's reply against this object's id.
        StateModesOrder.newOrder = new NewOrder(res);
        MyGlobal.LogW("-=>" + StateModesOrder.newOrder.toString());
        return true;
    }

    // {"id":"1","name":"Street 1","hid":"","phone":"-","count":"2","timestart":"14:13",
    //  "timefinish":"-","pointA":"0.000000","pointB":"0.000000","del":"60","distance":"0.0",
    //  "trip":"0.4","comments":"-","tarif":"0","limit":"2"}
    public static boolean receiveGet2Order(JSONObject res) {
        // Sets the active order directly. Unlike takeActiveBorder, it leaves statusOrder, its mode
        // and the route flag unchanged.
        StateModesOrder.currentOrder = new NewOrder(res);
        MyGlobal.LogW("-=Get2Order=>" + StateModesOrder.currentOrder.toString());
        return true;
    }

    public static boolean receiveApplyOrder(JSONObject res) {
        boolean activeOrder = false;
        try {
            // StateModesOrder.newOrder must be non-null here. The result is true only when the ids
            // match and "return" is "apply". A different id, "cancel", any other value or a JSON
            // error all give false.
            if (StateModesOrder.newOrder.id.equals(res.getString("id"))) {
                if (res.getString("return").equals("apply")) {
                    activeOrder = true;
                } else {
                    if (res.getString("return").equals("cancel")) {
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return activeOrder;
    }

    public static boolean receiveRefrehFreeOrder(JSONObject res) {
        try {
            // Goes through changeCountFreeOrder so the change flag is raised. Returns false only
            // when "count" cannot be read.
            ProcessingSockets.changeCountFreeOrder(res.getInt("count"));
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean receiveMyBasePosition(JSONObject res) {
        try {
            // Uses the flagged setter, unlike the "basestate" handling in receiveOnConnect.
            ProcessingSockets.changeBasePosition(res.getInt("basestate"));
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean receiveCostOrder(JSONObject res) {
        try {
            // cost is written before details is read, so if "details" is missing, cost is already
            // updated and false is returned.
            StateModesOrder.statusOrder.cost = res.getString("cost");
            StateModesOrder.statusOrder.details = res.getString("details");
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean receiveCancelOrderBase(JSONObject res) {
        try {
            // Clears the active order only when its id matches. statusOrder and the mode flags are
            // left as they are, and a mismatch or a missing order returns false.
            if (StateModesOrder.currentOrder != null && StateModesOrder.currentOrder.id.equals(res.getString("id"))) {
                if (!res.isNull("mess")) MyGlobal.LogWT(res.getString("mess"));
                StateModesOrder.currentOrder = null;
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean receiveGoOrder(JSONObject res) {
        // Passes the order to takeActiveBorder, which makes it current, resets its status and
        // switches the mode to WIHT_CLIENT_BORDER.
        NewOrder newOrder = new NewOrder(res);
        StateModesOrder.takeActiveBorder(newOrder);
        return true;
    }


    public static boolean receiveMyMessage(JSONObject res) {
        try {
            // The chat list is created on the first message. Messages are then appended in arrival
            // order, and any failure while building one returns false.
            if (MyGlobal.listChatMess == null) MyGlobal.listChatMess = new ArrayList<MyChat>();
            MyGlobal.listChatMess.add(new MyChat(res));
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    /*     *** SEND FUNCTION ***  */

    private static String actionJsonToString(String actionTo) {
        // Builds a message that has only an action, e.g. {"action":"GetMyStatus"}. The catch only
        // satisfies the checked JSONException.
        JSONObject res = new JSONObject();
        try {
            res.put("action", actionTo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res.toString();
    }

    /**
     * Adds the second argument under "id". The sendOnPlace family uses it with the current order's
     * id.
     */
    private static String actionJsonToString(String actionTo, String actionID) {
        JSONObject res = new JSONObject();
        try {
            res.put("action", actionTo);
            res.put("id", actionID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res.toString();
    }

    /**
     * The third value goes under "idTariff". sendChangeTariff passes its text as the "id" value.
     */
    private static String actionJsonToString(String actionTo, String actionID, String idTariff) {
        JSONObject res = new JSONObject();
        try {
            res.put("action", actionTo);
            res.put("id", actionID);
            res.put("idTariff", idTariff);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res.toString();
    }

    // send msg
    public static String sendOnConnect() {
        // Sends the car id, key and phone key held in MyGlobal as the login message.
        JSONObject res = new JSONObject();
        try {
            res.put("action", "Connect");
            res.put("moto", MyGlobal.idMoto);
            res.put("key", MyGlobal.idKey);
            res.put("keyphone", MyGlobal.idGenPhone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return res.toString();
    }

    public static String sendSetBase(String idBase) {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("action", "SetBase");
            jobj.put("id", idBase);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jobj.toString();
    }

    public static String sendApplyOrder(String id, String time) {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("action", "ApplyOrder");
            jobj.put("id", id);
            jobj.put("time", time);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jobj.toString();
    }

    public static String sendIReceivedOrder(String id) {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("action", "IReceivedOrder");
            jobj.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jobj.toString();
    }

    public static String sendCancelOrder(String id) {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("action", "CancelOrder");
            jobj.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jobj.toString();
    }

    public static String sendCancelMyOrder(String id) {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("action", "CancelMyOrder");
            jobj.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jobj.toString();
    }

    public static String sendCancelOrderTime(String id) {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("action", "CancelOrderTime");
            jobj.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jobj.toString();
    }

    public static String sendSetActiveOrder(String id) {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("action", "SetMyActiveOrder");
            jobj.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jobj.toString();
    }

    public static String sendTakeOrder(String id) {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("action", "TakeOrder");
            jobj.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jobj.toString();
    }

    public static String sendTheEndOrder() {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("action", "TheEndOrder");
            // Requires currentOrder to be non-null. The trip counters are taken from statusOrder
            // as they are at the moment of the call.
            jobj.put("id", StateModesOrder.currentOrder.id);
            jobj.put("timeStayClientSecond", StateModesOrder.statusOrder.timeStayClientSecond);
            jobj.put("timeMeterSecond", StateModesOrder.statusOrder.timeMeterSecond); // без подачи
            jobj.put("distanceRoute", StateModesOrder.statusOrder.distanceRoute);
            jobj.put("countStay", StateModesOrder.statusOrder.countStay);
            jobj.put("timeStaySecond", StateModesOrder.statusOrder.timeStaySecond);
            jobj.put("pointPlus", StateModesOrder.statusOrder.pointPlus);
            jobj.put("pointStayPlus", StateModesOrder.statusOrder.pointStayPlus);
            jobj.put("timeToClient", StateModesOrder.statusOrder.timeToClient);
            jobj.put("idTariff", StateModesOrder.currentOrder.idTariff);
            // "cost" carries the integer taximeter total, not statusOrder.cost.
            jobj.put("cost", StateModesOrder.statusOrder.taximeter);
            try {
                // Building this message also records a history entry, so each call adds one. A
                // history failure is only logged, and the message is still returned.
                MyGlobal.dataBase.addOrderHistory(1);
            } catch (Exception e) {
                MyGlobal.LogW("Ошибка. Добавить в историю невозможно. " + e.toString());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jobj.toString();
    }

    public static String sendMyMessage(String mess) {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("action", "SMS");
            jobj.put("text", mess);
            jobj.put("To", 1);
            jobj.put("beep", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jobj.toString();
    }

    public static String sendLunch() {
        JSONObject jobj = new JSONObject();
        try {
            // Sends "lanchOn" while lunch is off and "lanchOFF" while it is on. MyGlobal.lunch
            // itself is not changed here.
            jobj.put("action", !MyGlobal.lunch ? "lanchOn" : "lanchOFF");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jobj.toString();
    }

    public static String sendGPS(double w, double h) {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("action", "GPS");

            // Coordinates are sent as strings with six decimals, e.g. 55.7 becomes "55.700000".
            jobj.put("w", String.format("%.6f", w));
            jobj.put("h", String.format("%.6f", h));
            // The running cost is added only while the taximeter is counting and its total is
            // above zero.
            if (StateModesOrder.statusOrder.taximeter > 0 && StateModesOrder.isTaximeter)
                jobj.put("cost", StateModesOrder.statusOrder.taximeter);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jobj.toString();
    }


    /*     *** only msg ***  */
    public static String sendGetMyStatus() {
        return actionJsonToString("GetMyStatus");
    }

    public static String sendGetGoOrder(String id) {
        return actionJsonToString("GetGoOrder", id);
    }

    public static String sendGetBaseName() {
        return actionJsonToString("GetBaseName");
    }

    public static String sendGetGoTariff() {
        return actionJsonToString("GetGoTariff");
    }

    public static String sendGetChangeTariff() {
        return actionJsonToString("GetChangeTariff");
    }

    public static String sendGetFreeOrder() {
        return actionJsonToString("GetFreeOrder");
    }

    public static String sendGetMyOrder() {
        return actionJsonToString("GetMyOrder");
    }

    public static String sendExit() {
        return actionJsonToString("Exit");
    }

    public static String sendOnPlace() {
        // This and the next three requests read currentOrder.id, so an active order must exist.
        return actionJsonToString("OnPlace", StateModesOrder.currentOrder.id);
    }

    public static String sendOnClient() {
        return actionJsonToString("OnClient", StateModesOrder.currentOrder.id);
    }

    public static String sendReCall() {
        return actionJsonToString("Recall", StateModesOrder.currentOrder.id);
    }

    public static String sendOnPause() {
        return actionJsonToString("OnPause", StateModesOrder.currentOrder.id);
    }

    public static String sendChangeTariff(String text, String numberTariff) {
        // text is sent under "id" and numberTariff under "idTariff".
        return actionJsonToString("SendChangeTariff", text, numberTariff);
    }

    public static String sendSecondOrder(String text, String numberTariff) {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("action", "Get2Order");
            // Carries the same trip counters as sendTheEndOrder but uses the action Get2Order. The
            // current tariff goes under "Tariff" and the new one under "idTariff". No cost or
            // history entry is added here.
            jobj.put("id", StateModesOrder.currentOrder.id);
            jobj.put("timeStayClientSecond", StateModesOrder.statusOrder.timeStayClientSecond);
            jobj.put("timeMeterSecond", StateModesOrder.statusOrder.timeMeterSecond); // без подачи
            jobj.put("distanceRoute", StateModesOrder.statusOrder.distanceRoute);
            jobj.put("countStay", StateModesOrder.statusOrder.countStay);
            jobj.put("timeStaySecond", StateModesOrder.statusOrder.timeStaySecond);
            jobj.put("pointPlus", StateModesOrder.statusOrder.pointPlus);
            jobj.put("pointStayPlus", StateModesOrder.statusOrder.pointStayPlus);
            jobj.put("timeToClient", StateModesOrder.statusOrder.timeToClient);
            jobj.put("Tariff", StateModesOrder.currentOrder.tariff);
            jobj.put("idTariff", numberTariff);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jobj.toString();
    }

    public static String sendLog(String s) {
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("action", "Log");
            jobj.put("text", s);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jobj.toString();
    }
}
