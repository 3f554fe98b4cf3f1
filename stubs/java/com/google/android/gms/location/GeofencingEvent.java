// Stand-in for Google Play services' GeofencingEvent. The stand-in defines how a transition is
// carried in an intent: writeTransition / writeError put it there (for a test to send at the
// app's geofence PendingIntent), and fromIntent reads it back.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class GeofencingEvent {

    private static final String EXTRA_TRANSITION = "com.google.android.gms.location.standin.TRANSITION";
    private static final String EXTRA_REQUEST_IDS = "com.google.android.gms.location.standin.REQUEST_IDS";
    private static final String EXTRA_ERROR_CODE = "com.google.android.gms.location.standin.ERROR_CODE";
    private static final int NO_ERROR = -1;

    private final int errorCode;
    private final int transition;
    private final List<Geofence> triggeringGeofences;

    private GeofencingEvent(int errorCode, int transition, List<Geofence> triggeringGeofences) {
        this.errorCode = errorCode;
        this.transition = transition;
        this.triggeringGeofences = triggeringGeofences;
    }

    /**
     * Stand-in only: writes a transition (Geofence.GEOFENCE_TRANSITION_*) of the given geofences
     * into the intent, in the form fromIntent reads.
     */
    public static Intent writeTransition(Intent intent, int transition, List<Geofence> triggeringGeofences) {
        ArrayList<String> ids = new ArrayList<>();
        for (Geofence g : triggeringGeofences) {
            ids.add(g.getRequestId());
        }
        intent.putExtra(EXTRA_TRANSITION, transition);
        intent.putStringArrayListExtra(EXTRA_REQUEST_IDS, ids);
        return intent;
    }

    /** Stand-in only: writes a geofencing error (GeofenceStatusCodes) into the intent. */
    public static Intent writeError(Intent intent, int errorCode) {
        intent.putExtra(EXTRA_ERROR_CODE, errorCode);
        return intent;
    }

    /**
     * Reads the event back. Triggering geofences still registered come back whole; others come
     * back with their request id only.
     */
    public static GeofencingEvent fromIntent(Intent intent) {
        int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, NO_ERROR);
        int transition = intent.getIntExtra(EXTRA_TRANSITION, -1);
        List<Geofence> geofences = new ArrayList<>();
        ArrayList<String> ids = intent.getStringArrayListExtra(EXTRA_REQUEST_IDS);
        if (ids != null) {
            for (String id : ids) {
                Geofence g = LocationServices.GeofencingApi.find(id);
                geofences.add(g != null ? g : new Geofence.Builder().setRequestId(id).build());
            }
        }
        return new GeofencingEvent(errorCode, transition, geofences);
    }

    public boolean hasError() {
        return errorCode != NO_ERROR;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    public List<Geofence> getTriggeringGeofences() {
        return triggeringGeofences;
    }
}
