/*
 * Shows the order on a Google map inside a SupportMapFragment. onCreateView builds a
 * GoogleMapRouteHandler and sets up the map, and a Play services LocationClient then moves the
 * camera to each location fix. Each map operation first calls servicesConnected(), which fails
 * when Play services are unavailable or when errorInit was set during setup. getRoute asks the
 * route handler for a route from the map's own location to the order address. The handler answers
 * through onRouteCompleted, which draws the polyline, passes distance and duration to MainActivity
 * and marks the client point; onDetach disconnects the location client.
 */
package ru.dranezo.fragment_map;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

import ru.dranezo.class_map.GoogleMapRouteHandler;
import ru.dranezo.class_my.Constants;
import ru.dranezo.class_my.MyGlobal;
import ru.dranezo.class_my.StateModesOrder;
import ru.dranezo.yaxi.MainActivity;
import ru.dranezo.yaxi.R;

// карта GoogleMap
public class MapGoogleFragment extends MyMapFragment {
    // Global variables
    GoogleMap googleMap; // Might be null if Google Play services APK is not
                         // available.
    LocationClient locationClient;
	PolylineOptions polylineRoute = null;

	/**
	 * Hourly request (1000*60*60 = 3,600,000 ms) at high accuracy. It is built in initMap right
	 * after connect() and read by onConnected once the client connects.
	 */
	LocationRequest locationRequest;

    /**
     * Set when setup throws or getMap returns null. servicesConnected() then fails, so every
     * guarded method returns early.
     */
    boolean errorInit = false;

	@SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                         Bundle savedInstanceState) {

        // Inflated without a parent, since the fragment framework attaches the returned view.
        // Setup runs in a try, so a failure still returns this view, with errorInit set.
        View view = inflater.inflate(R.layout.fragment_map_google, null);

        try {
            routeHandler = new GoogleMapRouteHandler(this);
            initMap(view);
		} catch (Exception e) {
            MyGlobal.LogW("initMap Error: " + e.toString());
            errorInit = true;
		}
		
        return view;
    }

	public void initMap(View view) {
		// Once the map is set, a repeat call returns here, so no second location client is
		// created.
		if (!servicesConnected() || googleMap != null)  return;

        // getMap may return null. In that case the location client and the request are never
        // created, and errorInit keeps the other map methods off the missing map.
        googleMap = ((SupportMapFragment) getFragmentManager().findFragmentById(R.id.google_map))
                .getMap();
        // Check if we were successful in obtaining the map.
        if (googleMap != null) {
			googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			// Интенсивность трафика
			googleMap.setTrafficEnabled(true);

			// The my-location layer must be on for googleMap.getMyLocation(), which showMyLocation
			// and getRoute read.
			googleMap.setMyLocationEnabled(true);

			// Опции карты
			UiSettings setMap = googleMap.getUiSettings();
			// The map's own zoom, my-location and compass buttons are all hidden.
			setMap.setZoomControlsEnabled(false);
			setMap.setMyLocationButtonEnabled(false);
			setMap.setCompassEnabled(false);

			locationClient = new LocationClient(MyGlobal.context,
					connectionCallbacks, onConnectionFailedListener);
			locationClient.connect();

			locationRequest = LocationRequest.create();
			locationRequest.setInterval(1000 * 60 * 60);
			locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		} else errorInit = true;
	}

    @Override
    public void markerRefresh() {
    }

	@Override
	public void clearRoute() {
		// Only forgets the client point and route options. Shapes already drawn stay until
		// clearMap.
		latLngClient = null;
		polylineRoute = null;
	}

	@Override
	public void clearMap() {
        if (!servicesConnected()) return;

		// Removes every marker and polyline added to the map, including the route and the client
		// marker.
		googleMap.clear();
	}

	@Override
	public void showLocation(double latitude, double longitude) {
		if (!servicesConnected()) {return;}
		moveCamera(new LatLng(latitude, longitude));
	}

	@Override
	public void showMyLocation() {
		if (!servicesConnected()) {
			return;
		}

		// getMyLocation() is null until the my-location layer has a fix, and then the camera does
		// not move.
		if (googleMap.getMyLocation()!=null) {
			moveCamera(googleMap.getMyLocation());
		}
	}

	@Override
	public void showClientLocation() {
        if (!servicesConnected()) { return; }

        // Each call with a client point adds another marker, so markers pile up until clearMap.
        // The title is the order address and the snippet is the tariff.
        if (latLngClient != null) {
			moveCamera(latLngClient);

			googleMap.addMarker(setMarkerOptionsImage(latLngClient,
					StateModesOrder.newOrder.address,
					StateModesOrder.newOrder.tariff, R.drawable.map_point));
        }
	}

	@Override
	public void getRoute(String addressGoogle) {
		if (!servicesConnected()) return;

        // The argument is not read; the destination comes from the current order. Example:
        // addressGoogle "" with address "X" gives "X", and any non-empty addressGoogle is used
        // instead of address.
        String addressAll;
        if (StateModesOrder.newOrder.addressGoogle.equals(""))
            addressAll = StateModesOrder.newOrder.address;
        else
            addressAll = StateModesOrder.newOrder.addressGoogle;

        // When both order addresses are empty, no route is requested. The origin is the map's
        // current my-location, which can be null before the first fix.
        if (!addressAll.equals(""))
            routeHandler.calculateRoute(googleMap.getMyLocation(), addressAll);
	}

    @Override
    public void onRouteCalcBegin() {
    }

    @Override
    public void onRouteCompleted(ArrayList mapRoute) {
		if (!servicesConnected()) return;
        // A null route is reported to MainActivity as an undefined distance. The casts here
        // require the host activity to be a MainActivity.
        if(mapRoute == null)
			((MainActivity) getActivity()).setDistanceUndefined();
        else {
            PolylineOptions polyline = new PolylineOptions()
                    .color(Color.BLUE)
                    .width(Constants.WIDTH_ROUTE)
                    .addAll(mapRoute);
            googleMap.addPolyline(polyline);
			((MainActivity)getActivity()).setDistanceDuration(
					routeHandler.getDistance(),routeHandler.getDuration());
			// The handler's client point is kept in latLngClient, then centered and marked by
			// showClientLocation.
			latLngClient = routeHandler.getMyClient();
			showClientLocation();
        }
    }

	@Override
	public void onDetach() {
		// Location updates stop before detaching, so the listener no longer moves the camera of a
		// detached fragment.
		onStopLocationClient();
		
		super.onDetach();
	}

	public void onStopLocationClient() {
		// Any exception is swallowed. That includes the NullPointerException from a null
		// locationClient when initMap never created one.
		try {
			if (locationClient.isConnected()) {
				locationClient.removeLocationUpdates(locationListener);
			}
			locationClient.disconnect();
		} catch (Exception e) {
		}
	}

	GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks = new GooglePlayServicesClient.ConnectionCallbacks() {
		@Override
		public void onDisconnected() {
		}

		@Override
		public void onConnected(Bundle bundle) {
			// Uses the request built in initMap, and each later fix reaches locationListener.
			locationClient.requestLocationUpdates(locationRequest,
					locationListener);

			// The last known location, if there is one, moves the camera at once instead of
			// waiting for the first scheduled update.
			if (!locationClient.isConnecting()) {
				Location firstFix = locationClient.getLastLocation();
				if (firstFix != null) {
					animateCamera(firstFix);
				}
			}

		}

	};

	LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// Animates to each fix at zoom 17 and leaves bearing and tilt unset.
			animateCamera(location);
		}

	};

	GooglePlayServicesClient.OnConnectionFailedListener onConnectionFailedListener = new GooglePlayServicesClient.OnConnectionFailedListener() {
		@Override
		public void onConnectionFailed(ConnectionResult result) {
			// Only errors that have a resolution are logged
			if (result.hasResolution()) {
				MyGlobal.LogW("Ошибка onConnectionFailed: " + result.getErrorCode());
			}
		}

	};

	void moveCamera(LatLng latLng) {
		// Zoom 17 with bearing and tilt -1 (unset), applied without animation.
		googleMap.moveCamera(setCamera(latLng, 17, -1, -1));
	}

	void moveCamera(Location location) {
		googleMap.moveCamera(setCamera(location, 17, -1, -1));
	}

	void animateCamera(Location location) {
		googleMap.animateCamera(setCamera(location, 17, -1, -1));
	}

	private CameraUpdate setCamera(Location location, int zoom, int bearing,
			int tilt) {
		LatLng latLng = new LatLng(location.getLatitude(),
				location.getLongitude());
		return setCamera(latLng, zoom, bearing, tilt);
	}
	
	// -1 leaves the corresponding camera parameter unset
	private CameraUpdate setCamera(LatLng latLng, int zoom, int bearing, int tilt) {
		// Example: setCamera(p, 17, -1, -1) gives a position with target p and zoom 17. Bearing
		// and tilt keep the builder's defaults.
		CameraPosition.Builder cameraPosition = new CameraPosition.Builder();
		CameraUpdate cameraUpdate;
		cameraPosition.target(latLng);
		
		if (zoom!=-1) {
			cameraPosition.zoom(zoom);
		}
		
		if (bearing!=-1) {
			cameraPosition.bearing(bearing);
		}
		
		if (tilt!=-1) {
			cameraPosition.tilt(tilt);
		}
		
		cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition.build());

		return cameraUpdate;
	}

	private MarkerOptions setMarkerOptionsDefault(LatLng latLng, String title, String snippet, float color) {
		MarkerOptions markerOptions = setMarkerOptionsDefaultInit(latLng, title, snippet);
		
		// color is the hue handed to defaultMarker.
		markerOptions.icon(BitmapDescriptorFactory.defaultMarker(color));	
		
		return markerOptions;
	}
	
	private MarkerOptions setMarkerOptionsImage(LatLng latLng, String title, String snippet, int image) {
		MarkerOptions markerOptions = setMarkerOptionsDefaultInit(latLng, title, snippet);
		
		markerOptions.icon(BitmapDescriptorFactory.fromResource(image));
		
		return markerOptions;
	}

	/**
	 * title and snippet must be non-null, because length() is called on them. An empty string
	 * leaves the marker without that text.
	 */
	private MarkerOptions setMarkerOptionsDefaultInit(LatLng latLng, String title, String snippet) {
		MarkerOptions markerOptions = new MarkerOptions();
	
		markerOptions.position(latLng);
		if (title.length() != 0) {
			markerOptions.title(title);						
		}
		if (snippet.length() != 0) {
			markerOptions.snippet(snippet);						
		}
		
		return markerOptions;
	}
	
    private boolean servicesConnected() {
        boolean flag = true;

        // Проверка доступности сервиса
        int resp = GooglePlayServicesUtil.isGooglePlayServicesAvailable(MyGlobal.context);
        // errorInit is checked here as well. After a failed setup, every guarded method logs this
        // warning and returns.
        if (resp != ConnectionResult.SUCCESS || errorInit) {
			MyGlobal.LogW("Ошибка доступа к Google Play Services");
            flag = false;
        }

        return flag;
    }
}
