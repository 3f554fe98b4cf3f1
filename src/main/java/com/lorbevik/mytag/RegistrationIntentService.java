/*
 * Gets a messaging token from InstanceID for the configured sender, passes it to
 * OtpVerificationFragment and subscribes it to the default topics; the "sentTokenToServer"
 * preference records whether all of that succeeded. The local "registrationComplete" broadcast is
 * sent after every run, success or not, so receivers have to read the preference to learn the
 * outcome.
 */
package com.lorbevik.mytag;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

public class RegistrationIntentService extends IntentService {

    /**
     * Each name is subscribed as "/topics/" followed by the name, for example "/topics/global".
     */
    private static final String[] defaultTopics = new String[]{"global", "appupdate", "appnotification"};

    public RegistrationIntentService() {
        super("RegIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String token = null;
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            token = instanceID.getToken(getString(R.string.gcm_defaultSenderId), GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            OtpVerificationFragment.fcmToken = token;
            saveToken(token);
            subscribeToTopics(token);
            sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
        } catch (Exception e) {
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }

        Intent registrationComplete = new Intent("registrationComplete");
        android.support.v4.content.LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    private void saveToken(String token) {
    }

    /**
     * A failed subscription throws out to onHandleIntent, which then records failure even though
     * the token was already handed on.
     */
    private void subscribeToTopics(String token) {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);
        for (String topic : defaultTopics) {
            pubSub.subscribe(token, "/topics/" + topic, null);
        }

    }
}
