// Stand-in for Google Play services' GoogleApiAvailability. There is no Play services app on
// this host; the stand-ins in com.google.android.gms take its place, so the check answers
// SUCCESS and there is never an error for the user to resolve.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /** Nothing here can be installed or updated by the user, so no error is resolvable. */
    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    /**
     * Whatever the code, this builds a plain message dialog with an OK button, whereas the real
     * dialog offers the user a way to resolve the error.
     */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services error " + errorCode)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
