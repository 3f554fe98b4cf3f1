// Stand-in for Google Play services' GeofencingApi. It keeps the geofences the app adds, each
// with its PendingIntent, until they are removed or expire, and answers with a success Status.
// It does not watch the location itself: a transition reaches the app when a test sends the
// geofence's PendingIntent with an intent filled in by GeofencingEvent.writeTransition.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.os.SystemClock;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeofencingApi {

    private static final class Entry {
        final Geofence geofence;
        final PendingIntent pendingIntent;
        final long expiresAt;

        Entry(Geofence geofence, PendingIntent pendingIntent, long expiresAt) {
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
            this.expiresAt = expiresAt;
        }
    }

    /** By request id: adding a geofence with a known id replaces the earlier one. */
    private final Map<String, Entry> entries = new LinkedHashMap<>();

    GeofencingApi() {
    }

    /**
     * Adding never fails here and there is no cap on how many geofences are kept; the real API
     * refuses to go past its limit of 100 per app and answers GEOFENCE_TOO_MANY_GEOFENCES.
     */
    public synchronized PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request,
                                                           PendingIntent pendingIntent) {
        long now = SystemClock.elapsedRealtime();
        for (Geofence g : request.getGeofences()) {
            long duration = g.getExpirationDuration();
            long expiresAt = duration == Geofence.NEVER_EXPIRE ? Long.MAX_VALUE : now + duration;
            entries.remove(g.getRequestId());
            entries.put(g.getRequestId(), new Entry(g, pendingIntent, expiresAt));
        }
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }

    /** Removes every geofence that was added with this PendingIntent. */
    public synchronized PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
        Iterator<Entry> it = entries.values().iterator();
        while (it.hasNext()) {
            if (it.next().pendingIntent.equals(pendingIntent)) {
                it.remove();
            }
        }
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }

    /** Stand-in only: the geofences currently registered, in the order they were added. */
    public synchronized List<Geofence> getGeofences() {
        dropExpired();
        List<Geofence> list = new ArrayList<>();
        for (Entry e : entries.values()) {
            list.add(e.geofence);
        }
        return list;
    }

    /** Stand-in only: the PendingIntent a registered geofence was added with, or null. */
    public synchronized PendingIntent getPendingIntent(String requestId) {
        dropExpired();
        Entry e = entries.get(requestId);
        return e == null ? null : e.pendingIntent;
    }

    synchronized Geofence find(String requestId) {
        dropExpired();
        Entry e = entries.get(requestId);
        return e == null ? null : e.geofence;
    }

    private void dropExpired() {
        long now = SystemClock.elapsedRealtime();
        entries.values().removeIf(e -> e.expiresAt <= now);
    }
}
