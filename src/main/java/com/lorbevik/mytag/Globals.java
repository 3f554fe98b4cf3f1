/*
 * Tracks registered Bluetooth LE tags. It keeps GATT connections to them, runs a repeating scan
 * cycle, and raises sounds, in-app status updates and notifications when a tag connects, drops, is
 * sighted or reports a button press. The three-argument constructor builds the shared maps and
 * starts an 8-second CountDownTimer that starts and stops scanning, requests RSSI reads and calls
 * checkTagsAndNotify. GATT events arrive in gattCallback, which chains characteristic reads and
 * writes, stores results through TagStorage and arms per-address disconnect timers. Much state is
 * static (gatts, connectedCount, the address maps, player), so it is shared by every instance and
 * reset whenever that constructor runs again.
 */
package com.lorbevik.mytag;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.UUID;

public class Globals {

     /**
      * Notification id for the Bluetooth-disabled notice. notifyBluetoothOff and
      * notifyBluetoothOffOreo post under it, and the scan timer's onFinish cancels it once the
      * adapter is enabled again.
      */
     public final int bluetoothNotifyId = 99;
     /**
      * False while the adapter is known to be off. It keeps onFinish from posting the
      * Bluetooth-off notice on every cycle, and it makes onFinish cancel that notice on the first
      * cycle with the adapter back on. In the constructor it also decides whether alert-1 tags get
      * a GATT connection at all.
      */
     private boolean scanPending = true;
     /**
      * Result of the previous updateLocation call. Because it is compared with the new result, the
      * GPS notice is posted or cancelled only when availability changes, not on every scan cycle.
      */
     private boolean locationAvailable = true;
     /**
      * True while an LE scan started by onFinish is running. onTick stops the scan only when this
      * is set. The constructor sets it false, so the first countdown never tries to stop a scan it
      * did not start.
      */
     private boolean scanActive = true;
     public final int gpsNotifyId = 98;
     /**
      * Disconnect status that onConnectionStateChange treats specially. On a match, the address is
      * added to pendingDisconnects, reconnected at once and reported through notifyAwayDetected
      * instead of notifyTagNotFound.
      */
     public final int connTimeoutStatus = 8;
     public final int unusedStatus = 6;
     /**
      * Last position fix, in degrees. updateLocation resets it to 0 before each attempt. The
      * notify methods overwrite latitude and longitude with the tag's lastLocations entry before
      * building a map link, so after any notification these fields may hold a tag's position
      * rather than the phone's.
      */
     double latitude;
     double longitude;
     Context context;
     TagInfo2 tagRegistry;
     /**
      * Latest scan RSSI per address, written by onLeScan and cleared at every onFinish, so it only
      * ever holds values from the current scan window.
      */
     public static HashMap<String, Integer> rssiMap;
     /**
      * Set by notifyBluetoothOff. The next checkTagsAndNotify consumes it. It is static, so the
      * flag is shared by every instance.
      */
     public static boolean bluetoothOff;
     public static boolean gpsOff;
     public static BluetoothAdapter bluetoothAdapter;
     /**
      * The gatt that most recently reported onServicesDiscovered, whatever its status.
      */
     public static BluetoothGatt currentGatt;
     /**
      * Connection slots for the tags. connectDevice fills them in order, reconnectDevice replaces
      * a slot's gatt using deviceIndexes, and the loops in readRssiAll and onServicesDiscovered
      * read only the first connectedCount entries.
      */
     public static BluetoothGatt[] gatts;
     /**
      * Per-address connected flag. The constructor seeds it false for each tag it connects.
      * readRssiAll and checkTagsAndNotify read it to decide whether a tag counts as connected.
      */
     public static HashMap<String, Boolean> connectedMap;
     /**
      * False after the constructor and after a disconnect, true once onServicesDiscovered has
      * matched the gatt to its slot.
      */
     public static HashMap<String, Boolean> connectingMap;
     /**
      * Addresses whose last disconnect carried connTimeoutStatus. They are removed again when the
      * tag reconnects. checkTagsAndNotify posts a Lost notification for each listed address, and
      * notifyTagNotFound raises nothing for them.
      */
     public static ArrayList<String> pendingDisconnects;
     /**
      * Per-address lost flag. notifyTagNotFound sets it true after alerting, and a connect that
      * reaches service discovery sets it back to false, so the not-found alert fires once per
      * loss.
      */
     public static HashMap<String, Boolean> lostMap;
     /**
      * Registered tag addresses. The position of an address in this list doubles as its
      * notification id: i for status and Lost notices, i+30 for found notices.
      */
     public static ArrayList<String> deviceAddresses;
     Hashtable<String, Boolean> lastFound;
     Hashtable<String, Double[]> locations;
     Hashtable<String, Object> cache;
     /**
      * Last position seen per address while the tag was in range, stored as {latitude, longitude},
      * so index 0 is latitude and index 1 is longitude. The notify methods read it for their map
      * links.
      */
     HashMap<String, Double[]> lastLocations;
     CountDownTimer scanTimer;
     /**
      * Replaced on every updateLocation. The old tracker's location updates are removed first, so
      * only one tracker keeps listening.
      */
     LocationChecker locationTracker;
     /**
      * True for an address once its disconnect timer has finished and started the alarm sound. A
      * later packet or disconnect uses it to know that the sound must be stopped.
      */
     public static HashMap<String, Boolean> alarmFlags;
     /**
      * Maps each address to its slot in gatts. connectDevice assigns the slot, and reconnectDevice
      * reuses it.
      */
     public static HashMap<String, Integer> deviceIndexes;
     /**
      * Alert-2 tags seen in range during a check. When such a tag is later out of range, its entry
      * is removed and its found notification (id i+30) is cancelled.
      */
     ArrayList<String> connectedAddresses;
     /**
      * Addresses that got a status alert in the current check. checkTagsAndNotify recreates the
      * list on each pass and shows its entries as pins on the home screen.
      */
     ArrayList<String> notifiedAddresses;
     /**
      * Six-second timers created by scheduleDisconnectTimeout. Every packet in
      * onCharacteristicChanged cancels and restarts the address's timer. If one runs out, the
      * tag's sound plays.
      */
     public static HashMap<String, CountDownTimer> disconnectTimers;
     /**
      * True while playTagSound or playSoundForAddress playback is active. stopSound clears it. The
      * disconnect timer checks it so that a second alarm does not start over the first.
      */
     public static boolean soundPlaying;
     public static MediaPlayer player;
     TagStorage tagDatabase;


    /**
     * Stores only the context. Every other instance field stays null or zero, so on an object
     * built this way only methods that need nothing but the context, such as cancelNotification,
     * showNotification, setVolume and vibrate, can run.
     */
    Globals(Context context) {
        this.context = context;
    }

    /**
     * Builds every map and array, including the static ones, so constructing a second instance
     * resets the connection slots and connectedCount shared through statics. It then checks for
     * BLE support and an adapter, connects each alert-1 tag, and starts the repeating scan timer.
     * It returns early, with a toast, when BLE or the adapter is missing; in that case no timer
     * exists and no scanning happens.
     */
    Globals(Context context, ArrayList<String> deviceAddresses, HashMap<String, Integer> tagCodeMap) {

        foundAddresses = new ArrayList<>();
        this.context = context;
        settings = new FragmentNavigator(context);
        tagDatabase = new TagStorage(context);
        devices =new BluetoothDevice[8];
        gatts = new BluetoothGatt[8];
        connectedAddresses = new ArrayList<>();
        connectedCount=0;
        alarmFlags= new HashMap<String, Boolean>();
        lostMap =new HashMap<String, Boolean>();
        disconnectTimers = new HashMap<>();
        pendingTimers = new HashMap<>();
        this.slotIndexes = new HashMap<>();
        deviceIndexes = new HashMap<>();
        rssiMap =new HashMap<String, Integer>();
        connectedMap =new HashMap<String, Boolean>();
        connectingMap =new HashMap<String, Boolean>();
        this.context = context;
        scanActive =false;
        this.deviceAddresses = deviceAddresses;
        tagRegistry = new TagInfo2();
        this.pendingDisconnects = new ArrayList<>();
        lastFound = new Hashtable<String, Boolean>();
        locations = new Hashtable<String, Double[]>();
        cache = new Hashtable<String, Object>();
        // Both copies start empty, because locations and lastFound were created empty just above.
        lastLocations =new HashMap<String, Double[]>(locations);
        inRange =  new HashMap<String, Boolean>(lastFound);


            // BLE check
         if (!this.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(this.context, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();

            return;
        }

        // Initializes a Bluetooth adapter.  For API level 18 and above, get a reference to
        // BluetoothAdapter through BluetoothManager.
        final BluetoothManager bluetoothManager =
                (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
         bluetoothAdapter = bluetoothManager.getAdapter();

        // Checks if Bluetooth is supported on the device.
        if (bluetoothAdapter == null) {
            Toast.makeText(this.context, R.string.error_bluetooth_not_supported, Toast.LENGTH_SHORT).show();
            return;
        }

        // bluetoothOff and gpsOff are static. Assigning them through this resets the flags for
        // every instance.
        this.bluetoothOff=false;
        this.gpsOff=false;

        // With the adapter off, the notice is posted at once, and scanPending=false keeps the loop
        // below from opening connections that could not succeed.
        if (!bluetoothAdapter.isEnabled()) {
            this.bluetoothOff = true;
            notifyBluetoothOff();
            scanPending=false;
         }

         //Connect to all BLE devices which are already paired.
         TagInfo2[] registeredTags = tagDatabase.getTags();
         // The loop runs once per stored tag but takes each address from deviceAddresses at the
         // same index. Any exception for one index is swallowed and the loop moves on to the next.
         for(int i=0;i<registeredTags.length;i++){
             try{

                 String address = deviceAddresses.get(i);
                 inRange.put(address,true);
                 connectingMap.put(address,false);
                 lostMap.put(address,false);
                 TagInfo2 tag = tagDatabase.getTag(address);

                 // Only tags with alert 1 get a GATT connection here. slotIndexes records the loop
                 // index, while connectDevice records the gatts slot in deviceIndexes; the two can
                 // differ when earlier tags were skipped.
                 if(tag.alert==1){
                     if(scanPending){
                         connectDevice(address);
                         this.slotIndexes.put(address,i);
                         connectedMap.put(address,false);

                     }
                 }
             } catch (Exception e) {

             }
         }

         // With ticks near 7000, 6000 and so on down to 1000 ms remaining, RSSI reads fall on the
         // ticks strictly inside 6000 to 4000 and 4000 to 2000. The tick below 2000 ends the scan
         // window. A tick landing exactly on 6000, 4000 or 2000 matches neither range.
         scanTimer =  new CountDownTimer(8000, 1000) {

             public void onTick(long millisUntilFinished) {

                 // Each readRssiAll only requests reads. The results arrive later in
                 // onReadRemoteRssi, which stores a location for each connected tag.
                 if(millisUntilFinished<6000 && millisUntilFinished>4000 && scanPending){
                     readRssiAll();
                 }

                 if(millisUntilFinished<4000 && millisUntilFinished>2000 && scanPending){
                     readRssiAll();
                 }

                 // The order matters here. The scan is stopped first, then updateLocation
                 // refreshes latitude and longitude, so checkTagsAndNotify stores this cycle's fix
                 // in lastLocations for every tag still marked in range.
                 if(millisUntilFinished<2000 && scanActive){
                     Logger.log("Scanning","Stoped");
                     scanPending=true;
                     bluetoothAdapter.stopLeScan(scanCallback);
                     updateLocation();
                     checkTagsAndNotify();
                     if(scanPending){
                         readRssiAll();
                     }
                 }

             }

             // Runs at the end of every 8-second window and decides the next window. With the
             // adapter off, it reports this once and marks every tag in range. With it on, it
             // clears the sightings and starts a new scan. Either way it restarts the timer, so
             // the cycle repeats indefinitely.
             public void onFinish() {

                 if(!bluetoothAdapter.isEnabled()){

                       if(scanPending){
                         notifyBluetoothOff();
                       }

                     // Marking every tag present means the following checkTagsAndNotify raises no
                     // missing-tag status while scanning is impossible.
                     setAllInRange(true);
                     scanPending = false;
                     scanActive = false;
                 }


                 else{
                      // scanPending is false here only when the previous window had the adapter
                      // off, so the Bluetooth-off notice is cancelled once, on the first window
                      // after it returns.
                      if(!scanPending){
                         cancelNotification(bluetoothNotifyId);
                      }

                     scanPending = true;
                     // Every tag starts the window as absent. onLeScan sets inRange back to true
                     // for each registered tag it sees, so by the time of the check a false value
                     // means "not seen this window".
                     setAllInRange(false);
                     // Clearing this list lets onLeScan call notifyTagFound again for each tag's
                     // first sighting in the new window.
                     foundAddresses.clear();
                     bluetoothAdapter.startLeScan(scanCallback);
                     Logger.log("Scanning","Started Now");
                     scanActive=true;
                     readRssiAll();
                 }

                 rssiMap.clear();
                 scanTimer.start();

             }
         };

          // scanActive is false at this point, so the first countdown only requests RSSI reads.
          // Scanning first begins in that countdown's onFinish.
          setAllInRange(true);
          updateLocation();
          scanTimer.start();

    }

    /**
     * Starts a countdown for a tag. When it ends, the tag's snooze flag is set true and saved,
     * AppUtils.snoozeExpired is raised, and the home screen reloads if the app is in front. The
     * new timer replaces the static awayTimer reference and is returned so the caller can cancel
     * it.
     */
    public static CountDownTimer startAwayTimer(final TagInfo2 tag,final TagStorage tagStorage,final int minutes){

        // A minutes value of 5 gives a 300000 ms timer that ticks every 10 s.
        awayTimer = new CountDownTimer((60000)*minutes, 10000) {
            // Counts elapsed seconds in steps of 10, once per tick, and is only logged. For
            // example, after three ticks it reads 30.
            int setLimit = 0;
            String tagname = tag.name;

            public void onTick(long millisUntilFinished) {
                Logger.log("jdoe",tagname+" start time-------------- " + setLimit);
                setLimit = setLimit + 10;
            }

            public void onFinish() {
                tag.snooze = true;
                tagStorage.updateTag(tag);
                AppUtils.snoozeExpired=true;

                if(AppUtils.appActive && AppUtils.uiVisible){
                    HomeFragment.reloadHome();
                }
            }
        }.start();

        return awayTimer;
    }

    /**
     * Requests an RSSI reading from each of the first connectedCount slots whose address
     * connectedMap marks as connected. Each result is delivered asynchronously to
     * onReadRemoteRssi.
     */
    public void readRssiAll() {

        try {
            for (int i = 0; i < connectedCount; i++) {

                String address = gatts[i].getDevice().getAddress();

                boolean status = connectedMap.get(address).booleanValue();

                if (status) {
                    gatts[i].readRemoteRssi();
                }
            }
        } catch (Exception e) {
        }
    }


    /**
     * Any failure is logged rather than thrown, so callers on the scan timer can cancel ids
     * freely, including ids that were never posted.
     */
    public void cancelNotification(int id) {
        try {
            NotificationManager notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notifManager.cancel(id);
        } catch (Exception e) {
            Logger.log("Exception clear NotificationFrag", e.getMessage());
        }
    }

    /**
     * Used on API 26 and above by notifyAwayDetected, notifyTagFound and notifyButtonPressed. It
     * registers the high-importance channel "my_channel_01" on each call, since a notification on
     * these versions must name an existing channel. Creating a channel with an existing id leaves
     * it in place. The notification is then posted under the given id.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public void showNotification(Context context,int id,String title,String body,PendingIntent intent){

        CharSequence name = "My Tag";                                                       // The user-visible name of the channel.
        int importance = NotificationManager.IMPORTANCE_HIGH;
        String CHANNEL_ID = "my_channel_01";
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name,importance);
        NotificationManager notifManager =( NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifManager.createNotificationChannel(channel);
        Resources resources = context.getResources();

        android.support.v4.app.NotificationCompat.Builder noti = new android.support.v4.app.NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(body)
                .setChannelId(CHANNEL_ID)
                .setSmallIcon(R.drawable.tagrectpng)
                .setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.tag120))
                .setOngoing(false)
                .setAutoCancel(true)
                .setContentIntent(intent)
                .setPriority(Notification.PRIORITY_MAX);
        notifManager.notify(id, noti.build());
    }

    /**
     * Raises an away alert for a tag whose snooze flag is true while AppUtils.snoozeActive is
     * false. It records the alert in history, plays the tag's tone, and, only while the app is not
     * active, posts notification 25 with a map link to the tag's last stored position.
     * checkTagsAndNotify cancels id 25 at the start of each pass.
     */
    public void notifyAwayDetected(TagInfo2 tag) {

        if(tag.snooze){

            if(!AppUtils.snoozeActive){
                showTagAlert(tag,"Away Detected");

                try{
                    playTagSound(tag);


                    // An address with no entry gives null here. Indexing it then throws, and the
                    // catch below switches to the fallback coordinates.
                    Double[] lastLocation = lastLocations.get(new String(tag.address));

                         longitude = lastLocation[1];
                         latitude = lastLocation[0];

                }
                catch(Exception e){
                     // Fixed fallback coordinates, used whenever the tag has no stored position.
                     longitude = 77.305703;
                     latitude = 28.637715;
                }

                if(!AppUtils.appActive) {

                    try{

                        int id = 25;
                        int tagType = tag.tagType;
                        String status = "Lost";
                        Resources resources = context.getResources();
                        // The icon depends on tagType (0 or any other value). It is used only on
                        // the pre-API-26 path below, because showNotification sets its own icons.
                        int icon = ( tagType==0 ) ? R.drawable.circledissable50 : R.drawable.squaredissable50;
                        // A maps query URL for the point with the tag name as its label. The
                        // coordinates come from the fields as Java prints a double, for example
                        // 28.637715.
                        String label = "http://maps.google.com/maps?q=loc:" + latitude + "," + longitude + " (" + tag.name + ")";
                        String body =  "Tag Lost : "+tag.name;
                        String title =  "Tag "+status;

                        Intent intent = new Intent(Intent.ACTION_VIEW,  Uri.parse(label));
                        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                            showNotification(context,id,title,body,pIntent);

                        }

                        else{

                            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            android.support.v4.app.NotificationCompat.Builder mBuilder = new android.support.v4.app.NotificationCompat.Builder(context);
                            mBuilder.setContentIntent(pIntent).setSmallIcon(icon).setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.appicon))
                                    .setTicker(body).setOngoing(false).setWhen(System.currentTimeMillis())
                                    .setAutoCancel(true).setPriority(Notification.PRIORITY_MAX).setContentTitle(title).setContentText(body);

                            Notification n = mBuilder.build();
                            // DEFAULT_ALL adds the default sound, vibration and lights to the
                            // notification on the pre-API-26 path.
                            n.defaults |= Notification.DEFAULT_ALL;
                            notificationManager.notify(id,n);
                        }

                    }catch(Exception e){}

                }
            }
        }
    }

    /**
     * Reports a tag that has dropped. It applies only when lostMap says the tag is not already
     * lost and the address is not in pendingDisconnects. With the app active, it only paints the
     * tag's ring red. Otherwise it posts a notification under the given id that opens the app.
     * lostMap must hold the address, because the unboxing below throws otherwise.
     */
    public void notifyTagNotFound(TagInfo2 tag,int id) {

        boolean firstTime = true;
        String address = tag.address;
        try{
            // firstTime stays true if the lookup throws, so a failed lookup is treated as "not
            // pending".
            firstTime = !pendingDisconnects.contains(new String(address));
        }
        catch(Exception e){}

        boolean lost = lostMap.get(new String(address)).booleanValue();
        if (!lost && firstTime && AppUtils.appActive) {
            try {
                 // The returns here and in the branch below leave lostMap untouched. A tag whose
                 // snooze flag is false therefore stays not-lost and is checked again on the next
                 // call.
                 if (!tag.snooze || AppUtils.snoozeActive) {
                     return;
                 }
                 if(AppUtils.uiVisible){
                     HomeFragment.sendTagStatus(address, 100, R.drawable.circularbar_red);
                 }
            } catch (Exception e) {
                Logger.log("Exception timeOut", "Excep : " + e.getMessage());
            }

        }

        else if(!lost && !AppUtils.appActive && firstTime){

            try{

                Double[] lastLocation = lastLocations.get(new String(address));

                longitude = lastLocation[1];
                latitude = lastLocation[0];

            }
            catch(Exception e){
                longitude = 77.305703;
                latitude = 28.637715;

            }
            try {

                if (!tag.snooze || AppUtils.snoozeActive) {
                    return;
                }

                int tagType = tag.tagType;
                Resources resources = context.getResources();

                String contentTitle = "Tag not found";
                String ticker = "Tag not found : " + tag.name;

                int icon = ( tagType==0 ) ? R.drawable.circledissable50 : R.drawable.squaredissable50;

                // Tapping the notification brings the launcher activity forward.
                // FLAG_ACTIVITY_NEW_TASK is set because the intent can be fired from outside an
                // activity.
                Intent notificationIntent = new Intent(context, MainActivity.class);
                notificationIntent.setAction(Intent.ACTION_MAIN);
                notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
                android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(context);
                builder.setContentIntent(pendingIntent).setSmallIcon(icon).setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.appicon))
                        .setTicker(ticker).setOngoing(false).setWhen(System.currentTimeMillis())
                        .setAutoCancel(true).setPriority(Notification.PRIORITY_MAX).setContentTitle(contentTitle).setContentIntent(pendingIntent).setContentText(ticker);

                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Notification notification = builder.build();
                notification.defaults |= Notification.DEFAULT_ALL;
                nm.notify(id, notification);

            } catch (Exception e) {

            }
        }

        // Reached whenever neither branch returned early. The tag is marked lost, so later calls
        // do nothing until a reconnect clears the flag in onConnectionStateChange.
        lostMap.remove(address);
        lostMap.put(address,Boolean.valueOf(true));
    }

    /**
     * Handles the first scan sighting of an alert-2 tag in a window; any other alert value returns
     * at once. It updates the home screen, records the alert, plays the tone and, while the app is
     * not active, posts a found notification under id+30. For example, the tag at index 2 uses id
     * 32, which checkTagsAndNotify cancels when that tag leaves range.
     */
    public void notifyTagFound(TagInfo2 tag,int id,int rssi){

        String address = tag.address;

        try {
             if(tag.alert != 2){
                 return;
             }

             if (AppUtils.uiVisible) {
                 Logger.log("Found","Address : "+address);
                 // Scan RSSI is negative, so it is negated for the UI. For example, -67 dBm
                 // becomes 67.
                 int rssiVal = rssi * -1;
                 HomeFragment.setTagState(address,rssiVal);
                 AppUtils.sortSelected = true;
                 HomeFragment.showHomeWithPins(foundAddresses);
             }
        } catch (Exception e) {
         }

        try{
            showTagAlert(tag,"Approach Detected");
            playTagSound(tag);

            // The check for a notification that is still showing is guarded to API 23 and above.
            // If the found notice for this tag is still up, the method returns and does not post
            // it again.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                if(AppUtils.isNotificationShowing(context,30+id))
                {
                    return;
                }
            }

        }
        catch(Exception e){
        }

        if(!AppUtils.appActive) {

            try{

                 Double[] lastLocation = lastLocations.get(new String(address));

                    longitude = lastLocation[1];
                    latitude = lastLocation[0];

            }
            catch(Exception e){
                longitude = 77.305703;
                latitude = 28.637715;

            }

            try{

                 String status = "Found";
                 String abbrName = "Tag ";

                // playTagSound already ran above, so soundPlaying is true. This call stops that
                // playback and starts the tone again from the beginning.
                playTagSound(tag);

                int tagType = tag.tagType;
                Resources resources = context.getResources();
                String url = "http://maps.google.com/maps?q=loc:" + latitude + "," + longitude + " (" + tag.name + ")";
                String body =  abbrName + status+" : "+tag.name;
                String title = abbrName +status;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    // On API 26 and above the channel-based path posts the notice and returns, so
                    // the builder below only runs on older versions.
                    showNotification(context,id+30,title,body,pIntent);
                    return;
                }

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                android.support.v4.app.NotificationCompat.Builder mBuilder = new android.support.v4.app.NotificationCompat.Builder(
                        context);
                mBuilder.setContentIntent(pIntent).setSmallIcon(R.drawable.tagrectpng).setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.appicon))
                        .setTicker("Tag "+status+" : " + tag.name).setOngoing(false).setWhen(System.currentTimeMillis())
                        .setAutoCancel(true).setPriority(Notification.PRIORITY_MAX).setContentTitle(title).setContentText(body);

                Notification n = mBuilder.build();
                n.defaults |= Notification.DEFAULT_ALL;
                notificationManager.notify(id+30,n);


            }catch(Exception e){
            }
        }

    }


    /**
     * Used by checkTagsAndNotify to report a status such as "Lost" for a tag whose snooze flag is
     * true while AppUtils.snoozeActive is false. It queues the address for map pins, plays the
     * tone, skips the notice if one with this id is still showing, and otherwise, while the app is
     * not active, posts a notice with a map link.
     */
    public void notifyTagStatus(TagInfo2 tag,int id,String status) {

        String address = tag.address;

        if(tag.snooze){

            if(!AppUtils.snoozeActive){

                try{

                    // notifiedAddresses is created at the start of checkTagsAndNotify. If it is
                    // still null, the add throws and the catch skips the sound as well.
                    notifiedAddresses.add((address));
                    playTagSound(tag);

                }
                catch(Exception e){
                }

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    if(AppUtils.isNotificationShowing(context,id)){

                        return;
                    }
                }

                if(!AppUtils.appActive) {

                    try{

                        Double[] lastLocation = lastLocations.get(new String(address));

                        longitude = lastLocation[1];
                        latitude = lastLocation[0];

                    }
                    catch(Exception e){
                        longitude = 77.305703;
                        latitude = 28.637715;

                    }

                    try{

                        int tagType = tag.tagType;
                        Resources resources = context.getResources();
                        String contentTitle = "Tag " + status;
                        String ticker = "Tag "+ status+" : " + tag.name;
                        // A "Lost" status gets the disabled square icon; any other status gets the
                        // regular tag icon.
                        int icon = ( status.equals("Lost") ) ? R.drawable.squaredissable50 : R.drawable.tagrectpng;
                        String label = "http://maps.google.com/maps?q=loc:" + latitude + "," + longitude + " (" + tag.name + ")";
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(label));
                        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

                        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                        android.support.v4.app.NotificationCompat.Builder mBuilder = new android.support.v4.app.NotificationCompat.Builder(
                                context);
                        mBuilder.setContentIntent(pIntent).setSmallIcon(icon).setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.appicon))
                                .setTicker(ticker).setOngoing(false).setWhen(System.currentTimeMillis())
                                .setAutoCancel(true).setPriority(Notification.PRIORITY_MAX).setContentTitle(contentTitle).setContentText(ticker);
                        Notification n = mBuilder.build();
                        n.defaults |= Notification.DEFAULT_ALL;
                        notificationManager.notify(id,n);

                    }catch(Exception e){}
                }
            }
        }
    }


    /**
     * Subscribes to the battery characteristic by enabling local notification and writing
     * ENABLE_NOTIFICATION_VALUE into its GattUuids.clientConfigUuid descriptor. It returns false
     * when the gatt, service or characteristic is missing. The returned value is the local
     * setCharacteristicNotification result. The descriptor write finishes later in
     * onDescriptorWrite, which starts the read chain.
     */
    public boolean enableBatteryNotification(BluetoothGatt gatt){

        UUID batteryLevelUuid = UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb");
        UUID serviceUuid = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");

        if(gatt==null)
        {
            return  false;
        }


        BluetoothGattService alertLevelService = gatt.getService(serviceUuid);
        if(alertLevelService == null){
            return false;
        }

        BluetoothGattCharacteristic  alertLevelCharacteristic =
                alertLevelService.getCharacteristic(batteryLevelUuid);
        if(alertLevelCharacteristic == null){
            return false;
        }

        boolean status;

        status = gatt.setCharacteristicNotification(alertLevelCharacteristic, true);

        BluetoothGattDescriptor descriptor =
                alertLevelCharacteristic.getDescriptor(UUID.fromString(GattUuids.clientConfigUuid));
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        // A BluetoothGatt runs one request at a time. This write can therefore fail if another
        // operation is still in flight, which is why onServicesDiscovered delays this call by two
        // seconds after the button subscription.
        gatt.writeDescriptor(descriptor);

        return status;
    }


    /**
     * Set true when an alert-1 tag connects successfully. The finally block of the connected
     * branch reads it to decide whether to start service discovery and clear the lost flag.
     */
    public static boolean restartFlag;


    /**
     * Handles each scan advertisement. Only registered addresses whose tag has snooze true, while
     * AppUtils.snoozeActive is false, are counted. The first sighting in a window calls
     * notifyTagFound with the tag's list index as notification id. Later sightings in the same
     * window only refresh the home screen, and only for tags whose alert is not 0.
     */
    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {

            try {

                String address =  device.getAddress();

                if(deviceAddresses.contains(new String(address))) {

                    TagInfo2 tag = tagDatabase.getTag(address);

                    if(tag.snooze && !AppUtils.snoozeActive){
                         // Marks the tag present for this window, so checkTagsAndNotify treats it
                         // as in range when the scan stops.
                         inRange.put(address,true);
                         rssiMap.put(address,rssi);

                         if (!foundAddresses.contains(address)) {
                             Logger.log("Scanning Tags","Found : "+address);
                             foundAddresses.add(address);
                             notifyTagFound(tag,deviceAddresses.indexOf(new String(address)),rssi);

                        }

                        else if(AppUtils.uiVisible && tag.alert != 0){
                            Logger.log("Scanning Tags","Found : "+address);
                            int rssiVal = rssi*-1;
                            HomeFragment.sendTagStatus(address,rssiVal,R.drawable.circularbar);
                            HomeFragment.setTagState(address,rssiVal);
                         }

                     }
                }

            }
            catch(Exception e) {
                System.out.print(e.getCause());
            }
        }
    };


    /**
     * Shared by every connection that connectDevice and reconnectDevice open, so one instance
     * handles callbacks for all tags. The framework calls these methods off the main thread, which
     * is why timers and toasts are posted to the main looper or UI thread.
     */
    public final BluetoothGattCallback gattCallback =
            new BluetoothGattCallback() {

                @Override
                public void onCharacteristicChanged(BluetoothGatt gatt,
                                                    BluetoothGattCharacteristic characteristic) {

                    try {

                        // A battery notification stores the new level and, if the UI is showing,
                        // updates it. The first byte is signed, so levels from 0 to 100 pass
                        // through unchanged.
                        if(BleUuids.batteryLevelUuid.equals(characteristic.getUuid())) {

                            final byte[] data = characteristic.getValue();
                            TagStorage ts = new TagStorage(context);
                            String address = gatt.getDevice().getAddress();


                            Logger.log("Buzz", "Battery Changed : " + (int)data[0]);
                            Logger.log("Battery Update Recived", "Battery : " + (int) data[0]);

                            ts.updateBattery(address, data[0]);
                            if(AppUtils.uiVisible){
                                HomeFragment.updateTagBattery(address,data[0]);
                            }

                        }

                        else{

                            // Every other notification is treated as a packet from the tag itself.
                            // Its first byte is read before the address is checked.
                            Logger.log("Don`t know", "Value : " + (int) characteristic.getValue()[0]);

                            String address = gatt.getDevice().getAddress();

                         // Notifications from this one fixed address stop here. The same address
                         // gets the two sensor subscriptions in onServicesDiscovered instead of
                         // the button one.
                         if(address.equals("DA:8C:06:50:A6:28") ){
                                return;
                            }

                            // Reloads storage if the field is null, since this callback can run on
                            // an instance whose field was never set.
                            if (tagDatabase == null) {
                                tagDatabase = new TagStorage(context);
                            }

                            TagInfo2 tag = tagDatabase.getTag(gatt.getDevice().getAddress());

                            // A notification from a tag that no longer has alert 1, or has no
                            // stored record, closes the link instead of being handled.
                            if (tag != null && tag.alert == 1) {

                                // A first byte of 1 means a button press. Other values still count
                                // as signs of life below.
                                if (characteristic.getValue()[0] ==1 ) {

                                    Logger.log("Button Pressed", "Recived : " + address);
                                    notifyButtonPressed(tag);

                                }

                                // Every packet restarts the six-second disconnect timer from full,
                                // so the alarm sounds only after six seconds without a packet. If
                                // that alarm is already playing (alarmFlags true), it is stopped.
                                // A missing timer or flag throws and is logged.
                                try{
                                    if (Globals.alarmFlags.get(new String(address)).booleanValue()) {
                                        stopSound();
                                        Logger.log("Stop False Alarm", "Packet Recived : " + address);
                                    }
                                    alarmFlags.put(new String(address), false);
                                    disconnectTimers.get(new String(address)).cancel();
                                    disconnectTimers.get(new String(address)).start();
                                }
                                catch (Exception e) {

                                    Logger.log("Exception","PacketRecived : "+e.getMessage());
                                }
                            } else {
                                gatt.disconnect();
                            }

                        }
                    }
                    catch (Exception e){}
                }

                // Each successful read stores its value and starts the next read in a chain begun
                // by readBattery in onDescriptorWrite. The battery read may go on to TX power, the
                // TX-power read calls readLedLevel, and the alertLevelUuid read calls
                // readAlarmLevel. Values are saved only when they differ from what the tag record
                // holds.
                @Override
                public void onCharacteristicRead(BluetoothGatt gatt,
                                                 BluetoothGattCharacteristic characteristic, int status) {

                    if (status == BluetoothGatt.GATT_SUCCESS) {
                    final UUID uuid = characteristic.getUuid();


                   if (BleUuids.batteryLevelUuid.equals(uuid)) {

                            byte[] data = characteristic.getValue();
                            TagStorage ts = new TagStorage(context);
                            String address = gatt.getDevice().getAddress();



                            Logger.log("Buzz", "Battery Read : " + (int)data[0]);
                            Logger.log("Battery Read", "Battery : " + (int) data[0]);

                            // The tag is loaded before updateBattery, so tag.battery holds the
                            // level stored before this read. The chain goes on to TX power only
                            // while that level is not positive, or when the tag lookup throws.
                            TagInfo2 tag = ts.getTag(address);
                            ts.updateBattery(address, data[0]);
                            boolean flag = true;

                            try{

                                if(tag.battery > 0){
                                    flag = false;
                                }
                            }
                            catch(Exception e){}

                            try{
                                // The UI update runs whether or not the home screen is visible;
                                // any failure is swallowed.
                                HomeFragment.updateTagBattery(address,data[0]);
                            }
                            catch (Exception e){}


                            if(flag){
                                readTxPower(gatt);
                            }
                        }

                        else if (BleUuids.txPowerUuid.equals(uuid)) {

                            byte[] data = characteristic.getValue();
                            TagStorage ts = new TagStorage(context);
                            TagInfo2 tag = ts.getTag(gatt.getDevice().getAddress());

                            // The TX-power byte is stored signed in tag.distance, and only when it
                            // differs, to avoid a needless database write.
                            if (tag.distance != data[0]) {
                                tag.distance = data[0];
                                ts.updateTag(tag);
                            }

                            readLedLevel(gatt);
                        }

                        else if (BleUuids.alertLevelUuid.equals(uuid)) {

                            byte[] data = characteristic.getValue();
                            TagStorage ts = new TagStorage(context);

                            TagInfo2 tag = ts.getTag(gatt.getDevice().getAddress());

                            if (tag.frequency != data[0]) {
                                tag.frequency = data[0];
                                ts.updateTag(tag);
                            }
                            readAlarmLevel(gatt);
                        }

                    // This check is separate from the chain above, so it runs after whichever
                    // branch matched.
                    if(BleUuids.vendorUuid2FF3.equals(uuid)){

                        byte[] data = characteristic.getValue();
                        TagStorage ts = new TagStorage(context);

                        TagInfo2 tag = ts.getTag(gatt.getDevice().getAddress());

                        if (tag.sleepTime != data[0]) {
                            // The byte is stored unsigned, so 0xC8, read as -56, becomes 200.
                            // Because the comparison uses the signed byte, any stored value of 128
                            // or more always looks different and is written again.
                            tag.sleepTime = data[0] & 0xFF;
                            ts.updateTag(tag);
                        }

                    }
                    }
                }

                // Completes a settings write and issues the next one in the chain. After TX power,
                // it writes the LED level from AppUtils.ledLevel. After the alert-level
                // characteristic of the LED service, it writes the alarm level from
                // AppUtils.alarmLevel. It also stores the written values. A write reported with a
                // failing status leaves successfullyUpdated true; only a follow-up write that
                // cannot be issued counts as failure.
                @Override
                public void onCharacteristicWrite(BluetoothGatt gatt,
                                                  BluetoothGattCharacteristic characteristic, int status) {

                    boolean successfullyUpdated = true;

                    if (status == BluetoothGatt.GATT_SUCCESS) {

                    final UUID uuid = characteristic.getUuid();
                    final UUID serviceUuid = characteristic.getService().getUuid();
                    TagStorage ts = new TagStorage(context);

                    TagInfo2 tag = ts.getTag(gatt.getDevice().getAddress());

                        if (BleUuids.txPowerUuid.equals(uuid)) {
                            byte[] data = characteristic.getValue();

                            successfullyUpdated = writeLedLevel(gatt, AppUtils.ledLevel);

                            if (tag.distance != data[0]) {
                                tag.distance = data[0];
                                ts.updateTag(tag);
                            }
                        }

                         else if (BleUuids.alertLevelUuid.equals(uuid)) {
                             // Matches only when the characteristic belongs to the same service
                             // that readLedLevel and writeLedLevel use.
                             if (serviceUuid.equals(UUID.fromString("00001803-0000-1000-8000-00805f9b34fb"))) {
                                 byte[] data = characteristic.getValue();
                                 successfullyUpdated = writeAlarmLevel(gatt, AppUtils.alarmLevel);
                                 if (tag.frequency != data[0]) {
                                     tag.frequency = data[0];
                                     ts.updateTag(tag);
                                 }
                             }
                        }

                    if(BleUuids.vendorUuid2FF3.equals(uuid)){

                        try{
                            byte[] data = characteristic.getValue();

                            if (tag.sleepTime != data[0]) {
                                tag.sleepTime = data[0] & 0xFF;
                                ts.updateTag(tag);
                            }
                        }
                        catch(Exception e){}
                     }
                    }

                     try{

                         // A failed follow-up during a pending settings update ends that update as
                         // failed and toasts on the UI thread, since a toast needs a looper. If
                         // MainActivity.activity is null, the exception is swallowed and no toast
                         // appears.
                         if (!successfullyUpdated && AppUtils.tagSettingsPending) {

                             AppUtils.tagSettingsPending = false;
                             AppUtils.tagSettingsFailed = true;
                             MainActivity.activity.runOnUiThread(new Runnable() {
                                 @Override
                                 public void run() {
                                     Toast.makeText(context, "Tag Settings Not Updated.", Toast.LENGTH_SHORT).show();
                                 }
                             });
                         }
                     }

                    catch(Exception e){}

                }

                // Handles connects and drops for every tag. A successful connect of an alert-1 tag
                // clears its pending state, stops any sound, records its position and arms the
                // disconnect timer. A drop closes the gatt and, for a failing status, reconnects
                // and alerts. A drop reported as success gets no reconnect or alert here.
                @Override
                public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                                    int newState) {
                    String address = gatt.getDevice().getAddress();

                    if (newState == BluetoothProfile.STATE_CONNECTED) {

                        Logger.log("Connect : " + address, "Status : " + status);
                        try {
                           // Locks the shared callback object, so the connection-state handling
                           // for different tags runs one at a time.
                           synchronized(this) {
                               if (status == BluetoothGatt.GATT_SUCCESS) {

                                   try {

                                       TagInfo2 tag = new TagStorage(context).getTag(address);

                                       if(tag.alert==1){
                                           try{
                                               pendingDisconnects.remove(new String(gatt.getDevice().getAddress()));
                                           }
                                           catch(Exception e){

                                           }

                                           // A successful reconnect silences any alarm that is
                                           // still playing.
                                           if (soundPlaying ) {
                                               stopSound();
                                           }

                                           restartFlag = true;
                                           AppUtils.setConnected(address,true);
                                           saveLocation(address, longitude, latitude, 1, 0, false);
                                           // Only creates the six-second timer. The first packet
                                           // in onCharacteristicChanged starts it.
                                           scheduleDisconnectTimeout(address);
                                       }
                                       else{

                                           gatt.disconnect();
                                       }
                                   } catch (Exception e) {

                                       Logger.log("Exception nin2", e.getMessage());
                                   }

                               }
                               else{
                                   // Reached for a connected state with a failing status. Alert-1
                                   // tags retry through their existing gatts slot, and others are
                                   // dropped.
                                   try {

                                       TagInfo2 tag = new TagStorage(context).getTag(address);

                                       if(tag.alert==1){

                                           if(tag.alert==1){
                                               reconnectDevice(address);
                                           }
                                       }
                                       else{
                                           gatt.disconnect();
                                       }
                                   } catch (Exception e) {

                                       Logger.log("Exceptionk", e.getMessage());
                                   }

                                }
                           }
                        } catch (Exception e) {
                        } finally {

                             Logger.log("Trying to discover services","Service restart flag "+restartFlag);

                             // Service discovery must finish before the tag's services can be
                             // looked up, so onServicesDiscovered is where the subscriptions
                             // begin. The ring shows 50 while that is in progress, and the lost
                             // flag is cleared so a later drop can alert again.
                             if(restartFlag){

                                 Logger.log("Trying to discover services","Method Called");
                                 gatt.discoverServices();
                                 if(AppUtils.uiVisible){
                                     HomeFragment.sendTagStatus(address, 50, R.drawable.circularbar);
                                 }

                                 lostMap.remove(address);
                                 lostMap.put(address, false);
                             }
                        }
                    }



                    else {
                         if (newState == BluetoothProfile.STATE_DISCONNECTED) {

                             try {

                                 Logger.log("Dis-Connect : " + address, "Status : " + status);

                                 // close releases this client. reconnectDevice opens a fresh
                                 // connectGatt into the same slot, so the closed object is never
                                 // reused.
                                 gatt.close();
                                 AppUtils.setConnected(address,false);
                                 if(AppUtils.uiVisible){

                                     HomeFragment.sendTagStatus(address,100,R.drawable.circularbar_red);
                                 }

                                 // Cancels and forgets the disconnect timer, and stops its sound
                                 // if that alarm was playing, so no alarm fires for a link that is
                                 // already down.
                                 stopDisconnectTimer(address);

                                 connectingMap.remove(address);

                             } catch (Exception e) {
                                 System.out.print(e.getMessage());

                              }

                             finally {

                                 // The finally block leaves connectingMap false for the address
                                 // whether or not the steps above threw.
                                 connectingMap.put(address, false);
                             }

                            System.out.print(status);

                            try{

                                 synchronized (this) {
                                 if(status != BluetoothGatt.GATT_SUCCESS){

                                     // For example, a drop whose status equals connTimeoutStatus
                                     // (8) takes this branch. The address joins
                                     // pendingDisconnects, so the next checkTagsAndNotify posts
                                     // "Lost" for it, and notifyTagNotFound is not called.
                                     if(status==connTimeoutStatus){
                                         try{

                                             pendingDisconnects.add(new String(gatt.getDevice().getAddress()));
                                         }
                                         catch(Exception e){

                                          }

                                         reconnectDevice(address);
                                         TagInfo2 tag = tagDatabase.getTag(address);
                                         notifyAwayDetected(tag);
                                         HomeFragment.showTagStatus(tag.address,tag.alert);
                                     }

                                     else{

                                         TagInfo2 tag = new TagStorage(context).getTag(address);

                                         if (tag.alert == 1) {
                                             reconnectDevice(address);
                                         }

                                         // Any other failing status reconnects only alert-1 tags,
                                         // but calls notifyTagNotFound for all of them, under id
                                         // 25.
                                         notifyTagNotFound(tag,25);
                                     }
                                 }
                                 }
                            }
                            catch (Exception e){
                                System.out.print(e.getMessage());
                            }
                          }
                     }
                }


                // Each successful descriptor write starts the read chain with readBattery. A tag
                // that gets both the button and battery subscriptions therefore starts the chain
                // after each write.
                @Override
                public void onDescriptorWrite(BluetoothGatt gatt,
                                              BluetoothGattDescriptor descriptor, int status) {

                    if (status == BluetoothGatt.GATT_SUCCESS) {

                        readBattery(gatt);
                    }
                    super.onDescriptorWrite(gatt, descriptor, status);
                }

                // Receives the readings requested by readRssiAll. Each one stores the current
                // position for the tag, so a connected tag gains a location row about three times
                // per scan window while a fix exists.
                @Override
                public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {

                    try {

                        String address = gatt.getDevice().getAddress();

                        Logger.log("Rssi : " + address, "rssi : " + rssi);

                        saveLocation(address,longitude,latitude,1,0,false);

                        if(AppUtils.uiVisible){
                            HomeFragment.setTagState(address,rssi);
                         }

                        super.onReadRemoteRssi(gatt, rssi, status);
                    }
                    catch (Exception e){

                        System.out.print(e.getMessage());
                    }
                }

                // On success, it finds the slot whose address matches and marks it as having
                // discovered its services. It then subscribes: two sensor notifications for the
                // fixed address, or the button notification now and the battery notification two
                // seconds later for any other. On failure, it retries discovery after two seconds.
                @Override
                public void onServicesDiscovered(final BluetoothGatt gatt, int status) {

                    Logger.log("Buzz","Service Discoverd");

                    Logger.log("Service Callback : " + gatt.getDevice().getAddress(), "Status : " + status);

                    currentGatt = gatt;
                    if (status == BluetoothGatt.GATT_SUCCESS) {

                        String address = gatt.getDevice().getAddress();

                        for (int i = 0; i < connectedCount; i++) {

                            String address1 =  gatts[i].getDevice().getAddress();

                            if(address.equals(address1)){

                                connectingMap.remove(address1);
                                connectingMap.put(address1, true);
                               if(address.equals("DA:8C:06:50:A6:28"))
                                {
                                    enableSensorANotification(gatts[i]);
                                    enableSensorBNotification(gatts[i]);
                                }
                                else{
                                    enableButtonNotification(gatts[i]);

                                    // The battery subscription is scheduled on the main looper
                                    // because CountDownTimer needs a looper thread. The two-second
                                    // wait keeps the battery descriptor write apart from the
                                    // button write just issued.
                                    Handler handler = new Handler(context.getMainLooper());
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {

                                            try{

                                                new CountDownTimer(2000, 1000) {
                                                    public void onTick(long millisUntilFinished) {}

                                                    public void onFinish() {

                                                        enableBatteryNotification(gatt);
                                                    }
                                                }.start();

                                            }
                                            catch(Exception e){

                                            }
                                        }
                                    });

                                }

                                }

                            }
                      }

                    else {

                        try{

                            // The retry is posted to the UI thread through the activity when one
                            // exists, and otherwise to the main looper through a Handler. Either
                            // way the CountDownTimer is built on a looper thread.
                            if(MainActivity.activity!=null){

                                MainActivity.activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try{

                                            new CountDownTimer(2000, 1000) {
                                                public void onTick(long millisUntilFinished) {}

                                                public void onFinish() {

                                                    gatt.discoverServices();
                                                }
                                            }.start();

                                        }
                                        catch(Exception e){

                                        }
                                    }
                                });
                            }
                            else{

                                Handler handler = new Handler(context.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {

                                        try{

                                            new CountDownTimer(2000, 1000) {
                                                public void onTick(long millisUntilFinished) {}

                                                public void onFinish() {

                                                    gatt.discoverServices();
                                                }
                                            }.start();

                                        }
                                        catch(Exception e){

                                        }
                                    }
                                     });

                            }

                        }
                        catch(Exception e){

                            Logger.log("Exception on service Discovered",e.getMessage());
                        }

                    }
                }
            };

    /**
     * Subscribes to the button characteristic the same way enableBatteryNotification subscribes to
     * battery. Its packets then arrive in onCharacteristicChanged, where they restart the
     * disconnect timer. It returns false when the gatt, service or characteristic is missing.
     */
    public boolean enableButtonNotification(BluetoothGatt gatt){

        UUID buttonUUid = UUID.fromString("00001FFE-0000-1000-8000-00805f9b34fb");
        UUID buttonServiceUuid = UUID.fromString("00001FFF-0000-1000-8000-00805f9b34fb");

        if(gatt==null)
        {
            return  false;
        }


        BluetoothGattService alertLevelService = gatt.getService(buttonServiceUuid);
        if(alertLevelService == null){
            return false;
        }

        BluetoothGattCharacteristic  alertLevelCharacteristic =
                alertLevelService.getCharacteristic(buttonUUid);
        if(alertLevelCharacteristic == null){
            return false;
        }

        boolean status;

        status = gatt.setCharacteristicNotification(alertLevelCharacteristic, true);

        BluetoothGattDescriptor descriptor =
                alertLevelCharacteristic.getDescriptor(UUID.fromString(GattUuids.clientConfigUuid));
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(descriptor);

        return status;
    }

    /**
     * Subscribes to the second sensor characteristic, used only for the fixed address in
     * onServicesDiscovered. Its packets end at the early return in onCharacteristicChanged.
     */
    public boolean enableSensorBNotification(BluetoothGatt gatt){

        UUID serviceUuid = UUID.fromString("0000f002-0000-1000-8000-00805f9b34fb");
        UUID characteristicUuid = UUID.fromString("0000f802-0000-1000-8000-00805f9b34fb");

        if(gatt==null)
        {
                return  false;
            }


        BluetoothGattService alertLevelService = gatt.getService(serviceUuid);
        if(alertLevelService == null){
            return false;
        }

        BluetoothGattCharacteristic  alertLevelCharacteristic =
                alertLevelService.getCharacteristic(characteristicUuid);
        if(alertLevelCharacteristic == null){
            return false;
        }

        boolean status;

        status = gatt.setCharacteristicNotification(alertLevelCharacteristic, true);

        BluetoothGattDescriptor descriptor =
                alertLevelCharacteristic.getDescriptor(UUID.fromString(GattUuids.clientConfigUuid));
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(descriptor);

        return status;
    }

    /**
     * Subscribes to the first sensor characteristic. It is issued just before the second sensor
     * subscription, for the same fixed address.
     */
    public boolean enableSensorANotification(BluetoothGatt gatt){

        UUID serviceUuid = UUID.fromString("0000F00a-0000-1000-8000-00805f9b34fb");
        UUID characteristicUuid = UUID.fromString("0000f80a-0000-1000-8000-00805f9b34fb");

        if(gatt==null)
        {
            return  false;
        }


        BluetoothGattService alertLevelService = gatt.getService(serviceUuid);
        if(alertLevelService == null){
            return false;
        }

        BluetoothGattCharacteristic  alertLevelCharacteristic =
                alertLevelService.getCharacteristic(characteristicUuid);
        if(alertLevelCharacteristic == null){
            return false;
        }

        boolean status;

        status = gatt.setCharacteristicNotification(alertLevelCharacteristic, true);

        BluetoothGattDescriptor descriptor =
                alertLevelCharacteristic.getDescriptor(UUID.fromString(GattUuids.clientConfigUuid));
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        gatt.writeDescriptor(descriptor);

        return status;
    }

    /**
     * Opens a direct connection (autoConnect false) and assigns the next gatts slot. For example,
     * with connectedCount 0 the address is mapped to slot 0, the count becomes 1, and the gatt is
     * stored at gatts[0]. An exception, such as an invalid address or a ninth call against eight
     * slots, makes it return false.
     */
    public boolean connectDevice(String address) {

        try{

            BluetoothDevice ble_device = bluetoothAdapter.getRemoteDevice(address);
            deviceIndexes.put(new String(address),connectedCount);
            connectedCount+=1;



            if(ble_device==null)
            {
                return false;
            }

            gatts[connectedCount-1] = ble_device.connectGatt(context, false, gattCallback);
            Logger.log("Buzz","Trying to connect : "+address);
            return true;
        }
        catch (Exception e){

        }

        return false;
    }

    /**
     * Addresses already sighted in the current scan window. It lets onLeScan call notifyTagFound
     * once per window.
     */
    ArrayList<String> foundAddresses;
    /**
     * Per-address sighting flag. setAllInRange resets it at each window, onLeScan sets it, and
     * checkTagsAndNotify reads it.
     */
    HashMap<String, Boolean> inRange;
    FragmentNavigator settings;
    /**
     * Number of gatts slots handed out by connectDevice. It is static, so every instance shares
     * it, and the loops over gatts stop at this bound.
     */
    public static int connectedCount;
    HashMap<String, Integer> slotIndexes;
    static CountDownTimer awayTimer;
    BluetoothDevice devices[];

    /**
     * Starts the read chain. The level arrives in onCharacteristicRead, which may go on to
     * readTxPower. It returns false when the service or characteristic is missing.
     */
    public boolean readBattery(BluetoothGatt gatt) {

        UUID batteryLevelUuid = UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb");
        UUID serviceUuid = UUID.fromString("0000180F-0000-1000-8000-00805f9b34fb");

        if (gatt == null) {
            return false;
        }
        BluetoothGattService batteryService = gatt.getService(serviceUuid);
        if (batteryService == null) {
            return false;
        }
        BluetoothGattCharacteristic batteryLevel = batteryService.getCharacteristic(batteryLevelUuid);
        if (batteryLevel == null) {
            return false;
        }
        return gatt.readCharacteristic(batteryLevel);
    }

    /**
     * Reads a new fix into latitude and longitude, which stay at 0 when no location is available,
     * so saveLocation stores nothing that window. It also tracks availability. For example, true
     * then false posts the GPS notice once, a further false posts nothing, and a later true
     * cancels the notice.
     */
    public void updateLocation(){

        latitude=0;
        longitude=0;

        boolean locationEnabled = true;

        if(locationTracker != null){
            locationTracker.locationManager.removeUpdates(locationTracker);
        }
        locationTracker = new LocationChecker(context);

        if(locationTracker.canGetLocation()){

            // These locals shadow the fields until they are copied across just below.
            double latitude = locationTracker.getLatitude();
            double longitude = locationTracker.getLongitude();

            this.latitude = latitude;
            this.longitude = longitude;
            locationEnabled = true;

            if(!locationAvailable){
                cancelNotification(gpsNotifyId);
            }

        }

        else{

            locationEnabled = false;

            if(locationAvailable){
                notifyGpsOff();
            }

        }

        locationAvailable = locationEnabled;

    }

    /**
     * Second step of the read chain, reached only when the stored battery level is not positive. A
     * false return, for a missing service or characteristic, ends the chain there.
     */
    public boolean readTxPower(BluetoothGatt gatt){

        UUID txPowerUuid = UUID.fromString("00002A07-0000-1000-8000-00805f9b34fb");
        UUID serviceUuid = UUID.fromString("00001804-0000-1000-8000-00805f9b34fb");

        if(gatt==null)
        {
            return  false;
        }

        BluetoothGattService service = gatt.getService(serviceUuid);
        if (service == null) {

            return false;
        }

        BluetoothGattCharacteristic txPower =  service.getCharacteristic(txPowerUuid);
        if (txPower == null) {
            return false;
        }

        return gatt.readCharacteristic(txPower);
    }

    /**
     * soundPlaying is cleared first, so the flag resets even when the player is null or already
     * released. Calling stop on a released player throws, and the catch swallows that.
     */
    public void stopSound(){

        try{

            Globals.soundPlaying = false;
            Logger.log("Stop Sound","Stopping");
            Globals.player.stop();
            Globals.player.reset();
            Globals.player.release();
        }

        catch(Exception e){}

    }

    /**
     * Read issued after the TX-power read completes. Its result is handled in
     * onCharacteristicRead.
     */
    public boolean readLedLevel(BluetoothGatt gatt){

        UUID ledLevelUuid = UUID.fromString("00002A06-0000-1000-8000-00805f9b34fb");
        UUID serviceUuid = UUID.fromString("00001803-0000-1000-8000-00805f9b34fb");

        if(gatt==null)
        {
            return  false;
        }

        BluetoothGattService service = gatt.getService(serviceUuid);
        if (service == null) {
            return false;
        }

        BluetoothGattCharacteristic ledsPower =  service.getCharacteristic(ledLevelUuid);
        if (ledsPower == null) {
            return false;
        }
        return gatt.readCharacteristic(ledsPower);
    }

    /**
     * Writes one byte holding the low 8 bits of the level. For example, 300 becomes 44, since 300
     * & 0xFF is 44. Completion arrives in onCharacteristicWrite, which continues the settings
     * chain.
     */
    public boolean writeLedLevel(BluetoothGatt gatt,int alarmLevel){

        UUID ledLevelUuid = UUID.fromString("00002A06-0000-1000-8000-00805f9b34fb");
        UUID serviceUuid = UUID.fromString("00001803-0000-1000-8000-00805f9b34fb");

        if(gatt==null)
        {
            return  false;
        }

        BluetoothGattService service = gatt.getService(serviceUuid);
        if (service == null) {
            return false;
        }

        BluetoothGattCharacteristic ledsPower =  service.getCharacteristic(ledLevelUuid);
        if (ledsPower == null) {
            return false;
        }

        byte value = (byte) (alarmLevel & (0xFF));
        ledsPower.setValue(new byte[]{value});
        return gatt.writeCharacteristic(ledsPower);
    }

    /**
     * Last read issued by the chain, after the alert-level read completes.
     */
    public boolean readAlarmLevel(BluetoothGatt gatt){

        UUID alarmLevelUuid = UUID.fromString("00002FF3-0000-1000-8000-00805f9b34fb");
        UUID serviceUuid = UUID.fromString("00002FFF-0000-1000-8000-00805f9b34fb");

        if(gatt==null)
        {
            return  false;
        }

        BluetoothGattService service = gatt.getService(serviceUuid);
        if (service == null) {
            return false;
        }

        BluetoothGattCharacteristic alarmPower =  service.getCharacteristic(alarmLevelUuid);
        if (alarmPower == null) {
            return false;
        }

        return gatt.readCharacteristic(alarmPower);
    }

    /**
     * Same masking as writeLedLevel. For example, -1 becomes 0xFF and is sent as the single byte
     * 255.
     */
    public boolean writeAlarmLevel(BluetoothGatt gatt,int alarmLevel){

        UUID alarmLevelUuid = UUID.fromString("00002FF3-0000-1000-8000-00805f9b34fb");
        UUID serviceUuid = UUID.fromString("00002FFF-0000-1000-8000-00805f9b34fb");

        if(gatt==null)
        {
            return  false;
        }

        BluetoothGattService service = gatt.getService(serviceUuid);
        if (service == null) {
            return false;
        }

        BluetoothGattCharacteristic alarmPower =  service.getCharacteristic(alarmLevelUuid);
        if (alarmPower == null) {
             return false;
        }

        byte value = (byte) (alarmLevel & (0xFF));
        alarmPower.setValue(new byte[]{value});
        return gatt.writeCharacteristic(alarmPower);
    }

    /**
     * Runs once per scan window after scanning stops. Tags in range get their position stored.
     * Out-of-range alert-1 tags that are disconnected and pending get a Lost notice. Out-of-range
     * alert-2 tags lose their found notice and show a red ring. Tags whose snooze flag is false,
     * or all tags while AppUtils.snoozeActive is true, are skipped.
     */
    public void checkTagsAndNotify(){

        notifiedAddresses = new ArrayList<>();

        AppUtils.sortSelected=false;

        try{

            // bluetoothOff is set by notifyBluetoothOff. The first pass after that hands over to
            // AppUtils.restartService and skips checking tags.
            if(bluetoothOff){
                bluetoothOff = false;
                AppUtils.restartService(context);
                return;
            }

        }

        catch(Exception e){

        }

        try {

            // Clears the away or not-found notice (id 25) from the previous window before the tags
            // are rechecked.
            cancelNotification(25);

         for (int i = 0; i < deviceAddresses.size(); i++) {

                boolean status = false;
                String address = deviceAddresses.get(i);
                TagInfo2 tag =  tagDatabase.getTag(address);

                // A snoozed or paused tag is skipped
                if(!tag.snooze || AppUtils.snoozeActive){
                    continue;
                }

                    if (inRange.get(new String(address)).booleanValue()) {

                            // When no fix was found, this stores {0.0, 0.0}, and the notify
                            // methods then use that pair instead of their fallback. saveLocation
                            // skips the zero pair.
                            lastLocations.put(address, new Double[]{latitude, longitude});
                            saveLocation(address, longitude, latitude, tag.tagType, tag.alert, true);

                          if(tag.alert==2){
                              connectedAddresses.add(address);
                            }

                          continue;
                        }

                    else if(tag.alert==1){

                        try{
                            status= connectedMap.get(new String(address)).booleanValue();
                        }
                        catch(Exception e){

                        }

                        if(status){

                            // A connected alert-1 tag has its status notice for index i cleared,
                            // even though the scan did not see it.
                            cancelNotification(i);
                            continue;
                         }

                        else{

                            try{

                                // Only addresses whose drop carried connTimeoutStatus get the Lost
                                // notice. Its id is the tag's index i.
                                if(pendingDisconnects.contains(new String(address))){

                                    notifyTagStatus(tag,i,"Lost");
                                }

                               if (AppUtils.uiVisible) {
                                    HomeFragment.sendTagStatus(address,100,R.drawable.circularbar_red);
                                  }
                              }
                            catch(Exception e){

                             }
                          }
                    }

                    else if(tag.alert==2){

                        // contains followed by remove means the found notice (id i+30) is
                        // cancelled only for a tag that was in range on an earlier pass.
                        if(connectedAddresses.contains(address)){
                             connectedAddresses.remove(address);
                             cancelNotification(i+30);
                        }

                        HomeFragment.sendTagStatus(address,100,R.drawable.circularbar_red);
                     }
                }
        }

            catch(Exception e){

            }

        finally {

            bluetoothOff=false;
        }

            try{
                 // Pins are shown only for addresses that notifyTagStatus added during this pass,
                 // and only when the home screen is visible.
                 if(notifiedAddresses.size()>0){
                       if(AppUtils.uiVisible){
                              AppUtils.sortSelected = true;
                              HomeFragment.showHomeWithPins(notifiedAddresses);
                            }
                 }
            }

            catch(Exception e){

            }
    }

    /**
     * Vibrates for a fixed 5000 ms through the Vibrator.vibrate(long) call.
     */
    public void vibrate(int duration) {

        Vibrator vibrator = (Vibrator) context.getSystemService(
                Context.VIBRATOR_SERVICE);

       vibrator.vibrate(5000);
    }

    /**
     * Clearing first means addresses no longer in deviceAddresses drop out. Each current address
     * ends up with exactly the given value.
     */
    public void setAllInRange(boolean status){

        inRange.clear();
        for(int i=0;i< deviceAddresses.size();i++) {
            final String address = deviceAddresses.get(i);
            inRange.put(address,status);
        }

    }

    /**
     * Warns that Bluetooth is off, with Snooze and Dismiss actions, but only if at least one
     * stored tag has a non-zero alert. On API 26 and above it hands off to notifyBluetoothOffOreo.
     * The two broadcasts share request code 12345 but stay separate PendingIntents because their
     * actions differ.
     */
    public void notifyBluetoothOff() {

        // Setting this makes the next checkTagsAndNotify pass call AppUtils.restartService and skip
        // its tag checks.
        this.bluetoothOff = true;

        boolean anyOneAdded = false;

        TagInfo2[] registeredTags = tagDatabase.getTags();

        for(int i=0;i<registeredTags.length;i++){
            if(registeredTags[i].alert!=0){
                anyOneAdded = true;
                break;
                    }
                    }

        if(anyOneAdded){
            Intent snoozeIntent = new Intent();
            snoozeIntent.setAction("SNOOZE");
            PendingIntent pendingIntentYes = PendingIntent.getBroadcast(context, 12345, snoozeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            Intent dismissIntent = new Intent();
            dismissIntent.setAction("DISSMISS");
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 12345, dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Tapping the pre-API-26 notice opens the system prompt that asks the user to enable
            // Bluetooth.
            Intent myIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            PendingIntent pendingIntentTurnOn = PendingIntent.getActivity(context, 0, myIntent, PendingIntent.FLAG_IMMUTABLE);

            NotificationManager notifManager;
            notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Resources resources = context.getResources();

            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                notifyBluetoothOffOreo();
                return;
            }

            android.support.v4.app.NotificationCompat.Builder mBuilder = new android.support.v4.app.NotificationCompat.Builder(context);
            mBuilder.setContentIntent(pendingIntentTurnOn).setSmallIcon(R.drawable.bluetoothdis).setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.appicon))
                    .setTicker("Enable the Bluetooth").setOngoing(false).setWhen(System.currentTimeMillis())
                    .setAutoCancel(true).setPriority(Notification.PRIORITY_MAX).setContentTitle("Bluetooth Service Disabled").setContentText("Enable the Bluetooth").addAction(R.drawable.icon_snooze, "Snooze", pendingIntentYes).addAction(R.drawable.icon_dismiss, "Dismisss", pendingIntent);

            Notification n  = mBuilder.build();
            n.defaults |= Notification.DEFAULT_ALL;
            // onFinish cancels this id once Bluetooth is back.
            notifManager.notify(bluetoothNotifyId, n);

        }
    }

    /**
     * Handles a button press from an alert-1 tag. It records the event in history, plays the tone
     * and, if the UI is showing, remembers and highlights the tag. While the app is not active, it
     * posts notice 55, which opens the launcher activity.
     */
    public  void notifyButtonPressed(TagInfo2 tagInfo2){

            showTagAlert(tagInfo2,"Button Pressed");

            try{
                playButtonSound(tagInfo2);

                if(AppUtils.uiVisible){

                       Logger.log("Button Pressed","Address : "+tagInfo2.address);
                       AppUtils.savedTagAddress = tagInfo2.address;
                       HomeFragment.showTagStatus(tagInfo2.address,tagInfo2.alert);
                }
            }
            catch(Exception e){
            }

        if(!AppUtils.appActive) {

                try{
                    int tagType = tagInfo2.tagType;

                    Resources resources = context.getResources();

                    String body =  "MYTAG : "+tagInfo2.name;
                    String title = "Button Pressed";

                    Intent notificationIntent = new Intent(context, MainActivity.class);
                    notificationIntent.setAction(Intent.ACTION_MAIN);
                    notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                        showNotification(context,55,title,body,pendingIntent);
                        return;
                    }

                    android.support.v4.app.NotificationCompat.Builder mBuilder = new android.support.v4.app.NotificationCompat.Builder(context);
                    mBuilder.setSmallIcon(R.drawable.tagrectpng);
                    mBuilder.setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.appicon));
                    mBuilder.setContentTitle(title);
                    mBuilder.setContentText(body);
                    mBuilder.setOngoing(false);
                    mBuilder.setAutoCancel(true);
                    mBuilder.setPriority(Notification.PRIORITY_MAX);
                    mBuilder.setContentIntent(pendingIntent);

                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                            Context.NOTIFICATION_SERVICE);

                    Notification n  = mBuilder.build();
                    n.defaults |= Notification.DEFAULT_ALL;
                    notificationManager.notify(55,n);

                }catch(Exception e){}
            }
        }

    /**
     * API 26 and above variant of the Bluetooth-off notice. It registers the same channel as
     * showNotification. Its Snooze and Dismiss broadcasts name BootCompletedIntentReceiver
     * explicitly, whereas the older path sends them without a target class.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public void notifyBluetoothOffOreo() {

        PendingIntent pendingIntentYes;
        PendingIntent pendingIntent;

        Intent snoozeIntent = new Intent(context,BootCompletedIntentReceiver.class);
        snoozeIntent.setAction("SNOOZE");
        pendingIntentYes = PendingIntent.getBroadcast(context, 12345, snoozeIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent dismissIntent = new Intent(context,BootCompletedIntentReceiver.class);
        dismissIntent.setAction("DISSMISS");
        pendingIntent = PendingIntent.getBroadcast(context, 12345, dismissIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Resources resources = context.getResources();
        CharSequence name = "My Tag";                                                       // The user-visible name of the channel.
        int importance = NotificationManager.IMPORTANCE_HIGH;
        String CHANNEL_ID = "my_channel_01";
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name,importance);
        NotificationManager notifManager =( NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifManager.createNotificationChannel(channel);

        Notification.Action action1 = new Notification.Action(R.drawable.icon_snooze,"Snooze", pendingIntentYes);
        Notification.Action action2 = new Notification.Action(R.drawable.icon_dismiss, "Dismisss", pendingIntent);

        notifManager.notify(bluetoothNotifyId, new Notification.Builder(context)
                .setContentTitle("Bluetooth Service Disabled")
                .setTicker("Enable the Bluetooth")
                .setContentText("Enable the Bluetooth")
                .setSmallIcon(R.drawable.bluetoothdis)
                .setChannelId(CHANNEL_ID)
                .setWhen(System.currentTimeMillis())
                .setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.tag120))
                .setOngoing(false)
                .setAutoCancel(true)
                .addAction(action1)
                .addAction(action2)
                .setPriority(Notification.PRIORITY_MAX)
                .build());
    }

    /**
     * Turns a percentage into a STREAM_MUSIC index, the stream a MediaPlayer plays on by default.
     * The integer arithmetic rounds down. For example, 50 percent of a maximum of 15 gives 750/100
     * = 7, and 0 stays 0.
     */
    public void setVolume(int percentage){

            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int maxVolume =  audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            if(percentage!=0){
                percentage = percentage*maxVolume/100;
            }

            audio.setStreamVolume(AudioManager.STREAM_MUSIC, percentage, 0);
    }

    /**
     * Plays the tag's tone (its name plus ".mp3" from the app assets) at the tag's volume,
     * vibrating first if the tag asks for it. Unlike playTagSound, it does not set soundPlaying.
     * Any failure, such as a missing asset, is swallowed silently.
     */
    public void playButtonSound(TagInfo2 tag){

        try{

            String sample = tag.tone;
            int vol = tag.volume;
            boolean vibrate = tag.vibration;
            String fileName = sample.concat(".mp3");
            setVolume(vol);

            if(vibrate){
                vibrate(3);
            }

            if(soundPlaying){
                stopSound();
            }

            AssetFileDescriptor afd = context.getAssets().openFd(fileName);
            player = new MediaPlayer();
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            player.prepare();
            player.start();
        }
        catch(Exception e){}
    }

    /**
     * Stops any tone still playing, then plays the tag's asset tone at its volume and sets
     * soundPlaying. The disconnect timer reads that flag, and the next call uses it to know it
     * must stop this playback first.
     */
    public  void playTagSound(TagInfo2 tag){

        try{

            if(soundPlaying){
                stopSound();
            }

            String sample = tag.tone;
            int vol = tag.volume;
            boolean vibrate = tag.vibration;
            String fileName = sample.concat(".mp3");
            setVolume(vol);

            if(vibrate){
                vibrate(3);
            }

            player = new MediaPlayer();
            AssetFileDescriptor afd = context.getAssets().openFd(fileName);
            player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            player.prepare();
            player.start();
            soundPlaying = true;

            Logger.log("Sound Played","address : "+tag.address);
        }
        catch(Exception e){
        }
    }

    /**
     * Loads the tag by address and plays its tone only when its snooze flag is true while
     * AppUtils.snoozeActive is false. It is the sound source for a finished disconnect timer.
     * Unlike the other play methods, it shows failures as a toast.
     */
    public void playSoundForAddress(String address){

        try{

            if(soundPlaying){
                stopSound();
            }

            TagInfo2 tag = tagDatabase.getTag(address);
            if(tag.snooze && !AppUtils.snoozeActive){

                String sample = tag.tone;
                int vol = tag.volume;
                boolean vibrate = tag.vibration;
                String fileName = sample.concat(".mp3");
                setVolume(vol);

                if(vibrate){
                    vibrate(3);
                }

                player = new MediaPlayer();
                AssetFileDescriptor afd = context.getAssets().openFd(fileName);
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                player.prepare();
                player.start();
                soundPlaying = true;

                Logger.log("Sound Played2","address : "+address);
            }
        }
        catch(Exception e){
            Toast.makeText(context,"Exp 2 :"+e.getMessage(),Toast.LENGTH_SHORT).show();
         }
    }

    public static HashMap<String, CountDownTimer> pendingTimers;
    /**
     * Creates, without starting, a six-second alarm timer for the address and resets its alarm
     * flag. The first packet starts it. For example, with packets at 2 s and 4 s and none after,
     * the timer ends at 10 s and plays the tone unless one is already playing. It is built on the
     * main thread because CountDownTimer needs a looper.
     */
    public void scheduleDisconnectTimeout(final String address){

        try{

            if (MainActivity.activity != null) {

                MainActivity.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        CountDownTimer newtimer = new CountDownTimer(1000*6, 1000) {

                            public void onTick(long millisUntilFinished) {
                            }

                            public void onFinish() {

                                Logger.log("Notify disconnect Time Out","TimeOut Time is "+6);

                                if (!soundPlaying){
                                    playSoundForAddress(address);
                                    alarmFlags.put(new String(address), true);
                                }
                            }
                        };

                        // Putting into the map replaces any earlier timer for the address. The
                        // earlier timer is not cancelled here.
                        alarmFlags.put(new String(address), false);
                        disconnectTimers.put(new String(address), newtimer);
                    }
                });
            }
            else{

                Handler h = new Handler(context.getMainLooper());
                h.post(new Runnable() {
                    @Override
                    public void run() {

                        CountDownTimer newtimer = new CountDownTimer(1000*6, 1000) {

                            public void onTick(long millisUntilFinished) {
                            }

                            public void onFinish() {

                                Logger.log("Notify disconnect Time Out","TimeOut Time is "+6);

                                if (!soundPlaying){
                                    playSoundForAddress(address);
                                    alarmFlags.put(new String(address), true);
                                }
                            }
                        };

                        alarmFlags.put(new String(address), false);
                        disconnectTimers.put(new String(address), newtimer);

                    }
                });
            }

        }
        catch (Exception e){
            Logger.log("Exception",e.getMessage());
        }

    }

    /**
     * Stops the alarm tone if this address's timer raised it, then cancels the timer and removes
     * both entries. If the address has no flag, the unboxing throws first, and nothing is
     * cancelled or removed.
     */
    public void stopDisconnectTimer(String address){

        try{

            if(alarmFlags.get(new String(address)).booleanValue()){
                stopSound();

            }

            disconnectTimers.get(new String(address)).cancel();
            alarmFlags.remove(new String(address));
            disconnectTimers.remove(new String(address));
        }
        catch(Exception e){}

    }

    /**
     * Reopens a connection into the slot connectDevice gave the address, without changing
     * connectedCount. For an address connectDevice never handled, the slot lookup throws and
     * nothing happens.
     */
    public void reconnectDevice(String address) {

        try{

            BluetoothDevice ble_device = bluetoothAdapter.getRemoteDevice(address);
            if(ble_device==null)
            {
                return;
            }

            int index = deviceIndexes.get(new String(address)).intValue();
            gatts[index] = ble_device.connectGatt(context, false, gattCallback);
            Logger.log("Buzz","Trying to re-connect : "+address);
        }
        catch (Exception e){
        }
    }

    /**
     * Warns that location is off, but only when some stored tag has a non-zero alert. It is called
     * by updateLocation only when availability changes from available to unavailable. The
     * pre-API-26 notice opens the location settings screen when tapped.
     */
    public void notifyGpsOff() {

        gpsOff = true;
        boolean anyOneAdded = false;

        TagInfo2[] registeredTags = tagDatabase.getTags();

        for(int i=0;i<registeredTags.length;i++){
            if(registeredTags[i].alert!=0){
                anyOneAdded = true;
                break;
            }
        }

        if(anyOneAdded){

            Intent myIntent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
            PendingIntent pendingIntentTurnOn = PendingIntent.getActivity(context, 0, myIntent, PendingIntent.FLAG_IMMUTABLE);

            NotificationManager notifManager;
            notifManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            Resources resources = context.getResources();

            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){

                CharSequence name = "My Tag";                                                       // The user-visible name of the channel.
                int importance = NotificationManager.IMPORTANCE_HIGH;
                String CHANNEL_ID = "my_channel_01";
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name,importance);
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(
                        Context.NOTIFICATION_SERVICE);

                notificationManager.createNotificationChannel(channel);

                android.support.v4.app.NotificationCompat.Builder noti = new android.support.v4.app.NotificationCompat.Builder(context, CHANNEL_ID)
                        .setContentTitle("GPS service Disabled")
                        .setTicker("Enable the GPS")
                        .setContentText("Enable the GPS")
                        .setSmallIcon(R.drawable.gps)
                        .setChannelId(CHANNEL_ID)
                        .setWhen(System.currentTimeMillis())
                        .setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.tag120))
                        .setOngoing(false)
                        .setAutoCancel(true)
                        .setPriority(Notification.PRIORITY_MAX);

                notificationManager.notify(gpsNotifyId, noti.build());
            }

            else{
                android.support.v4.app.NotificationCompat.Builder mBuilder = new android.support.v4.app.NotificationCompat.Builder(context);
                mBuilder.setContentIntent(pendingIntentTurnOn).setSmallIcon(R.drawable.gps).setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.appicon))
                        .setTicker("Enable the GPS").setOngoing(false).setWhen(System.currentTimeMillis())
                        .setAutoCancel(true).setPriority(Notification.PRIORITY_MAX)
                        .setContentTitle("GPS service Disabled").setContentText("Enable the GPS");

                Notification n  = mBuilder.build();
                n.defaults |= Notification.DEFAULT_ALL;
                notifManager.notify(gpsNotifyId, n);

            }
        }
    }

    /**
     * Adds a history entry with the tag name, the status text, a 75x75 copy of the tag image and
     * the time in whole epoch seconds. For example, 1,700,000,000,123 ms becomes "1700000000". Any
     * failure, such as a missing image, is swallowed and no entry is added.
     */
    private void showTagAlert(TagInfo2 tagInfo2,String status){

        try{
            String stampNow = Long.valueOf(System.currentTimeMillis() / 1000).toString();
            Bitmap tagImage = AppUtils.scaleBitmap(AppUtils.decodeBitmap(tagInfo2.image), 75, 75);
            NotificationItem2 notificationItem2 = new NotificationItem2(tagInfo2.name,status,AppUtils.encodeBitmap(tagImage), stampNow);
            tagDatabase.addTagNotification(notificationItem2);
        } catch (Exception e) {

        }
    }

    /**
     * Takes longitude before latitude, and callers pass the fields in that order. TagLocation
     * receives them as latitude then longitude. The fix is stored with a day-first "dd-MM-yyyy
     * HH:mm:ss" stamp, and the wifiStatus flag is passed through to storage.
     */
    public void saveLocation(String address,Double longitude,Double latitude,int Type,int alertType,boolean wifiStatus){

        try{

            // Locations without a fix are not stored
            if(latitude != 0 && longitude != 0){

                TagStorage ts = new TagStorage(context);
                String stamp = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(Calendar.getInstance().getTime());
                TagLocation registeredLocation = new TagLocation(address, Type, latitude, longitude,stamp, alertType);
                ts.addLocation(registeredLocation,wifiStatus);
            }
        } catch (Exception e) {}
    }

    }
