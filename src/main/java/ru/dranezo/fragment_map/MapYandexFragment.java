/*
 * Shows a Yandex map inside a fragment, follows the device location and marks a client's point
 * with a balloon once a route is calculated. onCreateView inflates the layout, creates the route
 * handler and builds the map; if any of this throws, the saved map mode is reset and no view is
 * returned. Each update from the my-location layer recentres the map. Route results arrive through
 * onRouteCompleted, which fills in the distance and duration in MainActivity and draws the client
 * balloon. clearRoute and clearMap undo these two effects separately.
 */
package ru.dranezo.fragment_map;

import android.annotation.SuppressLint;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.MapView;
import ru.yandex.yandexmapkit.OverlayManager;
import ru.yandex.yandexmapkit.map.MapEvent;
import ru.yandex.yandexmapkit.map.MapLayer;
import ru.yandex.yandexmapkit.map.OnMapListener;
import ru.yandex.yandexmapkit.overlay.Overlay;
import ru.yandex.yandexmapkit.overlay.OverlayItem;
import ru.yandex.yandexmapkit.overlay.balloon.BalloonItem;
import ru.yandex.yandexmapkit.overlay.balloon.OnBalloonListener;
import ru.yandex.yandexmapkit.overlay.location.MyLocationItem;
import ru.yandex.yandexmapkit.overlay.location.OnMyLocationListener;
import ru.yandex.yandexmapkit.utils.GeoPoint;
import ru.dranezo.class_ex.MyBalloonItem;
import ru.dranezo.class_ex.OverlayRect;
import ru.dranezo.class_map.GoogleMapRouteHandler;
import ru.dranezo.class_my.Constants;
import ru.dranezo.class_my.MyGlobal;
import ru.dranezo.class_my.StateModesOrder;
import ru.dranezo.yaxi.MainActivity;
import ru.dranezo.yaxi.R;

public class MapYandexFragment extends MyMapFragment {
    /**
     * Set in initilizeMap, so they stay null until onCreateView has built the map.
     */
    MapView mapView; MapController mapController;
    /**
     * mainOverlay holds only the overlay of the latest balloon from addBalloon, and that is the
     * one clearMap removes.
     */
    OverlayManager overlayManager; Overlay mainOverlay;
    LocationManager locationManager;
    /**
     * Only logs when the provider is turned on or off; location fixes are ignored here, and the
     * map follows the device through onMyLocationListener instead.
     */
    LocationListener locationListener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {
            MyGlobal.LogWT("Gps включен");
        }

        @Override
        public void onProviderDisabled(String provider) {
            MyGlobal.LogWT("Gps выключен");
        }

        @Override
        public void onLocationChanged(Location location) {
        }
    };
    OnMapListener onMapListener = new OnMapListener() {
        @Override
        public void onMapActionEvent(MapEvent event) {
            // Each event code from 1 to 9 is logged under a scroll, zoom or scale label, and any
            // other code logs MSG_EMPTY; the map itself is not changed.
            switch (event.getMsg()) {
                case 1:
                    MyGlobal.LogW("MSG_SCROLL_BEGIN");
                    break;
                case 2:
                    MyGlobal.LogW("MSG_SCROLL_MOVE");
                    break;
                case 3:
                    MyGlobal.LogW("MSG_SCROLL_END");
                    break;
                case 4:
                    MyGlobal.LogW("MSG_ZOOM_BEGIN");
                    break;
                case 5:
                    MyGlobal.LogW("MSG_ZOOM_MOVE");
                    break;
                case 6:
                    MyGlobal.LogW("MSG_ZOOM_END");
                    break;
                case 7:
                    MyGlobal.LogW("MSG_SCALE_BEGIN");
                    break;
                case 8:
                    MyGlobal.LogW("MSG_SCALE_MOVE");
                    break;
                case 9:
                    MyGlobal.LogW("MSG_SCALE_END");
                    break;
                default:
                    MyGlobal.LogW("MSG_EMPTY");
                    break;
            }
        }
    };

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;
        try {
            // Inflated without a parent, so layout params from the container are not applied here.
            v = inflater.inflate(R.layout.fragment_map_yandex, null);
            // A new handler is bound to this fragment on each view creation, so getRoute and
            // onRouteCompleted always have one to use.
            routeHandler = new GoogleMapRouteHandler(this);
            initMap(v);
        } catch (Exception ex) {
            // Any failure in inflation or map setup clears the stored map mode and returns a null
            // view, so the fragment shows nothing.
            MyGlobal.saveMapModePrefs(Constants.MapModeFragment.NULL);
            v = null;
        }
        return v;
    }
    public void initMap(View v) {
        final View v_f = v;
        try {
            // onCreateView runs on the UI thread, where runOnUiThread runs the runnable at once,
            // so errors from initilizeMap surface in this call.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initilizeMap(v_f);
                }
            });
        } catch (Exception ex) {
            MyGlobal.LogW("initMapYandex Error: " + ex.toString());
            // onCreateView's catch resets the map mode
            throw ex;
        }
    }
    /**
     * Binds the MapView from the inflated layout, shows the built-in buttons and traffic jams, and
     * hooks up the event and my-location listeners; the listener is added before the my-location
     * layer is enabled.
     */
    private void initilizeMap(View v) {
        mapView = (MapView) v.findViewById(R.id.map_yandex);
        mapView.showBuiltInScreenButtons(false);
        mapView.showBuiltInScreenButtons(true);
        mapView.getMapController().setJamsVisible(true);
        mapController = mapView.getMapController();
        mapController.addMapListener(onMapListener);

        overlayManager = mapController.getOverlayManager();
        overlayManager.getMyLocation().addMyLocationListener(onMyLocationListener);
        overlayManager.getMyLocation().setEnabled(true);
    }
    @Override
    public void onDestroyView() {
        // My-location updates go with the map
        if (overlayManager != null) overlayManager.getMyLocation().setEnabled(false);
        super.onDestroyView();
    }
    @Override
    public void onRouteCalcBegin() {

    }
    @Override
    public void onRouteCompleted(ArrayList listDrivingSegmented) {
        // A null list means no route was built, so the distance is shown as undefined and the
        // client point is left as it was.
        if (listDrivingSegmented == null) {
            ((MainActivity) getActivity()).setDistanceUndefined();
            return;
        }
        ((MainActivity) getActivity()).setDistanceDuration(routeHandler.getDistance(), routeHandler.getDuration());
        // The client's position is taken from the route handler's result and then drawn as a
        // balloon carrying the new order's address.
        latLngClient = routeHandler.getMyClient();
        showClientLocation();
    }
    @Override
    public void getRoute(String addressGoogle) {
        // Routes from the device position stored in MyGlobal to the given address; the result is
        // delivered through onRouteCompleted.
        routeHandler.calculateRoute(MyGlobal.myLocation, addressGoogle);
    }
    @Override
    public void clearRoute() {
        // Forgets the client point only; a balloon that is already drawn stays until clearMap
        // removes it.
        latLngClient = null;
    }
    @Override
    public void markerRefresh() {

    }
    @Override
    public void clearMap() {
        // Only the overlay last stored in mainOverlay is removed, and the field keeps its
        // reference afterwards.
        if (mainOverlay != null) overlayManager.removeOverlay(mainOverlay);
    }
    private void addBalloon(double pLatitude, double pLongitude, String pText) {
        // Each balloon gets its own overlay, kept as mainOverlay, which clearMap removes.
        Overlay overlay = mainOverlay = new Overlay(mapController);
        OverlayItem overlayItem = new OverlayItem(new GeoPoint(pLatitude, pLongitude), getResources().getDrawable(R.drawable.plus_point_down));
        MyBalloonItem balloonItem  = new MyBalloonItem(MyGlobal.context, overlayItem.getGeoPoint());

        balloonItem.setText(pText);
        overlayItem.setBalloonItem(balloonItem);

        overlay.addOverlayItem(overlayItem);
        overlayManager.addOverlay(overlay);
    }
    OnMyLocationListener onMyLocationListener = new OnMyLocationListener() {
        @Override
        public void onMyLocationChange(MyLocationItem myLocationItem) {
            MyGlobal.LogW("Type " + myLocationItem.getType() + " GeoPoint [" + myLocationItem.getGeoPoint().getLat() + "," + myLocationItem.getGeoPoint().getLon() + "]");
            // Every location change recentres the map at zoom 12, so a manual pan is undone by the
            // next fix.
            showGeoPoint(myLocationItem.getGeoPoint());
        }
    };
    private void showGeoPoint(GeoPoint geoPoint) {
        // Animates to the point and then sets zoom 12, whatever the previous zoom level was.
        mapController.setPositionAnimationTo(geoPoint);
        mapController.setZoomCurrent(12);
    }
    @Override
    public void showMyLocation() {
    }
    @Override
    public void showLocation(double pLatitude, double pLongitude) {
    }
    /**
     * Adds a pin in its own overlay without storing it in mainOverlay, so clearMap does not remove
     * it.
     */
    private void viewPinOverlay(GeoPoint geoPoint) {
        Overlay overlay = new Overlay(mapController);
        OverlayItem overlayItem = new OverlayItem(geoPoint, getResources().getDrawable(R.drawable.item_base_point));
        mapController.setPositionAnimationTo(overlayItem.getGeoPoint());
        overlay.addOverlayItem(overlayItem);
        overlayManager.addOverlay(overlay);
    }
    @Override
    public void showClientLocation() {
        // Draws nothing until a route result has set latLngClient; the balloon text is the address
        // of StateModesOrder.newOrder.
        if (latLngClient != null) addBalloon(latLngClient.latitude, latLngClient.longitude, StateModesOrder.newOrder.address);
    }
    private void setHDMode(boolean pEnabled) {
        mapController.setHDMode(pEnabled);
    }
    private void setNightMode(boolean pEnabled) {
        mapController.setNightMode(pEnabled);
    }
    private List<MapLayer> getListLayers() {
        return mapController.getListMapLayer();
    }
    private void mapPath(){
        OverlayRect overlay = new OverlayRect(mapController);
        mapController.getOverlayManager().addOverlay(overlay);
    }
    OnBalloonListener onBalloonListener = new OnBalloonListener() {
        @Override
        public void onBalloonViewClick(BalloonItem balloonItem, View view) {
            // The cast assumes that every balloon reaching this listener is a MyBalloonItem, which
            // is the type addBalloon creates.
            MyBalloonItem mbi = (MyBalloonItem)balloonItem;
        }
        @Override
        public void onBalloonShow(BalloonItem balloonItem) {
        }
        @Override
        public void onBalloonHide(BalloonItem balloonItem) {
        }
        @Override
        public void onBalloonAnimationStart(BalloonItem balloonItem) {
        }
        @Override
        public void onBalloonAnimationEnd(BalloonItem balloonItem) {
        }
    };
    // Zooms and centres the map on the first count items of mainOverlay
    private void setZoomSpan(int count) {
        // The bounds start inverted so that the first point sets both min and max; mainOverlay
        // must be set, and count must be from 1 to its number of items.
        double MaxLat = -Double.MAX_VALUE;
        double MaxLon = -Double.MAX_VALUE;
        double MinLat = Double.MAX_VALUE;
        double MinLon = Double.MAX_VALUE;
        List<OverlayItem> list = mainOverlay.getOverlayItems();
        for (int i = 0; i < count; i++) {
            GeoPoint point = list.get(i).getGeoPoint();
            double lat = point.getLat();
            double lon = point.getLon();
            MaxLat = Math.max(lat, MaxLat);
            MinLat = Math.min(lat, MinLat);
            MaxLon = Math.max(lon, MaxLon);
            MinLon = Math.min(lon, MinLon);
        }
        // For points (44.0, 40.0) and (45.0, 41.5), the spans are 1.0 and 1.5 and the centre is
        // (44.5, 40.75).
        double SpanLatitude = MaxLat - MinLat;
        double SpanLongitude = MaxLon - MinLon;
        // The zoom is fitted to the box before the animated move to its centre.
        mapController.setZoomToSpan(SpanLatitude, SpanLongitude);
        mapController.setPositionAnimationTo(new GeoPoint((MaxLat + MinLat) / 2, (MaxLon + MinLon) / 2));
    }

}
