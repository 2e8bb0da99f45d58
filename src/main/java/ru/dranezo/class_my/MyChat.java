/*
 * Holds one chat message, built either from explicit values or from a server JSON object. The JSON
 * path reads the keys "From", "toMess", "text", "To" and "beep" through helpers. If a key is
 * absent, null or of the wrong type, the helper logs the problem and falls back to "", false or 0.
 * Both constructors stamp the message with the device's local time rather than a time taken from
 * the message.
 */
package ru.dranezo.class_my;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class MyChat {

	private static final long serialVersionUID = -2221926609411806240L;
	public String from; //От кого
	public String toMess;
	public String message; //сообщение
	public boolean isPrivate; // приватное видимость сообщения только получателю
	public String time; //время в формате ЧЧ:ММ:СС
	public int beep; //Наличие звука на клиенте
	
	public MyChat (String from, String toMess, String message,int isPrivate, int beep) {
		this.from = from;
		this.toMess = toMess;
		this.message = message;
		// Only the exact value 1 marks a message private; 0, 2 or any other number gives false.
		this.isPrivate = (isPrivate==1);
		this.beep = beep;
		// Uses the 24-hour format, e.g. 14:05:09, taken at the moment the object is created.
		time = new SimpleDateFormat("HH:mm:ss").format(new Date());
	}
	
	public MyChat (JSONObject message) {
		parser(message);
	}
	
	private void parser (JSONObject message){
        from = getValueForName(message, "From");
        toMess = getValueForName(message, "toMess");
        this.message = getValueForName(message, "text");
        this.isPrivate= isPrivateMess(message);
        this.beep = getTypeBeep(message);
        time = new SimpleDateFormat("HH:mm:ss").format(new Date());
    }
	
private String getValueForName(JSONObject message, String name) {
	
	String out = "";
	try {
		if (!message.isNull(name))
			out = message.getString(name);   // получаем значение
	} catch (JSONException e) {
		MyGlobal.LogW("Ошибка при разборе MyChat");
		e.printStackTrace();
	}
	return out;
}
	
	private boolean isPrivateMess (JSONObject message) {
		
		boolean out = false;
		try {
			// The numeric "To" field acts as the privacy flag; a non-numeric value raises
			// JSONException, which is caught and leaves false.
			if (!message.isNull("To"))
				out = (message.getInt("To")==1);   // получаем значение
		} catch (JSONException e) {
			MyGlobal.LogW("Ошибка при разборе MyChat");
			e.printStackTrace();
		}
		return out;
	}
	
	private int getTypeBeep (JSONObject message) {
		int out = 0;
		try {
			if (!message.isNull("beep"))
				out = message.getInt("beep");   // получаем значение
		} catch (JSONException e) {
			MyGlobal.LogW("Ошибка при разборе MyChat");
			e.printStackTrace();
		}
		return out;
	}

	@Override
	public String toString() {
		// The time and isPrivate fields are left out of this text.
		return "from=" + from + ", toMess=" + toMess
				+ ", message=" + message + ", beep=" + beep;
	}
	
}
