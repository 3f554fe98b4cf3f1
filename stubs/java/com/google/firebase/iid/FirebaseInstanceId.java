// Stand-in for Firebase's FirebaseInstanceId. Without Play services the token is the one the
// InstanceID stand-in makes once per install and keeps. Firebase finds the application itself,
// without being handed a Context; so does this stand-in (it returns null until there is one).
package com.google.firebase.iid;

import android.content.Context;

import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        Context app = currentApplication();
        if (app == null) {
            return null;
        }
        try {
            return InstanceID.getInstance(app).getToken(null, "FCM", null);
        } catch (IOException e) {
            return null;
        }
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
