/*
 * Receives push messages and sorts them by the "deviceaddress" field: with no address the message
 * announces an app update, a two-character address is a control signal, and any other address is a
 * tag event. Tag events go to AppUtils.handleTagMessage, then update the shared
 * Globals.deviceAddresses list or restart the service, refresh the home screen when the UI is
 * visible, look up the sender through ApiTask, store a greeting in TagStorage, and finally post a
 * launch notification. Update and launch notifications use showChannelNotification on Oreo and
 * later and a NotificationCompat builder before it, all under one notification id, so a newer
 * notification replaces the one shown before.
 */
package com.lorbevik.mytag;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;

import org.json.JSONObject;

public class MyGcmListenerService extends GcmListenerService {
    @Override
    public void onMessageReceived(String from, Bundle data) {
        // Defaults for absent fields: null text and zero type and color.
        String message = null;
        String deviceAddress = null;
        int tagType = 0;
        int tagColor = 0;
        // All four fields are read in one try block. If "type" or "color" is missing or not a
        // number, the reads after it are skipped, so tagType and tagColor stay 0 while message and
        // deviceAddress keep what was already read.
        try {
            message = data.getString("message");
            // The two-argument getString returns null when the key is absent, and that null
            // selects the app update branch below.
            deviceAddress = data.getString("deviceaddress", null);
            tagType = Integer.parseInt(data.getString("type"));
            tagColor = Integer.parseInt(data.getString("color"));
        } catch (Exception e) {
            System.out.print(e.getMessage());
        }

        if (deviceAddress == null) {
            // An app update notification.
            try {
                // A missing "version_code", "title" or "body" key makes get() return null, so
                // toString() throws and the catch below skips the notification.
                int version_code = Integer.parseInt(data.get("version_code").toString());
                String title = data.get("title").toString();
                String body = data.get("body").toString();
                TagStorage prefs = new TagStorage(getApplicationContext());
                // The received version is stored before the check, and the store notification is
                // shown only when hasNewerVersionReceived reports true.
                prefs.saveAppVersion(version_code);
                if (prefs.hasNewerVersionReceived(getApplicationContext())) {
                    // The body is passed as the notification text and the title as its title,
                    // matching showMarketNotification's parameter order.
                    showMarketNotification(body, title);
                }
            } catch (Exception e) {
                System.out.print(e.getMessage());
            }
        } else if (deviceAddress.length() == 2) {
            //This is for control signals.
            if (deviceAddress.equals("00")) {
                // This flag is what MyService.onStartCommand and MyService.restartTracking read;
                // once it is set, neither loads tags, so tracking stops on this device.
                new TagStorage(getApplicationContext()).saveDuplicateDevice(true);
                // On Oreo and later the service is handed to AppUtils.restartService; before Oreo
                // it is stopped directly, and only while the main activity is active.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    AppUtils.restartService(getApplicationContext());
                } else {
                    if (MainActivity.isAppActive()) {
                        Intent svc = new Intent(getApplicationContext(), MyService.class);
                        getApplicationContext().stopService(svc);
                    }
                }
                if (MainActivity.isAppActive()) {
                    Logger.log("MYGCM MyService", "Try to stop Service");
                    // When the app is in the foreground, the process is ended here.
                    System.exit(0);
                    MainActivity.instance.finish();
                }
            }

        } else {
            try {
                // tagType and tagColor are 0 here if either field failed to parse above.
                AppUtils.handleTagMessage(getApplicationContext(), deviceAddress, tagType, tagColor);
                try {
                    // With no device addresses the state is reset; otherwise this address joins
                    // the device address list. Any exception from the list also falls back to a reset.
                    if (Globals.deviceAddresses.size() < 1) {
                        AppUtils.restartService(getApplicationContext());
                    } else {
                        Globals.deviceAddresses.add(deviceAddress);
                    }
                } catch (Exception e) {
                    AppUtils.restartService(getApplicationContext());
                }
                try {
                    if (AppUtils.uiVisible)
                        HomeFragment.reloadHome();
                } catch (Exception e) {
                    System.out.print(e.getCause());
                }
                try {
                    // The sender defaults to null when absent and is sent as the "mobileno"
                    // parameter of the "getRegistrationInfo" request.
                    String sender = data.getString("sender", null);
                    ApiRequest request = new ApiRequest();
                    request.path = "getRegistrationInfo";
                    request.paramName = "mobileno";
                    request.paramValue = sender;
                    // Calling get() waits for the task's result, so the greeting and the launch
                    // notification below follow only after the lookup has finished or failed.
                    ApiResult result = (ApiResult) new ApiTask().execute(new ApiRequest[]{request}).get();
                    if (result.success == true) {
                        JSONObject response = new JSONObject(result.content);
                        if (response.getBoolean("success") == true) {
                            String info = response.getString("info");
                            JSONObject infoObj = new JSONObject(info);
                            // The greeting does not use this value, but a missing "name" key
                            // throws here, and the catch then skips storing the greeting.
                            infoObj.getString("name");

                            try {
                                TagStorage prefs = new TagStorage(getApplicationContext());
                                // The message is replaced by a greeting built from the stored user
                                // name, so the launch notification shows the greeting; if this
                                // throws, the notification keeps the pushed text.
                                message = "Hi " + prefs.getUserInfo().name + ", You have received MyTag.";
                                // The greeting is kept in TagStorage's notification list under
                                // this tag's address and type.
                                NotificationItem notification = new NotificationItem(deviceAddress, tagType, 0, 2, message);
                                prefs.addNotification(notification);
                            } catch (Exception e) {

                            }
                        }
                    } else {
                        // When the request itself fails, the same greeting is stored without any
                        // lookup.
                        try {
                            TagStorage prefs = new TagStorage(getApplicationContext());
                            message = "Hi " + prefs.getUserInfo().name + ", You have received MyTag.";
                            NotificationItem notification = new NotificationItem(deviceAddress, tagType, 0, 2, message);
                            prefs.addNotification(notification);
                        } catch (Exception e) {

                        }
                    }
                } catch (Exception e) {

                }


            } catch (Exception e) {

            }
            // Reached even when every step above failed, so a tag event always posts a launch
            // notification, possibly with a null text.
            showLaunchNotification(message, tagType);
        }


    }

    /**
     * Posts the "new tag" notification; tapping it opens MainActivity as a launcher would, in a
     * new task because it starts from a service.
     */
    private void showLaunchNotification(String message, int type) {
        Resources r = getApplicationContext().getResources();
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // FLAG_CANCEL_CURRENT drops any earlier pending intent with the same request code and
        // intent before making this one.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Oreo and later the notification has to go through a channel, so it is built by
            // showChannelNotification with the same fixed title.
            showChannelNotification(getApplicationContext(), "New MyTag Recived", message, pendingIntent);
        } else {
            android.support.v4.app.NotificationCompat.Builder notificationBuilder = new android.support.v4.app.NotificationCompat.Builder(getApplicationContext())
                    .setSmallIcon(R.drawable.tagrectpng)
                    .setLargeIcon(BitmapFactory.decodeResource(r, R.drawable.tag120))
                    .setContentTitle("New MyTag Recived")
                    .setContentText(message)
                    .setOngoing(false)
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setContentIntent(pendingIntent);
            NotificationManager notificationManager =
                    (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

            int notificationId = 97;// unique id so you can update/remove notification later
            android.app.Notification n = notificationBuilder.build();
            // DEFAULT_ALL adds the default sound, vibration and lights to the notification.
            n.defaults |= Notification.DEFAULT_ALL;
            notificationManager.notify(notificationId, n);
        }
    }

    /**
     * Posts the update notification; tapping it opens this app's page in the store app, or in a
     * browser when nothing handles the store scheme.
     */
    private void showMarketNotification(String message, String title) {
        Resources r = getApplicationContext().getResources();

        final String myPackageName = getPackageName();
        Intent intent;
        try {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + myPackageName));
            // resolveActivity returns null when no installed app handles the store scheme;
            // throwing here sends that case to the same web fallback as a real
            // ActivityNotFoundException.
            if (intent.resolveActivity(getPackageManager()) == null) {
                throw new android.content.ActivityNotFoundException();
            }
        } catch (android.content.ActivityNotFoundException anfe) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + myPackageName));
        }

        // FLAG_ONE_SHOT lets the pending intent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                intent, PendingIntent.FLAG_ONE_SHOT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            showChannelNotification(getApplicationContext(), title, message, pendingIntent);
        } else {

            android.support.v4.app.NotificationCompat.Builder notificationBuilder = new android.support.v4.app.NotificationCompat.Builder(getApplicationContext())
                    .setSmallIcon(R.drawable.tagrectpng)
                    .setLargeIcon(BitmapFactory.decodeResource(r, R.drawable.tag120))
                    .setContentTitle(title)
                    .setContentText(message)
                    .setOngoing(false)
                    .setAutoCancel(true)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setContentIntent(pendingIntent);
            NotificationManager notificationManager =
                    (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

            int notificationId = 97;// unique id so you can update/remove notification later
            android.app.Notification n = notificationBuilder.build();
            n.defaults |= Notification.DEFAULT_ALL;
            notificationManager.notify(notificationId, n);
        }

    }

    /**
     * Creates or reuses the channel and posts the notification under the same id as the pre-Oreo
     * paths; MyService creates its foreground notification on this same channel id.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public void showChannelNotification(Context context, String title,
                                        String text, PendingIntent pendingIntent) {
        String id = "my_channel_01";
        String name = "My Tag";
        int importance = NotificationManager.IMPORTANCE_HIGH;

        NotificationChannel channel = new NotificationChannel(id, name,
                importance);
        NotificationManager mNotificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists does not reset the settings the user chose for
        // it, so this call is repeated on each post.
        mNotificationManager.createNotificationChannel(channel);
        Resources r = context.getResources();

        int notificationId = 97;// unique id so you can update/remove notification later
        android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(context, id)
                .setContentTitle(title)
                .setContentText(text)
                .setChannelId(id)
                .setSmallIcon(R.drawable.tagrectpng)
                .setLargeIcon(BitmapFactory.decodeResource(r, R.drawable.tag120))
                .setOngoing(false)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setPriority(Notification.PRIORITY_MAX);

        mNotificationManager.notify(notificationId, builder.build());
    }
}
