// Stand-in for Yandex MapKit's MapEvent: a map gesture event, identified by its message code.
// Map gestures never happen here (see MapController.addMapListener), so none is ever made.
package ru.yandex.yandexmapkit.map;

public class MapEvent {

    public int getMsg() {
        return 0;
    }
}
