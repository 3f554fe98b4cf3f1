/*
 * Serves as a JUnit rule that sets up the device state before each test and stops the server after
 * it. Construction only records what the test asks for: signedUp before the rule runs stores the
 * token and serial, and before() then performs the sign-up once the server is up. After the rule
 * has run, signedUp signs up at once. Helpers let tests launch the home screen with its tracking
 * service, switch radios, read posted notifications, pick a country and advance or wait on the
 * main looper.
 */
package com.lorbevik.mytag;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.SearchView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.lorbevik.mytag.standin.StandInServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.concurrent.locks.LockSupport;

/**
 * The phone each test runs on (use with @Rule): a fresh app process, the stand-in server with
 * mytag.server pointing at it, location permissions granted, Bluetooth LE on, GPS on and playable
 * tones. A test adds what it needs: the signed-up user, stored tags, the launched home screen.
 */
public class Phone extends ExternalResource {
    static final String MOBILE = "9876543210";
    final Application app = RuntimeEnvironment.getApplication();
    final TagStorage storage = new TagStorage(app);
    StandInServer server;
    /**
     * Both stay null until signedUp is called. before() uses a non-null token to decide whether to
     * sign up.
     */
    String token, serial;
    /**
     * Set only by launch.
     */
    ActivityController<MainActivity> controller;

    @Override
    protected void before() throws Exception {
        // Runs first, so app statics left by an earlier test in the same JVM cannot leak into this
        // one.
        freshProcess();
        server = new StandInServer();
        // The app reads the server location from this property, and after() clears it again.
        System.setProperty("mytag.server", server.start());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        bluetooth(true);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Every media source reports a 3000 ms duration and no preparation delay, so tones can be
        // prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Covers a rule built with signedUp(), whose sign-up was deferred because no server
        // existed yet.
        if (token != null) {
            signUp();
        }
    }

    @Override
    protected void after() {
        // Stops the server before clearing the property.
        server.stop();
        System.clearProperty("mytag.server");
    }

    /** App statics outlive a test in one JVM; a fresh process starts with them as declared. */
    private static void freshProcess() {
        AppUtils.appActive = AppUtils.snoozeActive = false;
        AppUtils.isProfileMode = AppUtils.isTransferMode = false;
        AppUtils.visibilityFilter = R.id.total;
        MyService.appContext = null;
        MyService.tracker = null;
        Globals.deviceAddresses = null;
        Globals.connectedCount = 0;
        // Resets Registration's first-run flags to the values each test expects at startup. The
        // ones set true here start on, and the rest start off.
        Registration.showWelcome = Registration.showDetailsTutorial = Registration.showIntro = true;
        Registration.showEmailStep = Registration.showPhoneStep = true;
        Registration.showCountryPicker = Registration.showBackStep = false;
        Registration.confirmExit = Registration.confirmExitFinal = false;
        Registration.showPageOne = Registration.showPageTwo = Registration.showPageThree = false;
    }

    /** Asha has signed up on this phone with its push token: the server knows her and the app stores her. */
    Phone signedUp() {
        // Uses the device's current instance-id token and build serial, the same token the refresh
        // test in PushTest expects on the server.
        return signedUp(FirebaseInstanceId.getInstance().getToken(), Build.SERIAL);
    }

    /** Signed up with the given token from the phone with the given serial (at the start, or now if running). */
    Phone signedUp(String token, String serial) {
        this.token = token;
        this.serial = serial;
        // A null server means before() has not run, and it will sign up itself.
        if (server != null) {
            signUp();
        }
        return this;
    }

    private void signUp() {
        // The push token is passed in the field the app and server keep as "city", which is why
        // tests read the token back from "city".
        server.addUser(MOBILE, "Asha", "asha@mail.example", "India", token, serial);
        storage.saveMobile(MOBILE);
        storage.saveUserInfo("Asha", "asha@mail.example", MOBILE, "India", token);
    }

    /** Stores the tags, opens the app and runs the tracking service its home screen starts. */
    MainActivity launch(TagInfo2... tags) {
        // Tags are stored before the activity is built, so the home screen loads them on its first
        // setup.
        for (TagInfo2 tag : tags) {
            storage.addTag(tag);
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The home screen only requests the service, so the test checks the request targets
        // MyService and then creates and starts the service itself.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(MyService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(MyService.class, service).create().startCommand(0, 1);
        // Gives the service's posted startup work time to run before the activity is returned.
        idle(100);
        return controller.get();
    }

    void bluetooth(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
    }

    /** Both location providers, as the app's LocationChecker reads them. */
    void location(boolean on) {
        LocationManager locations = app.getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, on);
    }

    Notification notification(int id) {
        // Returns null when nothing has been posted under that id.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    /** Picks the country, typed in full, in the country search that the activity has just started. */
    static void pickCountry(Activity opener, String country) {
        Intent intent = shadowOf(opener).getNextStartedActivity();
        // Expects the opener's next started activity to be the country search. The submitted query
        // is then expected to leave the wanted country in row 0, which is clicked with no view.
        CountrySearchActivity search = Robolectric.buildActivity(CountrySearchActivity.class, intent).setup().get();
        ((SearchView) search.findViewById(R.id.searchView)).setQuery(country, true);
        ((ListView) search.findViewById(R.id.lv1)).performItemClick(null, 0, 0);
        // Lets the result reach the opener before the caller reads its fields.
        idle(0);
    }

    /** The fragment MainActivity shows. */
    static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.your_placeholder);
    }

    /** Waits, 30 s at most, until an answer that the app takes off the main thread releases its wait screen. */
    static void awaitAnswer() {
        idle(200);
        // Up to 3000 rounds of 10 ms, about 30 s, stopping early once AppUtils.cancelRequested
        // turns true. Each round sleeps the real thread so background work can progress, then runs
        // due main-looper tasks. On timeout it returns without failing.
        for (int i = 0; i < 3000 && !AppUtils.cancelRequested; i++) {
            LockSupport.parkNanos(10_000_000);
            idle(0);
        }
        idle(500);
    }

    static void idle(long millis) {
        // Moves the paused main looper's clock forward and runs whatever falls due. idle(0) runs
        // only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
