// Stand-in for Yandex MapKit's ScreenPoint: a point on the screen, in pixels (here only a type:
// none is ever made).
package ru.yandex.yandexmapkit.utils;

public final class ScreenPoint {
}
