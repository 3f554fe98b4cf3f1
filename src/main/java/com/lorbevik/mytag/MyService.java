/*
 * Keeps tags tracked in the background: each start rebuilds static address and alert-code
 * collections from TagStorage and passes them to a new Globals tracker, cancelling the old
 * tracker's scanTimer first. Because the collections, tracker and context are static,
 * restartTracking can rebuild them without a service instance, but it depends on appContext, which
 * onStartCommand sets. A duplicate-device flag, set by the push listener, keeps both paths from
 * tracking. On Oreo and later the service runs in the foreground and holds a partial wake lock
 * while at least one tag is stored.
 */
package com.lorbevik.mytag;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class MyService extends Service {

    /**
     * Set by onStartCommand and used by the static methods and startForegroundNotification.
     */
    static Context appContext;

    /**
     * Tag addresses in stored order, alongside tagCodeMap, which maps each address to its alert
     * value; both are replaced with new collections on every reload.
     */
    static ArrayList<String> tagAddresses;
    static Hashtable<String, Integer> tagCodes;
    static HashMap<String, Integer> tagCodeMap;
    static Globals tracker;

    /**
     * Per instance; taken at most once, on the first start with tags on Oreo and later, and
     * released in onDestroy.
     */
    PowerManager.WakeLock wakeLock;

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    /**
     * Compares the class name against every running service the ActivityManager reports; onDestroy
     * uses it to choose its branch.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Every path returns START_STICKY, so the system may restart the service after killing it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.log("onStartComma MyService", "Try to start");
        Logger.log("onStartComma MyService", "flags : " + flags + " StartId : " + startId);
        TagStorage prefs = new TagStorage(this);
        boolean duplicate = prefs.isDuplicateDevice();
        // Returns before appContext is set and before any tags load, so a device flagged duplicate
        // tracks nothing.
        if (duplicate == true) return Service.START_STICKY;
        appContext = this;

        tagAddresses = new ArrayList<String>();
        tagCodes = new Hashtable<String, Integer>();
        // tagCodes is new and empty, so tagCodeMap starts empty too.
        tagCodeMap = new HashMap<String, Integer>(tagCodes);
        // Zero both for no stored tags and for a storage error.
        int count = loadTagList();
        if (count != 0) {
            // The tracker and the Oreo wake lock exist only when at least one tag is stored. A
            // repeated start stops the previous tracker's scan timer and keeps the lock it holds.
            try {
                tracker.scanTimer.cancel();
            } catch (Exception e) {

            }
            tracker = new Globals(this, tagAddresses, tagCodeMap);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && wakeLock == null) {
                // Keep the CPU running while tags are tracked.
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                        "WakelockMyTag");
                wakeLock.acquire();
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundNotification();
            return Service.START_STICKY;
        }
        return Service.START_STICKY;
    }

    /**
     * Reads resources through appContext, so it must run after onStartCommand has set it.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public void startForegroundNotification() {
        Resources r = appContext.getResources();

        String id = "my_channel_01";
        String name = "My Tag";
        int importance = NotificationManager.IMPORTANCE_HIGH;

        NotificationChannel channel = new NotificationChannel(id, name,
                importance);
        NotificationManager mNotificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.createNotificationChannel(channel);


        android.app.Notification notification = new android.support.v4.app.NotificationCompat.Builder(this, id)
                .setContentTitle(name)
                .setContentText("My Tag is tracking your valuables.")
                .setSmallIcon(R.drawable.tagrectpng)
                .setLargeIcon(BitmapFactory.decodeResource(r, R.drawable.tag120))
                .setChannelId(id)
                .build();

        startForeground(1, notification);

    }

    /**
     * Appends each stored tag's address and alert value and returns the list size; for example,
     * two stored tags give 2. A repeated address appears twice in the list while the map keeps its
     * last alert. Any exception returns 0, even if some entries were already added.
     */
    public int loadTagList() {
        try {
            TagStorage prefs = new TagStorage(getApplicationContext());
            TagInfo2[] tagList = prefs.getTags();
            if ((tagList != null) && (tagList.length != 0)) {
                String tagaddress;
                for (int i = 0; i < tagList.length; i++) {
                    tagaddress = tagList[i].address;
                    tagAddresses.add(tagaddress);
                    tagCodeMap.put(tagaddress, tagList[i].alert);
                }
                return tagAddresses.size();
            } else
                return 0;
        } catch (Exception e) {

            return 0;
        }
    }

    @Override
    public void onDestroy() {
        Logger.log("onDestroy MyService", "Try to stop");
        // Both branches cancel the scan timer and release the wake lock, which is taken only on
        // Oreo and later.
        if (isServiceRunning(MyService.class)) {
            Logger.log("onDestroy MyService", "Service Running");
            try {
                tracker.scanTimer.cancel();
            } catch (Exception e) {

            } finally {
                super.onDestroy();
                if (wakeLock != null && wakeLock.isHeld()) {
                    wakeLock.release();
                }
            }
        } else {
            Logger.log("onDestroy MyService", "Service Not Running");
            try {
                tracker.scanTimer.cancel();
            } catch (Exception e) {

            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                super.onDestroy();
                if (wakeLock != null && wakeLock.isHeld()) {
                    wakeLock.release();
                }
                stopSelf();
            }
        }
        // Runs on every path and removes the foreground notification.
        stopForeground(true);
    }

    /**
     * Rebuilds the collections from storage and replaces the tracker; with no tags or a duplicate
     * device the old scanTimer is cancelled and tracker set to null.
     */
    public static void restartTracking() {
        tagAddresses = new ArrayList<String>();
        tagCodes = new Hashtable<String, Integer>();
        tagCodeMap = new HashMap<String, Integer>(tagCodes);
        int count = loadTags();
        TagStorage prefs = new TagStorage(appContext);
        boolean duplicate = prefs.isDuplicateDevice();
        if (duplicate == true) count = 0;
        if (count == 0) {
            try {
                tracker.scanTimer.cancel();
            } catch (Exception e) {

            } finally {
                tracker = null;
            }
        } else {
            try {
                tracker.scanTimer.cancel();
            } catch (Exception e) {

            }
            tracker = new Globals(appContext, tagAddresses, tagCodeMap);
        }
    }

    /**
     * Same loading as loadTagList but through the static appContext, so it can run from
     * restartTracking.
     */
    public static int loadTags() {
        try {
            TagStorage prefs = new TagStorage(appContext);
            TagInfo2[] savedList = prefs.getTags();
            if ((savedList == null) || (savedList.length == 0)) {
                return 0;
            } else {
                String tagaddress;
                for (int i = 0; i < savedList.length; i++) {
                    tagaddress = savedList[i].address;
                    tagAddresses.add(tagaddress);
                    tagCodeMap.put(tagaddress, savedList[i].alert);
                }
                return tagAddresses.size();
            }
        } catch (Exception e) {
            return 0;
        }
    }
}
