// Stand-in for Yandex MapKit's BalloonItem: the text balloon of an overlay item (not drawn, so
// neither its point nor its text is kept).
package ru.yandex.yandexmapkit.overlay.balloon;

import android.content.Context;

import ru.yandex.yandexmapkit.utils.GeoPoint;

public class BalloonItem {

    public BalloonItem(Context context, GeoPoint geoPoint) {
    }

    public void setText(CharSequence text) {
    }
}
