/*
 * Map fragment without a map: it shows the fragment_map_null layout and answers every map and
 * route call by doing nothing, so callers can make the same map calls when no map is available.
 */
package ru.dranezo.fragment_map;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import ru.dranezo.yaxi.R;

public class MapNullFragment extends MyMapFragment {

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_map_null, null);
    }

    @Override
    public void onRouteCalcBegin() {
    }

    @Override
    public void onRouteCompleted(ArrayList route) {
    }
    @Override
    public void markerRefresh() {
    }

    @Override
    public void clearRoute() {}

    @Override
    public void clearMap() {
    }

    @Override
    public void showLocation(double clientLocationLatitude, double clientLocationLongitude) {
    }

    @Override
    public void showMyLocation() {

    }

    @Override
    public void showClientLocation() {
    }

    @Override
    public void getRoute(String addressGoogle) {
    }

}
