// Stand-in for Yandex MapKit's MapLayer: one layer of the map; this stand-in has none to offer.
package ru.yandex.yandexmapkit.map;

public class MapLayer {
}
