/*
 * Seeds a signed-up phone with tags through addTag, which registers each tag on phone.server and
 * stores it in TagStorage. It then drives MainActivity through its drawer entries (tag settings,
 * removal, transfer) and through the picture editors. The checks read storage, phone.server,
 * toasts, shown fragments and, for an Away tag, the writes its StandInTag records. Picture edits
 * pass through the temp image in storage: each editor writes it, and the settings screen's update
 * copies it into the tag. The click and choose helpers run the looper after each step so fragment
 * changes land, and awaitAnswer waits on server calls. A few tests build Registration directly to
 * reach the first-run image screen.
 */
package com.lorbevik.mytag;

import static com.lorbevik.mytag.Phone.awaitAnswer;
import static com.lorbevik.mytag.Phone.idle;
import static com.lorbevik.mytag.Phone.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.lorbevik.mytag.standin.StandInTag;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/** Tag image, settings, removal and transfer through MainActivity's screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TagManagementTest {
    /**
     * ME is the signed-up number, so addTag registers every tag to this phone; FRIEND is a user
     * only in tests that add it.
     */
    static final String ME = Phone.MOBILE, FRIEND = "9123456789";
    static final String KEYS = "C4:7C:8D:00:00:01", BAG = "C4:7C:8D:00:00:02";
    @Rule
    public final Phone phone = new Phone().signedUp();
    /**
     * Points at phone.storage, which the tests both seed and read back.
     */
    private final TagStorage storage = phone.storage;

    @Test
    public void stockPictureReplacesTheTagImage() {
        addTag(KEYS, "Keys", 0);
        MainActivity main = openSettings();
        // before is the image addTag encoded, and the stock pick must replace it.
        String before = storage.getTag(KEYS).image;
        click(main, R.id.setpicture);
        click(main, R.id.stock);
        GridView grid = main.findViewById(R.id.gridview);
        // The adapter builds position 2's cell fresh and its image is clicked, so the pick does
        // not depend on the grid being laid out.
        grid.getAdapter().getView(2, null, grid).findViewById(R.id.gridimage).performClick();
        click(main, R.id.set);

        assertTrue(shown(main) instanceof TagSettingsFragment2);
        assertNotEquals(before, storage.getTag(KEYS).image);
        // The saved image equals the temp image, so set copies the temp image into the tag.
        assertEquals(storage.getTempImageData(), storage.getTag(KEYS).image);
    }

    @Test
    public void galleryPictureIsCroppedIntoTheTag() {
        addTag(KEYS, "Keys", 0);
        MainActivity main = openSettings();
        click(main, R.id.setpicture);
        click(main, R.id.gallery);
        // The gallery request is answered by hand: a 380 x 380 PNG is registered at a content URI,
        // and that URI comes back with RESULT_OK.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        Uri photo = Uri.parse("content://media/external/images/media/7");
        shadowOf(main.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png(picture(380, 380))));
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));

        CropingImageActivity crop = Robolectric.buildActivity(CropingImageActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        crop.findViewById(R.id.btn).performClick();
        assertTrue(crop.isFinishing());
        Bitmap stored = storage.decodeBitmap(storage.getTag(KEYS).image);
        // The square input comes out of the crop as 19:12 width to height, about 1.58, within
        // 0.05.
        assertEquals(19f / 12f, (float) stored.getWidth() / stored.getHeight(), 0.05f);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the contrast filter changes pixels only in native graphics
    public void contrastAndResizeEditsAreSavedWithTheSettings() {
        addTag(KEYS, "Keys", 0);
        MainActivity main = openSettings();
        String before = storage.getTag(KEYS).image;
        click(main, R.id.setpicture);
        click(main, R.id.contrast);
        BrightnessActivity contrast = Robolectric.buildActivity(BrightnessActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ((SeekBar) contrast.findViewById(R.id.progressBar)).setProgress(160);
        contrast.findViewById(R.id.btn).performClick();
        // The tag image here is 60 x 60 from addTag, and the resize step must leave the contrasted
        // temp image as it is; resizeSavesTheResizedImage shows a 380-wide image coming out 100
        // wide.
        String contrasted = storage.getTempImageData();
        click(main, R.id.resize);
        ResizeActivity resize = Robolectric.buildActivity(ResizeActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        resize.findViewById(R.id.btn).performClick();
        assertEquals(contrasted, storage.getTempImageData());

        // The first update leaves the picture screen for settings, and the second saves the
        // settings along with the edited image.
        click(main, R.id.update);
        assertTrue(shown(main) instanceof TagSettingsFragment2);
        click(main, R.id.update);
        assertNotEquals(before, storage.getTag(KEYS).image);
        assertEquals(contrasted, storage.getTag(KEYS).image);
    }

    @Test
    public void settingsRenameAndSetApproach() {
        addTag(KEYS, "Keys", 0);
        addTag(BAG, "Gym bag", 1); // Away and connected: range, sleep and buzzer go to the tag
        // The StandInTag for BAG records every write the app sends it, in order.
        StandInTag tag = new StandInTag(BAG, 1, 2, 50);
        MainActivity main = phone.launch();
        // Row 1 of the settings list is the one that edits BAG, as the asserts below show.
        openFromSettingsList(main, 1);
        click(main, R.id.tag_range_btn);
        choose(1); // Short
        click(main, R.id.sleep_mode_btn);
        choose(2); // 3 s
        ((Switch) main.findViewById(R.id.buzzer_switch)).setChecked(true);
        ((Switch) main.findViewById(R.id.led_switch)).setChecked(false);
        click(main, R.id.update);
        // The first two recorded writes come from the range and sleep choices, in that order.
        assertEquals(Arrays.asList("1804/2a07=1", "1803/2a06=2"), tag.writes().subList(0, 2));

        openFromSettingsList(main, 1);
        Switch buzzer = main.findViewById(R.id.buzzer_switch);
        // On reopening, the switch shows the buzzer value that was saved.
        assertTrue(buzzer.isChecked());
        buzzer.setChecked(false);
        EditText name = main.findViewById(R.id.tag_name_et);
        name.setText("Bag");
        click(main, R.id.update);
        // The name Bag is refused with a toast and the stored name stays, while Gym bag 2 is
        // accepted below.
        assertEquals("Please Enter Valid Tag Name .", ShadowToast.getTextOfLatestToast());
        assertEquals("Gym bag", storage.getTag(BAG).name);

        name.setText("Gym bag 2");
        click(main, R.id.alert_mode_btn);
        choose(2); // Approach
        click(main, R.id.update);
        // subList(3, 5) skips index 2; in the second write only the value changed, from 2 to 0,
        // after Approach was chosen.
        assertEquals(Arrays.asList("1804/2a07=1", "1803/2a06=0"), tag.writes().subList(3, 5));

        TagInfo2 saved = storage.getTag(BAG);
        assertEquals("Gym bag 2", saved.name);
        assertEquals(2, saved.alert);
        // KEYS is untouched, and the save returns to home with its toast.
        assertEquals("Keys", storage.getTag(KEYS).name);
        assertTrue(shown(main) instanceof HomeFragment);
        assertEquals("Tag Settings Updated.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsOfTheNextTagStartFromItsOwnValues() {
        addTag(KEYS, "Keys", 0);
        addTag(BAG, "Gym bag", 0);
        MainActivity main = phone.launch();
        // Keys is opened first and the picture screen visited, so that the next screen can show
        // whether anything of Keys is carried over.
        openFromSettingsList(main, 0);
        click(main, R.id.setpicture);
        click(main, R.id.update); // back from the picture screen
        click(main, R.id.update); // Keys saved
        assertTrue(shown(main) instanceof HomeFragment);

        openFromSettingsList(main, 1);
        // Both the title and the edit field must show Gym bag, and saving without edits keeps its
        // name.
        assertEquals("Gym bag", ((TextView) main.findViewById(R.id.tag_name)).getText().toString());
        assertEquals("Gym bag", ((EditText) main.findViewById(R.id.tag_name_et)).getText().toString());
        click(main, R.id.update);
        assertEquals("Gym bag", storage.getTag(BAG).name);
    }

    @Test
    public void removeFromListAndFromSettingsDeletesOnServer() {
        addTag(KEYS, "Keys", 0);
        addTag(BAG, "Gym bag", 0);
        MainActivity main = phone.launch();
        drawer(main, R.id.nav_slideshow);
        ListView list = main.findViewById(R.id.list);
        // Ticks the remove box on a row that the adapter built, for list position 0, which is
        // KEYS.
        list.getAdapter().getView(0, null, list).findViewById(R.id.radioremove).performClick();
        click(main, R.id.remove);
        // 1.1 s of looper time lets the removal and its toast run; the toast text starts with a
        // space.
        idle(1100);
        assertEquals(" Tag Removed.", ShadowToast.getTextOfLatestToast());
        assertNull(storage.getTag(KEYS));
        assertNull(phone.server.ownerOf(KEYS));
        // The list is looked up again, and one tag is left after the refresh.
        assertEquals(1, ((ListView) main.findViewById(R.id.list)).getCount());

        drawer(main, R.id.nav_slideshow1); // one tag left: its settings open directly
        click(main, R.id.remove_btn);
        // btn_3 is the dialog button that confirms; storage and the server both lose the tag and
        // RemovedViewFragment is shown.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_3).performClick();
        idle(0);
        assertTrue(shown(main) instanceof RemovedViewFragment);
        assertNull(storage.getTag(BAG));
        assertNull(phone.server.ownerOf(BAG));
        drawer(main, R.id.nav_slideshow1); // none left: registration instead
        assertTrue(shown(main) instanceof RegisterTagFragment);
    }

    @Test
    public void serverOutOfReachKeepsTheTag() {
        addTag(KEYS, "Keys", 0);
        MainActivity main = openSettings();
        // The server is stopped before confirming, so the delete fails, the toast reports it and
        // the tag stays in storage.
        phone.server.stop();
        click(main, R.id.remove_btn);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_3).performClick();
        idle(0);
        assertEquals("Conectivity issue. Please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals("Keys", storage.getTag(KEYS).name);
    }

    @Test
    public void transferMovesTheTagAndPushesToTheReceiver() {
        // FRIEND is added with a push token, which is where the transfer's push must go.
        phone.server.addUser(FRIEND, "Ravi", "ravi@mail.example", "India", "token-ravi", "other-phone");
        addTag(KEYS, "Keys", 0);
        MainActivity main = phone.launch();
        drawer(main, R.id.nav_gallery1);
        ListView list = main.findViewById(R.id.list);
        // The row's transfer button opens the form with the number field.
        list.getAdapter().getView(0, null, list).findViewById(R.id.transferbtn).performClick();
        idle(0);
        ((EditText) main.findViewById(R.id.enternumber)).setText(FRIEND);
        click(main, R.id.transferbtn);
        awaitAnswer();

        assertTrue(shown(main) instanceof TransferredFragment);
        // Ownership moves on the server, the tag leaves local storage, and the first push to
        // FRIEND names the tag's address and uses its token.
        assertEquals(FRIEND, phone.server.ownerOf(KEYS));
        assertNull(storage.getTag(KEYS));
        assertEquals(KEYS, phone.server.pushesTo(FRIEND).get(0).get("deviceaddress"));
        assertEquals("token-ravi", phone.server.pushes().get(0).token);
    }

    @Test
    public void transferToUnknownOrOwnNumberIsRefused() {
        addTag(KEYS, "Keys", 0);
        MainActivity main = phone.launch();
        drawer(main, R.id.nav_gallery1);
        ListView list = main.findViewById(R.id.list);
        list.getAdapter().getView(0, null, list).findViewById(R.id.transferbtn).performClick();
        idle(0);
        EditText number = main.findViewById(R.id.enternumber);
        number.setText(FRIEND);
        click(main, R.id.transferbtn);
        awaitAnswer();
        // FRIEND was never added here, so the server's answer puts the not-registered error on the
        // field.
        assertEquals("User is not registered with MyTag community.", number.getError().toString());
        number.setText(ME);
        click(main, R.id.transferbtn);
        idle(200);
        // The phone's own number gets a different error, checked after only 200 ms of looper time
        // and no awaitAnswer.
        assertEquals("Please Enter Reciever Mobile Number", number.getError().toString());
        // Neither attempt changes the owner or the stored tag.
        assertEquals(ME, phone.server.ownerOf(KEYS));
        assertEquals("Keys", storage.getTag(KEYS).name);
    }

    /** Two tags chosen together are removed in one go: one notice, one refreshed list. */
    @Test
    public void twoTagsChosenTogetherAreRemovedOnce() {
        addTag(KEYS, "Keys", 0);
        addTag(BAG, "Gym bag", 0);
        String wallet = "C4:7C:8D:00:00:03";
        addTag(wallet, "Wallet", 0);
        MainActivity main = phone.launch();
        drawer(main, R.id.nav_slideshow);
        ListView list = main.findViewById(R.id.list);
        list.getAdapter().getView(0, null, list).findViewById(R.id.radioremove).performClick();
        list.getAdapter().getView(1, null, list).findViewById(R.id.radioremove).performClick();
        // Counting toasts before the removal proves that exactly one is shown for the two tags.
        int toasts = ShadowToast.shownToastCount();
        click(main, R.id.remove);
        idle(1100);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals(" Tag Removed.", ShadowToast.getTextOfLatestToast());
        // Only Wallet is left, in both the list and storage.
        assertEquals(1, ((ListView) main.findViewById(R.id.list)).getCount());
        assertEquals("Wallet", storage.getTag(wallet).name);
    }

    /** A row view reused for another tag, as when the list scrolls, shows that tag's own choice. */
    @Test
    public void reusedRemoveRowShowsItsOwnTagsChoice() {
        addTag(KEYS, "Keys", 0);
        addTag(BAG, "Gym bag", 0);
        MainActivity main = phone.launch();
        drawer(main, R.id.nav_slideshow);
        ListView list = main.findViewById(R.id.list);
        View row = list.getAdapter().getView(0, null, list);
        CheckBox box = row.findViewById(R.id.radioremove);
        box.performClick();
        // Passing row back as the convertView for position 1 must clear the box, and for position
        // 0 must tick it again, so each tag keeps its choice outside the view.
        list.getAdapter().getView(1, row, list);
        assertFalse(box.isChecked());
        list.getAdapter().getView(0, row, list);
        assertTrue(box.isChecked());
        // Only KEYS is removed, so reusing the view did not move the tick to BAG.
        click(main, R.id.remove);
        idle(1100);
        assertNull(storage.getTag(KEYS));
        assertEquals("Gym bag", storage.getTag(BAG).name);
    }

    /** The server answers late (the stand-in answers under its lock): the screen runs on and the transfer completes. */
    @Test
    public void transferCompletesWhenTheServerAnswersLate() {
        phone.server.addUser(FRIEND, "Ravi", "ravi@mail.example", "India", "token-ravi", "other-phone");
        addTag(KEYS, "Keys", 0);
        MainActivity main = phone.launch();
        openTransfer(main);
        ((EditText) main.findViewById(R.id.enternumber)).setText(FRIEND);
        // While this block holds the server's monitor the transfer cannot be answered, yet idle
        // returns and the transfer form stays, so the request does not block the main thread.
        synchronized (phone.server) {
            click(main, R.id.transferbtn);
            idle(200);
            assertTrue(shown(main) instanceof TransferSingleFragment);
        }
        // After the lock is released the answer arrives, and the transfer completes.
        awaitAnswer();
        assertTrue(shown(main) instanceof TransferredFragment);
        assertEquals(FRIEND, phone.server.ownerOf(KEYS));
    }

    @Test
    public void transferWithTheServerOutOfReachSaysSoAndKeepsTheTag() {
        addTag(KEYS, "Keys", 0);
        MainActivity main = phone.launch();
        openTransfer(main);
        ((EditText) main.findViewById(R.id.enternumber)).setText(FRIEND);
        // The server is stopped after the number is entered; the request fails, a retry toast is
        // shown, and both the form and the tag stay.
        phone.server.stop();
        click(main, R.id.transferbtn);
        awaitAnswer();
        assertEquals("Please Try Again Later.", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(main) instanceof TransferSingleFragment);
        assertEquals("Keys", storage.getTag(KEYS).name);
    }

    // ---- helpers ----

    /** A tag as the stand-in server and TagStorage hold it after registering it from this phone. */
    private void addTag(String address, String name, int alert) {
        // The server records the address as owned by ME.
        phone.server.addDevice(address, ME, 1, 2);
        // The local copy has a 60 x 60 encoded picture as its image, the siren tone, the given
        // alert, and the last flag true, which the snooze test reads back as snooze.
        storage.addTag(new TagInfo2(address, name, storage.encodeBitmap(picture(60, 60)), "siren", true,
                alert, 50, 1, 1, 0, 0, 2, 2, AppUtils.sleepTime, true));
    }

    /** With one tag, the drawer's tag settings open it directly. */
    private MainActivity openSettings() {
        MainActivity main = phone.launch();
        // With no tags this entry shows RegisterTagFragment instead, so callers add exactly one
        // tag first.
        drawer(main, R.id.nav_slideshow1);
        assertTrue(shown(main) instanceof TagSettingsFragment2);
        return main;
    }

    /** With several tags, the drawer's tag settings list them; a tap opens one. */
    private static void openFromSettingsList(MainActivity main, int row) {
        drawer(main, R.id.nav_slideshow1);
        ((ListView) main.findViewById(R.id.list)).performItemClick(null, row, 0);
        idle(0);
        assertTrue(shown(main) instanceof TagSettingsFragment2);
    }

    private static void drawer(MainActivity main, int item) {
        NavigationView nav = main.findViewById(R.id.nav_view);
        // The activity's drawer listener is called directly, without the drawer being opened.
        main.onNavigationItemSelected(nav.getMenu().findItem(item));
        idle(0);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // idle(0) runs only the tasks already due on the main looper, such as fragment
        // transactions posted by the click.
        idle(0);
    }

    /** Picks a row in the shared single-choice dialog and confirms it. */
    private static void choose(int row) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The row is marked checked on the list itself, without an item click, before the positive
        // button confirms.
        dialog.getListView().setItemChecked(row, true);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    /** Opens the transfer screen of the first listed tag. */
    private static void openTransfer(MainActivity main) {
        drawer(main, R.id.nav_gallery1);
        ListView list = main.findViewById(R.id.list);
        list.getAdapter().getView(0, null, list).findViewById(R.id.transferbtn).performClick();
        idle(0);
    }

    /** The app asks the server on its own thread: waits (30 s at most) until the answer lets the wait screen go. */
    private static Bitmap picture(int width, int height) {
        // Every pixel is filled with one opaque colour.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 90, 160));
        return bitmap;
    }

    private static byte[] png(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect here.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void firstRunCameraPhotoAndResizeMakeTheNewTagsImage() {
        Registration registration = imageScreenOfANewTag();
        registration.findViewById(R.id.camera).performClick();
        ShadowActivity.PermissionsRequest ask = shadowOf(registration).getLastRequestedPermission();
        // The first request is answered with empty arrays; after CAMERA is granted, a second tap
        // must start the capture.
        registration.onRequestPermissionsResult(ask.requestCode, new String[0], new int[0]); // prompt interrupted
        shadowOf(phone.app).grantPermissions(Manifest.permission.CAMERA);
        registration.findViewById(R.id.camera).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(registration).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The capture result carries a 380 x 300 bitmap in the data extra, and it becomes the temp
        // image unchanged, 380 wide.
        shadowOf(registration).receiveResult(capture.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", picture(380, 300)));
        assertEquals(380, storage.getTempImage().getWidth());

        registration.findViewById(R.id.resize1).performClick();
        FirstResizeActivity resize = Robolectric.buildActivity(FirstResizeActivity.class,
                shadowOf(registration).getNextStartedActivity()).setup().get();
        resize.findViewById(R.id.btn).performClick();
        // FirstResizeActivity brings the width from 380 down to 100.
        assertEquals(100, storage.getTempImage().getWidth());
    }

    @Test
    @Config(qualifiers = "h200dp") // room for one row of avatars
    public void firstRunAvatarTappedAfterScrollingIsTheOneMarked() {
        Registration registration = imageScreenOfANewTag();
        registration.findViewById(R.id.firsttimeavatar).performClick();
        firstAvatarActivity avatars = Robolectric.buildActivity(firstAvatarActivity.class,
                shadowOf(registration).getNextStartedActivity()).setup().get();
        GridView grid = avatars.findViewById(R.id.gridview);
        // Selecting position 7 scrolls the grid, so the last child is a later cell; tapping its
        // image must give that same cell the marked background colour.
        grid.setSelection(7);
        idle(0);
        View last = grid.getChildAt(grid.getChildCount() - 1);
        last.findViewById(R.id.gridimage).performClick();
        assertEquals(Color.parseColor("#18A608"), ((ColorDrawable) last.getBackground()).getColor());
    }

    @Test
    public void retakenPhotoIsReadWhereTheCameraWroteIt() {
        addTag(KEYS, "Keys", 0);
        MainActivity main = openSettings();
        click(main, R.id.setpicture);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // Registers an activity that resolves the image-capture intent, so the app finds a camera
        // to start.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // The shown fragment's onActivityResult is called directly, with request code 55 and no
        // data.
        shown(main).onActivityResult(55, Activity.RESULT_OK, null); // retake
        Intent capture = shadowOf(main).getNextStartedActivityForResult().intent;
        // The photo is registered at the EXTRA_OUTPUT URI while the result intent stays empty, so
        // the app must read from that URI.
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(main.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png(picture(380, 300))));
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, new Intent());
        Intent crop = shadowOf(main).getNextStartedActivity();
        // Reading the photo leads on to the crop screen.
        assertEquals(CropingImageActivity.class.getName(), crop.getComponent().getClassName());
    }

    @Test
    public void resizeSavesTheResizedImage() {
        addTag(KEYS, "Keys", 0);
        MainActivity main = openSettings();
        click(main, R.id.setpicture);
        // The temp image is set to 380 x 300 directly, skipping the camera, and resize must bring
        // its width to 100.
        storage.saveTempImage(picture(380, 300));
        click(main, R.id.resize);
        ResizeActivity resize = Robolectric.buildActivity(ResizeActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        resize.findViewById(R.id.btn).performClick();
        assertEquals(100, storage.getTempImage().getWidth());
    }

    /** The image screen of the first-run registration of a tag. */
    private static Registration imageScreenOfANewTag() {
        Registration registration = Robolectric.buildActivity(Registration.class).setup().get();
        // Constants is the fragment holding the image buttons that the callers click.
        registration.showFragment(new Constants());
        idle(0);
        return registration;
    }

    @Test
    public void settingsSavedWhileTheAwayTagIsGoneOutlastItsReturn() {
        addTag(BAG, "Gym bag", 1);
        StandInTag tag = new StandInTag(BAG, 1, 2, 50);
        // Bluetooth is off while the settings are saved; after it is turned on and 20 s pass, the
        // tag reconnects and the saved name still holds.
        phone.bluetooth(false);
        MainActivity main = openSettings();
        ((EditText) main.findViewById(R.id.tag_name_et)).setText("Gym bag 2");
        click(main, R.id.update);
        phone.bluetooth(true);
        idle(20_000);
        assertTrue(tag.isConnected());
        assertEquals("Gym bag 2", storage.getTag(BAG).name);
    }

    @Test
    public void snoozeEndingWhileSettingsAreOpenOutlastsTheTagsReturn() {
        addTag(BAG, "Gym bag", 1);
        StandInTag tag = new StandInTag(BAG, 1, 2, 50);
        phone.bluetooth(false);
        MainActivity main = phone.launch();
        ListView list = main.findViewById(R.id.list);
        // ring_home opens a dialog whose fivemin button snoozes the tag, and the settings screen
        // then stays open through the five minutes.
        list.getAdapter().getView(0, null, list).findViewById(R.id.ring_home).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fivemin).performClick();
        drawer(main, R.id.nav_slideshow1);
        idle(5 * 60_000);
        // After those five minutes the stored flag is true again.
        assertTrue(storage.getTag(BAG).snooze);
        phone.bluetooth(true);
        idle(20_000);
        assertTrue(tag.isConnected());
        // The tag returns while settings are open; the settings screen remains, and the flag must
        // still be true afterwards.
        assertTrue(shown(main) instanceof TagSettingsFragment2);
        assertTrue("alerts stay back on", storage.getTag(BAG).snooze);
    }
}
