/*
 * Shows the user's stored tags in a swipeable list with per-filter counts, a snooze-all control,
 * and a swipe menu per row, and routes the bottom bar and other buttons to other screens. Filter
 * changes, per-tag snooze, vibration and deletes are applied by replacing this fragment with a new
 * one through reloadHome, so onViewCreated rebuilds the whole screen from TagStorage and shared
 * flags in AppUtils. Static entry points such as showTagStatus, sendTagStatus, setTagState and
 * updateTagBattery push per-address updates into homeInstance, which finds the matching visible
 * row by its address text. State that must outlive each rebuild is held in static fields here and
 * in AppUtils and Globals: the visibility filter, the snooze-all timer and flag, addressStates and
 * pinnedAddresses. homeInstance and appContext are assigned only near the end of onViewCreated's
 * main try block, after the early return taken when there are no tags.
 */
package com.lorbevik.mytag;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.FloatingActionButton;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

public class HomeFragment extends android.support.v4.app.Fragment {
    private BottomNavigationView bottomNav;
    SwipeMenuListView listView;
    TagStorage tagStore;
    Adapter adapter;
    /**
     * Set to true by confirmDelete only after a tag is actually removed, which triggers the reload
     * and the "Tag Removed" toast; the swipe handler resets it to false as the confirm dialog
     * opens.
     */
    boolean tagsChanged = false;
    FragmentNavigator fragmentSwitcher;
    public static RadioButton activeRadio;
    TagInfo2[] tags;
    Button fiveMinButton;
    Button tenMinButton;
    Button fifteenMinButton;
    Button twentyMinButton;
    Button twentyFiveMinButton;
    Button thirtyMinButton;
    Dialog snoozeDialog;
    LinearLayout snoozeLayout;
    Button snoozeCancelButton;
    Button visibilityButton;
    TextView statusText;
    /**
     * Points at the instance whose onViewCreated ran most recently, assigned as the first step
     * there.
     */
    public static HomeFragment currentHome;
    public static RadioButton inactiveRadio;
    public static RadioButton totalRadio;
    RadioGroup statusGroup;
    /**
     * The adapter of the most recent list, shared statically together with sharedListView.
     */
    public static Adapter listAdapter;
    Button locationButton;
    Button snoozeButton;
    public static RelativeLayout baseLayout;
    /**
     * The address taken from AppUtils.savedTagAddress when the view is built; a tag with this
     * address is swapped to the top of the list.
     */
    String savedSelection;
    /**
     * Whole minutes left on the snooze-all countdown. It is static so a rebuilt screen can show
     * the last value while the timer keeps running.
     */
    public static int snoozeMinutes;
    /**
     * Target of the static update methods; assigned only once setup in onViewCreated has got past
     * the tag and list setup.
     */
    public static HomeFragment homeInstance;
    public static TextView snoozeTimeText;
    LinearLayout snoozeStatusLayout;
    MainActivity host;
    MainActivity mainActivity;
    /**
     * True when the saved selection was found and moved to index 0; the alert-off sort then leaves
     * index 0 alone.
     */
    public static boolean primaryChosen;
    public static SwipeMenuListView sharedListView;
    /**
     * Addresses to move to the front of the list when AppUtils.sortSelected is set; replaced as a
     * whole by showHomeWithPins.
     */
    public static ArrayList<String> pinnedAddresses = new ArrayList<>();
    /**
     * Status per tag address. It is seeded with 0 for listed tags when empty, loses alert-off tags
     * on each build, and is dropped to null when Bluetooth is off so the next build starts fresh.
     */
    public static HashMap<String, Integer> addressStates;
    Button  purchaseButton;
    TextView addTagPage;
    /**
     * Context of the latest built screen; the static reload methods cast it to a FragmentActivity
     * to reach the fragment manager.
     */
    static Context appContext;
    /**
     * Delivers a status for one address to the current screen, which looks for a visible row
     * showing that address.
     */
    public static void showTagStatus(String deviceAddress,int status){
        // Status updates are dropped while AppUtils.appActive is false.
        if(AppUtils.appActive){
            homeInstance.updateStatusView(deviceAddress,status);
        }
    }
    /**
     * The argument order changes here: rssi goes first to updateTagStatus, which passes
     * drawable before rssi to updateRssiProgress.
     */
    public static void sendTagStatus(String address,int rssi,int drawable){
        homeInstance.updateTagStatus(rssi,address, drawable);
    }

    /**
     * Stores the new pin list, then puts a fresh home screen in the placeholder; that screen's
     * onViewCreated moves the pinned tags forward when AppUtils.sortSelected is set.
     */
    public static void showHomeWithPins(ArrayList<String> sortedAddresses){
        pinnedAddresses=sortedAddresses;
        android.support.v4.app.FragmentTransaction ft = ((android.support.v4.app.FragmentActivity)appContext).getSupportFragmentManager().beginTransaction();
        android.support.v4.app.Fragment f = new HomeFragment();
        ft.replace(R.id.your_placeholder, f);
        ft.commit();
    }
    /**
     * The rebuild used after most changes: a new instance replaces the current one, so all
     * instance fields start over while static fields and AppUtils state carry across. commit only
     * schedules the replacement, so it runs after the current UI callback returns.
     */
    public static void reloadHome(){
        android.support.v4.app.FragmentTransaction ft = ((android.support.v4.app.FragmentActivity)appContext).getSupportFragmentManager().beginTransaction();
        android.support.v4.app.Fragment f = new HomeFragment();
        ft.replace(R.id.your_placeholder, f);
        ft.commit();
    }
    /**
     * Drives the snooze-all countdown. Any earlier shared timer is cancelled first, so only one
     * snooze-all countdown runs and an old one cannot end the new snooze early.
     */
    private void startSnoozeTimer(int minutes){
        snoozeMinutes=minutes;
        snoozeTimeText.setText(snoozeMinutes + " mins remaining");
        if(AppUtils.snoozeTimer!=null){
            AppUtils.snoozeTimer.cancel();
        }
        // The total length is in milliseconds with one tick per minute. For example, 15 minutes
        // gives 900000 ms with a 60000 ms interval, and each tick shows the whole minutes left,
        // rounded up.
        AppUtils.snoozeTimer=new CountDownTimer(minutes*1000*60, 60000){
            public void onTick(long millisUntilFinished) {
                // Rounds the remaining time up to whole minutes: 900000 ms gives 959999 / 60000 =
                // 15, and 840000 ms one minute later gives 899999 / 60000 = 14.
                snoozeMinutes = (int) ((millisUntilFinished + 59999) / 60000);
                // The minute value is still kept while the app is inactive; only the on-screen
                // text is skipped.
                if(AppUtils.appActive) {
                    snoozeTimeText.setText(snoozeMinutes + " mins remaining");
                }
            }
            public void onFinish() {
                // The finish work is posted to the activity's UI thread; it clears the snooze flag
                // before reloading so the rebuilt screen shows the plain SNOOZE ALL state.
                MainActivity.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            AppUtils.snoozeActive=false;
                            reloadHome();
                        }catch(Exception ex){
                            System.out.print(ex.getMessage());
                            // Fallback notice for when the reload throws; snoozeActive has already
                            // been cleared by then.
                            Toast.makeText(getContext(),"Snooze Deactivated",Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Records the latest status for the address in the shared map, then refreshes the matching
     * visible row through the current home instance.
     */
    public static void setTagState(String address, int newStatus){
        addressStates.remove(address);
        addressStates.put(address,newStatus);
        homeInstance.updateTagView(newStatus,address);
    }

    /**
     * Forwards a battery level to the current home instance, which updates the visible row with
     * that address.
     */
    public static void updateTagBattery(String address, int batteryLevel){
        homeInstance.updateBatteryView(batteryLevel,address);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching it to the container; all wiring happens in
        // onViewCreated.
        return inflater.inflate(R.layout.mytaghome, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        currentHome=this;
        try{
            // If the adapter is switched off, MainActivity is asked to prompt the user. Any
            // exception here, such as having no Bluetooth manager, is printed and setup continues.
            BluetoothManager bluetoothManager = (BluetoothManager) getContext().getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
            if (!bluetoothAdapter.isEnabled()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.instance.showBluetoothPrompt();
                    }
                });
                // Discarding the status map makes the block below create a new one, which the tag
                // loop then seeds with status 0.
                addressStates=null;
            }
        }catch(Exception ex){
            System.out.print(ex.getSuppressed());
        }
        try{
            addTagPage = view.findViewById(R.id.addtagpage);
            baseLayout = view.findViewById(R.id.baselayout);
            if(addressStates==null){
                addressStates=new HashMap<>();
            }
            // Reset on each build; it becomes true again only if the saved selection is found in
            // the list below.
            primaryChosen=false;
            AppUtils.appActive=true;
            AppUtils.onHomeScreen=true;
            AppUtils.uiVisible=true;
            savedSelection=AppUtils.savedTagAddress;
            // The saved address is consumed once: resetting it to "NA" means a later rebuild will
            // not move that tag to the top again unless the value is set again.
            AppUtils.savedTagAddress="NA";

            tagStore = new TagStorage(getContext());
            fragmentSwitcher = new FragmentNavigator(appContext);
            host= (MainActivity)getActivity();

            // Tags are reloaded from storage on every build and also handed to the host activity
            // so it sees the same array.
            tagStore.clearTempImage();
            tags = tagStore.getTags();
            host.tags=tags;
            snoozeStatusLayout = (LinearLayout)view.findViewById(R.id.lay_snooze_status);
            snoozeTimeText=(TextView)view.findViewById(R.id.snoozetime_remain_txt);
            snoozeButton=(Button)view.findViewById(R.id.snooze_btn);
            // A snooze started on an earlier screen is still running, so the button and
            // remaining-time banner are restored from the static state.
            if(AppUtils.snoozeActive){
                snoozeButton.setBackgroundResource(R.drawable.newbutton2);
                snoozeButton.setText("UNSNOOZE ALL");
                snoozeTimeText.setText(snoozeMinutes+" mins remaining");
                snoozeStatusLayout.setVisibility(View.VISIBLE);
            }
            addTagPage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        openFragment(new RegisterTagFragment());
                    }catch(Exception ex){
                        System.out.print(ex.getMessage());
                    }
                }
            });
            purchaseButton =(Button)view.findViewById(R.id.purchasetag);
            purchaseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The purchase page opens in a browser only when a network is reported;
                    // otherwise a toast is shown and nothing opens.
                    if (AppUtils.isNetworkAvailable(appContext) == true) {
                        Uri webpage = Uri.parse(AppUtils.purchaseUrl);
                        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                        startActivity(intent);
                    }else{
                        Toast.makeText(appContext, "No internet Connectivity", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // With no stored tags the screen switches to registration and returns at once, so the
            // swipe menu, bottom bar, homeInstance and appContext are not set up on this path.
            if(tags==null||tags.length==0){
                openFragment(new RegisterTagFragment());
                return;
            }else{
                // The coarse and fine location checks are separate, so when neither is granted two
                // dialogs are shown. Each one requests its own permission when dismissed, both
                // with request code 1.
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && getContext().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("This app needs GPS access");
                    builder.setMessage("Please grant GPS access so this app can detect mytag.");
                    builder.setPositiveButton("ok", null);
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(final DialogInterface dialog) {
                            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                        }
                    });
                    builder.show();
                }if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && getContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("This app needs GPS access");
                    builder.setMessage("Please grant GPS access so this app can detect mytag.");
                    builder.setPositiveButton("ok", null);
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(final DialogInterface dialog) {
                            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                        }
                    });
                    builder.show();
                }
            }
            // One button toggles snooze-all, choosing its action from AppUtils.snoozeActive rather
            // than from its own label.
            snoozeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Starting a snooze goes through a dialog; ending one, in the else branch,
                    // happens at once without asking.
                    if(AppUtils.snoozeActive==false){
                        final Dialog snoozeDialog = new Dialog(getContext());
                        snoozeDialog.setContentView(R.layout.snooze_dialog);
                        // btn_1 snoozes all tags for 15 minutes and btn_2 for 30.
                        Button fifteenMinButton = (Button) snoozeDialog.findViewById(R.id.btn_1);
                        fifteenMinButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toast.makeText(getContext(), "All MyTAG snoozed for 15 minutes", Toast.LENGTH_LONG).show();
                                startSnoozeTimer(15);
                                snoozeStatusLayout.setVisibility(View.VISIBLE);
                                AppUtils.snoozeActive=true;
                                snoozeButton.setBackgroundResource(R.drawable.newbutton2);
                                snoozeButton.setText("UNSNOOZE ALL");
                                snoozeDialog.dismiss();
                            }
                        });
                        Button thirtyMinButton = (Button) snoozeDialog.findViewById(R.id.btn_2);
                        thirtyMinButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Toast.makeText(getContext(),  "All MyTAG snoozed for 30 minutes", Toast.LENGTH_LONG).show();
                                startSnoozeTimer(30);
                                snoozeStatusLayout.setVisibility(View.VISIBLE);
                                AppUtils.snoozeActive=true;
                                snoozeButton.setBackgroundResource(R.drawable.newbutton2);
                                snoozeButton.setText("UNSNOOZE ALL");
                                snoozeDialog.dismiss();
                            }
                        });
                        // The third button only closes the dialog and leaves the snooze state
                        // unchanged.
                        Button cancelBtn = (Button) snoozeDialog.findViewById(R.id.btn_3);
                        cancelBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                snoozeDialog.dismiss();
                            }
                        });
                        snoozeDialog.show();
                    }else{
                        // Ending the snooze early also stops its countdown, so its finish does not
                        // rebuild the screen later.
                        if(AppUtils.snoozeTimer!=null){
                            AppUtils.snoozeTimer.cancel();
                        }
                        snoozeButton.setBackgroundResource(R.drawable.newbutton);
                        snoozeButton.setText("SNOOZE ALL");
                        snoozeStatusLayout.setVisibility(View.GONE);
                        AppUtils.snoozeActive=false;
                    }
                }
            });
            locationButton=(Button)view.findViewById(R.id.location_btn);
            locationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openFragment(new LocateTagFragment());
                }
            });

            statusText = (TextView)view.findViewById(R.id.visb_text);
            visibilityButton = (Button)view.findViewById(R.id.visb_btn);
            // Each choice in the visibility dialog stores the matching radio button id as the
            // filter and rebuilds, so the filter check further down picks the tags and counts to
            // show.
            visibilityButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Dialog visibilityDialog = new Dialog(appContext);
                    visibilityDialog.setContentView(R.layout.visiblity_dialog);
                    Button totalButton = (Button) visibilityDialog.findViewById(R.id.btn_1);
                    totalButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.visibilityFilter=R.id.total;
                            reloadHome();
                            visibilityDialog.dismiss();
                        }
                    });
                    Button activeButton = (Button) visibilityDialog.findViewById(R.id.btn_2);
                    activeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.visibilityFilter=R.id.active;
                            reloadHome();
                            visibilityDialog.dismiss();
                        }
                    });
                    Button inactiveButton = (Button) visibilityDialog.findViewById(R.id.btn_3);
                    inactiveButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtils.visibilityFilter=R.id.inactive;
                            reloadHome();
                            visibilityDialog.dismiss();
                        }
                    });
                    visibilityDialog.show();
                }
            });
            // Marks this screen as current in MainActivity before the list is built.
            MainActivity.currentScreen= MainActivity.ScreenType.MyTag;
            MainActivity.instance.onStorageReady();

            int totalCount=tags.length;
            int activeCount=0;
            int inactiveCount=0;
            // 99 is a marker meaning the saved address was not found in the list.
            int selectedIndex=99;

            // The "all" view counts tags by their alert flag; the other views derive their counts
            // from the lengths of filtered lists instead.
            if(AppUtils.visibilityFilter==R.id.total){
                statusText.setText("All TAGs");
                boolean fillAddresses=false;
                int currentIndex=0;
                for(int i=0; i<tags.length; i++){
                    // Once the map is found empty the flag stays set, so every later tag in this
                    // pass is also seeded with 0. With an empty map and three tags, the first
                    // check sets the flag and all three addresses get 0.
                    if(addressStates.size()==0){
                        fillAddresses=true;
                    }
                    if(fillAddresses){
                        addressStates.put(tags[i].address,0);
                    }
                    if(savedSelection.equals(tags[i].address)){
                        selectedIndex=i;
                    }
                    // Tags with alerts off count as inactive and are taken out of the status map,
                    // so it only tracks alert-on tags among those listed.
                    if(tags[i].alert==0){
                        inactiveCount++;
                        if(addressStates.containsKey(tags[i].address)){
                            addressStates.remove(tags[i].address);
                        }
                    }else{
                        activeCount++;
                    }
                    // Pinned addresses are swapped toward currentIndex, which advances only when a
                    // pinned tag already sits there. pinnedAddresses holds the list last given to
                    // showHomeWithPins, and is empty before the first.
                    if(AppUtils.sortSelected){
                        // Example with tags [A,B,C] and pins {A,C}: at i=0 A is already at
                        // currentIndex, so currentIndex becomes 1; at i=2 C swaps with index 1,
                        // giving [A,C,B].
                        if(pinnedAddresses.contains(tags[i].address)){
                            if(i!=currentIndex){
                                TagInfo2 temp = tags[currentIndex];
                                tags[currentIndex] = tags[i];
                                tags[i] = temp;
                            }else{
                                currentIndex++;
                            }
                        }
                    }
                }
            }else{
                // Here the array is replaced by a filtered list, and the other count is the full
                // tag total minus its length: 5 tags in total with 2 returned for active gives 2
                // active and 3 inactive. A filter matching none of the three ids keeps the full
                // list with both counts at 0.
                if(AppUtils.visibilityFilter==R.id.active){
                    statusText.setText("Active TAGs");
                    tags = tagStore.getSharedTags();
                    activeCount=tags.length;
                    inactiveCount=totalCount-activeCount;
                }else if(AppUtils.visibilityFilter==R.id.inactive){
                    statusText.setText("Inactive TAGs");
                    tags = tagStore.getOwnedTags();
                    inactiveCount=tags.length;
                    activeCount=totalCount-inactiveCount;
                }
                // Same seeding, selection and pinning pass as the "all" branch, run over the
                // filtered array and without counting.
                boolean fillAddresses=false;
                int currentIndex=0;
                for(int i=0; i<tags.length; i++){
                    if(addressStates.size()==0){
                        fillAddresses=true;
                    }
                    if(fillAddresses){
                        addressStates.put(tags[i].address,0);
                    }
                    if(savedSelection.equals(tags[i].address)){
                        selectedIndex=i;
                    }
                    if(tags[i].alert==0){
                        if(addressStates.containsKey(tags[i].address)){
                            addressStates.remove(tags[i].address);
                        }
                    }
                    if(AppUtils.sortSelected){
                        if(pinnedAddresses.contains(tags[i].address)){
                            if(i!=currentIndex){
                                TagInfo2 temp = tags[currentIndex];
                                tags[currentIndex] = tags[i];
                                tags[i] = temp;
                            }else{
                                currentIndex++;
                            }
                        }
                    }
                }
            }
            // Brings the saved tag to the top by swapping it with whatever was first, and records
            // that so the sort below keeps it there.
            if(selectedIndex!=99){
                TagInfo2 temp = tags[0];
                tags[0] = tags[selectedIndex];
                tags[selectedIndex] = temp;
                primaryChosen=true;
            }
            // move tags with alerts off behind the others, keeping a chosen first tag in place
            if(tags.length>0){
                int l=tags.length;
                // For each alert-off slot, the inner loop scans from the end down to that slot and
                // swaps every alert-on tag it meets into the slot. Example [A off, B on, C on]: at
                // j=0, k=2 gives [C,B,A], then k=1 gives [B,C,A].
                for(int j=0; j<l; j++){
                    if(j==0&&primaryChosen){

                    }else{
                        if(tags[j].alert==0){
                            int insertingPos=j;
                            for(int k=l-1; k>insertingPos; k--){
                                if(tags[k].alert!=0){
                                    TagInfo2 temp = tags[insertingPos];
                                    tags[insertingPos] = tags[k];
                                    tags[k] = temp;
                                }
                            }
                        }
                    }
                }
            }
            // The radio labels carry the counts worked out above; the ButtonStyler gives them a
            // light font.
            ButtonStyler styler = new ButtonStyler(getContext());
            totalRadio = (RadioButton)view.findViewById(R.id.total);
            styler.applyLightFont(totalRadio);
            activeRadio = (RadioButton)view.findViewById(R.id.active);
            styler.applyLightFont(activeRadio);
            inactiveRadio = (RadioButton)view.findViewById(R.id.inactive);
            styler.applyLightFont(inactiveRadio);
            totalRadio.setText("Total Units " + totalCount);
            activeRadio.setText("Active " + activeCount);
            inactiveRadio.setText("Inactive " + inactiveCount);
            listView = (SwipeMenuListView)view.findViewById(R.id.list);
            // The adapter gets the array in its final sorted order, which is also the order the
            // swipe handler uses to look up a tag by position.
            adapter = new TagListAdapter(getActivity(), tags, getContext());
            statusGroup = (RadioGroup)view.findViewById(R.id.radiogrophomestatus);
            if(AppUtils.visibilityFilter==R.id.total){
                listAdapter = adapter;
                listView.setAdapter((ListAdapter) adapter);
                if(listView!=null){
                    sharedListView=listView;
                }
                // The radio matching the filter is checked before the group's change listener is
                // attached further down, so this does not fire a reload.
                totalRadio.setChecked(true);
            }else if(AppUtils.visibilityFilter==R.id.active){
                listAdapter = adapter;
                listView.setAdapter((ListAdapter) adapter);
                if(listView!=null){
                    sharedListView=listView;
                }
                activeRadio.setChecked(true);
            }else if(AppUtils.visibilityFilter==R.id.inactive){
                listAdapter = adapter;
                listView.setAdapter((ListAdapter) adapter);
                if(listView!=null){
                    sharedListView=listView;
                }
                inactiveRadio.setChecked(true);
            }
            // Moves the activity's main floating button out of the way at the end of a long list.
            // With more than one tag, a touch scroll or idle state at the bottom
            // (canScrollList(10) is false for downward scrolling) slides it down 250 px, and a
            // fling moves it back to a translation equal to its scroll Y; with one or no tags it
            // is always moved back.
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView listView, int scrollState) {
                    if(tags.length>1){
                        FloatingActionButton fabMain = MainActivity.instance.fabMain;
                        int fabYPosition = fabMain.getScrollY();

                        if(scrollState== SCROLL_STATE_TOUCH_SCROLL)
                        {
                            if(!listView.canScrollList(10)){
                                fabMain.animate().cancel();
                                fabMain.animate().translationYBy(250);
                            }else
                            {
                                return;
                            }
                        }else if(scrollState==SCROLL_STATE_FLING){
                            fabMain.animate().cancel();
                            fabMain.animate().translationY(fabYPosition);
                        }else{
                            if(!listView.canScrollList(10)){
                                fabMain.animate().cancel();
                                fabMain.animate().translationYBy(250);
                            }else
                            {
                                return;
                            }
                        }
                    }else{
                        FloatingActionButton fabMain = MainActivity.instance.fabMain;
                        int fabYPosition = fabMain.getScrollY();
                        fabMain.animate().cancel();
                        fabMain.animate().translationY(fabYPosition);
                    }
                }
                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });

            // These come last in the try block: until here appContext still holds the previous
            // screen's context, and it is that value the FragmentNavigator above was given. Any
            // exception thrown earlier in the block is swallowed and skips these assignments.
            mainActivity = (MainActivity)getActivity();
            host= MainActivity.instance;
            appContext = getContext();
            homeInstance=this;

        }catch(Exception ex){

        }
        // Builds four titled items per row; their order sets the indexes 0 to 3 handled in the
        // click switch below.
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // One item per swipe action, in the order of the indexes below.
                for (String title : new String[]{"Delete", "Snooze", "Vibration", "Locate"}) {
                    SwipeMenuItem item = new SwipeMenuItem(getContext());
                    item.setTitle(title);
                    menu.addMenuItem(item);
                }
            }
        };
// set creator
        listView.setMenuCreator(creator);
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                View view= listView.getChildAt(position);
                // The row position indexes straight into the sorted tags array, matching the order
                // given to the adapter.
                TagInfo2 tag = tags[position];
                switch (index) {
                    case 0:
                        confirmDelete(tag);
                        // The confirm dialog has only been shown at this point; it sets the flag
                        // back to true later if a tag is really removed.
                        tagsChanged=false;
                        break;
                    case 1:
                        // Snooze is refused in the inactive view or when the tag's alert is off.
                        // tag.snooze true is the not-snoozed state here: snoozeTag sets it to
                        // false and unsnoozeTag sets it back to true.
                        if(AppUtils.visibilityFilter==R.id.inactive||tag.alert==0){
                            Toast.makeText(appContext, "Unable to set Snooze Mode On when device in OFF State", Toast.LENGTH_SHORT).show();
                        }
                        else if(tag.snooze==true){
                            showSnoozeDialog(view,tag);
                        }else{
                            unsnoozeTag(view,tag);
                            Toast.makeText(appContext, "Snooze Mode Off", Toast.LENGTH_SHORT).show();
                        }
                        // The reload is committed after every snooze choice, including while the
                        // per-tag dialog is open; that dialog's buttons reload again after
                        // applying a duration.
                        reloadHome();
                        break;
                    case 2:

                        // Same guard as snooze: vibration cannot change in the inactive view or
                        // for an alert-off tag.
                        if(AppUtils.visibilityFilter==R.id.inactive||tag.alert==0){
                            Toast.makeText(appContext, "Unable to Update Vibration Mode when device in OFF State", Toast.LENGTH_SHORT).show();
                        }
                        else{
                            toggleVibration(view,tag);
                        }
                        break;
                    case 3:
                        // The address is left in AppUtils for the locate screen before switching
                        // to it.
                        AppUtils.selectedAddress=tag.address;
                        android.support.v4.app.FragmentActivity activity=(android.support.v4.app.FragmentActivity)appContext;
                        mainActivity.setToolbarIcon("LOCATETAG",6);
                        android.support.v4.app.FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                        android.support.v4.app.Fragment f = new LocateTagFragment2();
                        ft.replace(R.id.your_placeholder, f);
                        ft.commit();
                        break;

                }
                return false;
            }
        });
        bottomNav = (BottomNavigationView) view.findViewById(R.id.bottom_nav);
        // Home is selected before the listener is attached, so this does not trigger navigation.
        bottomNav.setSelectedItemId(R.id.bottombaritem_Home);
        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()){
                    // Choosing Home again only marks the item checked and keeps the current
                    // screen.
                    case R.id.bottombaritem_Home:
                        item.setChecked(true);
                        return true;
                    case R.id.bottombaritem_Account:
                        android.support.v4.app.FragmentTransaction ft =((android.support.v4.app.FragmentActivity)appContext).getSupportFragmentManager().beginTransaction();
                        // Account and Notification use the navigator's exit transition, while
                        // Transfer and Locate use the enter transition; each replaces the
                        // placeholder and sets the matching toolbar icon.
                        fragmentSwitcher.exitTransition(ft);
                        android.support.v4.app.Fragment f=new EditProfileFragment();
                        ft.replace(R.id.your_placeholder,f);
                        ft.commit();
                        mainActivity.setToolbarIcon("EDITPROFILE",4);
                        return true;
                    case R.id.bottombaritem_Notification:
                        android.support.v4.app.FragmentTransaction ft2 =((android.support.v4.app.FragmentActivity)appContext).getSupportFragmentManager().beginTransaction();
                        fragmentSwitcher.exitTransition(ft2);
                        android.support.v4.app.Fragment f2=new NotificationFragment();
                        ft2.replace(R.id.your_placeholder,f2);
                        ft2.commit();
                        mainActivity.setToolbarIcon("TAGNOTIFICATION",3);
                        return true;
                    case R.id.bottombaritem_tansfer:
                        android.support.v4.app.FragmentTransaction ft3 =((android.support.v4.app.FragmentActivity)appContext).getSupportFragmentManager().beginTransaction();
                        fragmentSwitcher.enterTransition(ft3);
                        android.support.v4.app.Fragment f3=new TransferTagFragment();
                        ft3.replace(R.id.your_placeholder,f3);
                        ft3.commit();
                        mainActivity.setToolbarIcon("TRANSFERTAG",8);
                        return true;
                    case R.id.bottombaritem_locate:
                        android.support.v4.app.FragmentTransaction ft4=((android.support.v4.app.FragmentActivity)appContext).getSupportFragmentManager().beginTransaction();
                        fragmentSwitcher.enterTransition(ft4);
                        android.support.v4.app.Fragment f4 =new LocateTagFragment();
                        ft4.replace(R.id.your_placeholder,f4);
                        ft4.commit();
                        mainActivity.setToolbarIcon("LOCATETAG",6);
                        return true;
                }
                return false;
            }
        });

        // Turns off the support library's shifting mode by setting its private mShiftingMode field
        // through reflection and then per item. If the field is missing or cannot be accessed, the
        // error is printed and the items keep their default behaviour.
        @SuppressLint("RestrictedApi") BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNav.getChildAt(0);
        try {
            Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
            shiftingMode.setAccessible(false);
            for (int i = 0; i < menuView.getChildCount(); i++) {
                @SuppressLint("RestrictedApi") BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                //noinspection RestrictedApi
                item.setShiftingMode(false);
                // set once again checked value, so view will be updated
                //noinspection RestrictedApi
                item.setChecked(item.getItemData().isChecked());
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        statusGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked radio id becomes the stored filter, and the rebuild applies it.
                AppUtils.visibilityFilter=group.getCheckedRadioButtonId();
                reloadHome();
            }
        });
        // Brings the floating button back to a translation equal to its scroll Y, so a button
        // pushed down on an earlier screen reappears.
        FloatingActionButton fabMain = MainActivity.instance.fabMain;
        int fabYPosition = fabMain.getScrollY();
        fabMain.animate().cancel();
        fabMain.animate().translationY(fabYPosition);
    }
    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Both location requests use code 1, so one handler covers coarse and fine alike.
        switch (requestCode) {
            case 1: {
                // A request interrupted by the next one comes back with no results and no answer.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("Functionality limited");
                    builder.setMessage("Since GPS access has not been granted, this app will not be able to discover mytag when in the background.");
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });
                    builder.show();
                }
            }
        }
    }

    /**
     * Walks every adapter position but converts each one to a child index relative to the first
     * visible row; positions off screen give an index out of range, getChildAt returns null and
     * they are skipped. With the first visible position 4, position 4 maps to child 0 and position
     * 2 to child -2. Only the first row showing the address is updated, using the distance stored
     * for that tag.
     */
    public void updateTagView(int status, String deviceAddress) {
        TagStorage storage = new TagStorage(getContext());
        for (int i = 0; i < listView.getCount(); i++) {
            View view = listView.getChildAt(i - listView.getFirstVisiblePosition());
            if (view == null) {
                continue;
            }
            String currentAddress = ((TextView) view.findViewById(R.id.deviceaddress)).getText().toString();
            if(currentAddress.equals(deviceAddress)){
                MainActivity.instance.updateRssi(view, status,storage.getTag(deviceAddress).distance);
                break;
            }
        }
    }

    /**
     * Same visible-row lookup as updateTagView, passing the drawable and rssi straight through.
     */
    public void updateTagStatus(int rssi, String deviceAddress, int drawable) {
        for (int i = 0; i < listView.getCount(); i++) {
            View view = listView.getChildAt(i - listView.getFirstVisiblePosition());
            if (view == null) {
                continue;
            }
            String currentAddress = ((TextView) view.findViewById(R.id.deviceaddress)).getText().toString();
            if(currentAddress.equals(deviceAddress)){
                MainActivity.instance.updateRssiProgress(view, drawable, rssi);
                break;
            }
        }
    }

    /**
     * Same visible-row search as updateTagView; any exception during the search is logged and that
     * battery update is dropped.
     */
    public void updateBatteryView(int batteryLevel, String deviceAddress) {
        try{
            for (int i = 0; i < listView.getCount(); i++) {
                View view = listView.getChildAt(i - listView.getFirstVisiblePosition());
                if (view == null) {
                    continue;
                }
                String currentAddress = ((TextView) view.findViewById(R.id.deviceaddress)).getText().toString();
                if(currentAddress.equals(deviceAddress)){
                    Logger.log("Battery Update Found","View Updated : " + batteryLevel);
                    MainActivity.instance.updateBattery(view, batteryLevel);
                    break;
                }
            }
        }catch(Exception ex){
            Logger.log("updateBatteryView","Exception Handeled");
        }
    }

    /**
     * Same visible-row lookup as updateBatteryView, but the status goes to MainActivity.showTagStatus.
     */
    public void updateStatusView(String deviceAddress,int status){
        try{
            for (int i = 0; i < listView.getCount(); i++) {
                View view = listView.getChildAt(i - listView.getFirstVisiblePosition());
                if (view == null) {
                    continue;
                }
                String currentAddress = ((TextView) view.findViewById(R.id.deviceaddress)).getText().toString();
                if(currentAddress.equals(deviceAddress)){
                    MainActivity.instance.showTagStatus(view,status);
                    break;
                }
            }
        }catch(Exception ex){
            Logger.log("updateBatteryView","Exception Handeled");
        }
    }
    /**
     * Opens a full-screen translucent chooser for one tag. Tapping the outer layout or Cancel
     * closes it without change; each duration button snoozes the tag for that many minutes, shows
     * a toast, closes the dialog and rebuilds the screen.
     */
    public void showSnoozeDialog(View view,TagInfo2 tag) {
        snoozeDialog = new Dialog(appContext, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        snoozeDialog.setContentView(R.layout.snooze_popup);

        snoozeLayout = (LinearLayout) snoozeDialog.findViewById(R.id.snoozelayout1);
        snoozeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snoozeDialog.dismiss();
            }
        });


        fiveMinButton =(Button) snoozeDialog.findViewById(R.id.fivemin);
        fiveMinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snoozeTag(view,tag,5);
                Toast.makeText(appContext, "Snooze Mode On for 5 minutes", Toast.LENGTH_SHORT).show();
                snoozeDialog.dismiss();
                reloadHome();
            }
        });


        tenMinButton =(Button) snoozeDialog.findViewById(R.id.tenmin);
        tenMinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snoozeTag(view,tag,10);
                Toast.makeText(appContext, "Snooze Mode On for 10 minutes", Toast.LENGTH_SHORT).show();
                snoozeDialog.dismiss();
                reloadHome();
            }
        });

        fifteenMinButton =(Button) snoozeDialog.findViewById(R.id.fifteenmin);
        fifteenMinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snoozeTag(view,tag,15);
                Toast.makeText(appContext, "Snooze Mode On for 15 minutes", Toast.LENGTH_SHORT).show();
                snoozeDialog.dismiss();
                reloadHome();
            }
        });


        twentyMinButton =(Button) snoozeDialog.findViewById(R.id.twentymin);
        twentyMinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snoozeTag(view,tag,20);
                Toast.makeText(appContext, "Snooze Mode On for 20 minutes", Toast.LENGTH_SHORT).show();
                snoozeDialog.dismiss();
                reloadHome();
            }
        });

        twentyFiveMinButton =(Button) snoozeDialog.findViewById(R.id.twentyfivemin);
        twentyFiveMinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snoozeTag(view,tag,25);
                Toast.makeText(appContext, "Snooze Mode On for 25 minutes", Toast.LENGTH_SHORT).show();
                snoozeDialog.dismiss();
                reloadHome();
            }
        });

        thirtyMinButton =(Button) snoozeDialog.findViewById(R.id.thirtymin);
        thirtyMinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snoozeTag(view,tag,30);
                Toast.makeText(appContext, "Snooze Mode On for 30 minutes", Toast.LENGTH_SHORT).show();
                snoozeDialog.dismiss();
                reloadHome();
            }
        });

        snoozeCancelButton =(Button) snoozeDialog.findViewById(R.id.snoozecancel);
        snoozeCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snoozeDialog.dismiss();
            }
        });
        snoozeDialog.show();
        // The window background is made transparent after show so only the popup's own layout is
        // visible.
        snoozeDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));

    }

    /**
     * Starts a per-tag away timer for the given minutes through Globals, keeps it in
     * Globals.pendingTimers under the tag's address so unsnoozeTag can cancel it, clears the
     * all-snoozed flag and saves the tag with snooze set to false.
     */
    public void snoozeTag(View v,TagInfo2 tag,int snoozeDuration){
        String address=tag.address;
        AppUtils.allSnoozed=false;
        tag.snooze=false;
        CountDownTimer timer=Globals.startAwayTimer(tag,tagStore,snoozeDuration);
        Globals.pendingTimers.put(address,timer);
        tagStore.updateTag(tag);
    }

    /**
     * Confirms and deletes one tag. Back dismisses the dialog, and No or cancel does nothing.
     */
    public void confirmDelete(TagInfo2 selectedTag) {
        try{
            new android.support.v7.app.AlertDialog.Builder(getContext())
                    .setTitle("Really Delete?")
                    .setMessage("Are you sure you want to delete " + selectedTag.name + "?")
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                dialog.dismiss();
                            }
                            // Returning true for every key means the dialog handles all key
                            // presses itself; only Back has an effect.
                            return true;
                        }
                    }).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, int which) {
                            // Deleting needs the network, since the server is asked first; offline
                            // the dialog just shows a toast.
                            if(AppUtils.isNetworkAvailable(appContext)==false){
                                Toast.makeText(appContext, "Please Connect to the Internet", Toast.LENGTH_SHORT).show();
                            }else {
                                String tagAddress = selectedTag.address;
                                // If the server delete fails, the tag is still removed locally
                                // when the server reports it as not registered. Local removal
                                // drops the address from the tracked list, from the away list for
                                // alert-on tags and from storage, and restarts the service once no
                                // addresses remain.
                                boolean isDeleted = DeviceApi.deleteDevice(tagAddress);
                                if (isDeleted) {
                                    Globals.deviceAddresses.remove(tagAddress);
                                    if (selectedTag.alert == 1) {
                                        AppUtils.removeAwayTag(tagAddress);
                                    }
                                    tagStore.removeTag(tagAddress);
                                    if (Globals.deviceAddresses.size() == 0) {
                                        AppUtils.restartService(appContext);
                                    }
                                    tagsChanged = true;
                                }else{
                                    boolean isRegistered=DeviceApi.isDeviceRegistered(tagAddress);
                                    if(isRegistered==false){
                                        Globals.deviceAddresses.remove(tagAddress);
                                        if (selectedTag.alert == 1) {
                                            AppUtils.removeAwayTag(tagAddress);
                                        }
                                        tagStore.removeTag(tagAddress);
                                        if (Globals.deviceAddresses.size() == 0) {
                                            AppUtils.restartService(appContext);
                                        }
                                        tagsChanged = true;
                                    }
                                }
                                // The screen is rebuilt and the toast shown only when one of the
                                // two removal paths ran.
                                if (tagsChanged == true) {
                                    try {
                                        reloadHome();
                                        Toast.makeText(appContext, " Tag Removed ", Toast.LENGTH_SHORT).show();
                                    }catch(Exception ex){
                                    }
                                }
                            }
                        }
                    }).create().show();
        }catch(Exception ex) {
        }
    }
    /**
     * Switches the row's vibration icon to the enabled image and returns the view for any further
     * changes.
     */
    public ImageView showVibrationIcon(View view) {
        ImageView vibrationIcon = (ImageView) view.findViewById(R.id.vibration_home);
        vibrationIcon.setImageResource(R.drawable.ic_vibr);
        return vibrationIcon;
    }

    /**
     * Sets the toolbar icon to the register-tag state, then swaps the given fragment into the
     * shared placeholder through the activity's fragment manager.
     */
    public void openFragment(android.support.v4.app.Fragment fragment){
        ((MainActivity) getActivity()).setToolbarIcon("REGISTERTAG",8);
        android.support.v4.app.FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.your_placeholder, fragment);
        ft.commit();
    }

    /**
     * Cancels and forgets this tag's pending away timer if there is one, then saves the tag in its
     * not-snoozed state (snooze true).
     */
    public void unsnoozeTag(View view, TagInfo2 tag){
        String tagAddress=tag.address;
        if(Globals.pendingTimers.containsKey(tagAddress)){
            Globals.pendingTimers.get(tagAddress).cancel();
            Globals.pendingTimers.remove(tagAddress);
        }
        tag.snooze=true;
        tagStore.updateTag(tag);
    }

    /**
     * Flips the tag's vibration flag; when enabling, the row icon is updated at once if a row view
     * was found.
     */
    public void toggleVibration(View view,TagInfo2 selectedTag) {
        if (selectedTag.vibration) {
            Toast.makeText(appContext, "Vibrate Mode Disabled ", Toast.LENGTH_SHORT).show();
            selectedTag.vibration = false;
        } else {
            if(view!=null){
                showVibrationIcon(view);
            }
            Toast.makeText(appContext, "Vibrate Mode Enabled ", Toast.LENGTH_SHORT).show();
            selectedTag.vibration = true;
        }
        // The reload is only scheduled by commit, so the save on the next line still happens
        // before the new screen reads the tags from storage.
        reloadHome();
        tagStore.updateTag(selectedTag);
    }
}
