/*
 * Base for map fragments: it holds the route handler, the marker fields and the client's point,
 * and declares the display operations each map implementation must supply. As a
 * MapOnRouteCalcCompleted it receives route results, while subclasses create routeHandler
 * themselves, as MapYandexFragment does in onCreateView.
 */
package ru.dranezo.fragment_map;

import android.support.v4.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import ru.dranezo.class_map.MapOnRouteCalcCompleted;
import ru.dranezo.class_map.MapRouteHandler;

public abstract class MyMapFragment extends Fragment implements MapOnRouteCalcCompleted {
    public MapRouteHandler routeHandler; public Marker myMarker, clientMarker;
    public LatLng latLngClient;
    private final LatLng MAYKOP = new LatLng(44.60650994, 40.10799408);
    public abstract void markerRefresh();
    public abstract void getRoute(String routeTypeName);
    public abstract void clearRoute();
    public abstract void clearMap();
    public abstract void showLocation(double pLatitude, double pLongitude);
    public abstract void showMyLocation();
    public abstract void showClientLocation();
}
