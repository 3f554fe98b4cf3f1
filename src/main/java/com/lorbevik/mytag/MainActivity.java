/*
 * Runs the main tag screen: fragments are swapped into one placeholder from the navigation drawer,
 * a four-entry floating menu or the back key, and the back key picks its target from AppUtils
 * flags. The show*Dialog methods put a title, a screen key and usually the options into
 * UiConstants before opening SingleChoiceDialog; onChoiceConfirmed reads that key back, sends the
 * picked index to the matching fragment fields and buttons, then clears it. Tag rows are redrawn
 * by methods that post to the UI thread, and row flashes chain through helper threads and a
 * Handler. onCreate also checks for a stored user and starts or restarts MyService.
 */
package com.lorbevik.mytag;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Holds the tag screen, the floating action menu and the shared radio dialog. Many fields are
 * static so that fragments and services can reach this activity; they are set only in onCreate,
 * and only when a user is stored.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener ,
        SingleChoiceDialog.ChoiceListener {
 /**
  * Application context, assigned in onCreate together with appContext; both hold the same
  * getApplicationContext() value.
  */
 public static Context mainContext;
 /**
  * Screen keys for the floating menu: showFabMenu picks icons from currentScreen and showScreen
  * compares against it. These are separate from UiConstants.currentScreen, which routes dialog
  * results.
  */
 public enum ScreenType { None, MyTag, LocateTag, Notification, EditProfile, TransferTag }
  /**
   * With None or MyTag the floating menu shows its default icons, and the menu click handlers open
   * fragments directly only when this is MyTag.
   */
  public static ScreenType currentScreen = ScreenType.None;
  /**
   * True between showFabMenu and hideFabMenu. Those two add and subtract the same margin offsets,
   * so this flag is what keeps the offsets from being applied twice in a row; collapseFabMenu,
   * onBackPressed and onWindowFocusChanged read it.
   */
  private boolean fabMenuOpen = false;
    Toolbar toolbar ;
    ImageView toolbarImage;
    FragmentNavigator fragmentHelper;
    /**
     * Copy of AppUtils.onHomeScreen taken in onPause and written back in onResume, so the flag
     * returns to the value it had at pause time.
     */
    public static boolean wasOnHomeScreen=true;
    /**
     * instance, appContext and activity are set in onCreate only on the stored-user path. The
     * dialog methods show through activity's FragmentManager and stopService uses appContext, so
     * both throw if called while these are still null.
     */
    public static MainActivity instance;
    public static Context appContext ;
    public static Activity activity ;
    /**
     * Replaced on each onCreate. Closed by the exit dialog, by the home fallback of onBackPressed
     * and by onDestroy when AppUtils.appClosing is set.
     */
    public static TagStorage tagDatabase;
    public static ProgressBar mainProgress;
    /**
     * Start position passed to every SingleChoiceDialog. It is shared by all dialogs and changed
     * only by the AlertMode and Country_EP confirmations, so other dialogs open on whatever index
     * those last chose.
     */
    public static int selectedIndex = 0;
    public static Bitmap cachedBitmap = null;
    /**
     * Null until the first playTone call; isPlaying tells playTone whether the previous player
     * must be stopped first.
     */
    MediaPlayer mediaPlayer;
    boolean isPlaying=false;
  public static  EditText searchInput;
    /**
     * While true, the back key on the tag list shows a wait toast instead of leaving the list.
     */
    public  static boolean scanInProgress = false;
  public static ImageView statusImage;
   /**
    * Also reloaded on every drawer selection. onBackPressed, onResume and the snooze loop in
    * onCreate read it.
    */
   TagInfo2 tags[];
    /**
     * fabMain toggles the menu; the other four are the menu entries, each paired below with its
     * own show and hide animation.
     */
    FloatingActionButton fabMain, fabLocate, fabTransfer, fabProfile, fabNotification;
    Animation fabLocateShow, fabLocateHide;
    Animation fabTransferShow, fabTransferHide;
    Animation fabProfileShow, fabProfileHide;
    Animation fabNotificationShow, fabNotificationHide;

    /**
     * Reports AppUtils.appActive, which onResume sets and onPause clears.
     */
    public static boolean isAppActive() {
        return  AppUtils.appActive ;
    }

    /**
     * Matches the fully qualified class name against the running-services list. Since Android 8.0
     * getRunningServices returns only the caller's own services, which still covers MyService
     * because this activity starts it with an explicit intent.
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets icons for the current screen, then pushes each entry out by margin offsets scaled from
     * its own measured size and plays its show animation. The entry for the screen already shown
     * gets the my-tag icon, because tapping it calls showScreen with that same screen, which opens
     * HomeFragment.
     */
    private void showFabMenu() {
        if (currentScreen == ScreenType.Notification) {
            fabLocate.setImageResource(R.drawable.ic_menu_locate_tag);
            fabTransfer.setImageResource(R.drawable.ic_menu_transfer_tag_new);
            fabProfile.setImageResource(R.drawable.ic_menu_edit_profile);

            fabNotification.setImageResource(R.drawable.ic_menu_mytag);
        } else if (currentScreen == ScreenType.EditProfile) {
            fabLocate.setImageResource(R.drawable.ic_menu_locate_tag);
            fabTransfer.setImageResource(R.drawable.ic_menu_transfer_tag_new);
            fabNotification.setImageResource(R.drawable.ic_menu_notification);

            fabProfile.setImageResource(R.drawable.ic_menu_mytag);
        } else if (currentScreen == ScreenType.TransferTag) {
            fabTransfer.setImageResource(R.drawable.ic_menu_mytag);
            fabLocate.setImageResource(R.drawable.ic_menu_locate_tag);
            fabProfile.setImageResource(R.drawable.ic_menu_edit_profile);
            fabNotification.setImageResource(R.drawable.ic_menu_notification);
        } else if (currentScreen == ScreenType.LocateTag) {
            fabLocate.setImageResource(R.drawable.ic_menu_mytag);
            fabTransfer.setImageResource(R.drawable.ic_menu_transfer_tag_new);
            fabProfile.setImageResource(R.drawable.ic_menu_edit_profile);
            fabNotification.setImageResource(R.drawable.ic_menu_notification);
        } else {
            fabLocate.setImageResource(R.drawable.ic_menu_locate_tag);
            fabTransfer.setImageResource(R.drawable.ic_menu_transfer_tag_new);
            fabProfile.setImageResource(R.drawable.ic_menu_edit_profile);
            fabNotification.setImageResource(R.drawable.ic_menu_notification);
        }
            fabLocate.setVisibility(View.VISIBLE);
            fabTransfer.setVisibility(View.VISIBLE);
            fabProfile.setVisibility(View.VISIBLE);
            fabNotification.setVisibility(View.VISIBLE);


            // Offsets are truncated to int. Example: at a measured 100 px width and height,
            // fabLocate gains 200 px of right margin and 1 px of bottom margin; at 56 px, 0.01 ×
            // 56 = 0.56 truncates to 0, so only the right margin changes.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) fabLocate.getLayoutParams();
            layoutParams.rightMargin += (int) (fabLocate.getWidth() * 2.0);
            layoutParams.bottomMargin += (int) (fabLocate.getHeight() * 0.01);
            fabLocate.setLayoutParams(layoutParams);
            fabLocate.startAnimation(fabLocateShow);
            fabLocate.setClickable(true);


            // For a 100 px button fabTransfer gains +200 right margin and +120 bottom margin.
            layoutParams = (FrameLayout.LayoutParams) fabTransfer.getLayoutParams();
            layoutParams.rightMargin += (int) (fabTransfer.getWidth() * 2.0);
            layoutParams.bottomMargin += (int) (fabTransfer.getHeight() * 1.2);
            fabTransfer.setLayoutParams(layoutParams);
            fabTransfer.startAnimation(fabTransferShow);
            fabTransfer.setClickable(true);


            // fabProfile swaps fabTransfer's factors: +120 right and +200 bottom for a 100 px
            // button.
            layoutParams = (FrameLayout.LayoutParams) fabProfile.getLayoutParams();
            layoutParams.rightMargin += (int) (fabProfile.getWidth() * 1.2);
            layoutParams.bottomMargin += (int) (fabProfile.getHeight() * 2.0);
            fabProfile.setLayoutParams(layoutParams);
            fabProfile.startAnimation(fabProfileShow);
            fabProfile.setClickable(true);


            // fabNotification puts almost all of its offset into the bottom margin, the reverse of
            // fabLocate, with the other two entries in between.
            layoutParams = (FrameLayout.LayoutParams) fabNotification.getLayoutParams();
            layoutParams.rightMargin += (int) (fabNotification.getWidth() * 0.01);
            layoutParams.bottomMargin += (int) (fabNotification.getHeight() * 2.0);
            fabNotification.setLayoutParams(layoutParams);
            fabNotification.startAnimation(fabNotificationShow);
            fabNotification.setClickable(true);

        // Set last; hideFabMenu and collapseFabMenu rely on it to know the offsets are in place.
        fabMenuOpen = true;
    }

    /**
     * Subtracts the same products showFabMenu added, reading each size again. Margins return to
     * their start only if every button's width and height are unchanged since the show; any
     * difference stays in the layout.
     */
    private void hideFabMenu() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) fabLocate.getLayoutParams();
        layoutParams.rightMargin -= (int) (fabLocate.getWidth() * 2.0);
        layoutParams.bottomMargin -= (int) (fabLocate.getHeight() * 0.01);
        fabLocate.setLayoutParams(layoutParams);
        fabLocate.startAnimation(fabLocateHide);
        fabLocate.setClickable(false);


        layoutParams = (FrameLayout.LayoutParams) fabTransfer.getLayoutParams();
        layoutParams.rightMargin -= (int) (fabTransfer.getWidth() * 2.0);
        layoutParams.bottomMargin -= (int) (fabTransfer.getHeight() * 1.2);
        fabTransfer.setLayoutParams(layoutParams);
        fabTransfer.startAnimation(fabTransferHide);
        fabTransfer.setClickable(false);


        layoutParams = (FrameLayout.LayoutParams) fabProfile.getLayoutParams();
        layoutParams.rightMargin -= (int) (fabProfile.getWidth() * 1.2);
        layoutParams.bottomMargin -= (int) (fabProfile.getHeight() * 2.0);
        fabProfile.setLayoutParams(layoutParams);
        fabProfile.startAnimation(fabProfileHide);
        fabProfile.setClickable(false);


        layoutParams = (FrameLayout.LayoutParams) fabNotification.getLayoutParams();
        layoutParams.rightMargin -= (int) (fabNotification.getWidth() * 0.01);
        layoutParams.bottomMargin -= (int) (fabNotification.getHeight() * 2.0);
        fabNotification.setLayoutParams(layoutParams);
        fabNotification.startAnimation(fabNotificationHide);
        fabNotification.setClickable(false);


        // Cleared before the entries are hidden, so a later collapseFabMenu does nothing until the
        // menu is shown again.
        fabMenuOpen = false;

        fabLocate.setVisibility(View.INVISIBLE);
        fabTransfer.setVisibility(View.INVISIBLE);
        fabProfile.setVisibility(View.INVISIBLE);
        fabNotification.setVisibility(View.INVISIBLE);
    }

    /**
     * Called from onWindowFocusChanged while the menu is closed. showFabMenu sets the icons for
     * currentScreen and sets fabMenuOpen, so collapseFabMenu then runs hideFabMenu, which takes
     * the same offsets back off. The result is updated icons on hidden, unclickable entries with
     * margins unchanged.
     */
    private void refreshFabMenu() {
        showFabMenu();
        collapseFabMenu();
    }




        /**
         * Routes the picked index by the UiConstants.currentScreen key that the show*Dialog call
         * set, writing it into the target fragment's static fields and button. The key is cleared
         * at the end and on both early returns, so a confirmation with no key set falls through
         * every branch.
         */
        @Override
        public void onChoiceConfirmed(final int choice) {

            if (UiConstants.currentScreen == UiConstants.Screen.AlertMode_HS_Switch) {
                // This branch adds one to the index: a two-entry Away/Approach list, as
                // showTwoModeDialog builds, yields 1 and 2, the same values that Away and Approach
                // give unchanged in the AlertMode_HS branch's Off/Away/Approach list.
                int alertValue = choice + 1;
                // Picking the mode the tag already has changes nothing and skips the database
                // write. The key is cleared here because the final clear is not reached.
                if (alertValue == TagListAdapter.selectedTag.alert) {
                    UiConstants.currentScreen = null;
                    return;
                }
                TagListAdapter.selectedTag.alert = alertValue;
                // Every mode change also sets snooze before the tag is written back.
                TagListAdapter.selectedTag.snooze = true;
                tagDatabase.updateTag(TagListAdapter.selectedTag);

                // Mode 1 (Away in the numbering above) drops the tag's pending disconnect timer,
                // marks it not lost in Globals.lostMap and restarts monitoring for its address.
                if (alertValue == 1) {
                    endTagSession(TagListAdapter.selectedTag.address);
                    Globals.lostMap.remove(TagListAdapter.selectedTag.address);
                    Globals.lostMap.put(TagListAdapter.selectedTag.address, false);
                    AppUtils.startTagMonitoring(TagListAdapter.selectedTag.address, getApplicationContext());
                } else {
                    // Any other mode takes the tag off the away list and out of the pending
                    // disconnects. The runnable checks alert again when it runs, so a tag whose
                    // alert is 1 by then is left alone; exceptions are printed and ignored.
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            if (TagListAdapter.selectedTag.alert != 1) {
                                try {
                                    AppUtils.removeAwayTag(TagListAdapter.selectedTag.address);
                                    Globals.pendingDisconnects.remove(new String(TagListAdapter.selectedTag.address));
                                } catch (Exception ex) {
                                    System.out.print(ex.getCause());
                                }
                            }
                        }
                    };
                    runOnUiThread(runnable);
                }
                // Reloads the home list so the tag row shows its new mode.
                HomeFragment.reloadHome();
            } else if (UiConstants.currentScreen == UiConstants.Screen.AlertMode_HS) {
                // Here the index is stored as is, so with Off/Away/Approach 0 means Off and 1
                // means Away. A pick equal to the current mode returns early as in the branch
                // above.
                if (TagListAdapter.selectedTag.alert == choice) {
                    UiConstants.currentScreen = null;
                    return;
                }
                TagListAdapter.selectedTag.alert = choice;
                TagListAdapter.selectedTag.snooze = true;
                tagDatabase.updateTag(TagListAdapter.selectedTag);
                if (choice == 1) {
                    endTagSession(TagListAdapter.selectedTag.address);
                    Globals.lostMap.remove(TagListAdapter.selectedTag.address);
                    Globals.lostMap.put(TagListAdapter.selectedTag.address, false);
                    AppUtils.startTagMonitoring(TagListAdapter.selectedTag.address, getApplicationContext());
                } else {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            if (TagListAdapter.selectedTag.alert != 1) {
                                try {
                                    AppUtils.removeAwayTag(TagListAdapter.selectedTag.address);
                                    Globals.pendingDisconnects.remove(new String(TagListAdapter.selectedTag.address));
                                } catch (Exception ex) {
                                    System.out.print(ex.getCause());
                                }
                            }
                        }
                    };
                    runOnUiThread(runnable);
                }
                HomeFragment.reloadHome();
            } else if (UiConstants.currentScreen == UiConstants.Screen.AlertMode_ED) {
                // Edit-screen variant: only the fragment field and button text change; nothing is
                // written to the database here.
                TagSettingsFragment2.lastAlertMode = choice;
                TagSettingsFragment2.alertModeBtn.setText(TagSettingsFragment2.alertModeNames[choice]);
            } else if (UiConstants.currentScreen == UiConstants.Screen.AlertMode) {
                // selectedIndex is also kept, so the next dialog opens on this entry.
                selectedIndex = choice;
                TagDetailsFragment.alertMode = choice;
                TagDetailsFragment.alertModeButton.setText(UiConstants.alertModes[choice]);
            } else if (UiConstants.currentScreen == UiConstants.Screen.Country_EP) {
                selectedIndex = choice;
                // Reads from UiConstants.alertModes, so this works only if the caller filled
                // that array with the country list before opening the dialog.
                EditProfileFragment.countryName = UiConstants.alertModes[choice];
                EditProfileFragment.countryButton.setText(EditProfileFragment.countryName);
            } else if (UiConstants.currentScreen == UiConstants.Screen.TagRange) {
                // Stores the index, not a distance: 0 for Long and 1 for Short in
                // showRangeDialog's list. The hint toast is posted to the UI thread.
                TagSettingsFragment2.tagRange = choice;
                TagSettingsFragment2.tagRangeBtn.setText(TagSettingsFragment2.rangeNames[choice]);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showRangeHint(choice);
                    }
                });

            } else if (UiConstants.currentScreen == UiConstants.Screen.SleepTime) {
                // sleepSeconds gets the index, so with showSleepDialog's list the entry "2
                // Secounds (Recommended)" stores 1, not 2.
                TagSettingsFragment2.sleepSeconds = choice;
                TagSettingsFragment2.sleepModeBtn.setText(TagSettingsFragment2.sleepNames[choice]);
            } else if (UiConstants.currentScreen == UiConstants.Screen.TagIssue_Help) {
                // Help-screen picks store the index and take the label from the fragment's own
                // array, which must list the entries in the same order as the dialog.
                HelpAndSupportFragment.selectedIssueIndex = choice;
                HelpAndSupportFragment.tagIssueButton.setText(HelpAndSupportFragment.issueOptions[choice]);
            } else if (UiConstants.currentScreen == UiConstants.Screen.TagName_Help) {
                HelpAndSupportFragment.selectedTagIndex = choice;
                HelpAndSupportFragment.tagNameButton.setText(HelpAndSupportFragment.tagNames[choice]);
            } else if (UiConstants.currentScreen == UiConstants.Screen.PlayTone) {
                // The index is used on both alertToneNames and alertToneIds, so they must match
                // the dialog list in length and order. The chosen tone id is kept and the preview
                // from onChoiceChanged is stopped.
                TagDetailsFragment.toneIndex = choice;
                TagDetailsFragment.toneButton.setText(TagSettingsFragment2.alertToneNames[choice]);
                TagDetailsFragment.toneName = TagSettingsFragment2.alertToneIds[choice];
                stopTone();

            } else if (UiConstants.currentScreen == UiConstants.Screen.PlayTone_ED) {
                TagSettingsFragment2.toneIndex = choice;
                TagSettingsFragment2.alertToneBtn.setText(TagSettingsFragment2.alertToneNames[choice]);
                TagSettingsFragment2.toneName = TagSettingsFragment2.alertToneIds[choice];
                stopTone();
            }
            // Clearing the key leaves the dialog callbacks with no branch to take until the next
            // show*Dialog call sets one.
            UiConstants.currentScreen = null;
        }

        @Override
        public void onChoiceChanged(int alertMode) {
            if (UiConstants.currentScreen == UiConstants.Screen.PlayTone || UiConstants.currentScreen == UiConstants.Screen.PlayTone_ED) {
                String soundFile = TagSettingsFragment2.alertToneIds[alertMode];
                playTone(soundFile);
            }
        }

        @Override
        public void onChoiceCancelled() {
            if (UiConstants.currentScreen == UiConstants.Screen.PlayTone || UiConstants.currentScreen == UiConstants.Screen.PlayTone_ED) {
                stopTone();
            }
        }

    /**
     * Updates one tag row on the UI thread, locking on the row view as the other row updaters do.
     * Status 1 clears HomeFragment.primaryChosen and flashes the row; status 2 turns the signal
     * ring red at full progress, shows the no-signal image and flashes in a second colour. Any
     * other status changes nothing.
     */
    public   void showTagStatus(final  View view,final int status){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (view){
                    LinearLayout  homeBack = (LinearLayout) view.findViewById(R.id.homeback);
                    if(status==1){
                       HomeFragment.primaryChosen=false;
                       flashBackground(homeBack,-12609336,true);
                    }else if(status==2){
                        ProgressBar tagRssiProgress = (ProgressBar) view.findViewById(R.id.progressBarRssi);
                        tagRssiProgress.setProgressDrawable(AppUtils.loadDrawable(getApplicationContext(), R.drawable.circularbar_red));
                        ImageView iv = (ImageView) view.findViewById(R.id.tagprogressimage);
                        Drawable img = ContextCompat.getDrawable(getApplicationContext(), R.drawable.new_no_signal);
                        iv.setImageDrawable(img);
                        tagRssiProgress.setProgress(100);
                        flashBackground(homeBack,-8861115,true);
                    }
                }
            }
        });
    }
    /**
     * Runs on the UI thread under the row's lock; AppUtils.applyRssi draws the ring and image from
     * the level and offset.
     */
    public void updateRssi(final  View view,final int level,final int distance) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (view){
                    ProgressBar tagRssiProgress = (ProgressBar) view.findViewById(R.id.progressBarRssi);
                    ImageView iv = (ImageView) view.findViewById(R.id.tagprogressimage);
                    int offset = distance;
                    // A distance of 1 (short range) is passed on as an offset of -20.
                    if(offset==1){
                          offset=-20;
                    }
                    AppUtils.applyRssi(level, offset, tagRssiProgress, iv);
                  }
            }
        });
    }

    /**
     * Makes the layout visible and animates its background from opaque white to color over 1000
     * ms. A helper thread waits 1200 ms, 200 ms past the animation's end, then posts
     * fadeBackgroundBack through a Handler. That Handler binds to the calling thread's Looper, so
     * the caller must be on a thread that has one, such as the UI thread that showTagStatus uses.
     */
    public void flashBackground(final LinearLayout layout,final int color,final boolean status){
    layout.setVisibility(View.VISIBLE);
    ObjectAnimator anim = ObjectAnimator.ofObject(layout, "backgroundColor",
            new ArgbEvaluator(),
            Color.argb(255, 255, 255, 255),
            (color));

    anim.setDuration(1000);
    anim.start();
        final  Handler handler = new Handler();
    // The wait runs off the UI thread so the screen keeps responding; an interrupted sleep just
    // posts the next step early.
    Thread thread = new Thread(new Runnable() {
        @Override
        public void run() {
            try {
                Thread.sleep(1200);
            }catch (Exception ex){

            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    fadeBackgroundBack(layout,color,status);
                }
            });

        }
    });

     thread.start();

    }
    /**
     * Maps a floating-menu target to a fragment. Asking for the screen equal to currentScreen
     * opens HomeFragment instead, so the entry for the current screen works as a way home. MyTag
     * and None return with nothing changed unless they equal currentScreen.
     */
    public void showScreen(ScreenType screen) {
        Fragment fragment = null;

        if (screen == currentScreen) {
            fragment = new HomeFragment();
        } else if (screen == ScreenType.EditProfile) {
            fragment = new EditProfileFragment();
        } else if (screen == ScreenType.Notification) {
            fragment = new NotificationFragment();
        } else if (screen == ScreenType.TransferTag) {
            fragment = new TransferTagFragment();
        } else if (screen == ScreenType.LocateTag) {
            fragment = new LocateTagFragment();
        } else {
            return;
        }

        replaceFragment(fragment);

    }

    /**
     * All show*Dialog methods follow one pattern: set the static options, title and screen, then
     * open SingleChoiceDialog with selectedIndex as its start position. They need the static
     * activity field, which is set in onCreate.
     */
    public void showSleepDialog(UiConstants.Screen screen) {
        // Five entries, index 0 for the first through 4 for the last; labels are shown as written.
        UiConstants.alertModes = new String[]{"1 Secounds",
                "2 Secounds (Recommended)",
                "3 Secounds",
                "4 Secounds","5 Secounds"};
        UiConstants.alertTitle = "Select Sleep Duration";
        UiConstants.currentScreen = screen;
        SingleChoiceDialog dialogFragment = new SingleChoiceDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("position", selectedIndex);
        dialogFragment.setArguments(bundle);
        // Uses the platform FragmentManager of the static activity, not the support
        // FragmentManager that the screen fragments use.
        dialogFragment.show(activity.getFragmentManager(), "alert_dialog_radio");
    }
    public void showToast(String message){
        Toast.makeText(getApplicationContext() , message, Toast.LENGTH_SHORT).show();
    }
   /**
    * Picks the toolbar image by screen name and clears the title before and after, so only the
    * image shows. Matching is exact and case-sensitive, so a name such as "mytag" takes the
    * default image; a null name throws NullPointerException from the string switch.
    */
   public  void setToolbarIcon(String screenName,int id){

       toolbar.setTitle("");
       switch(screenName){
           case "MYTAG":
               toolbarImage.setImageResource(R.drawable.newmytags);
               break;
           case "LOCATETAG":
               toolbarImage.setImageResource(R.drawable.ic_toolbar_locate);
               break;
           case "REGISTERTAG":
               toolbarImage.setImageResource(R.drawable.ic_toolbar_add_tag);
               break;
           case "REMOVETAG":
               toolbarImage.setImageResource(R.drawable.ic_toolbar_remove_tag);
               break;
           case "TRANSFERTAG":
               toolbarImage.setImageResource(R.drawable.ic_toolbar_transfer_tag);
               break;
           case "TAGSETTINGS":
               toolbarImage.setImageResource(R.drawable.ic_toolbar_tag_settings);
               break;
           case "TAGNOTIFICATION":
               toolbarImage.setImageResource(R.drawable.ic_toolbar_notification);
               break;
           case "CHANGETHEME":
               toolbarImage.setImageResource(R.drawable.ic_toolbar_theme);
               break;
           case "EDITPROFILE":
               toolbarImage.setImageResource(R.drawable.ic_toolbar_edit_profile);
               break;
           default:
               toolbarImage.setImageResource(R.drawable.newmytags);
               break;

       }

       Toolbar.LayoutParams params = (Toolbar.LayoutParams)toolbarImage.getLayoutParams();
       params.gravity = Gravity.CENTER;
       toolbarImage.setLayoutParams(params);
       toolbar.setTitle("");
   }
    /**
     * Reloads the tag list and clears every AppUtils back-navigation flag, so onBackPressed starts
     * from a clean state, then picks a fragment and toolbar image for the item and closes the
     * drawer. Returning true marks the item as selected.
     */
    @Override
@SuppressWarnings("StatementWithEmptyBody")
public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        tags = tagDatabase.getTags();
        Fragment fragment = null;
        AppUtils.onHomeScreen=false;
        AppUtils.returnToTagSettingsWithReset=false;
        AppUtils.tagDetailsOpen=false;
        AppUtils.returnToTagDetails=false;
        AppUtils.returnToTagSettings=false;
        toolbar.setTitle("");
        // Only the home item sets onHomeScreen back to true, which onBackPressed reads as being on
        // the home screen.
        if (id == R.id.nav_camera) {
            toolbarImage.setImageResource(R.drawable.mytag);
            AppUtils.onHomeScreen=true;
            fragment = new HomeFragment();
        } else if (id == R.id.nav_gallery) {
            toolbarImage.setImageResource(R.drawable.ic_toolbar_add_tag);
            fragment = new RegisterTagFragment();
        } else if (id == R.id.nav_slideshow) {
            toolbarImage.setImageResource(R.drawable.ic_toolbar_remove_tag);
            fragment = new RemoveTagFragment();
        } else if (id == R.id.nav_help) {
            // The help item keeps whatever toolbar image was shown before.
            fragment = new HelpAndSupportFragment();
        } else if (id == R.id.nav_manage) {
            toolbarImage.setImageResource(R.drawable.ic_toolbar_locate);
            fragment = new LocateTagFragment();
        }else if (id == R.id.nav_gallery1) {
            toolbarImage.setImageResource(R.drawable.ic_toolbar_transfer_tag);
            fragment = new TransferTagFragment();}
        else if (id == R.id.nav_slideshow1) {
            // With no stored tags the settings item leads to registration. commitAllowingStateLoss
            // lets this commit go through even after state is saved, where commit would throw.
            if (tags == null || tags.length == 0) {
                RegisterTagFragment registerFragment = new RegisterTagFragment();
                setToolbarIcon("REGISTERTAG",8);
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.your_placeholder, registerFragment);
                fragmentTransaction.commitAllowingStateLoss();
            }else {
                // As from a tag row: the settings start from the chosen tag, not an earlier one's edits.
                tagDatabase.removeTempTag(); tagDatabase.clearTempImage(); TagDetailsFragment.tagName = "";
                toolbarImage.setImageResource(R.drawable.ic_toolbar_tag_settings);
                    // A single tag skips the tag list and its address goes straight to
                    // TagSettingsFragment2; two or more tags open the TagSettingsFragment list.
                    if (tags.length == 1) {
                        TagSettingsFragment2.tagAddress = tags[0].address;
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.your_placeholder, new TagSettingsFragment2());
                        fragmentTransaction.commit();
                    } else {
                        fragment = new TagSettingsFragment();
                    }
            }
        }
        else if (id == R.id.nav_manage1) {
            toolbarImage.setImageResource(R.drawable.ic_toolbar_notification);
            fragment= new NotificationFragment();
        }
        else if (id == R.id.nav_send) {
            toolbarImage.setImageResource(R.drawable.ic_toolbar_edit_profile);
            fragment= new EditProfileFragment();
        }

        // fragment stays null for the settings paths that commit on their own and for unmatched
        // items, which then only close the drawer.
        if(fragment!=null) {
            commitFragment(fragment);
        }
    Toolbar.LayoutParams params = (Toolbar.LayoutParams)toolbarImage.getLayoutParams();
    params.gravity = Gravity.CENTER;
    toolbarImage.setLayoutParams(params);
    toolbar.setTitle("");
    DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
    drawer.closeDrawer(Gravity.START);
    return true;
}
    public void onStorageReady() {
    }

    /**
     * Hides the main button and closes the menu if open, so no entries are left showing without
     * it.
     */
    public void hideFabMain() {
        fabMain.setVisibility(View.INVISIBLE);
        collapseFabMenu();
    }

    /**
     * Closes the menu only when open, so the margin offsets are never subtracted twice.
     */
    public void collapseFabMenu() {
        if (fabMenuOpen) {
            hideFabMenu();
        }
    }

    /**
     * Uses commit(), which runs asynchronously and throws IllegalStateException if called after
     * the activity saved its state; commitFragment and the commitAllowingStateLoss calls handle
     * that case differently.
     */
    public void replaceFragment(Fragment fragment){
        FragmentManager  fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.your_placeholder, fragment);
        fragmentTransaction.commit();

    }

    /**
     * Sets the battery icon in bands of about 20 points, the bar and the percentage text, and
     * hides the row's loading spinner. Example: 35 is not below 21 but is below 41, so it shows
     * battery_2; 100 shows battery_5; 101 or more shows no_battery; negative values fall into
     * battery_1.
     */
    public void updateBattery(final View view, final int battery) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (view){
                    TextView tagBattery = (TextView) view.findViewById(R.id.battery);
                    ProgressBar tagprogress = (ProgressBar) view.findViewById(R.id.tagprogress);
                    ProgressBar progressBattery = (ProgressBar) view.findViewById(R.id.progressbattery);
                    ImageView ivBattery = (ImageView) view.findViewById(R.id.tagbateryimage);
                    if (battery < 21)
                        ivBattery.setImageResource(R.drawable.battery_1);
                    else if (battery < 41)
                        ivBattery.setImageResource(R.drawable.battery_2);
                    else if (battery < 61)
                        ivBattery.setImageResource(R.drawable.battery_3);
                    else if (battery < 81)
                        ivBattery.setImageResource(R.drawable.battery_4);
                    else if (battery <= 100)
                        ivBattery.setImageResource(R.drawable.battery_5);
                    else
                        ivBattery.setImageResource(R.drawable.no_battery);
                    progressBattery.setProgress(battery);

                    tagprogress.setVisibility(View.INVISIBLE);
                    tagBattery.setText(battery + "%");
                }
            }
        });

    }




    /**
     * Redraws the signal ring only when the value differs and the bar is not at 60; at 60 every
     * later call leaves it alone until another method changes the progress. The red drawable means
     * no signal: the ring fills to 100 and shows the no-signal image. Otherwise the value is
     * clamped to the bar's maximum, so max 100 and rssi 130 give 100. Exceptions are swallowed.
     */
    public void updateRssiProgress(final  View view,final int drawable,final int rssi) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (view){
                    try {
                        ProgressBar tagRssiProgress = (ProgressBar) view.findViewById(R.id.progressBarRssi);
                        ImageView iv = (ImageView) view.findViewById(R.id.tagprogressimage);
                        int prevVal = tagRssiProgress.getProgress();
                        int maxVal = tagRssiProgress.getMax();
                        if ((prevVal != rssi)&&(prevVal != 60)) {
                            if(drawable==R.drawable.circularbar_red){
                                Drawable ringDrawable = AppUtils.loadDrawable(getApplicationContext(), drawable);
                                Drawable img = ContextCompat.getDrawable(getApplicationContext(), R.drawable.new_no_signal);
                                iv.setImageDrawable(img);
                                tagRssiProgress.setProgressDrawable(ringDrawable);
                                tagRssiProgress.setProgress(100);
                            }else {
                                tagRssiProgress.setProgressDrawable(AppUtils.loadDrawable(getApplicationContext(), drawable));
                                if (maxVal < rssi)
                                    tagRssiProgress.setProgress(maxVal);
                                else
                                    tagRssiProgress.setProgress(rssi);
                            }
                        }
                    }catch (Exception ecx){

                    }
                }
            }

        });
    }

    /**
     * Second half of a pulse: animates from color back to white over 1000 ms, then after 1200 ms
     * either starts one more flash, passing status as false, or hides the layout. From
     * showTagStatus the chain is flash, fade, flash, fade, then GONE: two pulses in about 4.8 s
     * from four 1200 ms waits.
     */
    public void fadeBackgroundBack(final LinearLayout layout,final  int color,final  boolean status) {

        ObjectAnimator anim = ObjectAnimator.ofObject(layout, "backgroundColor",
                new ArgbEvaluator(),
                (color),
                Color.argb(255, 255, 255, 255));

        anim.setDuration(1000);
        anim.start();

        final Handler handler = new Handler();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1200);
                } catch(Exception ex) {

                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(status) {
                            flashBackground(layout,color,false);
                        } else {
                            layout.setVisibility(View.GONE);
                        }
                    }
                });

            }
        });

        thread.start();
    }


    /**
     * Index 0 is Long and 1 is Short; showRangeHint treats 1 as short and any other index as long.
     */
    public void showRangeDialog(UiConstants.Screen screen) {
        UiConstants.alertModes = new String[]{"Long (Recommended)",
                "Short"
               };
        UiConstants.alertTitle = "select Tag Range";
        UiConstants.currentScreen = screen;
        SingleChoiceDialog dialogFragment = new SingleChoiceDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("position", selectedIndex);
        dialogFragment.setArguments(bundle);
        dialogFragment.show(activity.getFragmentManager(), "alert_dialog_radio");
    }

    /**
     * Cancels the address's pending disconnect timer and forgets its alarm flag and timer. Keys
     * are looked up as new String copies, which match by equals. If no timer is stored, get
     * returns null and the exception skips both removals.
     */
    public void endTagSession(String address) {
        try {
            Globals.disconnectTimers.get(new String(address)).cancel();
            Globals.alarmFlags.remove(new String(address));
            Globals.disconnectTimers.remove(new String(address));
        } catch(Exception ex) {

        }
    }

    /**
     * The hint is a long toast whose text depends only on whether the index is 1.
     */
    public void showRangeHint(int choice){
        String message="";
        if(choice==1){
            message="In short range maximum covered area is 5m.\n*But in some mobile handsets its varies upto 10m.";
        }else{
            message="In Long range maximum covered area is upto 10m.\n*But in some mobile handsets its varies upto 15m.";
        }
        Toast.makeText(getApplicationContext(),message,
                Toast.LENGTH_LONG).show();
    }
    /**
     * Uses commitNow, so the fragment is attached before the method returns. Any failure, such as
     * committing after state is saved, is swallowed and the current screen stays.
     */
    public void commitFragment(Fragment fragment) {

        try {
             FragmentManager  fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.your_placeholder, fragment);
          fragmentTransaction.commitNow();
        } catch(Exception ex) {

        }
    }

    /**
     * This dialog does not set UiConstants.alertModes. The caller must fill it first, or the
     * list from the previous dialog is shown.
     */
    public  void showTagDialog(UiConstants.Screen screen){
        UiConstants.alertTitle = "select Tag";
        UiConstants.currentScreen = screen;
        SingleChoiceDialog dialogFragment = new SingleChoiceDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("position", selectedIndex);
        dialogFragment.setArguments(bundle);
        dialogFragment.show(activity.getFragmentManager(), "alert_dialog_radio");
    }

    /**
     * Plays the asset named by fileName plus ".mp3", so an id x opens x.mp3. Each call makes a new
     * MediaPlayer, after stopTone releases the old one when isPlaying is set. prepare() is
     * synchronous, so the call blocks until the file is ready; a missing file or any other failure
     * leaves isPlaying false and is ignored.
     */
    public void playTone(String fileName){
        try {
            if(isPlaying){
                stopTone();
            }
            fileName = fileName.concat(".mp3");
            mediaPlayer = new MediaPlayer();
            AssetFileDescriptor afd = getApplicationContext().getAssets().openFd(fileName);
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mediaPlayer.prepare();
            mediaPlayer.start();
            isPlaying=true;
        }catch(Exception ex){

        }
    }
    /**
     * Four entries, indexes 0 to 3; the TagIssue_Help branch takes its label from
     * HelpAndSupportFragment.issueOptions by the same index.
     */
    public void showIssueDialog(UiConstants.Screen screen) {
        UiConstants.alertModes = new String[]{"Tag Not Responding",
                "Tag Buzzer not working",
                "Tag LED not working",
                "Other"};
        UiConstants.alertTitle = "select Tag Issue";
        UiConstants.currentScreen = screen;
        SingleChoiceDialog dialogFragment = new SingleChoiceDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("position", selectedIndex);
        dialogFragment.setArguments(bundle);
        dialogFragment.show(activity.getFragmentManager(), "alert_dialog_radio");
    }

    /**
     * Four entries; the PlayTone branches index TagSettingsFragment2.alertToneNames and
     * alertToneIds with the pick, so those arrays need at least four entries in this order.
     */
    public void showToneDialog(UiConstants.Screen screen) {
        UiConstants.alertModes = new String[]{"Tone 1",
                "Tone 2",
                "Tone 3",
                "Tone 4"};
        UiConstants.alertTitle = "Select Mode";
        UiConstants.currentScreen = screen;
        SingleChoiceDialog dialogFragment = new SingleChoiceDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("position", selectedIndex);
        dialogFragment.setArguments(bundle);
        dialogFragment.show(activity.getFragmentManager(), "alert_dialog_radio");
    }


    /**
     * Index 0 is Off, 1 Away and 2 Approach, which the AlertMode_HS branch stores unchanged.
     */
    public void showApproachDialog(UiConstants.Screen screen) {
        UiConstants.alertModes = new String[]{"Off",
                "Away",
                "Approach"};
        UiConstants.alertTitle = "Select Mode";
        UiConstants.currentScreen = screen;
        SingleChoiceDialog dialogFragment = new SingleChoiceDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("position", selectedIndex);
        dialogFragment.setArguments(bundle);
        dialogFragment.show(activity.getFragmentManager(), "alert_dialog_radio");
    }

    /**
     * Index 0 is Away and 1 Approach; the AlertMode_HS_Switch branch adds one to match the
     * three-entry numbering.
     */
    public void showTwoModeDialog(UiConstants.Screen screen) {
        UiConstants.alertModes = new String[]{  "Away",
                "Approach"};
        UiConstants.alertTitle = "Select Mode";
        UiConstants.currentScreen = screen;
        SingleChoiceDialog dialogFragment = new SingleChoiceDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("position", selectedIndex);
        dialogFragment.setArguments(bundle);
        dialogFragment.show(activity.getFragmentManager(), "alert_dialog_radio");
    }



    /**
     * Shows a Snackbar that stays until acted on or dismissed. Its action asks the system to turn
     * Bluetooth on through ACTION_REQUEST_ENABLE with request code 222.
     */
    public void showBluetoothPrompt() {
        final Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "Please enable a Bluetooth", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Dismiss", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snackbar.dismiss();
            }
        });

        // A Snackbar holds one action, so this Enable action replaces the Dismiss action set
        // above.
        snackbar.setAction("Enable", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, 222);
            }
        });
        snackbar.setActionTextColor(getResources().getColor(R.color.colorPrimary));
        View snackView = snackbar.getView();
        snackView.setBackgroundColor(ContextCompat.getColor(getApplication(),R.color.button2col));


        snackbar.show();
    }

    /**
     * Same Snackbar layout as the Bluetooth prompt; Enable opens the system location settings
     * screen, and the same single-action rule applies.
     */
    public void showLocationPrompt() {
        final Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "Please enable Location", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Dismiss", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                snackbar.dismiss();
            }
        });

        snackbar.setAction("Enable", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
            }
        });
        snackbar.setActionTextColor(getResources().getColor(R.color.colorPrimary));
        View snackView = snackbar.getView();
        snackView.setBackgroundColor(ContextCompat.getColor(getApplication(),R.color.button2col));
        snackbar.show();
    }

    /**
     * Clears isPlaying first, then stops, resets and releases the player. Before the first
     * playTone mediaPlayer is null, and a released player rejects these calls; the resulting
     * exceptions are swallowed, so repeated calls leave nothing changed.
     */
    public  void stopTone(){
        try {
            isPlaying = false;
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
        }catch (Exception ex){

        }
    }

    /**
     * A stored mobile of "NA" means no user; otherwise a new TagStorage is asked for user info,
     * and only a non-null result counts.
     */
    public  boolean hasStoredUser() {
        if((tagDatabase.getUserMobile()).equals("NA"))
            return false;
        else if (new TagStorage(MainActivity.this).getUserInfo() != null)
            return true;
        else
            return  false;
    }


    /**
     * On a device TagStorage reports as a duplicate, a running MyService is stopped, except on
     * Android 8.0 and later where it is left running and only logged. Otherwise the service is
     * started if not running; from 8.0 on that goes through startForegroundService, which obliges
     * the service to call startForeground shortly after.
     */
    public  void startService(View v) {
        if(new TagStorage(getApplicationContext()).isDuplicateDevice()){
            if(isServiceRunning(MyService.class)){
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    Logger.log("Main Activity MyService","Bypass the stop Service");
                }else{
                    Logger.log("MyService","Try to stop Service");
                    stopService(v);
                }
            }
        }
        else {
            if (!isServiceRunning(MyService.class)) {
                Logger.log("MyService","Try to start Service");
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                    startForegroundService(new Intent(getBaseContext(), MyService.class));
                }else{
                    startService(new Intent(getBaseContext(), MyService.class));

                }

            }
        }

    }

    /**
     * Uses the static appContext, so it works only after onCreate has set it.
     */
    public  void stopService(View v) {
        if(isServiceRunning(MyService.class)) {
            Logger.log("MainActivity MyService","Try to stop Service");
            appContext.stopService(new Intent(getBaseContext(), MyService.class));
        }
    }
   /**
    * Asks before leaving. Yes clears the home and list flags, drops the temporary tag and image,
    * closes the tag store, finishes and runs the default back handling; No and cancel just close
    * the dialog. Exceptions while building or showing it are ignored.
    */
   public void showExitDialog(){
        try {
            new AlertDialog.Builder(MainActivity.this)
                    .setTitle("Exit?")
                    .setMessage("Do you want to exit?")
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface paramDialogInterface) {
                }

            }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                // Returns true for every key, so the dialog consumes all key events; back also
                // dismisses it.
                @Override
                public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        dialogInterface.dismiss();
                    }
                    return true;

                }
            }).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    AppUtils.onHomeScreen=false;
                    AppUtils.tagsShown=false;
                    tagDatabase.removeTempTag(); tagDatabase.clearTempImage();
                    tagDatabase.close();
                    MainActivity.this.finish();
                    MainActivity.super.onBackPressed();
                }
            }).create().show();


        } catch (Exception ex) {

        }
    }
    /**
     * Handled in order: an open floating menu closes; the tag list shown over home returns to
     * HomeFragment; the tag list elsewhere waits for any scan, then returns home; off the home
     * screen the AppUtils flags pick tag settings, tag details or home. Anything else, including a
     * tag list with no stored tags, opens the exit dialog.
     */
    @Override
    public void onBackPressed() {
        if (fabMenuOpen) {
            hideFabMenu();
        } else {
            if (AppUtils.tagsShown && AppUtils.onHomeScreen) {
                if(tags==null || tags.length==0){}
                else if(tags.length>0){
                    HomeFragment fragment = new HomeFragment();
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // exitTransition sets the animations on this transaction before the replace is
                    // added.
                    fragmentHelper.exitTransition(fragmentTransaction);
                    fragmentTransaction.replace(R.id.your_placeholder, fragment);
                    fragmentTransaction.commit();
                    AppUtils.onHomeScreen=false;
                    AppUtils.tagsShown=false;
                    return;
                }

            } else if (AppUtils.tagsShown) {
                if (!scanInProgress) {
                    if(tags==null || tags.length==0){}
                    else if(tags.length>0 && Globals.deviceAddresses.size()>0){
                        AppUtils.onHomeScreen=false;
                        AppUtils.tagsShown=false;
                        HomeFragment tagsHomePage = new HomeFragment();
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentHelper.exitTransition(fragmentTransaction);
                        fragmentTransaction.replace(R.id.your_placeholder, tagsHomePage);
                        fragmentTransaction.commitAllowingStateLoss();
                        return;
                    }


                } else {
                    showToast("Scanning in progress. Please Wait");
                    return;
                }
               }
            else if (!AppUtils.onHomeScreen){
                // The return flags are tested in this order, so when several are set
                // returnToTagSettings wins; none of them is cleared here.
                if (AppUtils.returnToTagSettings) {
                    TagSettingsFragment2 backFragment = new TagSettingsFragment2();
                    replaceFragment(backFragment);
                    } else if (AppUtils.returnToTagDetails) {
                    TagDetailsFragment backFragment = new TagDetailsFragment();
                    replaceFragment(backFragment);
                } else if (AppUtils.returnToTagSettingsWithReset){
                    tagDatabase.removeTempTag(); tagDatabase.clearTempImage();
                    TagSettingsFragment2 backFragment = new TagSettingsFragment2();
                    replaceFragment(backFragment);
                } else if (AppUtils.tagDetailsOpen){
                    TagDetailsFragment backFragment = new TagDetailsFragment();
                    replaceFragment(backFragment);
                } else {
                    // The home fallback closes the tag store before swapping to HomeFragment; an
                    // exception skips the swap and is printed.
                    try {
                        AppUtils.onHomeScreen=false;
                        AppUtils.tagsShown=false;
                        tagDatabase.removeTempTag(); tagDatabase.clearTempImage();
                        tagDatabase.close();
                        setToolbarIcon("MYTAG",2);
                        HomeFragment backFragment = new HomeFragment();
                        replaceFragment(backFragment);
                    }catch(Exception ex){
                        System.out.print(ex.getCause());
                    }
                }
                return;
            }
            showExitDialog();
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Without a stored user, opens SplashScreen and finishes without setting views, listeners
        // or static fields. Otherwise it wires the floating menu, toolbar and drawer, publishes
        // the static references, shows HomeFragment, starts or restarts MyService and may mark
        // every tag snoozed.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The tag store must be created before hasStoredUser, which reads from it.
        tagDatabase = new TagStorage(getApplicationContext());
        if(!hasStoredUser()){
            startActivity(new Intent(this, SplashScreen.class));
            finish();
        }else {
            // The five buttons and eight animations must be loaded before any click or focus
            // event, since showFabMenu and hideFabMenu use them all.
            fabMain = (FloatingActionButton) findViewById(R.id.fab);
            fabLocate = (FloatingActionButton) findViewById(R.id.fab_1);
            fabTransfer = (FloatingActionButton) findViewById(R.id.fab_2);
            fabProfile = (FloatingActionButton) findViewById(R.id.fab_3);
            fabNotification = (FloatingActionButton) findViewById(R.id.fab_4);

            fabLocateShow = AnimationUtils.loadAnimation(getApplication(),
                    R.anim.fab1_show);
            fabLocateHide = AnimationUtils.loadAnimation(getApplication(),
                    R.anim.fab1_hide);
            fabTransferShow = AnimationUtils.loadAnimation(getApplication(),
                    R.anim.fab2_show);
            fabTransferHide = AnimationUtils.loadAnimation(getApplication(),
                    R.anim.fab2_hide);
            fabProfileShow = AnimationUtils.loadAnimation(getApplication(),
                    R.anim.fab3_show);
            fabProfileHide = AnimationUtils.loadAnimation(getApplication(),
                    R.anim.fab3_hide);
            fabNotificationShow = AnimationUtils.loadAnimation(getApplication(),
                    R.anim.fab4_show);
            fabNotificationHide = AnimationUtils.loadAnimation(getApplication(),
                    R.anim.fab4_hide);

            // Set up a listener for Show menu
            fabMain.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // fabMenuOpen decides the direction, so a tap while open always closes the
                    // menu.
                    if (!fabMenuOpen) {
                        showFabMenu();
                    } else {
                        hideFabMenu();
                    }
                }
            });


            fabLocate.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // From MyTag each entry opens its fragment directly; on any other screen
                    // showScreen opens it or, for the screen already shown, goes home. The menu
                    // closes after every choice, the same in the three handlers below.
                    if (currentScreen == ScreenType.MyTag) {
                        replaceFragment(new LocateTagFragment());
                    } else {
                        showScreen(ScreenType.LocateTag);
                    }
                    hideFabMenu();
                }
            });

            fabTransfer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (currentScreen == ScreenType.MyTag) {
                        replaceFragment(new TransferTagFragment());
                    } else {
                        showScreen(ScreenType.TransferTag);
                    }
                    hideFabMenu();
                }
            });

            fabProfile.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (currentScreen == ScreenType.MyTag) {
                       replaceFragment(new EditProfileFragment());
                    } else {
                        showScreen(ScreenType.EditProfile);
                    }
                    hideFabMenu();
                }
            });

            fabNotification.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (currentScreen == ScreenType.MyTag) {
                        replaceFragment(new NotificationFragment());
                    } else {
                        showScreen(ScreenType.Notification);
                    }
                    hideFabMenu();
                }
            });

            mainProgress = (ProgressBar) findViewById(R.id.mainprogress);
            mainContext = getApplicationContext();
            toolbar = (Toolbar) findViewById(R.id.toolbar);
            // The back-press checks use this snapshot; HomeFragment, RemoveTagFragment and the
            // drawer read the list again.
            tags = tagDatabase.getTags();
            toolbarImage = (ImageView) this.findViewById(R.id.toolbarr_image);
            Toolbar.LayoutParams params = (Toolbar.LayoutParams)toolbarImage.getLayoutParams();
            params.gravity = Gravity.CENTER;
            toolbarImage.setLayoutParams(params);
            setSupportActionBar(toolbar);
            toolbar.setTitle("");
            // From here fragments can reach this activity through the static fields; the dialog
            // methods depend on activity being set.
            instance = this;
            activity = this;
            appContext = getApplicationContext();
            // fragmentHelper supplies the exit transition that onBackPressed adds when returning
            // home.
            fragmentHelper = new FragmentNavigator(appContext);

            DrawerLayout drawer = findViewById(R.id.drawer_layout);

            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.setDrawerListener(toggle);
            toggle.syncState();
            toolbar.setNavigationIcon(null);

            NavigationView navigationView = findViewById(R.id.nav_view);
            navigationView.setNavigationItemSelectedListener(this);

            drawer.addDrawerListener(toggle);
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);


            // Home is the first screen shown; the commit runs asynchronously, as in
            // replaceFragment.
            HomeFragment homePage = new HomeFragment();

            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.your_placeholder, homePage);
            fragmentTransaction.commit();

            // Starts MyService if it is not running. If it runs but the stored tag count differs
            // from Globals.deviceAddresses, for example 3 tags against 2 addresses, it is
            // restarted; any exception during that check also restarts it.
            if (!isServiceRunning(MyService.class))
                startService(findViewById(android.R.id.content));
            else {
                try {
                    if (tags != null && tags.length != 0 && tags.length != Globals.deviceAddresses.size()) {
                        AppUtils.restartService(getApplicationContext());
                    }
                } catch (Exception ex) {
                    AppUtils.restartService(getApplicationContext());
                }
            }

            // Set before the snooze loop; onPause later copies it into wasOnHomeScreen.
            AppUtils.onHomeScreen = true;
            // Runs only if AppUtils.appActive is already true here. Every tag ends with snooze
            // true and is written back, even those already snoozed; tags must be non-null, since
            // its length is read without a check.
            if(isAppActive()){
                for(int i=0;i<tags.length;i++){
                    if(!tags[i].snooze){
                        tags[i].snooze=true;
                    }
                    tagDatabase.updateTag(tags[i]);
                }

            }


        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Cleanup runs only when AppUtils.appClosing is set, so other destroys leave the flags and
        // store as they are. It clears the home and active flags, drops the temporary tag and
        // image, closes the store, then reads the tags again and writes each with snooze true.
        super.onDestroy();
        if(AppUtils.appClosing){
            AppUtils.onHomeScreen=false;
            tagDatabase.removeTempTag(); tagDatabase.clearTempImage();
            tagDatabase.close();
            AppUtils.appActive=false;
            TagInfo2[] taglist = tagDatabase.getTags();
                if(taglist!=null){
                    for(int i=0;i<taglist.length;i++){
                        TagInfo2 tag = taglist[i];
                        tag.snooze=true;
                        tagDatabase.updateTag(tag);

                    }
                }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume down is consumed here and never reaches the system; every other key, volume up
        // included, gets the default handling.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


 @Override
    protected void onPause() {
     // Marks the app inactive, saves the home flag into wasOnHomeScreen and sets wasPaused, which
     // onResume checks.
     super.onPause();
     AppUtils.appActive = false;
     wasOnHomeScreen  = AppUtils.onHomeScreen;
     AppUtils.wasPaused = true;

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request code 112 a grant needs no action and a denial shows a long toast; an empty
        // result array, as for an interrupted request, counts as a denial. Other codes go only to
        // the superclass.
        if (requestCode == 112) {
          if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            } else {
              Toast.makeText(this, "The app was not allowed to write to your storage. Hence, it cannot function properly. Please consider granting it this permission", Toast.LENGTH_LONG).show();
            }
          }

    }
    @Override
    protected void onResume() {
        // Marks the app active and restores the home flag saved in onPause. After a pause, the
        // home list reloads if tags exist, the home screen is showing and AppUtils.snoozeExpired
        // is set; exceptions are printed.
        super.onResume();
        AppUtils.appActive = true;
        AppUtils.onHomeScreen = wasOnHomeScreen;
       if (AppUtils.appActive && AppUtils.wasPaused) {
            try {
                // snoozeExpired is consumed once, so the home list reloads only on the first
                // resume after it was set.
                if ((tags != null && tags.length>0) && AppUtils.onHomeScreen && AppUtils.snoozeExpired==true) {
                    AppUtils.snoozeExpired = false;
                    HomeFragment.reloadHome();
                }
            } catch (Exception ex) {
                System.out.print(ex.getCause());
            }
        }
           }



    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Each time the window gains focus with the menu closed, refreshFabMenu updates the icons
        // for currentScreen. Views are laid out by then; before layout getWidth and getHeight
        // return 0, which would make every menu offset zero.
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            if (!fabMenuOpen) {
                refreshFabMenu();
            }
        }
    }
}
