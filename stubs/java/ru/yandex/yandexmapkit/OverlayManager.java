// Stand-in for Yandex MapKit's OverlayManager: holds a map's my-location overlay; the overlays
// added or removed are not kept, as nothing is drawn.
package ru.yandex.yandexmapkit;

import ru.yandex.yandexmapkit.overlay.Overlay;
import ru.yandex.yandexmapkit.overlay.location.MyLocationOverlay;

public class OverlayManager {
    private final MyLocationOverlay myLocation;

    public OverlayManager(MapController mapController) {
        myLocation = new MyLocationOverlay(mapController);
    }

    public MyLocationOverlay getMyLocation() {
        return myLocation;
    }

    public void addOverlay(Overlay overlay) {
    }

    public void removeOverlay(Overlay overlay) {
    }
}
