// Stand-in for Yandex MapKit's OverlayManager: holds a map's overlays, the my-location one first.
package ru.yandex.yandexmapkit;

import java.util.ArrayList;
import java.util.List;

import ru.yandex.yandexmapkit.overlay.Overlay;
import ru.yandex.yandexmapkit.overlay.location.MyLocationOverlay;

public class OverlayManager {
    private final MyLocationOverlay myLocation;
    private final List<Overlay> overlays = new ArrayList<Overlay>();

    public OverlayManager(MapController mapController) {
        myLocation = new MyLocationOverlay(mapController);
    }

    public MyLocationOverlay getMyLocation() {
        return myLocation;
    }

    public void addOverlay(Overlay overlay) {
        overlays.add(overlay);
    }

    /** The overlays added with addOverlay, in order (the my-location overlay is not among them). */
    public List<Overlay> getOverlays() {
        return overlays;
    }
}
