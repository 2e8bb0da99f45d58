// Stand-in for Yandex MapKit's OnMapListener: told of map gesture events.
package ru.yandex.yandexmapkit.map;

public interface OnMapListener {
    void onMapActionEvent(MapEvent event);
}
