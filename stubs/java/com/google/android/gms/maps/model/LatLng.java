// Stand-in for Google Maps' LatLng: a latitude/longitude pair in degrees, of which only the
// latitude is read, and so kept.
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
    }
}
