/*
 * Shows the order on an osmdroid MapView, starting at zoom 14 on a fixed point, with overlays for
 * client icons, taxi icons and the route. A Play services LocationClient moves the map: the first
 * fix is stored in MyGlobal.myLocation and centered at zoom 15, and later fixes are animated to.
 * getRoute asks OsmMapRouteHandler for a route from that stored location. onRouteCompleted draws
 * the route as a blue path, sends distance and duration to MainActivity and puts the client icon
 * at the handler's client point. If setup throws, the map mode preference is switched to NULL.
 */
package ru.dranezo.fragment_map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import org.osmdroid.ResourceProxy;
import org.osmdroid.api.IMapController;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.util.ResourceProxyImpl;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MinimapOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.osmdroid.views.overlay.PathOverlay;
import org.osmdroid.views.overlay.ScaleBarOverlay;
import org.osmdroid.views.overlay.compass.CompassOverlay;
import org.osmdroid.views.overlay.compass.InternalCompassOrientationProvider;
import org.osmdroid.views.overlay.mylocation.GpsMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

import ru.dranezo.class_map.MapRouteHandler;
import ru.dranezo.class_map.OsmIconOverlay;
import ru.dranezo.class_map.OsmMapRouteHandler;
import ru.dranezo.class_map.OsmRotationGestureOverlay;
import ru.dranezo.class_my.Constants;
import ru.dranezo.class_my.MyGlobal;
import ru.dranezo.class_my.StateModesOrder;
import ru.dranezo.yaxi.MainActivity;
import ru.dranezo.yaxi.R;

/**
 * osmdroid map. The Play services location client only recenters it; the route comes from OSRM
 * and is drawn with the client's icon.
 */
public class MapOsmFragment extends MyMapFragment {
    /**
     * Application context from MyGlobal, taken in onCreateView and used by the overlays and the
     * services check.
     */
    Context context;

    private MapView mapView;
    private IMapController mapController;

    private ResourceProxy resourceProxy;

    LocationRequest locationRequest;
    LocationClient locationClient;

    MapRouteHandler routeHandler;
    /**
     * Backing lists for the two icon overlays. Changing a list and then invalidating mapView
     * changes the icons drawn.
     */
    ArrayList<OverlayItem> overlayClientArray, overlayTaxiArray;

    /**
     * Both stay null with this setup, because mapOverlayExpansion is called with every flag false;
     * onPause and onResume check them for null.
     */
    private MyLocationNewOverlay locationOverlay = null;
    private CompassOverlay compassOverlay = null;
    /**
     * Holds only the latest route path. clearMap removes this one, so a path replaced here without
     * a clearMap in between stays on the map.
     */
    private Overlay roadOverlay = null;

    /**
     * Start center before any fix, used together with zoom 14.
     */
    private final GeoPoint MAYKOP = new GeoPoint(44.60650994, 40.10799408);

	@SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                         Bundle savedInstanceState) {

        context = MyGlobal.context;
		// Stays null if inflate throws, and in that case null is returned.
		View view = null;

		try {
			view = inflater.inflate(R.layout.fragment_map_osm, null);
            routeHandler = new OsmMapRouteHandler(this);
			initMap(view);
		} catch (Exception e) {
            MyGlobal.LogW("initOsmMap Error: " + e.toString());
            // Stores the NULL map mode in preferences after any setup failure.
            MyGlobal.saveMapModePrefs(Constants.MapModeFragment.NULL);
		}
		
        return view;
    }

	public void initMap(View view) {
        resourceProxy = new ResourceProxyImpl(context);

        mapView = (MapView)view.findViewById(R.id.mapview);
        mapController = mapView.getController();
		mapController.setZoom(14);
        mapController.setCenter(MAYKOP);
        // Every flag is false, so no optional overlay is added here.
        mapOverlayExpansion(false, false, false, false, false);

        mapView.setUseDataConnection(true);
        // Zoom is held to 10..18, and the first-fix zoom of 15 falls inside that range.
        mapView.setMaxZoomLevel(18);
        mapView.setMinZoomLevel(10);
        mapView.setBuiltInZoomControls(false);
        mapView.setMultiTouchControls(true);

        mapView.setClickable(false);

        locationClient = new LocationClient(MyGlobal.context,
                connectionCallbacks, onConnectionFailedListener);
        locationClient.connect();

        locationRequest = LocationRequest.create();
        // One hour (3,600,000 ms) at the request's default priority; onConnected reads it.
        locationRequest.setInterval(1000 * 60 * 60);

        overlayClientArray = new ArrayList<>();
        overlayTaxiArray = new ArrayList<>();

        // The client overlay draws overlayClientArray and the taxi overlay draws overlayTaxiArray.
        OsmIconOverlay iconClientOverlay = new
                OsmIconOverlay(overlayClientArray, null, resourceProxy, OsmIconOverlay.TypeIcon.CLIENT);
        OsmIconOverlay iconTaxiOverlay = new
                OsmIconOverlay(overlayTaxiArray, null, resourceProxy, OsmIconOverlay.TypeIcon.TAXI);

        mapView.getOverlays().add(iconClientOverlay);
        mapView.getOverlays().add(iconTaxiOverlay);

    }

    private void mapOverlayExpansion(boolean location, boolean compass,
                                     boolean minimap, boolean scaleBar, boolean rotationGesture) {
        // Screen size sets the minimap size and the scale bar position. Example: a 1080x1920 px
        // screen gives a 216x384 minimap and a scale bar offset of 540 px across and 10 down.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        if (location) {
            //the overlay
            locationOverlay =
                    new MyLocationNewOverlay(context, new GpsMyLocationProvider(context),
                            mapView);
            //activate the blue center of current location
            locationOverlay.enableMyLocation();
            mapView.getOverlays().add(this.locationOverlay);
        }

        if (compass) {
            this.compassOverlay = new CompassOverlay(context, new InternalCompassOrientationProvider(context), mapView);
            mapView.getOverlays().add(this.compassOverlay);
            compassOverlay.enableCompass();
        }

        if (minimap) {
            MinimapOverlay minimapOverlay = new MinimapOverlay(context, mapView.getTileRequestCompleteHandler());
            minimapOverlay.setWidth(dm.widthPixels / 5);
            minimapOverlay.setHeight(dm.heightPixels / 5);
            mapView.getOverlays().add(minimapOverlay);
        }

        if (scaleBar) {
            ScaleBarOverlay scaleBarOverlay = new ScaleBarOverlay(context);
            scaleBarOverlay.setCentred(true);
            scaleBarOverlay.setScaleBarOffset(dm.widthPixels / 2, 10);
            mapView.getOverlays().add(scaleBarOverlay);
        }

        if (rotationGesture) {
            OsmRotationGestureOverlay rotationGestureOverlay = new OsmRotationGestureOverlay(context, mapView);
            // Added disabled, so rotation gestures do nothing until it is enabled.
            rotationGestureOverlay.setEnabled(false);
            mapView.getOverlays().add(rotationGestureOverlay);
        }
    }

    @Override
    public void onPause(){
        // GPS and compass sensing stop while paused, and onResume turns them back on.
        if(locationOverlay != null) { locationOverlay.disableMyLocation();}
        if(compassOverlay != null) { compassOverlay.disableCompass();}
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Location updates go with the map they move
        if (locationClient != null) {
            if (locationClient.isConnected()) locationClient.removeLocationUpdates(locationListener);
            locationClient.disconnect();
        }
        super.onDestroyView();
    }

    @Override
    public void onResume(){
        if(locationOverlay != null) { locationOverlay.enableMyLocation();}
        if(compassOverlay != null) { compassOverlay.enableCompass();}
        super.onResume();
    }

    @Override
    public void markerRefresh() {
        // only checks (and logs) Google Play services availability
        servicesConnected();
    }

	@Override
	public void onRouteCalcBegin() {
	}

	@Override
	public void onRouteCompleted(ArrayList mapRoute) {
		if (mapRoute == null) {
			((MainActivity) getActivity()).setDistanceUndefined();
			return;
		}
		PathOverlay road = new PathOverlay(Color.BLUE, context);
		// Each route element must be a LatLng, or the cast fails. Each one becomes a GeoPoint on
		// the path.
		for (Object point : mapRoute) road.addPoint(new GeoPoint(((LatLng) point).latitude, ((LatLng) point).longitude));
		roadOverlay = road;
		mapView.getOverlays().add(roadOverlay);
		((MainActivity) getActivity()).setDistanceDuration(routeHandler.getDistance(), routeHandler.getDuration());
		// The handler's client point is stored and shown right away by showClientLocation.
		latLngClient = routeHandler.getMyClient();
		showClientLocation();
	}

	@Override
	public void clearRoute() {
		// Only the client point is forgotten. The drawn path and the client icon stay until
		// clearMap.
		latLngClient = null;
	}

	@Override
	public void clearMap() {
		// With no route drawn, roadOverlay is null and the removal finds nothing. Only client
		// icons are cleared, so taxi icons are kept.
		mapView.getOverlays().remove(roadOverlay);
		overlayClientArray.clear();
		mapView.invalidate();
	}

	@Override
	public void showMyLocation() {
	}

	@Override
	public void showLocation(double clientLocationLatitude, double clientLocationLongitude) {
	}

	@Override
	public void showClientLocation() {
		if (latLngClient != null) {
			GeoPoint client = new GeoPoint(latLngClient.latitude, latLngClient.longitude);
			// Each call adds another client icon, so icons pile up until clearMap. The title is
			// the order address and the snippet is the tariff.
			overlayClientArray.add(new OverlayItem(StateModesOrder.newOrder.address, StateModesOrder.newOrder.tariff, client));
			// Centers without animation and without changing zoom.
			mapController.setCenter(client);
			mapView.invalidate();
		}
	}

	@Override
	public void getRoute(String addressGoogle) {
		// The origin is MyGlobal.myLocation, which locationListener fills on the first fix. The
		// destination is the argument, not the order's addresses.
		routeHandler.calculateRoute(MyGlobal.myLocation, addressGoogle);
	}

    private boolean servicesConnected() {
        boolean flag = true;

        // Проверка доступности сервиса
        int resp = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        // There is no init flag here, so a failure is only logged.
        if (resp != ConnectionResult.SUCCESS) {
			MyGlobal.LogW("Ошибка доступа к Google Play Services");
            flag = false;
        }

        return flag;
    }

	GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks = new GooglePlayServicesClient.ConnectionCallbacks() {
		@Override
		public void onDisconnected() {
		}

		@Override
		public void onConnected(Bundle bundle) {
			// Updates go to locationListener under the hourly request.
			locationClient.requestLocationUpdates(locationRequest,
					locationListener);

			if (!locationClient.isConnecting()) {
				Location firstFix = locationClient.getLastLocation();
				if (firstFix != null) {
                    // Only animates. MyGlobal.myLocation is set by the listener, not from this
                    // last known location.
                    mapController.animateTo(new GeoPoint(firstFix.getLatitude(), firstFix.getLongitude()));
				}
			}
		}

	};

	LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
            // MyGlobal.myLocation is assigned only while it is null, so this listener leaves it at
            // the first fix, and getRoute keeps using that origin.
            if (MyGlobal.myLocation==null) {
                // first fix: center and zoom the map
                MyGlobal.myLocation = location;
                mapController.setCenter(new GeoPoint(location.getLatitude(), location.getLongitude()));
                mapController.setZoom(15);

            } else
                mapController.animateTo(new GeoPoint(location.getLatitude(), location.getLongitude()));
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
}
