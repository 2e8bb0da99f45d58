// Stand-in for Google Maps' PolylineOptions: the points, colour and width of a line (nothing is
// drawn, so none of them is kept).
package com.google.android.gms.maps.model;

public final class PolylineOptions {

    public PolylineOptions color(int color) {
        return this;
    }

    public PolylineOptions width(float width) {
        return this;
    }

    public PolylineOptions addAll(Iterable<LatLng> more) {
        return this;
    }
}
