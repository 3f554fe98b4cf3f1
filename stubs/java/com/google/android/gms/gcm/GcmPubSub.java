// Stand-in for Google Play services' GcmPubSub. There is no GCM server: the subscribed topics are
// kept in SharedPreferences, where a test can read them with getTopics.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

public class GcmPubSub {

    private static final String PREFS = "com.google.android.gms.gcm.standin";
    private static final String KEY_TOPICS = "topics";

    private final Context context;

    private GcmPubSub(Context context) {
        this.context = context;
    }

    public static GcmPubSub getInstance(Context context) {
        return new GcmPubSub(context.getApplicationContext());
    }

    public void subscribe(String registrationToken, String topic, Bundle extras) {
        // Any topic is accepted and the token and extras are ignored; the real subscribe checks
        // the topic against the /topics/ name pattern and can throw IOException.
        synchronized (GcmPubSub.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            Set<String> topics = new HashSet<>(prefs.getStringSet(KEY_TOPICS, new HashSet<String>()));
            topics.add(topic);
            prefs.edit().putStringSet(KEY_TOPICS, topics).commit();
        }
    }

    /** Stand-in only: the topics subscribed so far. */
    public Set<String> getTopics() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return new HashSet<>(prefs.getStringSet(KEY_TOPICS, new HashSet<String>()));
    }
}
