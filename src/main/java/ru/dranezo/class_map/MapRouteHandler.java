/*
 * Common contract of route handlers: start a calculation from a location, coordinates or strings,
 * then read distance, duration and the route's two end points.
 */
package ru.dranezo.class_map;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

public interface MapRouteHandler {

	double getDistance();

	long getDuration();

	void calculateRoute(Location myLocation, String addressGoogle);

	// от latStart,lonStart до finish
	void calculateRoute(double latStart, double lonStart, double latEnd,
			double lonEnd);

	// от my до finish
	void calculateRoute(String my, String finish);

	LatLng getMyCar();

	LatLng getMyClient();

}
