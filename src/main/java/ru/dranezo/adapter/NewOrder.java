/*
 * Holds one order received as JSON. The parser fills every field through lenient helpers, which
 * turn missing, null, empty or unparsable values into 0, an empty string or a default instead of
 * throwing. It also resolves the numeric tariff id against the global tariff list. getTime turns
 * the stored elapsed-realtime stamps into an h:mm string, counting down to dateTimer when that is
 * set and otherwise counting up from dateCreate. set copies a subset of fields from another order.
 */
package ru.dranezo.adapter;

import android.annotation.SuppressLint;
import android.os.SystemClock;

import java.io.Serializable;

import org.json.JSONObject;

import ru.dranezo.class_my.MyGlobal;

public class NewOrder implements Serializable {

    private static final long serialVersionUID = -2221926609491806240L;
    /**
     * getTime compares these stamps with SystemClock.elapsedRealtime, so they are milliseconds on
     * that clock; 0 means unset.
     */
    public long dateCreate = 0;
    public long dateTimer = 0;
    public String id;
    public double hStart, wStart, hEnd, wEnd;
    public String address, addressGoogle, addressEnd, addressEndGoogle, detail, cost, tariff;
    public int idTariff;
    public Tariff myTariff;
    public NewOrder.TypeOrder typeOrder;
    public enum TypeOrder {
        NEW_ORDER,      // Новый заказ
        MY_ORDER,       // Текущий заказ
        TO_TIME         // Заказ на время
    };

    public NewOrder(String dateCreate, String time, String id, String address, String details) {
        this.id = id;
        this.address = address;
        this.detail = details;
    }

    public NewOrder(JSONObject object) {
        parser(object);
    }

    /**
     * idTariff must be parsed before the two lookups that use it.
     */
    private void parser(JSONObject obj) {
        dateCreate = getJsonToLong(obj, "dateCreate");
        dateTimer = getJsonToLong(obj, "date2");
        id = getJsonToString(obj, "id");
        address = getJsonToString(obj, "address");
        addressGoogle = getJsonToString(obj, "addressGoogle");
        addressEnd = getJsonToString(obj, "addressEnd");
        addressEndGoogle = getJsonToString(obj, "addressEndGoogle");
        detail = getJsonToString(obj, "detail");
        idTariff = getJsonToInt(obj, "idTariff");
        myTariff = getTariff(idTariff);
        tariff = getTariffName(idTariff);
        cost = getJsonToString(obj, "cost");
        typeOrder = getJsonToTypeOrder(obj);
        setHWStart(obj);
        setHWEnd(obj);
    }

    /**
     * Example: with dateTimer 5,400,000 ms ahead of now, ss is 5400 and the text is 1:30. With no
     * timer and dateCreate 0, the text stays "0".
     */
    @SuppressLint("DefaultLocale")
    public String getTime() {
        String timeText = "0";
        if(isTimer()) {
            long ss = (dateTimer - SystemClock.elapsedRealtime()) / 1000;
            timeText = String.format("%d:%02d", ss/3600, (ss%3600)/60);
        } else if(dateCreate > 0) {
            long ss = (SystemClock.elapsedRealtime() - dateCreate) / 1000;
            timeText = String.format("%d:%02d", ss/3600, (ss%3600)/60);
        }
        return timeText;
    }

    public boolean isTimer() {
        return (dateTimer > 0);
    }

    /**
     * A null or empty typeOrder, any value other than "new", and any parse failure all give
     * MY_ORDER; TO_TIME is never produced here.
     */
    private NewOrder.TypeOrder getJsonToTypeOrder(JSONObject obj) {
        NewOrder.TypeOrder result;
        try {
            if (obj.isNull("typeOrder")) {
                result = NewOrder.TypeOrder.MY_ORDER;
            } else {
                String value = obj.getString("typeOrder");
                if (value.equals("")) {
                    result = NewOrder.TypeOrder.MY_ORDER;
                } else {
                    switch (value) {
                        case "new":
                            result = NewOrder.TypeOrder.NEW_ORDER;
                            break;
                        default:
                            result = NewOrder.TypeOrder.MY_ORDER;
                            break;
                    }
                }
            }
        } catch (Exception e) {
            MyGlobal.LogW("Ошибка при разборе TypeOrder");
            e.printStackTrace();
            result = NewOrder.TypeOrder.MY_ORDER;
        }
        return result;
    }

    /**
     * Reads the value as a string first, so both a JSON number and a numeric string work: "12"
     * gives 12, null or "" gives 0, and "1.5" is logged and gives 0.
     */
    private int getJsonToInt(JSONObject obj, String name) {
        int result = 0;
        try {
            if (!obj.isNull(name)) {
                String sResult = obj.getString(name);
                if (!sResult.equals("")) {
                    result = Integer.parseInt(sResult);
                }
            }
        } catch (Exception e) {
            MyGlobal.LogW("Ошибка при разборе NewOrder: " + name);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Follows the same rules as getJsonToInt, but for long values such as the two timestamps.
     */
    private long getJsonToLong(JSONObject obj, String name) {
        long result = 0;
        try {
            if (!obj.isNull(name)) {
                String sResult = obj.getString(name);
                if (!sResult.equals("")) {
                    result = Long.parseLong(sResult);
                }
            }
        } catch (Exception e) {
            MyGlobal.LogW("Ошибка при разборе NewOrder: " + name);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * A missing key and a JSON null both give the empty string.
     */
    private String getJsonToString(JSONObject obj, String name) {
        String s = "";
        try {
            s = obj.isNull(name) ? "" : obj.getString(name);
        } catch (Exception e) {
            MyGlobal.LogW("Ошибка при разборе NewOrder: " + name);
            e.printStackTrace();
        }
        return s;
    }

    /**
     * The early return needs both keys to be null. If only one is present, getString on the other
     * throws and the catch leaves both coordinates as they were. If h parses but w does not,
     * hStart is already set and wStart keeps its old value.
     */
    void setHWStart(JSONObject jsonObject) {
        try {
            if (jsonObject.isNull("hStart") && jsonObject.isNull("wStart")) return;
            String h = jsonObject.getString("hStart");
            String w = jsonObject.getString("wStart");
            if (h.equals("") || w.equals("")) return;
            hStart = Double.parseDouble(h);
            wStart = Double.parseDouble(w);
        } catch (Exception ignored) {
        }
    }

    /**
     * Follows the same rules as setHWStart, applied to the end point.
     */
    void setHWEnd(JSONObject jsonObject) {
        try {
            if (jsonObject.isNull("hEnd") && jsonObject.isNull("wEnd")) return;
            String h = jsonObject.getString("hEnd");
            String w = jsonObject.getString("wEnd");
            if (h.equals("") || w.equals("")) return;
            hEnd = Double.parseDouble(h);
            wEnd = Double.parseDouble(w);
        } catch (Exception ignored) {
        }
    }

    /**
     * Tariff ids are strings, so the int is turned into text for the comparison: idTariff 3
     * matches "3" but not "03". The first match wins; no match gives "".
     */
    private String getTariffName(int idTariff) {
        String result = "";
        for (Tariff tariff:MyGlobal.listTariff) {
            if(tariff.id.equals("" + idTariff)) {
                result = tariff.name;
                break;
            }
        }
        return result;
    }

    /**
     * Returns null when nothing matches, including the 0 left by a missing idTariff unless some
     * tariff has id "0".
     */
    private Tariff getTariff(int idTariff) {
        Tariff result = null;
        for (Tariff tariff:MyGlobal.listTariff) {
            if(tariff.id.equals("" + idTariff)) {
                result = tariff;
                break;
            }
        }
        return result;
    }

    /**
     * Copies only the two timestamps, address, detail and tariff name. id, coordinates, cost, the
     * Tariff object and the type keep their current values.
     */
    public void set(NewOrder newOrder) {
        this.dateCreate = newOrder.dateCreate;
        this.dateTimer = newOrder.dateTimer;
        this.address = newOrder.address;
        this.detail = newOrder.detail;
        this.tariff = newOrder.tariff;
    }

    @Override
    public String toString() {
        return "date=" + dateCreate + ", dateTimer=" + dateTimer + ", id=" + id + ", address=" + address + ", " +
                "details=" + detail + ", tariff=" + tariff;
    }
}
