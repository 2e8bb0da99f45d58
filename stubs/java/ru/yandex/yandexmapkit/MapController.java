// Stand-in for Yandex MapKit's MapController: keeps the position and zoom it is given, so they can
// be read back; the display switches do nothing, as nothing is drawn.
package ru.yandex.yandexmapkit;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.yandex.yandexmapkit.map.MapLayer;
import ru.yandex.yandexmapkit.map.OnMapListener;
import ru.yandex.yandexmapkit.utils.GeoPoint;

public class MapController {
    private final Context context;
    private final OverlayManager overlayManager;
    private GeoPoint position;
    private float zoom;

    public MapController(Context context) {
        this.context = context;
        this.overlayManager = new OverlayManager(this);
    }

    public Context getContext() {
        return context;
    }

    public OverlayManager getOverlayManager() {
        return overlayManager;
    }

    /** Moves at once: with nothing drawn there is nothing to animate. */
    public void setPositionAnimationTo(GeoPoint point) {
        position = point;
    }

    /** The last position given, or null before the first. */
    public GeoPoint getPosition() {
        return position;
    }

    public void setZoomCurrent(float zoom) {
        this.zoom = zoom;
    }

    public float getZoomCurrent() {
        return zoom;
    }

    /** Map gestures never happen here, so the listener is never called. */
    public void addMapListener(OnMapListener listener) {
    }

    public void setZoomToSpan(double spanLatitude, double spanLongitude) {
    }

    public void setJamsVisible(boolean visible) {
    }

    public void setHDMode(boolean enabled) {
    }

    public void setNightMode(boolean enabled) {
    }

    /** No layers are offered: the list is empty. */
    public List<MapLayer> getListMapLayer() {
        return new ArrayList<MapLayer>();
    }
}
