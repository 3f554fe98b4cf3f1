/*
 * Exercises MainActivity for a signed-up user through its real widgets: drawer, floating menu,
 * bottom bar, back handling, the home list and its filters, snooze-all and per-tag snooze timers,
 * alert-mode dialogs, the swipe menu, the shop link and the location prompts. Each test seeds tags
 * through phone.launch, clicks views, moves time on with Phone.idle, and then checks the shown
 * fragment, view text and visibility, toasts and the TagInfo2 read back from storage. The helpers
 * at the bottom read rows through the list adapter, so each check sees what getView binds for a
 * position.
 */
package com.lorbevik.mytag;

import static com.lorbevik.mytag.Phone.idle;
import static com.lorbevik.mytag.Phone.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Switch;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.lorbevik.mytag.standin.StandInTag;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The main shell and the tag home list of a registered user, through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Fixed addresses let each test read a tag back with store.getTag after clicks change it.
     */
    private static final String KEYS = "AA:00:00:00:00:01", WALLET = "AA:00:00:00:00:02", BAG = "AA:00:00:00:00:03";
    @Rule
    public final Phone phone = new Phone().signedUp();
    /**
     * The same storage the rule seeds, so fields the screens change can be read back directly.
     */
    private final TagStorage store = phone.storage;

    @Test
    public void drawerFabMenuAndBottomNavOpenScreens() {
        MainActivity main = phone.launch(tag(KEYS, "Keys", 2));
        NavigationView nav = main.findViewById(R.id.nav_view);
        // items and screens are parallel arrays: picking items[i] in the drawer must show
        // screens[i].
        int[] items = {R.id.nav_gallery, R.id.nav_slideshow, R.id.nav_slideshow1, R.id.nav_manage, R.id.nav_gallery1,
                R.id.nav_manage1, R.id.nav_send, R.id.nav_help, R.id.nav_camera};
        Class<?>[] screens = {RegisterTagFragment.class, RemoveTagFragment.class, TagSettingsFragment2.class,
                LocateTagFragment.class, TransferTagFragment.class, NotificationFragment.class,
                EditProfileFragment.class, HelpAndSupportFragment.class, HomeFragment.class};
        for (int i = 0; i < items.length; i++) {
            nav.getMenu().performIdentifierAction(items[i], 0);
            // Lets the fragment transaction run before shown reads the current screen.
            idle(100);
            assertEquals(screens[i], shown(main).getClass());
        }

        // The main fab opens four sub-buttons, all of which must become visible.
        main.findViewById(R.id.fab).performClick();
        for (int fab : new int[]{R.id.fab_1, R.id.fab_2, R.id.fab_3, R.id.fab_4}) {
            assertEquals(View.VISIBLE, main.findViewById(fab).getVisibility());
        }
        main.findViewById(R.id.fab_2).performClick();
        idle(100);
        assertEquals(TransferTagFragment.class, shown(main).getClass());
        // Picking a sub-button also folds the menu away again.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.fab_1).getVisibility());
        main.findViewById(R.id.fab).performClick();
        main.findViewById(R.id.fab_2).performClick();
        idle(100);
        assertEquals("the current screen's button leads home", HomeFragment.class, shown(main).getClass());

        ((BottomNavigationView) main.findViewById(R.id.bottom_nav)).setSelectedItemId(R.id.bottombaritem_Account);
        idle(100);
        assertEquals(EditProfileFragment.class, shown(main).getClass());
    }

    @Test
    public void backLeadsHomeThenAsksToExit() {
        MainActivity main = phone.launch(tag(KEYS, "Keys", 2));
        main.findViewById(R.id.fab).performClick();
        main.onBackPressed();
        assertEquals("back first closes the menu", View.INVISIBLE, main.findViewById(R.id.fab_1).getVisibility());

        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_manage, 0);
        idle(100);
        // Back from any other screen returns home; the exit prompt comes only on a back press from
        // home.
        main.onBackPressed();
        idle(100);
        assertEquals(HomeFragment.class, shown(main).getClass());
        main.onBackPressed();
        // The exit prompt is the support-library AlertDialog type, so it is taken from
        // ShadowDialog and cast, unlike the platform dialogs that choose reads.
        android.support.v7.app.AlertDialog exit = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeListsTagsOffLastAndFilters() {
        // Wallet is stored first, but tags with alert 0 are listed last, so the home order is
        // Keys, Bag, Wallet.
        MainActivity main = phone.launch(tag(WALLET, "Wallet", 0), tag(KEYS, "Keys", 2), tag(BAG, "Bag", 2));
        // The counts go by alert: 3 tags in all, 2 with a non-zero alert, 1 with alert 0.
        assertEquals("Total Units 3", text(main, R.id.total));
        assertEquals("Active 2", text(main, R.id.active));
        assertEquals("Inactive 1", text(main, R.id.inactive));
        assertEquals(Arrays.asList("Keys", "Bag", "Wallet"), names(main));
        assertEquals("Approach mode", ((TextView) row(main, "Keys").findViewById(R.id.tag_mode)).getText().toString());
        assertEquals("Off mode", ((TextView) row(main, "Wallet").findViewById(R.id.tag_mode)).getText().toString());

        // Tapping the inactive count filters the list down to alert-0 tags and relabels the
        // header.
        main.findViewById(R.id.inactive).performClick();
        idle(100);
        assertEquals(Arrays.asList("Wallet"), names(main));
        assertEquals("Inactive TAGs", text(main, R.id.visb_text));

        // visb_btn opens the filter choice, and its btn_2 goes back to the active tags.
        main.findViewById(R.id.visb_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_2).performClick();
        idle(100);
        assertEquals(Arrays.asList("Keys", "Bag"), names(main));
        assertEquals("Active TAGs", text(main, R.id.visb_text));
    }

    @Test
    public void snoozeAllLastsItsMinutesOrUntilUndone() {
        MainActivity main = phone.launch(tag(KEYS, "Keys", 2));
        // btn_1 in the snooze dialog is the 15-minute choice, as the toast confirms.
        main.findViewById(R.id.snooze_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_1).performClick();
        assertEquals("All MyTAG snoozed for 15 minutes", ShadowToast.getTextOfLatestToast());
        assertEquals("15 mins remaining", text(main, R.id.snoozetime_remain_txt));
        assertEquals("UNSNOOZE ALL", text(main, R.id.snooze_btn));
        assertEquals(View.VISIBLE, main.findViewById(R.id.lay_snooze_status).getVisibility());
        // After 14 minutes the snooze is still on; the 15th minute ends it and hides the status
        // row.
        idle(14 * 60_000);
        assertTrue(AppUtils.snoozeActive);
        idle(60_000);
        assertFalse(AppUtils.snoozeActive);
        assertEquals(View.GONE, main.findViewById(R.id.lay_snooze_status).getVisibility());

        // btn_2 is the 30-minute choice: one minute later the remaining time reads 29 mins.
        main.findViewById(R.id.snooze_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_2).performClick();
        idle(60_000);
        assertEquals("29 mins remaining", text(main, R.id.snoozetime_remain_txt));
        // Pressing the button while snoozed undoes the snooze at once, with no dialog to answer.
        main.findViewById(R.id.snooze_btn).performClick();
        assertFalse(AppUtils.snoozeActive);
        assertEquals("SNOOZE ALL", text(main, R.id.snooze_btn));
        assertEquals(View.GONE, main.findViewById(R.id.lay_snooze_status).getVisibility());
    }

    @Test
    public void snoozeOneTagUntilTimerEndsOrUnsnoozed() {
        MainActivity main = phone.launch(tag(KEYS, "Keys", 2));
        row(main, "Keys").findViewById(R.id.ring_home).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.fivemin).performClick();
        idle(100);
        assertEquals("Snooze Mode On for 5 minutes", ShadowToast.getTextOfLatestToast());
        // snooze is true while alerts are on, so snoozing a tag stores false until the timer ends.
        assertFalse(store.getTag(KEYS).snooze);
        assertEquals(View.VISIBLE, row(main, "Keys").findViewById(R.id.snooze_btn_back).getVisibility());
        // 4 minutes into a 5-minute snooze the tag is still off; the next minute turns it back on.
        idle(4 * 60_000);
        assertFalse(store.getTag(KEYS).snooze);
        idle(60_000);
        assertTrue("alerts are back on when the snooze ends", store.getTag(KEYS).snooze);

        row(main, "Keys").findViewById(R.id.ring_home).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.thirtymin).performClick();
        idle(100);
        assertFalse(store.getTag(KEYS).snooze);
        // Tapping the ring button of a snoozed tag undoes the snooze directly, with no dialog.
        row(main, "Keys").findViewById(R.id.ring_home).performClick();
        idle(100);
        assertEquals("Snooze Mode Off", ShadowToast.getTextOfLatestToast());
        assertTrue(store.getTag(KEYS).snooze);
        assertEquals(View.GONE, row(main, "Keys").findViewById(R.id.snooze_btn_back).getVisibility());
    }

    @Test
    public void alertModeChosenInDialogIsStored() {
        StandInTag keys = new StandInTag(KEYS, 1, 2, 85);
        MainActivity main = phone.launch(tag(KEYS, "Keys", 1));
        // Each round picks index 2, Approach, and then index 1 in the dialog that follows; that
        // second dialog's labels are not checked.
        for (int i = 0; i < 9; i++) { // Away -> Approach -> Away reconnects the tag it tracks
            row(main, "Keys").findViewById(R.id.on_off).performClick();
            choose(2, "Off", "Away", "Approach");
            row(main, "Keys").findViewById(R.id.on_off).performClick();
            choose(1);
        }
        assertTrue(keys.isConnected());
        // A button press from the connected tag starts the shared Globals.player.
        keys.pressButton();
        idle(100);
        assertTrue(Globals.player.isPlaying());

        row(main, "Keys").findViewById(R.id.on_off).performClick();
        choose(0, "Off", "Away", "Approach");
        // The three-mode dialog stores the chosen index as the alert, so picking Off stores 0.
        assertEquals(0, store.getTag(KEYS).alert);
        assertEquals("Off mode", ((TextView) row(main, "Keys").findViewById(R.id.tag_mode)).getText().toString());

        ((Switch) row(main, "Keys").findViewById(R.id.switch_on_off)).setChecked(true);
        // Turning the switch on for an Off tag opens a dialog without the Off choice, so index 1
        // there is Approach.
        choose(1, "Away", "Approach");
        assertEquals("the two-mode dialog stores index + 1", 2, store.getTag(KEYS).alert);
        assertEquals("Approach mode", ((TextView) row(main, "Keys").findViewById(R.id.tag_mode)).getText().toString());
    }

    @Test
    public void vibrationTogglesExceptForOffTags() {
        MainActivity main = phone.launch(tag(KEYS, "Keys", 2), tag(WALLET, "Wallet", 0));
        SwipeMenuListView list = main.findViewById(R.id.list);
        // Keys is the first child, because Wallet's alert 0 puts it last.
        View row = list.getChildAt(0);
        float y = row.getTop() + row.getHeight() / 2f;
        // A drag from 10 px inside the right edge to x 10 at the row's middle height swipes the
        // Keys row leftward; the test then reads the popup that opens.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, list.getWidth() - 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 10, y, 0));
        PopupMenu swipeMenu = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("Vibration", swipeMenu.getMenu().getItem(2).getTitle().toString());
        // Item 2 is Vibration; clicking it for Keys turns its stored vibration off from true.
        shadowOf(swipeMenu).getOnMenuItemClickListener().onMenuItemClick(swipeMenu.getMenu().getItem(2));
        assertEquals("Vibrate Mode Disabled ", ShadowToast.getTextOfLatestToast());
        assertFalse(store.getTag(KEYS).vibration);
        // The same item 2 for position 1, which is Wallet with alert 0, is refused and leaves its
        // vibration true.
        list.performMenuItemClick(1, 2);
        assertEquals("Unable to Update Vibration Mode when device in OFF State", ShadowToast.getTextOfLatestToast());
        assertTrue(store.getTag(WALLET).vibration);
    }

    @Test
    public void purchaseOpensShopOnlyOnline() {
        MainActivity main = phone.launch(tag(KEYS, "Keys", 2));
        main.findViewById(R.id.purchasetag).performClick();
        Intent shop = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals(AppUtils.purchaseUrl, shop.getDataString());

        // With no active network the shop link starts no activity and shows a toast instead.
        shadowOf((ConnectivityManager) phone.app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        main.findViewById(R.id.purchasetag).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("No internet Connectivity", ShadowToast.getTextOfLatestToast());
    }

    /** A tag as TagDetailsFragment stores it: siren, volume 80, vibration on, not snoozed. */
    private static TagInfo2 tag(String address, String name, int alert) {
        return new TagInfo2(address, name, "", "siren", true, alert, 80, 0, 1, 0, 0, 2, 0, AppUtils.sleepTime, true);
    }

    /** The list's row for the named tag, as its adapter binds it. */
    private static View row(MainActivity main, String name) {
        ListView list = main.findViewById(R.id.list);
        // The position comes from names, so it follows the list's current sorting and filtering.
        int position = names(main).indexOf(name);
        // A null convertView makes the adapter build a fresh row for that position instead of
        // reusing one on screen.
        return list.getAdapter().getView(position, null, list);
    }

    /** Picks a row in the shared single-choice dialog and confirms it. */
    private static void choose(int index, String... options) {
        // Lets the dialog show before it is looked up.
        idle(100);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = dialog.getListView().getAdapter();
        // Only the labels passed in are checked; called with an index alone, the dialog's labels
        // go unchecked.
        for (int i = 0; i < options.length; i++) {
            assertEquals(options[i], items.getItem(i).toString());
        }
        // Selects the item and then confirms with the positive button; the following idle lets the
        // choice take effect.
        shadowOf(dialog).clickOnItem(index);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    private static List<String> names(MainActivity main) {
        ListView list = main.findViewById(R.id.list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // Reads the adapter's TagInfo2 items in position order, which is the order after
            // sorting and filtering.
            names.add(((TagInfo2) list.getItemAtPosition(i)).name);
        }
        return names;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void recycledRowsShowOnlyTheirNewTag() throws InterruptedException {
        String found = "AA:00:00:00:00:04"; // the pin outlives the test, so no other test's tag has it
        StandInTag keys = new StandInTag(found, 1, 2, 85);
        MainActivity main = phone.launch(tag(found, "Keys", 2), tag(WALLET, "Wallet", 0), tag(BAG, "Bag", 1));
        idle(8000); // the first scan starts
        keys.advertise();
        idle(100); // Keys is found, and home shows it pinned
        ListView list = main.findViewById(R.id.list);
        View keysRow = list.getChildAt(names(main).indexOf("Keys"));
        assertEquals("a pinned row flashes", View.VISIBLE, keysRow.findViewById(R.id.homeback).getVisibility());
        // Rebinding the flashing Keys view as Bag's row must stop the flash instead of carrying it
        // over to Bag.
        list.getAdapter().getView(names(main).indexOf("Bag"), keysRow, list);
        assertEquals(View.GONE, keysRow.findViewById(R.id.homeback).getVisibility());
        // Two 1.5 s real sleeps, 3 s in all, each followed by draining posted work, give any
        // leftover flash steps a chance to show again.
        for (int step = 0; step < 2; step++) { // the rest of Keys' flash, had it gone on
            Thread.sleep(1500);
            idle(0);
        }
        assertEquals(View.GONE, keysRow.findViewById(R.id.homeback).getVisibility());

        View walletRow = row(main, "Wallet");
        // Wallet's row rebound for Bag, whose alert is 1, must show Bag's Away mode and enabled
        // state, with nothing left of Wallet's Off state.
        list.getAdapter().getView(names(main).indexOf("Bag"), walletRow, list);
        assertEquals("Away mode", ((TextView) walletRow.findViewById(R.id.tag_mode)).getText().toString());
        assertEquals(View.VISIBLE, walletRow.findViewById(R.id.tagenabled).getVisibility());
        assertEquals(View.GONE, walletRow.findViewById(R.id.tagdisabled).getVisibility());
        assertEquals(View.VISIBLE, walletRow.findViewById(R.id.off_mode_item).getVisibility());
    }

    @Test
    public void locationRequestCutShortByTheNextIsNoAnswer() {
        // With both location permissions denied, the launch puts up two dialogs.
        shadowOf(phone.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = phone.launch(tag(KEYS, "Keys", 2));
        List<Dialog> asks = new ArrayList<>(ShadowDialog.getShownDialogs());
        assertEquals(2, asks.size());
        // The later dialog is dismissed first; the permission request it leads to is kept as fine
        // before the first dialog is dismissed.
        asks.get(1).dismiss();
        idle(0);
        ShadowActivity.PermissionsRequest fine = shadowOf(main).getLastRequestedPermission();
        asks.get(0).dismiss(); // the second request cuts the first short: it comes back empty
        idle(0);
        assertEquals(2, ShadowDialog.getShownDialogs().size());

        // Only an actual denial, sent here for the kept request, brings up the
        // limited-functionality notice.
        main.onRequestPermissionsResult(fine.requestCode, fine.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Functionality limited", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void unsnoozeAllStopsTheCountdown() {
        MainActivity main = phone.launch(tag(KEYS, "Keys", 2));
        main.findViewById(R.id.snooze_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_1).performClick();
        // A second press undoes snooze-all straight away.
        main.findViewById(R.id.snooze_btn).performClick();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_help, 0);
        // The help screen still showing after the full 15 minutes means the stopped countdown did
        // nothing to the screen when its time ran out.
        idle(15 * 60_000);
        assertEquals(HelpAndSupportFragment.class, shown(main).getClass());
    }
}
