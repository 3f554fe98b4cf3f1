/*
 * Checks how the app's push listener services react to incoming messages. GCM data comes from the
 * server's outbox or is built by the test, and Firebase messages arrive as intent extras. Each
 * message is delivered by building the service with Robolectric and running one start command. The
 * test then checks what the app stored in TagStorage and which notification it posted. The user is
 * signed up with a fixed token and serial, and @Before adds a second user so transfers and
 * takeovers have a counterpart.
 */
package com.lorbevik.mytag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.view.View;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** Pushes from the stand-in server's outbox (or the console's topics) delivered to the app's listener services. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    /**
     * ME is the rule's signed-up number. FRIEND is a second user, and KEYS is the tag address used
     * in the transfer.
     */
    static final String ME = Phone.MOBILE, FRIEND = "9123456789", KEYS = "C4:7C:8D:00:00:01";
    /** Asha signed up on an older phone; pushes arrive while the app is in the background. */
    @Rule
    public final Phone phone = new Phone().signedUp("token-asha", "old-phone");
    private final TagStorage storage = phone.storage;

    @Before
    public void friend() {
        phone.server.addUser(FRIEND, "Ravi", "ravi@mail.example", "India", "token-ravi", "ravi-phone");
    }

    @Test
    public void receivedTagIsStoredAndNotified() {
        phone.server.addDevice(KEYS, FRIEND, 3, 5);
        // The share makes the server queue a push for ME, which is then delivered by hand.
        assertTrue(DeviceApi.shareDevice(KEYS, ME, FRIEND, 3, 5)); // Ravi's phone transfers it to Asha

        gcm(phone.server.pushesTo(ME).get(0));
        TagInfo2 tag = storage.getTag(KEYS);
        assertEquals("MyTag", tag.name);
        // A received tag is stored with the default name and alert 0, and it keeps the color value
        // passed to the share.
        assertEquals(0, tag.alert);
        assertEquals(5, tag.color);
        assertEquals("Hi Asha, You have received MyTag.", text(phone.notification(97)));
    }

    @Test
    public void updatePushNotifiesOnlyANewerVersion() {
        gcm(Map.of("version_code", "1", "title", "MyTag 1", "body", "Same version"));
        // Version code 1 matches the installed version, so no notification is posted. Code 2 is
        // newer and both notifies and marks a newer version in storage.
        assertNull(phone.notification(97));
        gcm(Map.of("version_code", "2", "title", "MyTag 2", "body", "A new version is out"));
        assertEquals("A new version is out", text(phone.notification(97)));
        assertTrue(storage.hasNewerVersionReceived(phone.app));
    }

    @Test
    public void numberTakenOverByAnotherPhoneSendsThisOneToRegistration() {
        // The number signs up again on another phone; the server tells the old one.
        assertTrue(DeviceApi.updateRegistrationInfo("Asha", "asha@mail.example", ME, "India", "token-new"));
        gcm(phone.server.pushesTo(ME).get(0));
        assertTrue(storage.isDuplicateDevice());

        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // Once the phone is marked as a duplicate, the splash screen shows the registration
        // button.
        assertEquals(View.VISIBLE, splash.findViewById(R.id.regis_btn).getVisibility());
    }

    @Test
    public void firebaseVersionMessageIsKept() {
        assertFalse(storage.hasNewerVersionReceived(phone.app));
        start(MyFirebaseMessagingService.class, new Intent().putExtra("version_code", "3").putExtra("from", "fcm"));
        assertTrue(storage.hasNewerVersionReceived(phone.app));
    }

    @Test
    public void refreshedTokenReachesTheServer() {
        // Starting the service makes the app send the current instance-id token, which must land
        // in "city" both on the server and on the phone.
        start(MyFirebaseInstanceIDService.class, new Intent());
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, phone.server.user(ME).get("city"));
        assertEquals(token, storage.getUserInfo().city);
    }

    /** Delivers push data as GcmListenerService hands it on: the data keys as extras, the sender under "from". */
    private void gcm(Map<String, String> data) {
        Intent intent = new Intent().putExtra("from", "gcm-sender");
        // Data keys are copied after the sender, so a "from" key in the data would replace it.
        data.forEach(intent::putExtra);
        start(MyGcmListenerService.class, intent);
    }

    private <T extends Service> void start(Class<T> service, Intent intent) {
        // Sets the service class on the intent, creates the service and runs one start command,
        // the same path the system uses.
        Robolectric.buildService(service, intent.setClass(phone.app, service)).create().startCommand(0, 1);
    }

    private static String text(Notification n) {
        // Throws if no notification was posted, which fails the calling test.
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }
}
