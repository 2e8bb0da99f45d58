/*
 * A map balloon built from a context and a point that also carries three public ints for callers
 * to set.
 */
package ru.dranezo.class_ex;

import android.content.Context;

import ru.yandex.yandexmapkit.overlay.balloon.BalloonItem;
import ru.yandex.yandexmapkit.utils.GeoPoint;

public class MyBalloonItem extends BalloonItem{
	public int code;
	public int base;
	public int id;

	public MyBalloonItem(Context pContext, GeoPoint pGeoPoint) {
		super(pContext, pGeoPoint);
	}
}
