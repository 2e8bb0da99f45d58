/*
 * Receives route results; GoogleMapRouteHandler passes null here when it has no route.
 */
package ru.dranezo.class_map;

import java.util.ArrayList;

public interface MapOnRouteCalcCompleted {
	void onRouteCalcBegin();
	void onRouteCompleted(ArrayList polyline);
}
