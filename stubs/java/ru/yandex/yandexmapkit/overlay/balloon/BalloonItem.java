// Stand-in for Yandex MapKit's BalloonItem: the text balloon of an overlay item (not drawn).
package ru.yandex.yandexmapkit.overlay.balloon;

import android.content.Context;

import ru.yandex.yandexmapkit.utils.GeoPoint;

public class BalloonItem {
    private final GeoPoint geoPoint;
    private CharSequence text;

    public BalloonItem(Context context, GeoPoint geoPoint) {
        this.geoPoint = geoPoint;
    }

    public void setText(CharSequence text) {
        this.text = text;
    }

    public CharSequence getText() {
        return text;
    }

    public GeoPoint getGeoPoint() {
        return geoPoint;
    }
}
