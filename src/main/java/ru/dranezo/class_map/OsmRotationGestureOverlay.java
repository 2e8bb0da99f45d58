package ru.dranezo.class_map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Build;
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
	 * Angle in degrees (screen coordinates) of the line from pointer 0 to pointer 1 at the last
	 * event; valid only while isRotating is true.
	 */
	private float lastAngle;
	private boolean isRotating = false;

	private final float[] points = new float[4];
	private final Matrix rotateMatrix = new Matrix();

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
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		isRotating = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event, MapView mapView) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_POINTER_DOWN:
			// Pointer indexes change only when a pointer goes down or up, so the pair is taken
			// anew here and stays the same pair until the next change.
			if (event.getPointerCount() >= 2) {
				lastAngle = getAngle(event, mapView);
				isRotating = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() >= 2) {
				float angle = getAngle(event, mapView);
				if (isRotating) {
					float delta = angle - lastAngle;
					// The shorter way round: crossing ±180° must not spin the map.
					while (delta > 180) delta -= 360;
					while (delta <= -180) delta += 360;
					if (delta != 0) {
						mapView.setMapOrientation(mapView.getMapOrientation() + delta);
					}
				}
				lastAngle = angle;
				isRotating = true;
			} else {
				isRotating = false;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The lifted pointer is still in this event; the next move takes a new pair.
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isRotating = false;
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Angle in degrees of the line from pointer 0 to pointer 1, on the screen. MapView hands
	 * overlays the event turned back by the map orientation; measured there, the angle would move
	 * with every turn this overlay makes. The points are therefore mapped back to the screen with the
	 * matrix the map is drawn with.
	 */
	private float getAngle(MotionEvent event, MapView mapView) {
		points[0] = event.getX(0);
		points[1] = event.getY(0);
		points[2] = event.getX(1);
		points[3] = event.getY(1);
		// At orientation 0 MapView passes the event on unchanged.
		if (mapView.getMapOrientation() != 0
				&& mapView.getProjection().getInvertedScaleRotateCanvasMatrix().invert(rotateMatrix)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// All pointers were transformed.
				rotateMatrix.mapPoints(points);
			} else {
				// Only the first pointer was mapped, and setLocation moved every pointer by the
				// same offset: map the first back and move the second by the same amount.
				float x0 = points[0];
				float y0 = points[1];
				rotateMatrix.mapPoints(points, 0, points, 0, 1);
				points[2] += points[0] - x0;
				points[3] += points[1] - y0;
			}
		}
		return (float) Math.toDegrees(Math.atan2(points[3] - points[1], points[2] - points[0]));
	}
}
