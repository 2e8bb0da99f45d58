// Stand-in for Google Play services' LocationClient: connects asynchronously (the callbacks run
// later on the main thread) and passes on the GPS fixes of Android's own LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient.ConnectionCallbacks;
import com.google.android.gms.common.GooglePlayServicesClient.OnConnectionFailedListener;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.HashMap;
import java.util.Map;

public class LocationClient {
    private final Context context;
    private final ConnectionCallbacks callbacks;
    private final OnConnectionFailedListener failedListener;
    private final Map<LocationListener, android.location.LocationListener> relays =
            new HashMap<LocationListener, android.location.LocationListener>();
    private boolean connecting;
    private boolean connected;

    public LocationClient(Context context, ConnectionCallbacks callbacks,
            OnConnectionFailedListener failedListener) {
        this.context = context;
        this.callbacks = callbacks;
        this.failedListener = failedListener;
    }

    /** Returns at once; onConnected (or onConnectionFailed) follows on the main thread. */
    public void connect() {
        if (connected || connecting) {
            return;
        }
        connecting = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!connecting) {
                return; // disconnected meanwhile
            }
            connecting = false;
            int code = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
            if (code != ConnectionResult.SUCCESS) {
                failedListener.onConnectionFailed(new ConnectionResult(code));
                return;
            }
            connected = true;
            callbacks.onConnected(null);
        });
    }

    public void disconnect() {
        for (LocationListener listener : relays.keySet().toArray(new LocationListener[0])) {
            removeLocationUpdates(listener);
        }
        connecting = false;
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    /** The last known GPS fix, or null when there is none or location access is refused. */
    public Location getLastLocation() {
        try {
            return manager().getLastKnownLocation(LocationManager.GPS_PROVIDER);
        } catch (SecurityException | IllegalArgumentException e) {
            return null;
        }
    }

    /** Every GPS fix goes to the listener on the main thread; the interval does not filter them. */
    public void requestLocationUpdates(LocationRequest request, LocationListener listener) {
        removeLocationUpdates(listener);
        android.location.LocationListener relay = listener::onLocationChanged;
        try {
            manager().requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, relay,
                    Looper.getMainLooper());
            relays.put(listener, relay);
        } catch (SecurityException | IllegalArgumentException e) {
            // no permission or no GPS provider: no fixes
        }
    }

    public void removeLocationUpdates(LocationListener listener) {
        android.location.LocationListener relay = relays.remove(listener);
        if (relay != null) {
            manager().removeUpdates(relay);
        }
    }

    private LocationManager manager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }
}
