// Stand-in for Yandex MapKit's OnMyLocationListener: told of each new position of the device.
package ru.yandex.yandexmapkit.overlay.location;

public interface OnMyLocationListener {
    void onMyLocationChange(MyLocationItem myLocationItem);
}
