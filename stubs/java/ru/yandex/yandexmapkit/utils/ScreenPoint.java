// Stand-in for Yandex MapKit's ScreenPoint: a point on the screen, in pixels.
package ru.yandex.yandexmapkit.utils;

public final class ScreenPoint {
    public final float x;
    public final float y;

    public ScreenPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
