// Stand-in for Yandex MapKit's MapController: holds the map's OverlayManager; moves, zooms and the
// display switches do nothing, as nothing is drawn.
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

    public void setPositionAnimationTo(GeoPoint point) {
    }

    public void setZoomCurrent(float zoom) {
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
