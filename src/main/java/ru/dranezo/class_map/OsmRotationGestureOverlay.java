package ru.dranezo.class_map;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;

/**
 * Turns the map with a two-finger twist: the map turns by the change in angle of the line between
 * the first two pointers. Draws nothing. Does nothing while disabled. Touches are never consumed,
 * so pinch zoom and the other overlays still get them.
 */
public class OsmRotationGestureOverlay extends Overlay {

	/**
	 * Screen angle in degrees of the line from pointer 0 to pointer 1 at the last two-finger
	 * event; NaN when the last event had no such pair.
	 */
	private float lastAngle = Float.NaN;

	/**
	 * The map is not kept: each touch comes with the MapView it happened on.
	 */
	public OsmRotationGestureOverlay(Context context, MapView mapView) {
		super(context);
	}

	@Override
	protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// ничего не рисуем
	}

	@Override
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		// A lifted pointer is still in its event; the next move takes a new pair
		if (!isEnabled() || event.getPointerCount() < 2 || event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
			lastAngle = Float.NaN;
			return false;
		}
		// MapView hands overlays the event turned back by the map orientation: adding it gives the
		// angle on the screen
		float angle = (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)))
				+ mapView.getMapOrientation();
		if (!Float.isNaN(lastAngle)) {
			mapView.setMapOrientation(mapView.getMapOrientation() + angle - lastAngle);
		}
		lastAngle = angle;
		return false;
	}
}
