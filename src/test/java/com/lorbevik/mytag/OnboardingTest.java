/*
 * Drives the app's first-run screens under Robolectric on the Phone rule. It covers the update
 * prompt on the splash screen, the country search that fills the sign-up form, the guide pages
 * reached after code verification, and the first tag registration with its showcase overlays. Each
 * test builds activities itself and feeds input through views, dialogs or the shadow Bluetooth
 * adapter. It advances the main looper with Phone.idle so posted work runs before each assertion.
 * The private helpers find the fragment in Registration's placeholder and the topmost overlay, so
 * clicks and checks act on what is currently shown.
 */
package com.lorbevik.mytag;

import static com.lorbevik.mytag.Phone.MOBILE;
import static com.lorbevik.mytag.Phone.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Update prompt, country picker, guide and the first-run tag screens with their showcase overlays. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    /**
     * Address given to the shadow remote device, then used as the key for checking server
     * ownership and local storage after the tag is saved.
     */
    private static final String TAG_ADDRESS = "C4:7C:8D:6A:11:22";
    @Rule
    public final Phone phone = new Phone();
    /**
     * Taken from the rule's field, so it is the same Application whose storage and shadows the
     * rule prepared.
     */
    private final Application app = phone.app;

    @Test
    public void updatePromptLeadsOnByEveryWayOut() {
        TagStorage storage = new TagStorage(app);
        // Ways 0 and 1 see the prompt because of this saved value.
        storage.saveAppUpdateAvailable(5); // what a scan leaves when an advert's byte 28 is above the threshold
        // Storage is never reset inside the loop, so way 3 still has the no-update marker and
        // stored version 2 from way 2. Its prompt therefore comes from the stored version, not
        // from the saved update value.
        for (int way = 0; way < 4; way++) {
            if (way == 2) { // a pushed version above the installed versionCode 1
                storage.saveAppUpdateAvailable(AppUtils.NO_UPDATE_VERSION);
                storage.saveAppVersion(2);
            }
            // A fresh splash screen is built on every pass, so each way out is checked against a
            // newly shown dialog.
            ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class).setup();
            SplashScreen splash = controller.get();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals("Newer version of MyTag application is available on playstore.",
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            // The registration button stays hidden while the prompt is up, and each way out must
            // reveal it.
            assertEquals(View.GONE, splash.findViewById(R.id.regis_btn).getVisibility());
            if (way == 0) {
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            } else if (way == 1) {
                dialog.cancel(); // a tap outside
            } else if (way == 2) {
                dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            } else {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                // Lets the click's posted work start the store activity before the started intent
                // is read.
                idle(0);
                assertEquals("market://details?id=com.lorbevik.mytag",
                        shadowOf(splash).getNextStartedActivity().getDataString());
                // Opening the store alone does not reveal the button. Only the pause and resume
                // below, followed by idling, bring it back.
                assertEquals(View.GONE, splash.findViewById(R.id.regis_btn).getVisibility());
                controller.pause().resume(); // back from the store
            }
            idle(0);
            assertEquals("way " + way, View.VISIBLE, splash.findViewById(R.id.regis_btn).getVisibility());
        }
    }

    @Test
    public void countryPickedFromSearchFillsTheSignUpForm() {
        Registration registration = Robolectric.buildActivity(Registration.class).setup().get();
        idle(0);
        registration.findViewById(R.id.countrybtn).performClick();
        Intent intent = shadowOf(registration).getNextStartedActivity();
        CountrySearchActivity search = Robolectric.buildActivity(CountrySearchActivity.class, intent).setup().get();
        SearchView searchView = search.findViewById(R.id.searchView);
        ListView list = search.findViewById(R.id.lv1);
        // Typing without submitting already filters the list: "ind" leaves two entries, with
        // Indonesia second.
        searchView.setQuery("ind", false);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Indonesia", list.getAdapter().getItem(1));
        searchView.setQuery("India", true); // typed in full and submitted
        assertEquals(1, list.getAdapter().getCount());

        // Builds the row straight from the adapter so its name and flag can be checked and then
        // passed to the item click.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("India", ((TextView) row.findViewById(R.id.countryname)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.flagimage)).getDrawable());
        list.performItemClick(row, 0, 0);
        // Picking a row finishes the search and hands the choice back to the registration form,
        // which now shows the name and dialling code.
        assertTrue(search.isFinishing());
        assertEquals("India", ((TextView) registration.findViewById(R.id.countrybtn)).getText().toString());
        assertEquals("+91", ((TextView) registration.findViewById(R.id.countryCode)).getText().toString());
    }

    @Test
    public void guidePagesStepBackAndForthAndLeadToMain() {
        // Runs the mobile-number sign-up through the shared SignUpTest helpers, so the code-entry
        // step is on screen.
        Registration registration = SignUpTest.openSetupAndSubmit(phone, MOBILE);
        // Keeps only the six digits that end the last SMS to the number, e.g. "code 123456"
        // becomes "123456". If the text does not end in six digits, it is left unchanged.
        OtpVerificationFragment.otpInput.setText(phone.server.lastSms(MOBILE).replaceAll(".*(\\d{6})$", "$1"));
        SignUpTest.submitCode(registration);
        assertTrue(shownFragment(registration) instanceof GuideFragmentOne);
        registration.onBackPressed(); // the first page asks before leaving
        // Back on the first guide page opens a confirmation dialog instead of leaving, and the
        // page stays shown.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shownFragment(registration) instanceof GuideFragmentOne);
        ShadowDialog.getLatestDialog().dismiss();
        click(registration, R.id.next);
        assertTrue(shownFragment(registration) instanceof GuideFragmentTwo);
        registration.onBackPressed();
        // Back on the second page pops it after idling and returns to page one without a dialog.
        idle(0);
        assertTrue(shownFragment(registration) instanceof GuideFragmentOne);
        // The back button on page one goes further back, to the first guide fragment.
        click(registration, R.id.back);
        assertTrue(shownFragment(registration) instanceof GuideFragment);
        click(registration, R.id.next);
        assertTrue(shownFragment(registration) instanceof GuideFragmentOne);
        registration.onBackPressed(); // and again after the pages before it
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shownFragment(registration) instanceof GuideFragmentOne);

        // Next from page one and then from page two ends the guide: the main activity starts and
        // registration finishes.
        click(registration, R.id.next);
        click(registration, R.id.next);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(registration.isFinishing());
    }

    @Test
    public void firstRunTagRegistrationShowsEachOverlayOnceAndRegistersTheTag() {
        // The rule has already run before(), so the user is signed up on the server and in storage
        // right away.
        phone.signedUp();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Registration registration = Robolectric.buildActivity(Registration.class).setup().get();
        // Shows the scan page directly, and idling lets its first overlay appear.
        registration.showFragment(new ScanFragment());
        idle(0);
        tapOverlay(registration, "Press Scan Button to scan and Add \n New Tag.");
        assertNull(overlay(registration));

        // Starting the scan registers the single LE scan callback that the shadow adapter hands
        // out below.
        registration.findViewById(R.id.scanimg).performClick();
        BluetoothDevice tag = adapter.getRemoteDevice(TAG_ADDRESS);
        shadowOf(tag).setName("E-Smart");
        // A 36-byte advert with "MYTAG" at offsets 29 to 33 and battery and signal in the last two
        // bytes.
        byte[] advert = new byte[36];
        System.arraycopy("MYTAG".getBytes(), 0, advert, 29, 5);
        advert[34] = 80; // battery
        advert[35] = 3;  // signal
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(tag, -50, advert);
        // Advances the main looper six seconds so delayed work posted by the scan can run and show
        // the found-devices list.
        idle(6000);
        // Row 0 of the found list is then clicked with no view to open the details page for the
        // one advertised tag.
        assertTrue(shownFragment(registration) instanceof FoundDevicesFragment);
        ((ListView) registration.findViewById(R.id.list)).performItemClick(null, 0, 0);
        idle(0);

        assertTrue(shownFragment(registration) instanceof TagDetailsFragment2);
        // The details page shows two overlays in turn, each dismissed by one tap.
        tapOverlay(registration, "Add Image \n Please add and update Modified Tag Image");
        tapOverlay(registration, "Basic Information \n Please fill the details to easily identify \n the MyTag.");
        assertNull(overlay(registration));
        click(registration, R.id.listitemimage);
        assertTrue(shownFragment(registration) instanceof Constants);
        tapOverlay(registration, "Add and update your MyTag Image \n You can perform various operation with \n the Image in this section.");
        assertNull(overlay(registration));
        // Back from the image page, the details overlays do not return. This relies on the
        // Registration flags that Phone resets at the start of every test.
        click(registration, R.id.next);
        assertTrue(shownFragment(registration) instanceof TagDetailsFragment2);
        assertNull(overlay(registration)); // shown once only

        ((EditText) registration.findViewById(R.id.name)).setText("Keys");
        // The name typed above is sent with the save, and the save is followed by a short idle so
        // the server call and storage write finish.
        click(registration, R.id.save);
        idle(200);
        assertEquals(MOBILE, phone.server.ownerOf(TAG_ADDRESS));
        assertEquals("Keys", new TagStorage(app).getTag(TAG_ADDRESS).name);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** The showcase overlay (a.a.a.f) over the activity's content, or null. */
    private static a.a.a.f overlay(Activity activity) {
        // The overlay is added as a child of the activity's content frame rather than inside a
        // fragment.
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Scans from the last child down, so the overlay drawn on top is returned when more than
        // one is present.
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            if (content.getChildAt(i) instanceof a.a.a.f) return (a.a.a.f) content.getChildAt(i);
        }
        return null;
    }

    private static void tapOverlay(Activity activity, String text) {
        a.a.a.f overlay = overlay(activity);
        // Child 0 of the overlay is taken as its title. With no overlay shown, this throws, which
        // fails the test.
        TextView title = (TextView) overlay.getChildAt(0);
        assertEquals(text, title.getText().toString());
        assertTrue(title.isShown());
        // A tap dismisses the overlay, and idling lets the next one, if any, be added.
        overlay.performClick();
        idle(0);
    }

    private static void click(Registration registration, int id) {
        // Looks the id up in the current fragment's view only, so ids shared by several pages,
        // such as next, reach the page on screen.
        shownFragment(registration).getView().findViewById(id).performClick();
        idle(0);
    }

    private static android.support.v4.app.Fragment shownFragment(Registration registration) {
        // Null when nothing has been placed in the registration placeholder yet.
        return registration.getSupportFragmentManager().findFragmentById(R.id.your_placeholderregis);
    }
}
