/*
 * Robolectric tests that drive the app's registration, home and tracking screens and its tracking
 * service against StandInTag devices and the phone rule's server and storage, then check lists,
 * toasts, notifications, media playback, GATT links, location requests and wake locks. The shared
 * helpers build screens in a fixed order: register or store tags first, launch or build the screen
 * next, and only then make tags advertise, drop links or press buttons.
 */
package com.lorbevik.mytag;

import static com.lorbevik.mytag.Phone.MOBILE;
import static com.lorbevik.mytag.Phone.idle;
import static com.lorbevik.mytag.Phone.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.ComponentName;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.widget.ListView;
import android.widget.TextView;

import com.lorbevik.mytag.standin.StandInTag;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The Bluetooth jobs through the app's own screens and tracker, with stand-in tags and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TagTest {
    /**
     * Only NEW_TAG has a StandInTag in every test, through the field tag; KNOWN_TAG gets one only
     * where a test builds it, and ABSENT_TAG never does, so it never answers.
     */
    private static final String NEW_TAG = "C4:7F:51:00:00:01";
    private static final String KNOWN_TAG = "C4:7F:51:00:00:02";
    private static final String ABSENT_TAG = "C4:7F:51:00:00:03";
    /**
     * JUnit builds a new test instance for each test, so every test gets a fresh phone and a fresh
     * tag.
     */
    @Rule
    public final Phone phone = new Phone().signedUp();
    /**
     * The last argument, 85, is the battery level the home list is expected to show for Keys.
     */
    private final StandInTag tag = new StandInTag(NEW_TAG, 1, 2, 85);

    @Test
    public void scanListsTheNewTagAndLeavesOutTheRegisteredOne() {
        // KNOWN_TAG is registered on the server and advertises too, so one row that holds only
        // NEW_TAG shows the registered tag is filtered out.
        ListView found = scanFromRegisterScreen();
        assertEquals(1, found.getAdapter().getCount());
        assertEquals(NEW_TAG, found.getAdapter().getItem(0));
    }

    @Test
    public void buzzFromTheScanListRingsTheTag() {
        ListView found = scanFromRegisterScreen();
        found.getChildAt(0).findViewById(R.id.buzz_btn).performClick();
        idle(100);
        assertTrue(tag.rang());
        // The buzz must leave no open link: the tag rings, then ends up disconnected.
        assertFalse(tag.isConnected());
    }

    @Test
    public void awayTagIsTrackedAndItsLossIsNotified() {
        StandInTag bag = new StandInTag(KNOWN_TAG, 1, 2, 90);
        MainActivity main = trackAwayTag(awayTag(KNOWN_TAG, "Gym bag"));
        assertTrue(bag.isConnected());
        // Row 0 is Keys because trackAwayTag stores it before launch adds the Gym bag.
        TextView battery = ((ListView) main.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.battery);
        assertEquals("85%", battery.getText().toString());

        phone.controller.pause();
        tag.loseLink();
        idle(100);
        // Keys drops with a plain loseLink() and gets "Tag Lost"; the Gym bag drop below ends with
        // reason 19 and gets "Tag not found".
        Notification lost = phone.notification(25);
        assertEquals("Tag Lost", lost.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Tag Lost : Keys", lost.extras.getString(Notification.EXTRA_TEXT));

        bag.loseLink(19); // the tag ended the link (GATT_CONN_TERMINATE_PEER_USER), not a timeout
        idle(100);
        Notification notFound = phone.notification(25);
        assertEquals("Tag not found", notFound.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Tag not found : Gym bag", notFound.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void buttonPressPlaysThePhoneAlert() {
        trackAwayTag();
        MediaPlayer before = Globals.player;
        // A keep-alive must not replace the player, as assertSame shows; only the button press
        // below must swap in a new, playing MediaPlayer.
        tag.keepAlive();
        idle(100);
        assertSame(before, Globals.player);

        tag.pressButton();
        idle(100);
        assertNotSame(before, Globals.player);
        assertTrue(Globals.player.isPlaying());
    }

    /** First run: a permission request the system cancels (empty results) leaves the scan screen as it was. */
    @Test
    public void cancelledPermissionRequestKeepsTheFirstRunScanScreen() {
        shadowOf(phone.app).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Registration registration = firstRunScanScreen().get();
        // The request code is read back from the last request, so the reply matches whatever code
        // Registration used.
        int request = shadowOf(registration).getLastRequestedPermission().requestCode;
        // Empty permission and result arrays are how a cancelled request comes back.
        registration.onRequestPermissionsResult(request, new String[0], new int[0]);
        idle(0);
        assertTrue(registration.getSupportFragmentManager().findFragmentById(R.id.your_placeholderregis)
                instanceof ScanFragment);
    }

    /** First run: closing the screen during the six-second scan stops it; its end reaches no screen. */
    @Test
    public void closingTheFirstRunScanScreenStopsTheScan() {
        ActivityController<Registration> screen = firstRunScanScreen();
        screen.get().findViewById(R.id.scanimg).performClick();
        // The screen is destroyed before the six seconds pass, so the scan's end finds no screen.
        screen.pause().stop().destroy();
        idle(6500);
        // An empty callback list means no LE scan is still registered with the adapter.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
    }

    /** First run: a long press buzzes the found tag; when the alert write fails, the link is dropped and closed. */
    @Test
    public void firstRunBuzzWhoseAlertWriteFailsReleasesTheLink() {
        Registration registration = firstRunScanScreen().get();
        registration.findViewById(R.id.scanimg).performClick();
        tag.advertise();
        idle(6500);
        ListView found = registration.findViewById(R.id.list);
        // The long press must open the GATT link at once: get(0) below throws on an empty list.
        found.getOnItemLongClickListener().onItemLongClick(found, found.getChildAt(0), 0, 0);
        BluetoothGatt gatt = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(NEW_TAG)).getBluetoothGatts().get(0);
        // The failure result is set before idle, so the alert write that runs during idle(100)
        // gets it.
        shadowOf(gatt).setWriteCharacteristicResult(BluetoothGatt.GATT_FAILURE);
        idle(100);
        assertFalse(tag.rang());
        assertFalse(tag.isConnected());
        assertTrue(shadowOf(gatt).isClosed());
    }

    /** The first-run scan screen (ScanFragment) in Registration. */
    private static ActivityController<Registration> firstRunScanScreen() {
        // setup() takes the activity through create, start and resume before the scan fragment
        // replaces what it showed.
        ActivityController<Registration> screen = Robolectric.buildActivity(Registration.class).setup();
        screen.get().showFragment(new ScanFragment());
        idle(0);
        return screen;
    }

    /** Home with no tags opens the register screen; Scan runs six seconds while two tags advertise. */
    private ListView scanFromRegisterScreen() {
        // The registered tag is stored on the server before launch, so the home screen starts with
        // it known.
        phone.server.addDevice(KNOWN_TAG, MOBILE, 0, 0);
        StandInTag known = new StandInTag(KNOWN_TAG, 0, 0, 90);
        MainActivity main = phone.launch();
        main.findViewById(R.id.scanimg).performClick();
        tag.advertise();
        known.advertise();
        // 6500 ms lets the six-second scan finish with some margin.
        idle(6500);
        // A finished scan moves the home screen on to SelectedDevice.
        assertTrue(shown(main) instanceof SelectedDevice);
        return main.findViewById(R.id.list);
    }

    /** Tags stored in Away mode, Keys first; the home screen starts the tracking service, which connects them. */
    private MainActivity trackAwayTag(TagInfo2... more) {
        phone.storage.addTag(awayTag(NEW_TAG, "Keys"));
        // No idle follows launch, so the tracker must connect Keys within launch itself.
        MainActivity main = phone.launch(more);
        assertTrue(tag.isConnected());
        return main;
    }

    private static TagInfo2 awayTag(String address, String name) {
        // awayTag and nearTag differ only in the sixth argument, 1 here and 2 in nearTag.
        return new TagInfo2(address, name, "", "siren", false, 1, 50, 0, 1, 0, 0, 2, 2, AppUtils.sleepTime, true);
    }

    @Test
    public void awayTagThatNeverConnectedCannotBeBuzzed() {
        MainActivity main = phone.launch(awayTag(ABSENT_TAG, "Wallet"));
        ((ListView) main.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.imageButton).performClick();
        assertEquals("Wallet is not Connected Now.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void awayTagStoredWithoutPictureIsStillConnected() {
        TagInfo2 keys = awayTag(NEW_TAG, "Keys");
        keys.image = null;
        phone.launch(keys);
        // A null image must not keep the tracker from connecting the tag.
        assertTrue(tag.isConnected());
    }

    @Test
    public void tagWithAlertsOffDoesNotStopTheCheckOfTheNextTag() {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.9716);
        here.setLongitude(77.5946);
        // The last known GPS fix is set before launch, so the stored place can be compared with
        // these exact coordinates.
        shadowOf(phone.app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        TagInfo2 off = nearTag(ABSENT_TAG, "Wallet");
        off.snooze = false;
        // Wallet comes first with snooze off, so Keys is only recorded if the check goes past
        // Wallet.
        phone.launch(off, nearTag(NEW_TAG, "Keys"));
        idle(9000); // the first cycle ends and the scan starts
        tag.advertise();
        idle(6000);
        TagLocation[] places = phone.storage.getLocations();
        assertEquals(NEW_TAG, places[0].address);
        // A delta of 0 demands the exact latitude set above.
        assertEquals(12.9716, places[0].latitude, 0);
    }

    @Test
    public void buttonPressStopsARingingAlarm() {
        StandInTag bag = new StandInTag(KNOWN_TAG, 1, 2, 90);
        trackAwayTag(awayTag(KNOWN_TAG, "Gym bag"));
        tag.loseLink();
        idle(100);
        MediaPlayer alarm = Globals.player;
        // Keys losing its link starts the alarm in Globals.player.
        assertTrue(alarm.isPlaying());

        bag.pressButton();
        idle(100);
        // END is the state a MediaPlayer enters on release(), so the Gym bag press has to release
        // the alarm, not just pause it.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(alarm).getState());
    }

    @Test
    public void trackerKeepsOneLocationRequestAndDropsItAtAFix() {
        trackAwayTag();
        idle(30000);
        ShadowLocationManager locations = shadowOf(phone.app.getSystemService(LocationManager.class));
        List<LocationListener> requests = locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER);
        // After 30 s of tracking there must be exactly one GPS request, not one for each cycle.
        assertEquals(1, requests.size());
        LocationListener checker = requests.get(0);
        locations.simulateLocation(new Location(LocationManager.GPS_PROVIDER));
        idle(0);
        // The no-argument lookup covers every provider, so the listener must be gone everywhere
        // after the fix.
        assertFalse(locations.getLocationUpdateListeners().contains(checker));
    }

    @Test
    public void endedTrackingServiceStopsScanningAndReleasesItsWakeLock() {
        phone.storage.addTag(awayTag(NEW_TAG, "Keys"));
        ServiceController<MyService> service = Robolectric.buildService(MyService.class).create().startCommand(0, 1);
        // The lock from the first start is kept, so a second start that takes a new lock cannot
        // hide a first lock left held.
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        service.startCommand(0, 2).destroy();
        assertFalse(first.isHeld());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        phone.bluetooth(false); // a scan cycle still running would post the Bluetooth-off notice
        idle(20000);
        // No Bluetooth-off notice in 20 s shows that no scan cycle outlived the service.
        assertNull(phone.notification(99));
    }

    @Test
    public void trackingServiceListedAsRunningReleasesItsWakeLockWhenEnded() {
        phone.storage.addTag(awayTag(NEW_TAG, "Keys"));
        ServiceController<MyService> service = Robolectric.buildService(MyService.class).create().startCommand(0, 1);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(phone.app, MyService.class);
        // The ActivityManager now reports MyService running while it is destroyed; the wake lock
        // must still be released.
        shadowOf(phone.app.getSystemService(ActivityManager.class)).setServices(List.of(running));
        service.destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    private static TagInfo2 nearTag(String address, String name) {
        return new TagInfo2(address, name, "", "siren", false, 2, 50, 0, 1, 0, 0, 2, 2, AppUtils.sleepTime, true);
    }
}
