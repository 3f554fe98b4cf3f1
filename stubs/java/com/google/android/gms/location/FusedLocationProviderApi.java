// Stand-in for Google Play services' fused location provider. Without Play services it hands on
// to Android's LocationManager: the last known location of the enabled providers, and updates
// from GPS (high accuracy) or the network provider, delivered on the main thread.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.List;

public class FusedLocationProviderApi {

    FusedLocationProviderApi() {
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The most recent last-known fix among the enabled providers, or null. */
    public Location getLastLocation(GoogleApiClient client) {
        LocationManager manager = locationManager(client);
        Location best = null;
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    public PendingResult<Status> requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                        final LocationListener listener) {
        final LocationManager manager = locationManager(client);
        String provider = pickProvider(manager, request.getPriority());
        if (provider != null) {
            final android.location.LocationListener forward = new android.location.LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    listener.onLocationChanged(location);
                }
            };
            // Only the request's priority and interval are used, with no minimum distance, so the
            // request's other settings have no effect in this stub.
            manager.requestLocationUpdates(provider, request.getInterval(), 0f, forward, Looper.getMainLooper());
            client.runOnDisconnect(() -> manager.removeUpdates(forward));
        }
        // Success is reported even when no provider exists and no update will ever come, unlike
        // the real provider, which does deliver the requested updates.
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }

    /** GPS first for high accuracy, the network provider first otherwise; enabled ones preferred. */
    private static String pickProvider(LocationManager manager, int priority) {
        String[] order = priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }
                : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER };
        List<String> enabled = manager.getProviders(true);
        for (String p : order) {
            if (enabled.contains(p)) {
                return p;
            }
        }
        List<String> all = manager.getAllProviders();
        for (String p : order) {
            if (all.contains(p)) {
                return p;
            }
        }
        return null;
    }
}
