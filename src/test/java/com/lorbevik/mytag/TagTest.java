package com.lorbevik.mytag;

import static com.lorbevik.mytag.Phone.MOBILE;
import static com.lorbevik.mytag.Phone.idle;
import static com.lorbevik.mytag.Phone.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.media.MediaPlayer;
import android.widget.ListView;
import android.widget.TextView;

import com.lorbevik.mytag.standin.StandInTag;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The Bluetooth jobs through the app's own screens and tracker, with stand-in tags and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TagTest {
    private static final String NEW_TAG = "C4:7F:51:00:00:01";
    private static final String KNOWN_TAG = "C4:7F:51:00:00:02";
    @Rule
    public final Phone phone = new Phone().signedUp();
    private final StandInTag tag = new StandInTag(NEW_TAG, 1, 2, 85);

    @Test
    public void scanListsTheNewTagAndLeavesOutTheRegisteredOne() {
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
        assertFalse(tag.isConnected());
    }

    @Test
    public void awayTagIsTrackedAndItsLossIsNotified() {
        StandInTag bag = new StandInTag(KNOWN_TAG, 1, 2, 90);
        MainActivity main = trackAwayTag(awayTag(KNOWN_TAG, "Gym bag"));
        assertTrue(bag.isConnected());
        TextView battery = ((ListView) main.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.battery);
        assertEquals("85%", battery.getText().toString());

        phone.controller.pause();
        tag.loseLink();
        idle(100);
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
        int request = shadowOf(registration).getLastRequestedPermission().requestCode;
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
        screen.pause().stop().destroy();
        idle(6500);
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
        found.getOnItemLongClickListener().onItemLongClick(found, found.getChildAt(0), 0, 0);
        BluetoothGatt gatt = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(NEW_TAG)).getBluetoothGatts().get(0);
        shadowOf(gatt).setWriteCharacteristicResult(BluetoothGatt.GATT_FAILURE);
        idle(100);
        assertFalse(tag.rang());
        assertFalse(tag.isConnected());
        assertTrue(shadowOf(gatt).isClosed());
    }

    /** The first-run scan screen (ScanFragment) in Registration. */
    private static ActivityController<Registration> firstRunScanScreen() {
        ActivityController<Registration> screen = Robolectric.buildActivity(Registration.class).setup();
        screen.get().showFragment(new ScanFragment());
        idle(0);
        return screen;
    }

    /** Home with no tags opens the register screen; Scan runs six seconds while two tags advertise. */
    private ListView scanFromRegisterScreen() {
        phone.server.addDevice(KNOWN_TAG, MOBILE, 0, 0);
        StandInTag known = new StandInTag(KNOWN_TAG, 0, 0, 90);
        MainActivity main = phone.launch();
        main.findViewById(R.id.scanimg).performClick();
        tag.advertise();
        known.advertise();
        idle(6500);
        assertTrue(shown(main) instanceof SelectedDevice);
        return main.findViewById(R.id.list);
    }

    /** Tags stored in Away mode, Keys first; the home screen starts the tracking service, which connects them. */
    private MainActivity trackAwayTag(TagInfo2... more) {
        phone.storage.addTag(awayTag(NEW_TAG, "Keys"));
        MainActivity main = phone.launch(more);
        assertTrue(tag.isConnected());
        return main;
    }

    private static TagInfo2 awayTag(String address, String name) {
        return new TagInfo2(address, name, "", "siren", false, 1, 50, 0, 1, 0, 0, 2, 2, AppUtils.sleepTime, true);
    }
}
