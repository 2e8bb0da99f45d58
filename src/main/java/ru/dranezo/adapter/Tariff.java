/*
 * Describes one pricing tariff, built either from a JSON object or directly from four strings. The
 * JSON path reads every field as text through getJsonToString, and the numeric helpers then parse
 * that text. As a result, missing, null, empty or malformed values end up as 0 or an empty string
 * rather than an exception. Orders find their tariff by comparing this id text.
 */
package ru.dranezo.adapter;

import org.json.JSONObject;

import ru.dranezo.class_my.MyGlobal;

public class Tariff {
    public String id, name, price, description;
    public double freeKm, priceKm, priceStart, priceTimeWaiting;
    public int addTimeWaiting, freeTimeClientWaiting; // дополнительное время после ожидания, бесплатное ожидание
    public boolean isUnitesWaiting; // объединить ожидание в поездке

    public Tariff(JSONObject object) {
        parser(object);
    }

    /**
     * Only the text fields are set; all prices, limits and the flag keep their default 0 or false.
     */
    public Tariff(String id, String name, String price, String description) {
        this.id = id;
        this.name = name;
        this.price = price;
        this.description = description;
    }

    /**
     * freeTimeClientWaiting is read from the key freeTimeWaiting. isUnitesWaiting is not read here
     * and stays false.
     */
    private void parser(JSONObject obj) {
        id = getJsonToString(obj, "id");
        name = getJsonToString(obj, "name");
        price = getJsonToString(obj, "price");
        description = getJsonToString(obj, "description");
        priceStart = getJsonToDouble(obj, "priceStart");
        addTimeWaiting = getJsonToInt(obj, "addTimeWaiting");
        freeTimeClientWaiting = getJsonToInt(obj, "freeTimeWaiting");
        freeKm = getJsonToDouble(obj, "freeKm");
        priceTimeWaiting = getJsonToDouble(obj, "priceTimeWaiting");
        priceKm = getJsonToDouble(obj, "priceKm");
    }

    /**
     * Example: "5" gives 5, while "5.0" throws NumberFormatException, which is logged and leaves
     * 0.
     */
    private int getJsonToInt(JSONObject obj, String name) {
        int result = 0;
        try {
            String sResult = getJsonToString(obj, name);
            if (!sResult.equals("")) {
                result = Integer.parseInt(sResult);
            }
        } catch (Exception e) {
            MyGlobal.LogW("Ошибка при разборе BorderTariff: " + name);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Example: "12.50" gives 12.5, and a null, missing or "" value gives 0.
     */
    private double getJsonToDouble(JSONObject obj, String name) {
        double result = 0;
        try {
            String sResult = getJsonToString(obj, name);
            if (!sResult.equals("")) {
                result = Double.parseDouble(sResult);
            }
        } catch (Exception e) {
            MyGlobal.LogW("Ошибка при разборе BorderTariff: " + name);
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Every numeric field passes through here, so a JSON number is parsed from its text form.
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
}
