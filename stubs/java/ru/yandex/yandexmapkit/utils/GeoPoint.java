// Stand-in for Yandex MapKit's GeoPoint: an immutable latitude/longitude pair in degrees.
package ru.yandex.yandexmapkit.utils;

public final class GeoPoint {
    private final double lat;
    private final double lon;

    public GeoPoint(double lat, double lon) {
        this.lat = lat;
        this.lon = lon;
    }

    public double getLat() {
        return lat;
    }

    public double getLon() {
        return lon;
    }
}
