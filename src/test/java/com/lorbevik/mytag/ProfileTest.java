/*
 * Tests the drawer screens of a signed-up user with two stored tags, Keys and Bag, and two stored
 * notifications: the notification list, profile editing and support requests. The rule signs the
 * user up as it is built, so the token field can be read at construction. @Before stores the
 * notifications and launches the home screen through Phone.launch. Each test opens a screen by
 * firing its drawer menu item and reads the shown fragment's view. It checks both the server's
 * records and the phone's storage.
 */
package com.lorbevik.mytag;

import static com.lorbevik.mytag.Phone.MOBILE;
import static com.lorbevik.mytag.Phone.idle;
import static com.lorbevik.mytag.Phone.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Notifications, profile and support screens of a registered user, through the app's drawer. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    @Rule
    public final Phone phone = new Phone().signedUp();
    private final TagStorage store = phone.storage;
    /**
     * Readable here because signedUp() set the token when the rule field was initialised.
     */
    private final String token = phone.token;
    private MainActivity main;

    @Before
    public void twoTagsAndTheirNotifications() {
        // One small encoded bitmap serves as the image for both notifications and both tags.
        String image = AppUtils.encodeBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // Timestamps are stored as strings of seconds. Bag's entry is 7200 s, two hours, old and
        // Keys' entry is 30 s old, so Keys is expected first and Bag's entry shows "2h ago".
        long now = System.currentTimeMillis() / 1000;
        store.addTagNotification(new NotificationItem2("Bag", "Approach Detected", image, "" + (now - 7200)));
        store.addTagNotification(new NotificationItem2("Keys", "Button Pressed", image, "" + (now - 30)));
        // Keys is stored before Bag, and that order fixes the row indexes that the support test
        // picks from.
        main = phone.launch(new TagInfo2("AA:00:00:00:00:01", "Keys", image, "siren", true, 1, 80, 1, 0, 50, 0, 2, 0, AppUtils.sleepTime, true),
                new TagInfo2("AA:00:00:00:00:02", "Bag", image, "siren", true, 2, 80, 1, 0, 50, 0, 2, 0, AppUtils.sleepTime, true));
    }

    @Test
    public void notificationsNewestFirstMarkedReadAndCleared() {
        View screen = open(R.id.nav_manage1);
        ListView list = screen.findViewById(R.id.list);
        assertEquals(2, list.getCount());
        View newest = list.getChildAt(0);
        assertEquals("Keys", text(newest, R.id.tag_name));
        assertEquals("Button Pressed", text(newest, R.id.detecttype));
        assertEquals("2h ago", text(list.getChildAt(1), R.id.time));
        // Fresh entries show the unread marker.
        assertEquals(View.VISIBLE, newest.findViewById(R.id.lay_read).getVisibility());

        // Seen once, the entries come back read.
        screen = open(R.id.nav_manage1);
        list = screen.findViewById(R.id.list);
        // The first visit marks entries read, so reopening shows the marker hidden.
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.lay_read).getVisibility());

        screen.findViewById(R.id.clear_btn).performClick();
        assertEquals(View.INVISIBLE, list.getVisibility());
        // Clearing hides the list and removes every stored notification, leaving null rather than
        // an empty list.
        assertNull(store.getTagNotifications());

        // After clearing, the screen still opens and says there is nothing.
        open(R.id.nav_manage1).findViewById(R.id.clear_btn).performClick();
        assertEquals("No NotificationFrag", ShadowToast.getTextOfLatestToast());
        // Clearing an already empty list only toasts, and the notification screen stays current.
        assertEquals(MainActivity.ScreenType.Notification, MainActivity.currentScreen);
    }

    @Test
    public void editedProfileIsSavedOnServerAndPhone() {
        View screen = open(R.id.nav_send);
        EditText name = screen.findViewById(R.id.name);
        assertEquals("Asha", name.getText().toString());
        // The city field is prefilled with the push token stored as "city" at sign-up.
        assertEquals(token, ((EditText) screen.findViewById(R.id.city)).getText().toString());
        name.setText("Asha Rao");
        screen.findViewById(R.id.countrybtn).performClick();
        // The country picked on the profile screen updates its dialling code to +254.
        Phone.pickCountry(main, "Kenya");
        assertEquals("+254", text(screen, R.id.countryCode));
        screen.findViewById(R.id.update).performClick();
        // Gives the server update and local save time to finish before the toast and records are
        // checked.
        idle(500);

        assertEquals("Profile Updated.", ShadowToast.getTextOfLatestToast());
        Map<String, String> onServer = phone.server.user(MOBILE);
        assertEquals("Asha Rao", onServer.get("name"));
        assertEquals("Kenya", onServer.get("country"));
        // The profile update keeps the token in "city" unchanged.
        assertEquals(token, onServer.get("city"));
        assertEquals("Asha Rao", store.getUserInfo().name);
        assertTrue(shown(main) instanceof HomeFragment);

        // A later pick on the transfer screen goes to the transfer, not to the profile.
        ListView tags = open(R.id.nav_gallery1).findViewById(R.id.list);
        // Builds the first tag's row from the adapter and taps its transfer button to open the
        // transfer page.
        tags.getAdapter().getView(0, null, tags).findViewById(R.id.transferbtn).performClick();
        idle(0);
        shown(main).getView().findViewById(R.id.flagimage).performClick();
        Phone.pickCountry(main, "Germany");
        assertEquals("+49", text(shown(main).getView(), R.id.countrycode));
        // EditProfileFragment.countryName is static, and a pick made on the transfer page must
        // leave it at the profile's country.
        assertEquals("Kenya", EditProfileFragment.countryName);
    }

    @Test
    public void supportRequestForTheChosenTagAndIssue() {
        View screen = open(R.id.nav_help);
        assertEquals("Asha", ((EditText) screen.findViewById(R.id.name)).getText().toString());
        // Row 1 is the second stored tag, Bag, and row 3 of the issue list is "Other".
        choose(screen.findViewById(R.id.tag_name), 1);
        choose(screen.findViewById(R.id.tag_issue), 3);
        assertEquals("Other", text(screen, R.id.tag_issue));

        // "Other" needs a description of more than 50 characters.
        EditText description = screen.findViewById(R.id.description);
        // Exactly 50 characters is refused, and no request reaches the server.
        description.setText("x".repeat(50));
        screen.findViewById(R.id.submit).performClick();
        assertEquals("Please describe the issue in atleast 50 characters.", ShadowToast.getTextOfLatestToast());
        assertTrue(phone.server.supportRequests().isEmpty());

        // This description is longer than 50 characters, so it is accepted.
        description.setText("The bag tag stopped beeping after I changed its battery today.");
        screen.findViewById(R.id.submit).performClick();
        idle(100);
        Map<String, String> request = phone.server.supportRequests().get(0);
        assertEquals("AA:00:00:00:00:02", request.get("tagAddress"));
        assertEquals("Bag", request.get("tagName"));
        // The key is spelled as the server records it.
        assertEquals("Other", request.get("issueCategorie"));
        assertEquals("asha@mail.example", request.get("userEmailID"));
        assertEquals("Request recorded successfully.", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(main) instanceof HomeFragment);
    }

    /** Taps a button that opens the app's single-choice dialog, picks a row and confirms. */
    private static void choose(View button, int row) {
        button.performClick();
        idle(10);
        // Takes the dialog the button just opened, which is the latest framework AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Selects the row with no view, then confirms with the positive button.
        dialog.getListView().performItemClick(null, row, row);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
    }

    private View open(int drawerItem) {
        NavigationView drawer = main.findViewById(R.id.nav_view);
        // Fires the menu item as if tapped in the drawer, then idles so the chosen fragment is
        // placed.
        drawer.getMenu().performIdentifierAction(drawerItem, 0);
        idle(100);
        return shown(main).getView();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void addressWithSubdomainDigitsAndCapitalsPassesProfileAndSupport() {
        // Overwrites the stored user with an address holding capitals, digits and a multi-part
        // domain. The profile is then saved and a support request submitted without other changes.
        store.saveUserInfo("Asha", "Asha.Rao@Mail2.example.co.in", MOBILE, "India", token);
        open(R.id.nav_send).findViewById(R.id.update).performClick();
        idle(500);
        assertEquals("Profile Updated.", ShadowToast.getTextOfLatestToast());
        open(R.id.nav_help).findViewById(R.id.submit).performClick();
        idle(100);
        // The server receives the address exactly as stored, capitals included.
        assertEquals("Asha.Rao@Mail2.example.co.in", phone.server.supportRequests().get(0).get("userEmailID"));
    }
}
