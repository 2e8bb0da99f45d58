/*
 * Asks the Google Directions web service for a route between two places and hands the result to a
 * MapOnRouteCalcCompleted listener. Each calculateRoute overload formats the origin and
 * destination as strings and calls getRoute, which clears the error flag and starts a new
 * AsyncTask. The task posts the URL on a background thread, then parses the first leg of the first
 * route on the UI thread, filling distance, duration, the car and client points and a list of
 * LatLng points. That list goes to the listener, or null when the request or parse fails. The
 * getters show a route only after that callback, and overlapping requests write the same fields,
 * so whichever finishes last is what they return.
 */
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

public class GoogleMapRouteHandler implements MapRouteHandler{

	private static final String TAG = "RouteHandler";
	/**
	 * Meters from the first leg's distance value; it keeps the last OK reply's value and is 0
	 * before any.
	 */
	private long duration;
	private long distance;
	/**
	 * Body of the last successful HTTP reply; a failed request leaves the earlier body here.
	 */
	private String content;
	/**
	 * One client shared by every request this handler sends.
	 */
	private final HttpClient client = new DefaultHttpClient();
	private boolean error = false;
	/**
	 * Set to "Offline" only when a request fails.
	 */
	private String error_msg = "";
	/**
	 * Null unless the last reply had status OK, since only that branch assigns it.
	 */
	private ArrayList polyline = null;

	private MapOnRouteCalcCompleted listener;

	public static final int FINE_ROUTE = 1;
	public static final int COARSE_ROUTE = 2;
	/**
	 * Chooses how each step becomes points: FINE_ROUTE decodes the step's full polyline,
	 * COARSE_ROUTE keeps only its start and end.
	 */
	private int accuracyRoute = FINE_ROUTE;
	
	/**
	 * The first leg's start from the last OK reply; unlike myClient, it is not cleared by a later
	 * reply that is not OK.
	 */
	private LatLng myCar = null;
	private LatLng myClient = null;

	public GoogleMapRouteHandler(MapOnRouteCalcCompleted listener) {
		this.listener = listener;
	}

	/**
	 * Converts the stored meters to kilometers, so 12345 m gives 12.345.
	 */
	public double getDistance() {
		Log.d(TAG, "distance = " + this.distance + "m");
		return this.distance/1000.0;
	}
	public long getDuration() {
		return this.duration;
	}

	/**
	 * Sends the device position as "lat,lng" with the address as the destination; a null location
	 * only logs, so no request is made and the listener is not called.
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
		// Double.toString writes each coordinate, so 55.75 and 37.6 give "55.75,37.6".
		StringBuilder myLoc = new StringBuilder().append(Double.toString(latStart)).append(",").append(Double.toString(lonStart));   
		StringBuilder finish = new StringBuilder().append(Double.toString(latEnd)).append(",").append(Double.toString(lonEnd));   
		getRoute(myLoc.toString(), finish.toString());
	}
	// от my до finish
	public void calculateRoute(String my, String finish) {
		getRoute(my, finish);
	}

	/**
	 * The pairs are URL-encoded, so the comma in "55.75,37.6" is sent as %2C; the request runs
	 * asynchronously and this method returns before any result.
	 */
	private void getRoute(String my, String finish){
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("origin", my));
		nameValuePairs.add(new BasicNameValuePair("destination", finish));
		nameValuePairs.add(new BasicNameValuePair("sensor", "false"));
		nameValuePairs.add(new BasicNameValuePair("region", "ru"));
		String paramString = URLEncodedUtils.format(nameValuePairs, "utf-8");
		// Each request starts without the error of an earlier one
		error = false;
		new GetMapGoogleRouteAsync().execute("http://maps.google.com/maps/api/directions/json?" + paramString);
	}
	public boolean isError() {
		return this.error;
	}
	public String getErrorMsg() {
		return this.error_msg;
	}

	/**
	 * Decodes the encoded polyline format: each point is two signed deltas from the previous
	 * point, in units of 1e-5 degrees, written as 5-bit chunks in characters offset by 63.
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
				// The low five bits are payload and bit 0x20 marks that another chunk follows; a
				// string that ends partway through a value makes charAt throw.
				b = encoded.charAt(index++) - 63;
				result |= (b & 0x1f) << shift;
				shift += 5;
			}
			while (b >= 0x20);
			// Zigzag sign: an odd result is negative, so 3 becomes ~1 = -2 while 4 becomes 2.
			int dlat = (((result & 1) != 0) ? ~(result >> 1) : (result >> 1));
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

			// The running sums are scaled back to degrees, so a sum of 3850000 gives 38.5.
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
	/**
	 * Posts the URL off the UI thread, then turns the JSON reply into the route fields and the
	 * point list.
	 */
	class GetMapGoogleRouteAsync extends AsyncTask<Object, Void, Object> {
		@Override
		protected String doInBackground(Object... uri) {
			Log.d(TAG, "RouteHandler::doInBackground");
			try {
				Log.v(TAG, uri[0].toString());
				HttpPost httppost = new HttpPost(uri[0].toString());
				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				// Stores the body in the outer field; BasicResponseHandler throws for a status of
				// 300 or above, and the first catch takes that.
				content = client.execute(httppost, responseHandler);
			} catch (ClientProtocolException e) {
				Log.d(TAG, "GetRouteHandler::ClientProtocolException");
				e.printStackTrace();
				error = true;
				// Cancelling routes the result to onCancelled instead of onPostExecute.
				cancel(true);
			} catch (IOException e) {
				Log.d(TAG, "GetRouteHandler::IOException");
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
					// Only an OK status builds a route; every other status, listed or not, leaves
					// polyline null for the listener.
					if(status.equalsIgnoreCase("OK")){
						
						polyline = new ArrayList<LatLng>();
						JSONArray jRoutes_array = jsonResult.getJSONArray("routes");
						// Only the first route and its first leg are read; an empty array throws,
						// and the catch drops the route.
						JSONObject jRoutes = jRoutes_array.getJSONObject(0);
						
					// routes[0]
						JSONArray jLegs_array = jRoutes.getJSONArray("legs");
						JSONObject jLegs = jLegs_array.getJSONObject(0);
						
						JSONObject distance = jLegs.getJSONObject("distance");
	                    // The outer-class prefix is needed because the local JSONObject named
	                    // distance hides the field.
	                    GoogleMapRouteHandler.this.distance = distance.getLong("value");
						JSONObject duration = jLegs.getJSONObject("duration");
						GoogleMapRouteHandler.this.duration = duration.getLong("value");
	                    
	                    JSONObject end_location = jLegs.getJSONObject("end_location");
	                    // The leg's end becomes the client and its start the car, both as the
	                    // service reports them rather than as they were sent.
	                    GoogleMapRouteHandler.this.myClient = new LatLng(end_location.getDouble("lat"), end_location.getDouble("lng"));
	                    JSONObject start_location = jLegs.getJSONObject("start_location");
	                    GoogleMapRouteHandler.this.myCar = new LatLng(start_location.getDouble("lat"), start_location.getDouble("lng"));
	                    
	                    
	                    // A reply without bounds, southwest or northeast throws here, so no route
	                    // is delivered even when the steps are complete.
	                    JSONObject viewport = jRoutes.getJSONObject("bounds");
	                    JSONObject viewport_southwest = viewport.getJSONObject("southwest");
	                    JSONObject viewport_northeast = viewport.getJSONObject("northeast");
	                    viewport_northeast.getDouble("lat");
	                    viewport_northeast.getDouble("lng");
	                    viewport_southwest.getDouble("lat");
	                    viewport_southwest.getDouble("lng");
	                    
	                    
	                    
	                    JSONArray stepsArray = jLegs.getJSONArray("steps");
	                    
	                                        
	                    // Steps are appended in order, so the list runs from the route's start to
	                    // its end.
	                    for (int i=0; i < stepsArray.length();i++) {
	                    	JSONObject steps = stepsArray.getJSONObject(i);
	                    
	                    	JSONObject start_locationCalc = steps.getJSONObject("start_location");
	                    	JSONObject end_locationCalc = steps.getJSONObject("end_location");
	
	                    	double latitudeStart = start_locationCalc.getDouble("lat");
	                    	double longitudeStart = start_locationCalc.getDouble("lng");
	                    	double latitudeEnd = end_locationCalc.getDouble("lat");
	                    	double longitudeEnd = end_locationCalc.getDouble("lng");
	                    	
	                    	LatLng startGeoPoint = new LatLng(latitudeStart, longitudeStart);
	                    	LatLng endGeoPoint = new LatLng(latitudeEnd, longitudeEnd);
	
	                    	
	                    	JSONObject geometry = steps.getJSONObject("polyline");
	                    	// Fine mode adds every decoded point of the step; coarse mode adds two
	                    	// points per step, so 3 steps give 6 points.
	                    	if (accuracyRoute == GoogleMapRouteHandler.FINE_ROUTE) {
		                    	List<LatLng> list = decodePoly(geometry.getString("points"));
		                    	Log.d(TAG, " " + list.size());	                    	
	                    		polyline.addAll(list);
	                    	} else {
	                    		polyline.add(startGeoPoint);
	                    		polyline.add(endGeoPoint);
	                    	}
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
					// Fields assigned before the failing read, such as distance or myClient, keep
					// their new values.
					e.printStackTrace();
					// A reply without a field it needs gives no route, not part of one
					polyline = null;
				}

			}
			// Called once per request, after success or failure, with the point list or null.
			listener.onRouteCompleted(polyline);
		}

		@Override
		protected void onCancelled(Object data) {
			// The failed request is answered too, as "Offline" with no route
			onPostExecute(data);
		}
	}
}
