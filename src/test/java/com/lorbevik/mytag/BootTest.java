/*
 * Each test broadcasts through the Robolectric application and checks what the receivers did:
 * services and activities the shadow application recorded as started, the tag list in TagStorage,
 * notifications read by id through the Phone rule, and the closed state of a shadow GATT
 * connection.
 */
package com.lorbevik.mytag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The broadcasts BootCompletedIntentReceiver answers, sent as the system or the app sends them. */
@RunWith(RobolectricTestRunner.class)
public class BootTest {
    @Rule
    public final Phone phone = new Phone();
    /**
     * Read from the rule while the test is constructed; the rule field is declared first, so it is
     * already set when this initializer runs.
     */
    private final Application app = phone.app;

    @Test
    public void bootStartsTrackingService() {
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void bluetoothOffNoticeSnoozeOpensSnoozeTimesAndDismissOnlyClears() throws Exception {
        new Globals(app).notifyBluetoothOffOreo();
        // Action 0 is the snooze action: sending it must clear notice 99 and start SnoozeActivity.
        phone.notification(99).actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(phone.notification(99));
        assertEquals(SnoozeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        new Globals(app).notifyBluetoothOffOreo();
        Notification.Action dismiss = phone.notification(99).actions[1];
        assertEquals("Dismisss", dismiss.title.toString());
        dismiss.actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(phone.notification(99));
        // SnoozeActivity was already taken from the queue in the first half, so null here means
        // the dismiss action started nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void tagListIntentIsStoredForTheRestartedTracker() {
        String tags = "[{\"address\":\"AA:00:00:00:00:07\",\"name\":\"Pet\",\"alert\":1}]";
        // The key extra carries the whole tag list as JSON; receiving it stores the list and
        // starts MyService again.
        send(new Intent("com.lorbevik.ESSINTENT").putExtra("key", tags));
        assertEquals("Pet", new TagStorage(app).getTags()[0].name);
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // The service start from the list broadcast was consumed above, so null shows a LOAD_RSSI
        // broadcast starts no service.
        send(new Intent("com.lorbevik.LOAD_RSSI").putExtra("Address", "AA:00:00:00:00:07").putExtra("RSSI", -60));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void newTagListClosesTheConnectionsOfTheOldOne() {
        new TagStorage(app).addTag(new TagInfo2("AA:00:00:00:00:08", "Keys", "", "siren", false, 1, 50, 0, 1, 0, 0, 2, 2, AppUtils.sleepTime, true));
        // Running the service with one stored tag makes it open a connection for that tag, which
        // the test then reads from Globals.gatts[0].
        Robolectric.buildService(MyService.class).create().startCommand(0, 1);
        BluetoothGatt keys = Globals.gatts[0]; // the tag is out of reach, so its connection is still pending
        send(new Intent("com.lorbevik.ESSINTENT").putExtra("key", "[{\"address\":\"AA:00:00:00:00:07\",\"name\":\"Pet\",\"alert\":1}]"));
        // The new list holds only Pet, so the Keys connection from the old list must be closed.
        assertTrue(shadowOf(keys).isClosed());
    }

    /**
     * Drains the main looper after sending, so the receivers and whatever they post have run
     * before the caller asserts.
     */
    private void send(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
