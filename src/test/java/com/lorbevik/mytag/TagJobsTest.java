/*
 * Runs tag tasks on a signed-up Phone. storeTag seeds tags straight into phone.storage, and a
 * StandInTag answers for NEW_TAG only: it connects, rings and advertises for scans. The checks
 * read back storage, phone.server, toasts, notifications and started activities. Scans and
 * registrations go through the register screen's list and details form via openDetailsAfterScan
 * and choose, while MyService is started by hand for the Bluetooth and GPS notices. Every UI step
 * is followed by idle so delayed main-looper work runs, and by awaitAnswer where the app waits on
 * the server.
 */
package com.lorbevik.mytag;

import static com.lorbevik.mytag.Phone.MOBILE;
import static com.lorbevik.mytag.Phone.awaitAnswer;
import static com.lorbevik.mytag.Phone.idle;
import static com.lorbevik.mytag.Phone.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorbevik.mytag.standin.StandInTag;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** Ringing a tag from home, registering a scanned tag, and the Bluetooth/GPS-off notices. */
@RunWith(RobolectricTestRunner.class)
public class TagJobsTest {
    /**
     * Only NEW_TAG has a StandInTag behind it, created with each test instance; OFF_TAG is stored
     * in some tests but nothing ever answers for it.
     */
    private static final String NEW_TAG = "C4:7F:51:00:01:01";
    private static final String OFF_TAG = "C4:7F:51:00:01:02";
    @Rule
    public final Phone phone = new Phone().signedUp();
    private final StandInTag tag = new StandInTag(NEW_TAG, 1, 2, 85);

    /** Job 13. */
    @Test
    public void ringButtonOnConnectedAwayTagRingsIt() {
        // With alert 1 and the last flag true the ring button starts BuzzerAnimation and the tag
        // rings; the next test shows that false is refused with the snooze toast.
        storeTag(NEW_TAG, "Keys", 1, true);
        MainActivity main = phone.launch();
        assertTrue(tag.isConnected());

        row(main, NEW_TAG).findViewById(R.id.imageButton).performClick();
        idle(100);
        assertEquals(BuzzerAnimation.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tag.rang());
    }

    @Test
    public void snoozedOrOffTagIsNotRung() {
        storeTag(NEW_TAG, "Keys", 1, false);
        // OFF_TAG, with alert 0 and nothing answering for it, gets the not-connected toast
        // instead.
        storeTag(OFF_TAG, "Bag", 0, true);
        MainActivity main = phone.launch();
        assertTrue(tag.isConnected());

        row(main, NEW_TAG).findViewById(R.id.imageButton).performClick();
        idle(100);
        assertEquals("Keys has been snooze Mode.", ShadowToast.getTextOfLatestToast());
        row(main, OFF_TAG).findViewById(R.id.imageButton).performClick();
        idle(100);
        assertEquals("Bag is not Connected Now.", ShadowToast.getTextOfLatestToast());
        // Neither refusal starts an activity or rings the tag.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(tag.rang());
    }

    /** Job 15: with no tags home opens the register screen; the scanned tag is named and saved as Away. */
    @Test
    public void scannedTagIsRegisteredStoredAndTracked() {
        MainActivity main = phone.launch();
        openDetailsAfterScan(main);
        ((EditText) main.findViewById(R.id.name)).setText("Wallet");
        // Row 1 of each dialog is chosen; the asserts below show that the tone row gives
        // alarm_clock and the mode row gives alert 1.
        choose(main, R.id.alert_tone_btn, 1);
        choose(main, R.id.alert_mode_btn, 1);
        main.findViewById(R.id.update).performClick();
        awaitAnswer();

        assertEquals("Tag Added.", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(main) instanceof HomeFragment);
        assertEquals(MOBILE, phone.server.ownerOf(NEW_TAG));
        TagInfo2 stored = phone.storage.getTag(NEW_TAG);
        assertEquals("Wallet", stored.name);
        assertEquals("alarm_clock", stored.tone);
        assertEquals(1, stored.alert);
        assertTrue(tag.isConnected());
    }

    /** Seven Away tags fill the links: an eighth is refused as Away, then by the server once it is taken. */
    @Test
    public void refusedRegistrationsAreReportedAndNothingIsStored() {
        // Seven tags with alert 1, with the loop index keeping the addresses distinct.
        for (int i = 0; i < 7; i++) {
            storeTag("C4:7F:51:00:02:0" + i, "Tag " + i, 1, true);
        }
        MainActivity main = phone.launch();
        // With tags stored, launch shows home, so the add-tag button is clicked to reach the
        // register screen.
        main.findViewById(R.id.addtagpage).performClick();
        idle(100);
        openDetailsAfterScan(main);
        ((EditText) main.findViewById(R.id.name)).setText("Wallet");
        // Mode row 1 with seven such tags stored is refused inside the app, since the server has
        // no owner for NEW_TAG afterwards.
        choose(main, R.id.alert_mode_btn, 1);
        main.findViewById(R.id.update).performClick();
        idle(500);
        assertEquals("Can`t able to set Away Mode. You already reached the Max Limit.",
                ShadowToast.getTextOfLatestToast());
        assertNull(phone.server.ownerOf(NEW_TAG));

        // The server now holds the address for another number, and mode row 2 gets past the local
        // limit, so the server's refusal is what gets reported.
        phone.server.addDevice(NEW_TAG, "9123456789", 1, 2);
        choose(main, R.id.alert_mode_btn, 2);
        main.findViewById(R.id.update).performClick();
        awaitAnswer();
        assertEquals("Device was already registered.", ShadowToast.getTextOfLatestToast());
        // After both refusals the tag is still not stored.
        assertNull(phone.storage.getTag(NEW_TAG));
    }

    /** Job 29: Snooze hides the notice for the chosen time, then tracking restarts and, BT still off, notices again. */
    @Test
    public void bluetoothOffNoticeIsSnoozedThenShownAgainAndDismissed() {
        phone.bluetooth(false);
        phone.location(false);
        storeTag(NEW_TAG, "Keys", 1, true);
        // create then startCommand runs the service's start path, which posts notice 98 for GPS
        // and notice 99 for Bluetooth.
        Robolectric.buildService(MyService.class).create().startCommand(0, 1);
        assertEquals("GPS service Disabled", title(98));
        assertEquals("Bluetooth Service Disabled", title(99));

        // actions[0] removes notice 99 and starts SnoozeActivity, which is then built from that
        // intent.
        send(phone.notification(99).actions[0]);
        assertNull(phone.notification(99));
        Intent snooze = shadowOf(phone.app).getNextStartedActivity();
        assertEquals(SnoozeActivity.class.getName(), snooze.getComponent().getClassName());
        SnoozeActivity screen = Robolectric.buildActivity(SnoozeActivity.class, snooze).setup().get();
        GridView times = screen.findViewById(R.id.gridview);
        // Grid position 1 is a five-minute snooze: the notice is still gone after 4 minutes and
        // back after 4 min + 61 s, which is 5 min 1 s.
        times.performItemClick(times.getChildAt(1), 1, 0);
        assertTrue(screen.isFinishing());
        idle(4 * 60_000);
        assertNull(phone.notification(99));
        idle(61_000);
        assertEquals("Bluetooth Service Disabled", title(99));

        // actions[1] dismisses the notice without starting any activity.
        send(phone.notification(99).actions[1]);
        assertNull(phone.notification(99));
        assertNull(shadowOf(phone.app).getNextStartedActivity());
    }

    @Test
    public void noticesGoWhenBluetoothAndGpsComeBack() {
        phone.bluetooth(false);
        phone.location(false);
        storeTag(NEW_TAG, "Keys", 1, true);
        Robolectric.buildService(MyService.class).create().startCommand(0, 1);
        assertNotNull(phone.notification(99));

        // With both back on, 16 s of looper time is enough for both notices to go and the tag to
        // connect.
        phone.bluetooth(true);
        phone.location(true);
        idle(16_000);
        assertNull(phone.notification(99));
        assertNull(phone.notification(98));
        assertTrue(tag.isConnected());
    }

    /** The server answers late (the stand-in answers under its lock): the screen runs on and the tag is added. */
    @Test
    public void registrationCompletesWhenTheServerAnswersLate() {
        MainActivity main = phone.launch();
        openDetailsAfterScan(main);
        ((EditText) main.findViewById(R.id.name)).setText("Wallet");
        // While this block holds the server's monitor the request cannot be answered, yet idle
        // still returns and the details form stays, so the request does not block the main thread.
        synchronized (phone.server) {
            main.findViewById(R.id.update).performClick();
            idle(500);
            assertTrue(shown(main) instanceof TagDetailsFragment);
        }
        // Once the lock is released the answer arrives, and the tag is added as usual.
        awaitAnswer();
        assertEquals("Tag Added.", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(main) instanceof HomeFragment);
        assertEquals(MOBILE, phone.server.ownerOf(NEW_TAG));
    }

    /** Leaving the register screen mid-scan stops the scan; its end, with an app update noted, reaches no screen. */
    @Test
    public void leavingTheRegisterScreenDuringTheScanStopsIt() {
        phone.storage.saveAppUpdateAvailable(2);
        MainActivity main = phone.launch();
        main.findViewById(R.id.scanimg).performClick();
        NavigationView nav = main.findViewById(R.id.nav_view);
        // The help screen is chosen right after the scan starts, and 6.5 s of looper time carries
        // the scan past its end.
        main.onNavigationItemSelected(nav.getMenu().findItem(R.id.nav_help));
        idle(6500);
        assertTrue(shown(main) instanceof HelpAndSupportFragment);
        // No LE scan callback is left registered with the default adapter, so the scan was
        // stopped.
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
    }

    /** First run: a tag another number registered meanwhile is refused with a message, and the wait screen goes. */
    @Test
    public void firstRunRegistrationRefusedByTheServerIsReported() {
        // Registration is built without an intent and ScanFragment is shown in it directly.
        Registration registration = Robolectric.buildActivity(Registration.class).setup().get();
        registration.showFragment(new ScanFragment());
        idle(0);
        registration.findViewById(R.id.scanimg).performClick();
        tag.advertise();
        idle(6500);
        ((ListView) registration.findViewById(R.id.list)).performItemClick(null, 0, 0);
        idle(0);
        ((EditText) registration.findViewById(R.id.name)).setText("Keys");
        phone.server.addDevice(NEW_TAG, "9123456789", 1, 2);
        registration.findViewById(R.id.save).performClick();
        idle(200);
        assertEquals("Device was already registered.", ShadowToast.getTextOfLatestToast());
        // The refusal leaves AppUtils.cancelRequested set and stores nothing.
        assertTrue(AppUtils.cancelRequested);
        assertNull(phone.storage.getTag(NEW_TAG));
    }

    /**
     * Writes a TagInfo2 straight into storage, bypassing both the app and the server; only the
     * address, name, alert and the last flag vary between calls.
     */
    private void storeTag(String address, String name, int alert, boolean snooze) {
        phone.storage.addTag(new TagInfo2(address, name, "", "siren", false, alert, 50, 0,
                1, 0, 0, 2, 2, AppUtils.sleepTime, snooze));
    }

    /** Scans from the register screen while the new tag advertises and adds it from the list. */
    private void openDetailsAfterScan(MainActivity main) {
        // After 6.5 s of looper time the scan has listed NEW_TAG first, and that row's add button
        // opens the details form.
        main.findViewById(R.id.scanimg).performClick();
        tag.advertise();
        idle(6500);
        ListView found = main.findViewById(R.id.list);
        assertEquals(NEW_TAG, found.getAdapter().getItem(0));
        found.getChildAt(0).findViewById(R.id.add_btn).performClick();
        idle(100);
        assertTrue(shown(main) instanceof TagDetailsFragment);
    }

    /** Opens the single-choice dialog behind button, picks the row and confirms. */
    private static void choose(MainActivity main, int button, int index) {
        main.findViewById(button).performClick();
        idle(100);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The shadow clicks the row through the list's item-click path before the positive button
        // confirms it.
        shadowOf(dialog.getListView()).performItemClick(index);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    private static View row(MainActivity main, String address) {
        ListView list = main.findViewById(R.id.list);
        // Only the list's current child views are searched, so a tag without a laid-out row ends
        // in AssertionError.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = list.getChildAt(i).findViewById(R.id.deviceaddress);
            if (address.equals(shown.getText().toString())) return list.getChildAt(i);
        }
        throw new AssertionError("no row for " + address);
    }

    /** The app asks the server on its own thread: waits (30 s at most) until the answer lets the wait screen go. */
    private String title(int id) {
        // phone.notification gives null for a missing notice, so this throws NullPointerException
        // rather than returning a null title.
        return phone.notification(id).extras.getString(Notification.EXTRA_TITLE);
    }

    private static void send(Notification.Action action) {
        try {
            // Any failure to send the PendingIntent is rethrown as AssertionError, so the test
            // fails at this step.
            action.actionIntent.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // The looper then runs briefly, so the action's receiver or activity start gets handled.
        idle(100);
    }
}
