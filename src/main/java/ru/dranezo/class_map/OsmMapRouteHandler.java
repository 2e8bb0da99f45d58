package ru.dranezo.class_map;

import android.location.Location;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.dranezo.class_my.MyGlobal;

/**
 * Builds an OSRM viaroute request but reads the reply with the same route, leg and step field
 * names as GoogleMapRouteHandler, always using the full step geometry.
 */
public class OsmMapRouteHandler implements MapRouteHandler {

	private static final String TAG = "RouteHandler";
	private long duration;
	private long distance;
	private String content;
	private final HttpClient client = new DefaultHttpClient();
	private boolean error = false;
	private String error_msg = "";
	private ArrayList polyline = null;

	private MapOnRouteCalcCompleted listener;

	/**
	 * Set from the first leg's start and end once a reply with status OK arrives; the client is
	 * null before that and after a reply that is not OK.
	 */
	private LatLng myCar = null;
	private LatLng myClient = null;

	public OsmMapRouteHandler(MapOnRouteCalcCompleted listener) {
		this.listener = listener;
	}

	/**
	 * The stored value is the leg distance in metres; this divides it by 1000.
	 */
	public double getDistance() {
		MyGlobal.LogW("distance = " + this.distance + "m");
		return this.distance/1000.0;
	}
	public long getDuration() {
		return this.duration;
	}

	/**
	 * Returns at once and the route arrives later through the listener. With a null location
	 * nothing is requested and the listener is not called.
	 */
	public void calculateRoute(Location myLocation, String addressGoogle) {
		if (myLocation != null) {
			StringBuilder myLoc = new StringBuilder().append(Double.toString(myLocation.getLatitude())).append(",").append(Double.toString(myLocation.getLongitude()));   
			getRoute(myLoc.toString(), addressGoogle);
		}
		else MyGlobal.LogW("Текущее положение не определно");
	}
	// от latStart,lonStart до finish
	public void calculateRoute(double latStart, double lonStart, double latEnd, double lonEnd) {
		StringBuilder myLoc = new StringBuilder().append(Double.toString(latStart)).append(",").append(Double.toString(lonStart));   
		StringBuilder finish = new StringBuilder().append(Double.toString(latEnd)).append(",").append(Double.toString(lonEnd));   
		getRoute(myLoc.toString(), finish.toString());
	}
	// от my до finish
	public void calculateRoute(String my, String finish) {
		getRoute(my, finish);
	}
	public void calculateRoute(String addressGoogle) {
		
	}
	// только finish
	public void calculateRoute(double latEnd, double lonEnd) {
		
	}
	private void getRoute(String my, String finish){
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// Both points go under the same key, so order decides the roles: the first loc is the
		// start and the second is the end.
		nameValuePairs.add(new BasicNameValuePair("loc", my));
		nameValuePairs.add(new BasicNameValuePair("loc", finish));
		// Request route instructions.
		nameValuePairs.add(new BasicNameValuePair("instructions", "true"));
		// No alternative route.
		nameValuePairs.add(new BasicNameValuePair("alt", "false"));
		
		// Escapes spaces, commas and Cyrillic in the points as UTF-8.
		String paramString = URLEncodedUtils.format(nameValuePairs, "utf-8");
		// Each request starts without the error of an earlier one
		error = false;
		new GetMapGoogleRouteAsync().execute("http://router.project-osrm.org/viaroute?" + paramString);
	}
	public boolean isError() {
		return this.error;
	}
	public String getErrorMsg() {
		return this.error_msg;
	}

	/**
	 * Encoded polyline decoder. Each char minus 63 gives 5 data bits plus a continuation flag
	 * (0x20). The low bit is the sign, and the points are deltas in 1e-5 degrees. For example, "A"
	 * is +0.00001 and "@" is -0.00001. An empty string gives an empty list; a truncated one throws
	 * StringIndexOutOfBoundsException.
	 */
	private List decodePoly(String encoded) {

		List poly = new ArrayList();
		int index = 0, len = encoded.length();
		int lat = 0, lng = 0;

		while (index < len)
		{
			int b, shift = 0, result = 0;
			do
			{
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			}
			while (b >= 0x20);
			// Zigzag sign: odd values are negative, 1 maps to -1 and 3 to -2.
			int dlat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
			// Running sum, because each pair is relative to the point before it.
			lat += dlat;

			shift = 0;
			result = 0;
			do
			{
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			}
			while (b >= 0x20);
			int dlng = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
			lng += dlng;

			LatLng p = new LatLng( (((double) lat / 1E5)),
					(((double) lng / 1E5) ));
			poly.add(p);
		}

		return poly;
	}
	public LatLng getMyCar() {
		return myCar;
	}
	public LatLng getMyClient() {
		return myClient;
	}
	class GetMapGoogleRouteAsync extends AsyncTask<Object, Void, Object> {
		@Override
		protected String doInBackground(Object... uri) {
			MyGlobal.LogW("RouteHandler::doInBackground");
			try {
				Log.v(TAG, uri[0].toString());
				HttpPost httppost = new HttpPost(uri[0].toString());
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				// BasicResponseHandler throws on HTTP status 300 or above, which is caught as
				// ClientProtocolException.
				content = client.execute(httppost, responseHandler);
			} catch (ClientProtocolException e) {
				MyGlobal.LogW("GetRouteHandler::ClientProtocolException");
				e.printStackTrace();
				error = true;
				// After cancel, AsyncTask calls onCancelled instead of onPostExecute for this run.
				cancel(true);
			} catch (IOException e) {
				MyGlobal.LogW("GetRouteHandler::IOException");
				e.printStackTrace();
				error = true;
				cancel(true);
			}

			return content;

		}

		@Override
		protected void onPostExecute(Object data) {

			// A failed request may have no reply at all
			String resultJson = String.valueOf(data);
			JSONObject jsonResult;
			// Each answer starts from nothing: one that is not OK leaves no route and no client
			polyline = null;
			myClient = null;

			if(error){
				error_msg = "Offline";
			}else {
				
				/*
				 *  ZERO_RESULTS — по заданным origin и destination маршрутов не найдено.
					MAX_WAYPOINTS_EXCEEDED — в запросе переданы параметры waypoints=optimize:true, максимально допустимое количество опорных точек в которых равно 8, вы же передали слишком много адресов.
					NOT_FOUND — какой-либо из переданных адресов невозможно геокодировать или координаты заданы некорректно.
					INVALID_REQUEST — в запросе отсутствуют необходимые параметры или они заданы некорректно.
					OVER_QUERY_LIMIT — слишком много запросов или запрос большого размера за короткий промежуток времени, попробуйте позже.
					REQUEST_DENIED — использование сервиса запрещено, проверьте параметры запроса и убедитесь в корректность использования API-ключа.
					UNKNOWN_ERROR — неизвестная ошибка.
				 */
				
				try {
					jsonResult = new JSONObject(resultJson);
					String status = jsonResult.getString("status");
					
					Log.v(TAG, resultJson);
					if(status.equalsIgnoreCase("OK")){
						
						// A fresh list per OK reply, so an earlier route's points are not mixed
						// in.
						polyline = new ArrayList<LatLng>();
						JSONArray jRoutes_array = jsonResult.getJSONArray("routes");
						// Only the first route and its first leg are read.
						JSONObject jRoutes = jRoutes_array.getJSONObject(0);
						
					// routes[0]
						JSONArray jLegs_array = jRoutes.getJSONArray("legs");
						JSONObject jLegs = jLegs_array.getJSONObject(0);
						
						JSONObject distance = jLegs.getJSONObject("distance");
	                    // Distance is read as metres and duration as seconds from "value".
	                    OsmMapRouteHandler.this.distance = distance.getLong("value");
						JSONObject duration = jLegs.getJSONObject("duration");
						OsmMapRouteHandler.this.duration = duration.getLong("value");
	                    
	                    JSONObject end_location = jLegs.getJSONObject("end_location");
	                    // The leg end becomes the client position and the leg start the car
	                    // position.
	                    OsmMapRouteHandler.this.myClient = new LatLng(end_location.getDouble("lat"), end_location.getDouble("lng"));
	                    JSONObject start_location = jLegs.getJSONObject("start_location");
	                    OsmMapRouteHandler.this.myCar = new LatLng(start_location.getDouble("lat"), start_location.getDouble("lng"));
	                    
	                    
	                    JSONObject viewport = jRoutes.getJSONObject("bounds");
	                    JSONObject viewport_southwest = viewport.getJSONObject("southwest");
	                    JSONObject viewport_northeast = viewport.getJSONObject("northeast");
	                    viewport_northeast.getDouble("lat");
	                    viewport_northeast.getDouble("lng");
	                    viewport_southwest.getDouble("lat");
	                    viewport_southwest.getDouble("lng");
	                    
	                    
	                    
	                    JSONArray stepsArray = jLegs.getJSONArray("steps");
	                    
	                                        
	                    for (int i=0; i < stepsArray.length();i++) {
	                    	JSONObject steps = stepsArray.getJSONObject(i);
	                    
	                    	JSONObject start_locationCalc = steps.getJSONObject("start_location");
	                    	JSONObject end_locationCalc = steps.getJSONObject("end_location");
	
	                    	double latitudeStart = start_locationCalc.getDouble("lat");
	                    	double longitudeStart = start_locationCalc.getDouble("lng");
	                    	double latitudeEnd = end_locationCalc.getDouble("lat");
	                    	double longitudeEnd = end_locationCalc.getDouble("lng");
	                    	
	                    	new LatLng(latitudeStart, longitudeStart);
	                    	new LatLng(latitudeEnd, longitudeEnd);
	
	                    	
	                    	JSONObject geometry = steps.getJSONObject("polyline");
		                    	List<LatLng> list = decodePoly(geometry.getString("points"));
		                    	MyGlobal.LogW(" " + list.size());	                    	
	                    		polyline.addAll(list);
	                    }
	                    	
					} else if(status.equalsIgnoreCase("NOT_FOUND")) {
						
					} else if(status.equalsIgnoreCase("ZERO_RESULTS")){
						
					} else if(status.equalsIgnoreCase("MAX_WAYPOINTS_EXCEEDED")){
						
					} else if(status.equalsIgnoreCase("INVALID_REQUEST")){
						
					} else if(status.equalsIgnoreCase("OVER_QUERY_LIMIT")){
						
					} else if(status.equalsIgnoreCase("REQUEST_DENIED")){
						
					} else if(status.equalsIgnoreCase("UNKNOWN_ERROR")){
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A reply without a field it needs gives no route, not part of one
					polyline = null;
				}

			}
			// Runs on the UI thread; polyline can still be null here.
			listener.onRouteCompleted(polyline);
		}

		@Override
		protected void onCancelled(Object data) {
			// The failed request is answered too, as "Offline" with no route
			onPostExecute(data);
		}
	}
}
