/*
 * An overlay item that carries two lists, one of geographic points and one of screen points, both
 * empty at construction, beside the point and drawable its superclass keeps.
 */
package ru.dranezo.class_ex;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

import ru.yandex.yandexmapkit.overlay.OverlayItem;
import ru.yandex.yandexmapkit.utils.GeoPoint;
import ru.yandex.yandexmapkit.utils.ScreenPoint;

public class OverlayRectItem extends OverlayItem {
	ArrayList<GeoPoint> geoPoint = new ArrayList<GeoPoint>();
	ArrayList<ScreenPoint> screenPoint = new ArrayList<ScreenPoint>();
	public OverlayRectItem(GeoPoint pGeoPoint, Drawable pDrawable) {
		super(pGeoPoint, pDrawable);
	}
}
