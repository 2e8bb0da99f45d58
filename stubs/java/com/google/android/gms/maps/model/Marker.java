// Stand-in for Google Maps' Marker: a marker on a GoogleMap (nothing is drawn).
package com.google.android.gms.maps.model;

public final class Marker {
}
