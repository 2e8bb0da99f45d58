// Stand-in for Yandex MapKit's my-location overlay: once enabled, it reports each GPS fix of
// Android's LocationManager (on the main thread) to its listeners; it draws nothing.
package ru.yandex.yandexmapkit.overlay.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import ru.yandex.yandexmapkit.MapController;
import ru.yandex.yandexmapkit.overlay.Overlay;
import ru.yandex.yandexmapkit.utils.GeoPoint;

public class MyLocationOverlay extends Overlay {
    private final List<OnMyLocationListener> listeners = new ArrayList<OnMyLocationListener>();
    private final LocationListener gpsListener = this::report;
    private boolean enabled;

    public MyLocationOverlay(MapController mapController) {
        super(mapController);
    }

    public void addMyLocationListener(OnMyLocationListener listener) {
        listeners.add(listener);
    }

    public void setEnabled(boolean enable) {
        LocationManager manager = (LocationManager) getMapController().getContext()
                .getSystemService(Context.LOCATION_SERVICE);
        try {
            if (enable && !enabled) {
                manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gpsListener,
                        Looper.getMainLooper());
            } else if (!enable) {
                manager.removeUpdates(gpsListener);
            }
            enabled = enable;
        } catch (SecurityException | IllegalArgumentException e) {
            // no permission or no GPS provider: no fixes
        }
    }

    private void report(Location location) {
        MyLocationItem item = new MyLocationItem(
                new GeoPoint(location.getLatitude(), location.getLongitude()),
                MyLocationItem.TYPE_GPS);
        for (OnMyLocationListener listener : new ArrayList<OnMyLocationListener>(listeners)) {
            listener.onMyLocationChange(item);
        }
    }
}
