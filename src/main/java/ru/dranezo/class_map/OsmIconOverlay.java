/*
 * Draws one bitmap, picked by TypeIcon and centered on the first item of the given list, on top of
 * what ItemizedIconOverlay draws, and claims every single tap.
 */
package ru.dranezo.class_map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.MotionEvent;

import java.util.List;

import org.osmdroid.ResourceProxy;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

import ru.dranezo.class_my.MyGlobal;
import ru.dranezo.yaxi.R;

public class OsmIconOverlay extends ItemizedIconOverlay<OverlayItem>{
	List<OverlayItem> overlayItemArray;
		
	public enum TypeIcon{
		TAXI,
		CLIENT
	}
	public OsmIconOverlay(List<OverlayItem> pList,
			OnItemGestureListener<OverlayItem> pOnItemGestureListener,
			ResourceProxy pResourceProxy, TypeIcon type) {
		super(pList, pOnItemGestureListener, pResourceProxy);
		// Keeps the caller's list itself, so draw uses whichever item is first in it at that
		// moment.
		this.overlayItemArray = pList;
		// getType reads MyGlobal.context, so that context must be set before this constructor
		// runs.
		this.bm = getType(type);
	}
	/**
	 * Decoded once per overlay and reused on every draw.
	 */
	Bitmap bm;
	
	@Override
	public void draw(Canvas canvas, MapView mapview, boolean shadow) {
		super.draw(canvas, mapview, shadow);
		// With no items, only the superclass draws.
		if (!overlayItemArray.isEmpty()) {
			GeoPoint in = (GeoPoint) overlayItemArray.get(0).getPoint();
			Point out = new Point();
			// For a 40x60 bitmap projected to (200,300), the top-left corner goes to (180,270).
			mapview.getProjection().toPixels(in, out);
			// Center the bitmap on the first item's position.
			canvas.drawBitmap(bm, out.x - (bm.getWidth() / 2), out.y - (bm.getHeight()/ 2), null);
		}
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event, MapView mapView) {
		// Returning true marks the tap as handled, so it is not passed on to other overlays.
		return true;
	}
	
	Bitmap getType(TypeIcon type){
		Bitmap d = null;
		// TAXI and the default case use the same drawable; CLIENT uses the other.
		switch(type){
		case TAXI:
			d = BitmapFactory.decodeResource(MyGlobal.context.getResources(), R.drawable.internet_on);
			break;
		case CLIENT:
			d = BitmapFactory.decodeResource(MyGlobal.context.getResources(), R.drawable.internet_off);
			break;
		default:
			d = BitmapFactory.decodeResource(MyGlobal.context.getResources(), R.drawable.internet_on);
		}
		return d;
		
	}
}
