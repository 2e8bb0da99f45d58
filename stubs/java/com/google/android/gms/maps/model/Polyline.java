// Stand-in for Google Maps' Polyline: a line held by a GoogleMap (nothing is drawn).
package com.google.android.gms.maps.model;

public final class Polyline {
}
