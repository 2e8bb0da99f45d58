// Stand-in for Yandex MapKit's Overlay: a layer of overlay items on a map (not drawn).
package ru.yandex.yandexmapkit.overlay;

import java.util.ArrayList;
import java.util.List;

import ru.yandex.yandexmapkit.MapController;

public class Overlay {
    private final MapController mapController;
    private final List<OverlayItem> items = new ArrayList<OverlayItem>();

    public Overlay(MapController mapController) {
        this.mapController = mapController;
    }

    public MapController getMapController() {
        return mapController;
    }

    public void addOverlayItem(OverlayItem item) {
        items.add(item);
    }

    /** The items, in the order they were added. */
    public List<OverlayItem> getOverlayItems() {
        return items;
    }
}
