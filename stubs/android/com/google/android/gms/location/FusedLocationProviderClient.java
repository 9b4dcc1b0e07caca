// Stand-in for Play services' com.google.android.gms.location.FusedLocationProviderClient: there is
// no fused provider here, so it answers from Android's own LocationManager (last known fixes, and
// updates from each enabled provider).
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.HashMap;

public class FusedLocationProviderClient {
    /** The LocationManager listener that serves each callback, shared by all clients. */
    private static final Map<LocationCallback, LocationListener> LISTENERS =
            Collections.synchronizedMap(new HashMap<LocationCallback, LocationListener>());

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The newest of LocationManager's last known fixes over all its providers; a null result when
     * there is none, a failed Task when location access is refused.
     */
    public Task<Location> getLastLocation() {
        LocationManager manager = locationManager();
        if (manager == null) {
            return Tasks.forResult(null);
        }
        try {
            Location newest = null;
            for (String provider : manager.getAllProviders()) {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || isNewer(location, newest))) {
                    newest = location;
                }
            }
            return Tasks.forResult(newest);
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    private static boolean isNewer(Location a, Location b) {
        if (a.getElapsedRealtimeNanos() != 0 && b.getElapsedRealtimeNanos() != 0) {
            return a.getElapsedRealtimeNanos() > b.getElapsedRealtimeNanos();
        }
        return a.getTime() > b.getTime();
    }

    /**
     * Listens on every enabled provider but the passive one (at most one fix per request interval
     * from each) and hands each fix to callback on looper, the main looper when null.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request,
            final LocationCallback callback, Looper looper) {
        LocationManager manager = locationManager();
        if (manager == null) {
            return Tasks.forException(new IllegalStateException("no LocationManager"));
        }
        Looper target = looper != null ? looper : Looper.getMainLooper();
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                List<Location> fix = Collections.singletonList(location);
                callback.onLocationResult(LocationResult.create(fix));
            }

            @Override
            @SuppressWarnings("deprecation")
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        LISTENERS.put(callback, listener);
        try {
            for (String provider : manager.getProviders(true)) {
                if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    continue;
                }
                manager.requestLocationUpdates(provider, request.getInterval(), 0f, listener,
                        target);
            }
            return Tasks.forResult(null);
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    /** Stops the updates that requestLocationUpdates started for callback. */
    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = LISTENERS.remove(callback);
        LocationManager manager = locationManager();
        if (listener != null && manager != null) {
            manager.removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }
}
