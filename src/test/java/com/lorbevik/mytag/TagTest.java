package com.lorbevik.mytag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.lorbevik.mytag.standin.StandInServer;
import com.lorbevik.mytag.standin.StandInTag;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/** The Bluetooth jobs through the app's own screens and tracker, with stand-in tags and the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TagTest {
    private static final String MOBILE = "9876543210";
    private static final String NEW_TAG = "C4:7F:51:00:00:01";
    private static final String KNOWN_TAG = "C4:7F:51:00:00:02";
    private StandInServer server;
    private Application app;
    private StandInTag tag;

    @Before
    public void phoneWithUser() throws Exception {
        server = new StandInServer();
        System.setProperty("mytag.server", server.start());
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        server.addUser(MOBILE, "Asha", "asha@mail.example", "India", "token-1", "unknown");
        new TagStorage(app).saveUserInfo("Asha", "asha@mail.example", MOBILE, "India", "token-1");
        tag = new StandInTag(NEW_TAG, 1, 2, 85);
        AppUtils.appActive = false; // left set by an earlier test's screen; a fresh process starts without
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("mytag.server");
    }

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
        ActivityController<MainActivity> main = trackAwayTag();
        TextView battery = ((ListView) main.get().findViewById(R.id.list)).getChildAt(0).findViewById(R.id.battery);
        assertEquals("85%", battery.getText().toString());

        main.pause();
        tag.loseLink();
        idle(100);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification lost = shadowOf(notifications).getNotification(25);
        assertEquals("Tag Lost", lost.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Tag Lost : Keys", lost.extras.getString(Notification.EXTRA_TEXT));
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

    /** Home with no tags opens the register screen; Scan runs six seconds while two tags advertise. */
    private ListView scanFromRegisterScreen() {
        server.addDevice(KNOWN_TAG, MOBILE, 0, 0);
        StandInTag known = new StandInTag(KNOWN_TAG, 0, 0, 90);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(100);
        main.findViewById(R.id.scanimg).performClick();
        tag.advertise();
        known.advertise();
        idle(6500);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.your_placeholder) instanceof SelectedDevice);
        return main.findViewById(R.id.list);
    }

    /** A tag stored in Away mode; the home screen starts the tracking service, which connects it. */
    private ActivityController<MainActivity> trackAwayTag() {
        new TagStorage(app).addTag(new TagInfo2(NEW_TAG, "Keys", "", "siren", false, 1, 50, 0,
                1, 0, 0, 2, 2, AppUtils.sleepTime, true));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MyService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(MyService.class, service).create().startCommand(0, 1);
        idle(100);
        assertTrue(tag.isConnected());
        return main;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
