/*
 * Holds one base as parsed from a server JSON object, read back from the local database, or copied
 * from another base with a new car count. Every field is a string, and myBase is "1" or "0",
 * marking whether this is the caller's own base.
 */
package ru.dranezo.adapter;

import org.json.JSONException;
import org.json.JSONObject;

import ru.dranezo.class_my.MyGlobal;

public class Bases {
    public String  id;
    public String  name;
    public String countCar;
    public String myBase;
    public int []cars;

	public Bases(String id,String name,String countCar,String myBase) {
        this.id = id;
        this.name = name;
        this.countCar = countCar;
        this.myBase = myBase;
    }

    public Bases (JSONObject obj) {
        parser(obj);
    }
    public Bases(Bases b, String countCar,String idMyBase) {
        this.id = b.id;
        this.name = b.name;
        this.countCar = countCar;
        // Ids compare as exact strings, so an id of "5" against "5" gives "1", and anything else
        // gives "0".
        this.myBase = (idMyBase.equals(b.id))?"1":"0";
    }
    private void parser(JSONObject obj) {

        try {
            this.id = obj.getString("id");
            this.name = obj.getString("name");
            this.countCar = obj.getString("count");
            // isNull is true both for an absent key and for a JSON null, and either case falls
            // back to "0".
            if (!obj.isNull("my")) {
                this.myBase   = obj.getString("my");
            }else{
                this.myBase = "0";
            }
        } catch (JSONException e) {
            // Any missing or wrong-typed key lands here and overwrites every field, including
            // those already read, with an id of "-1".
            this.id = "-1";
            this.name = "Ошибка JSON";
            this.countCar = "";
            this.myBase = "0";
            MyGlobal.LogW("Ошибка при разборе Bases");
            e.printStackTrace() ;

        }
    }
}
