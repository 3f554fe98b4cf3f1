/*
 * Locate screen that shows the registered tags in a horizontal list above a Google map centred on
 * the position held by LocationChecker, with a bottom bar leading to the other main screens. With
 * no tags it hands the content area to RegisterTagFragment and sets up nothing else. The map comes
 * from the child SupportMapFragment. setupMap requests it while the static googleMap is null, and
 * onMapReady stores it and moves the camera. A later permission grant runs setupMap again to add
 * the my-location layer. On Android M and up, a missing coarse-location grant is requested after
 * an explaining dialog.
 */
package com.lorbevik.mytag;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class LocateTagFragment extends android.support.v4.app.Fragment implements com.google.android.gms.maps.OnMapReadyCallback {

    /**
     * Static, but cleared on every view creation. setupMap then always asks for the map again, and
     * the field is set in the map callback.
     */
    public static com.google.android.gms.maps.GoogleMap googleMap;
    /**
     * Created in onViewCreated before setupMap runs. Both map paths and the closing prompt check
     * read its locationAvailable, latitude and longitude.
     */
    LocationChecker locationChecker;
    Button addHomeZoneButton;
    MainActivity mainActivity;
    Context context;
    /**
     * Applies the enter transition to each page switch made from the bottom bar.
     */
    FragmentNavigator fragmentSwitcher;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView.Adapter adapter;
    RecyclerView recyclerView;
    BottomNavigationView bottomNav;
    /**
     * Parallel to iconIds and the tags array: position i in each describes the same tag.
     */
    ArrayList<String> tagNames;
    ArrayList<Integer> iconIds;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle bundle) {
        // With no container there is nowhere to place the view. Returning null also means
        // onViewCreated is not called.
        if (container == null) {
            return null;
        }
        return inflater.inflate(R.layout.locatetag, container, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                  String permissions[], int[] grantResults) {
        // Code 1 is the one passed to requestPermissions after the explaining dialog; other codes
        // are ignored.
        switch (requestCode) {
            case 1: {
                // An empty result, as when the request is cancelled, counts as a refusal. The
                // dialog only informs the user, and its dismiss listener does nothing.
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    AlertDialog.Builder builder = new
                            AlertDialog.Builder(getContext());
                    builder.setTitle("Functionality limited");
                    builder.setMessage("Since GPS access has not been " +
                            "granted, this app will not be able to discover" +
                            " mytag when in the background.");
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });
                    builder.show();
                } else {
                    // A grant sets the map up again, now with the my-location layer.
                    setupMap();
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        googleMap = null;
        // Runtime permissions exist only on M and up. The system request is made from the dialog's
        // dismiss listener, so closing the dialog by OK or back starts it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getContext().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("This app needs GPS access");
                builder.setMessage("Please grant GPS access so this app can" +
                        " detect mytag.");
                builder.setPositiveButton("ok", null);
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @TargetApi(Build.VERSION_CODES.M)
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        requestPermissions(new String[]{Manifest.permission.
                                ACCESS_COARSE_LOCATION}, 1);
                    }
                });
                builder.show();
            }
        }
        mainActivity = (MainActivity) getActivity();
        context = getContext();
        AppUtils.locatePending = false;
        // Reads the activity's tag array rather than loading from storage, so the list shows what
        // MainActivity holds at this moment.
        TagInfo2[] tags = mainActivity.tags;
        // With no tags, the toolbar and content switch to registration. The method returns before
        // the map, list or bottom bar are set up.
        if (tags == null || tags.length == 0) {
            RegisterTagFragment registerTagFragment = new RegisterTagFragment();
            ((MainActivity) getActivity()).setToolbarIcon("REGISTERTAG", 8);
            android.support.v4.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.your_placeholder, registerTagFragment);
            transaction.commit();
            return;
        }
        addHomeZoneButton = (Button) view.findViewById(R.id.addhomezone);
        addHomeZoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens GeoFenceActivity on top of the current screen.
                Intent i = new Intent(MainActivity.activity,
                        GeoFenceActivity.class);
                startActivity(i);
            }
        });
        locationChecker = new LocationChecker(getContext());
        tagNames = new ArrayList<String>();
        iconIds = new ArrayList<Integer>();
        // Every tag gets the same drawable.
        for (int j = 0; j < tags.length; j++) {
            tagNames.add(tags[j].name);
            iconIds.add(R.drawable.img);
        }
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // Tells RecyclerView that item changes do not change its own size, so it can skip a
        // relayout.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new LocateListAdapter(mainActivity, tagNames, iconIds, tags);
        recyclerView.setAdapter(adapter);
        fragmentSwitcher = new FragmentNavigator(context);
        // locationChecker must already be set at this point, because both map paths read its location.
        setupMap();
        // Recorded only after the no-tags redirect has been ruled out.
        MainActivity.currentScreen = MainActivity.ScreenType.LocateTag;

        bottomNav = (BottomNavigationView) view.findViewById(R.id.bottom_nav);
        // The item is selected before the listener is attached, so this selection does not trigger
        // a page switch.
        bottomNav.setSelectedItemId(R.id.bottombaritem_locate);
        bottomNav.setOnNavigationItemSelectedListener
                (new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        switch (item.getItemId()) {
                            // Already on this screen, so the item is only marked and the page
                            // stays.
                            case R.id.bottombaritem_locate:
                                item.setChecked(true);
                                return true;
                            case R.id.bottombaritem_tansfer:
                                // Each other item replaces this fragment in your_placeholder with
                                // a fresh page, applies the enter transition, then sets the
                                // toolbar label for that page.
                                android.support.v4.app.FragmentTransaction transaction1 =
                                        ((android.support.v4.app.FragmentActivity) context).getSupportFragmentManager().beginTransaction();
                                fragmentSwitcher.enterTransition(transaction1);
                                transaction1.replace(R.id.your_placeholder, new TransferTagFragment());
                                transaction1.commit();
                                mainActivity.setToolbarIcon("TRANSFERTAG", 8);
                                return true;
                            case R.id.bottombaritem_Home:
                                android.support.v4.app.FragmentTransaction transaction2 =
                                        ((android.support.v4.app.FragmentActivity) context).getSupportFragmentManager().beginTransaction();
                                fragmentSwitcher.enterTransition(transaction2);
                                transaction2.replace(R.id.your_placeholder, new HomeFragment());
                                transaction2.commit();
                                mainActivity.setToolbarIcon("MYTAG", 2);
                                return true;

                            case R.id.bottombaritem_Notification:
                                android.support.v4.app.FragmentTransaction transaction3 =
                                        ((android.support.v4.app.FragmentActivity) context).getSupportFragmentManager().beginTransaction();
                                fragmentSwitcher.enterTransition(transaction3);
                                transaction3.replace(R.id.your_placeholder, new NotificationFragment());
                                transaction3.commit();
                                mainActivity.
                                        setToolbarIcon("TAGNOTIFICATION", 3);
                                return true;

                            case R.id.bottombaritem_Account:
                                android.support.v4.app.FragmentTransaction transaction4 =
                                        ((android.support.v4.app.FragmentActivity) context).getSupportFragmentManager().beginTransaction();
                                fragmentSwitcher.enterTransition(transaction4);
                                transaction4.replace(R.id.your_placeholder, new EditProfileFragment());
                                transaction4.commit();
                                mainActivity.setToolbarIcon("EDITPROFILE", 4);
                                return true;
                            default:
                                // Returning false leaves the bar's selection unchanged.
                                return false;

                        }
                    }
                });

        // Assumes the bar's first child is the menu view; the cast throws if it is not.
        android.support.design.internal.BottomNavigationMenuView bottomNavigationMenuView =
                (android.support.design.internal.BottomNavigationMenuView) bottomNav.getChildAt(0);

        // Turn off the menu view's shifting mode through reflection
        try {
            // Reads a private support-library field by name. If the field is absent,
            // NoSuchFieldException skips the rest of this block, including the per-item loop, and
            // the bar keeps its shifting mode.
            Field shiftingMode = bottomNavigationMenuView.getClass().
                    getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(bottomNavigationMenuView, false);
            // Access is switched back off once the value is written.
            shiftingMode.setAccessible(false);

            for (int i = 0; i < bottomNavigationMenuView.getChildCount();
                 i++) {
                android.support.design.internal.BottomNavigationItemView item =
                        (android.support.design.internal.BottomNavigationItemView) bottomNavigationMenuView.getChildAt(
                                i);

                item.setShiftingMode(false);
                // Reapplies each item's current checked state after its mode change.
                item.setChecked(item.getItemData().isChecked());
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        // When LocationChecker has no position, MainActivity shows its location prompt.
        if (!locationChecker.locationAvailable) {
            MainActivity.instance.showLocationPrompt();
        }
    }

    /**
     * Has two paths. With no map yet, it asks the child map fragment for one, and onMapReady
     * finishes the work. With a stored map, it repeats that work directly. Any exception on either
     * path is swallowed, leaving the map as it was.
     */
    private void setupMap() {
        if (googleMap == null) {
            // Nothing happens if R.id.location_map is missing or is not a SupportMapFragment,
            // because the resulting exception is swallowed.
            try {
                ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.location_map)).getMapAsync(this);
            } catch (Exception exception) {
            }
        } else {
            com.google.android.gms.maps.GoogleMap mapTemp = googleMap;
            try {
                if (locationChecker.locationAvailable) {
                    // Zoom level 17 is a close street-level view of the held position. With no
                    // position, the camera keeps its current view.
                    mapTemp.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.
                            newLatLngZoom(new LatLng
                                    (locationChecker.latitude, locationChecker.longitude), 17));
                }
                // Either fine or coarse permission is enough. With neither, the method returns
                // before mapTemp.setMyLocationEnabled(true), and googleMap is left as it was.
                if (android.support.v4.app.ActivityCompat.checkSelfPermission(getContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        android.support.v4.app.ActivityCompat.checkSelfPermission(getContext(),
                                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // setMyLocationEnabled throws SecurityException without a location grant, which
                // the check above prevents.
                mapTemp.setMyLocationEnabled(true);
                // Stores the same map back, since googleMap already held it.
                googleMap = mapTemp;
            } catch (Exception e) {
            }
        }
    }

    /**
     * Called by the maps library once the map requested in setupMap is ready. It performs the same
     * camera move and my-location step as setupMap's second branch.
     */
    @Override
    public void onMapReady(com.google.android.gms.maps.GoogleMap map) {
        com.google.android.gms.maps.GoogleMap mapTemp = map;
        // Stored whatever the permission, so the list can move the map.
        googleMap = mapTemp;
        try {
            // locationChecker is assigned before setupMap runs, so it is non-null here for a map
            // requested from onViewCreated.
            if (locationChecker.locationAvailable) {
                mapTemp.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom
                        (new LatLng(locationChecker.latitude,
                                locationChecker.longitude), 17));
            }
            if (android.support.v4.app.ActivityCompat.
                    checkSelfPermission(getContext(),
                            Manifest.permission.
                                    ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED &&
                    android.support.v4.app.ActivityCompat.
                            checkSelfPermission(getContext(),
                            Manifest.permission.ACCESS_COARSE_LOCATION) !=
                            PackageManager.PERMISSION_GRANTED) {
                return;
            }
            // Reached only when at least one of the two location permissions is granted.
            mapTemp.setMyLocationEnabled(true);
        } catch (Exception e) {
        }
    }
}
