/*
 * Builds a request to the taxi server and returns the raw response text, never throwing to the
 * caller. getInit forms the URL from the server name, the client version number and an optional
 * taxi code read from MyGlobal.codeTaxi, then HttpToJSON runs a blocking GET and reads the whole
 * body. Any network or protocol failure, or an empty body, is turned into a small JSON object with
 * an "error" key, so callers can always parse the result as JSON.
 */
package ru.dranezo.class_my;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get PHP JSON in HttpConnect 
 */
public class HttpConnect {
	
	public static String getInit() {
		return getHttpResponse("http://" + Constants.serverName
				+ "/taxi.php?version=" + Constants.CURRENT_VERSION
				+ getProviderTaxi());
	}
	
	private static String getProviderTaxi() {
		return (MyGlobal.codeTaxi.equals("")) ? "" : "&codetaxi="
				+ MyGlobal.codeTaxi;
	}

	
	private static String getHttpResponse (String http) { 
		return HttpToJSON(http, true);
	}

	private static String HttpToJSON (String uri, boolean sendPrimaryServer){
		MyGlobal.LogW ( "HttpToJSON -> "+ uri);
		HttpGet httpget = new HttpGet(uri);
		HttpParams httpParameters = new BasicHttpParams();
		// Both the connect and read timeouts are 10000 ms, so a stalled server ends in an
		// IOException instead of blocking the calling thread without limit.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		HttpConnectionParams.setSoTimeout(httpParameters, 10000);
		HttpConnectionParams.setTcpNoDelay(httpParameters, true);
		HttpClient httpclient = new DefaultHttpClient(httpParameters);

		HttpResponse responce; 
		StringBuffer stringBuffer = new StringBuffer("");
		String json;

		//Получение HttpResponse
		try {
			long startTime =Calendar.getInstance().getTimeInMillis();
			responce = httpclient.execute(httpget);
			MyGlobal.LogW ( "HttpToJSON End -> "+ (Calendar.getInstance().getTimeInMillis()-startTime));

			BufferedReader reader = new BufferedReader(
                    new InputStreamReader(responce.getEntity().getContent()));

			String line = null;
            String NL = System.getProperty("line.separator");
            // Each line gets the platform line separator appended, so a non-empty body always ends
            // with a separator.
            while ((line = reader.readLine()) != null) {
            	stringBuffer.append(line + NL);
            }
            reader.close();
            json = stringBuffer.toString();

		} catch (ClientProtocolException e) {
			// ClientProtocolException is a subclass of IOException, so it has to be caught first
			// or Java rejects the later catch as unreachable.
			MyGlobal.LogW("Ошибка сетевого протокола. "+ e.toString());
			json = "{\"error\": \"Ошибка подключения к Интернету\"}";
		} catch (IOException e) {
			MyGlobal.LogW("Ошибка.- "+ e.toString());
			json = "{\"error\": \"Ошибка подключения к Интернету 2\"}";
		} catch (Exception e) {
			MyGlobal.LogW("Ошибка.- "+ e.toString());
			json = "{\"error\": \"Ошибка не определена: " + e.toString() +"\"}";
		}

		// Maps an empty reply to an error object, so the method never returns an empty string.
		if (json.length() == 0)
			json = "{\"error\": \"Сервер не отвечает\"}";

		try {
			MyGlobal.LogW ( "Http -> JSON: "+ json);
			// The parse only feeds the log path; a JSONException is swallowed and the text is
			// returned unchanged either way.
			JSONObject jsonObject = new JSONObject(json);
			jsonObject.isNull("error");
			jsonObject.isNull("message_error");
		}
		catch (JSONException e) {
		}

		return json;
	}
	
}
