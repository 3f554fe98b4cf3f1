/*
 * Handles the intents that Location Services sends through the PendingIntent GeoFenceActivity
 * registers. IntentService runs onHandleIntent on a worker thread, one intent at a time. Each
 * intent is decoded with GeofencingEvent: errors are logged, and an enter or exit transition
 * produces a message built from the triggering zones' ids. That message is posted as a
 * notification whose tap reopens GeoFenceActivity over its parent stack.
 */
package com.lorbevik.mytag;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingEvent;

import java.util.ArrayList;
import java.util.List;

public class GeofenceTrasitionService  extends IntentService {
  private static final String TAG = "GeofenceTrasitionService";

  public GeofenceTrasitionService() {
    // The name passed to IntentService labels its worker thread.
    super(TAG);
  }

  private Notification buildNotification(String msg,PendingIntent pendingIntent){

    NotificationCompat.Builder builder= new NotificationCompat.Builder(this);

    builder.setSmallIcon(R.drawable.icon_dismiss)
        .setColor(Color.RED)

        .setContentTitle(msg)
        .setContentText("MyTag NotificationFrag!")
        .setContentIntent(pendingIntent)
        .setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND)
        .setAutoCancel(true);
    return builder.build();
  }
  private static String getErrorMessage(int errorCode) {
    switch (errorCode) {
      case GeofenceStatusCodes
          .GEOFENCE_NOT_AVAILABLE:
        return "GeoFence not available";
      case GeofenceStatusCodes
          .GEOFENCE_TOO_MANY_GEOFENCES:
        return "Too many GeoFences";
      case GeofenceStatusCodes
          .GEOFENCE_TOO_MANY_PENDING_INTENTS:
        return "Too many pending intents";
      default:
        // Any code the switch does not list gets the generic text.
        return "Unknown error.";
    }
  }

  private String buildTransitionMessage(int transitionType, List<Geofence> triggeringGeofences) {
    ArrayList<String> geofenceNames = new ArrayList<>();
    for (Geofence geofence : triggeringGeofences) {
      // Request ids are the zone names GeoFenceActivity set, so the message names the zones.
      geofenceNames.add(geofence.getRequestId());
    }
    String status = null;
    if (transitionType == Geofence.GEOFENCE_TRANSITION_ENTER) {
      status = "Entering ";
    }
    else if (transitionType == Geofence.GEOFENCE_TRANSITION_EXIT) {
      status = "Exiting ";
    }
    // Example: entering zones "Home Zone" and "Office" gives "Entering Home Zone, Office". status
    // stays null only for other transition types, which onHandleIntent filters out first.
    return status + TextUtils.join(", ", geofenceNames);
  }

  private void sendNotification(String message) {
    Logger.log(TAG, "sendNotification: " + message);

    Intent notificationIntent = GeoFenceActivity.newIntent(
      getApplicationContext(), message);

    TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
    stackBuilder.addParentStack(GeoFenceActivity.class);
    stackBuilder.addNextIntent(notificationIntent);

    // Get a PendingIntent containing the entire back stack.
    PendingIntent pendingIntent = stackBuilder
        .getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

    NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

    Notification notificationCompat = buildNotification(message, pendingIntent);
    // The fixed id 0 means each new notification replaces the one before, so only the latest
    // transition is shown.
    mNotificationManager.notify(0, notificationCompat);

  }

  @Override
  protected void onHandleIntent(Intent intent) {
    GeofencingEvent event = GeofencingEvent.fromIntent(intent);
    // An error event carries no transition, so it is logged and dropped.
    if (event.hasError()) {
      String errorMsg = getErrorMessage(event.getErrorCode());
      Logger.log(TAG, errorMsg);
      return;
    }
    int transition = event.getGeofenceTransition();
    // Other transition types, such as dwell, post nothing.
    if (transition == Geofence
        .GEOFENCE_TRANSITION_ENTER || transition == Geofence.GEOFENCE_TRANSITION_EXIT) {
      String msg = buildTransitionMessage(
        transition, event.getTriggeringGeofences()
      );
      sendNotification(msg);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();


    Logger.log("Service Destroyed", "Crash Service");

  }
}
