// Stand-in for Yandex MapKit's MyLocationItem: one position fix of the device.
package ru.yandex.yandexmapkit.overlay.location;

import ru.yandex.yandexmapkit.utils.GeoPoint;

public class MyLocationItem {
    /** The type of every fix here: it comes from the GPS provider. */
    public static final int TYPE_GPS = 1;

    private final GeoPoint geoPoint;
    private final int type;

    public MyLocationItem(GeoPoint geoPoint, int type) {
        this.geoPoint = geoPoint;
        this.type = type;
    }

    public GeoPoint getGeoPoint() {
        return geoPoint;
    }

    public int getType() {
        return type;
    }
}
