/*
 * Shows the stored tag notifications in reverse of their stored order, with a button that clears
 * them and a bottom navigation bar that swaps this screen for the other main screens.
 * onViewCreated does all the work. It loads notifications from TagStorage, reverses them, wires
 * the clear button and the navigation listener, and turns off the bar's shifting mode. It then
 * either fills the list or shows a toast when there is nothing to show. It also records this
 * screen as current in MainActivity's static state.
 */
package com.lorbevik.mytag;

import android.os.Bundle;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.lang.reflect.Field;

public class NotificationFragment extends Fragment {
    MainActivity mainActivity;
    FragmentNavigator navigationHelper;
    BottomNavigationView bottomNav;
    TagInfo2[] tags;
    Button clearButton;

    ListView notificationList;
    Adapter listAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.notification, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Everything runs inside one try, so any exception stops the setup at that point and is
        // only printed. Any later step, such as filling the list, is then skipped.
        try {
            TagStorage tagStorage = new TagStorage(getContext());
            mainActivity = (MainActivity) getActivity();
            tags = mainActivity.tags;
            navigationHelper = new FragmentNavigator(getContext());

            // May be null or empty; both cases skip the reversal and lead to the toast instead of
            // a list.
            NotificationItem2[] notifications = tagStorage.getTagNotifications();
            // reverse the stored order
            for (int i = 0; notifications != null && i < notifications.length / 2; i++) {
                // Example with 5 items [a,b,c,d,e]: i runs 0 and 1, swapping a with e and b with d
                // while c stays, giving [e,d,c,b,a].
                NotificationItem2 temp = notifications[i];
                notifications[i] = notifications[notifications.length - i - 1];
                notifications[notifications.length - i - 1] = temp;
            }
            clearButton = (Button) view.findViewById(R.id.clear_btn);
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // notificationList is assigned further down only in the non-empty branch,
                    // which is the same condition checked here, so the list exists whenever this
                    // runs. Clearing storage hides the list but leaves the adapter and the local
                    // array unchanged.
                    if (notifications != null && notifications.length > 0) {
                        tagStorage.clearTagNotifications();
                        notificationList.setVisibility(View.INVISIBLE);
                    }
                }
            });
            // Static state in MainActivity, set each time this view is built.
            MainActivity.currentScreen = MainActivity.ScreenType.Notification;

            bottomNav = (BottomNavigationView) view.findViewById(R.id.bottom_nav);
            // The selection is made before the listener is attached, so it only marks the tab and
            // does not trigger a fragment swap.
            bottomNav.setSelectedItemId(R.id.bottombaritem_Notification);
            bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem item) {
                    switch (item.getItemId()) {
                        // Account takes the exit transition, while the remaining targets take the
                        // enter transition before replacing the screen with their own fragment.
                        case R.id.bottombaritem_Account:
                            FragmentTransaction transaction = ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction();
                            navigationHelper.exitTransition(transaction);
                            transaction.replace(R.id.your_placeholder, new EditProfileFragment());
                            transaction.commit();
                            mainActivity.setToolbarIcon("EDITPROFILE", 4);
                            return true;
                        // Choosing the tab already shown just keeps it checked, without any
                        // transaction.
                        case R.id.bottombaritem_Notification:
                            item.setChecked(true);
                            return true;
                        case R.id.bottombaritem_Home:
                            FragmentTransaction transaction2 = ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction();
                            navigationHelper.enterTransition(transaction2);
                            transaction2.replace(R.id.your_placeholder, new HomeFragment());
                            transaction2.commit();
                            return true;
                        case R.id.bottombaritem_locate:
                            FragmentTransaction transaction3 = ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction();
                            navigationHelper.enterTransition(transaction3);
                            transaction3.replace(R.id.your_placeholder, new LocateTagFragment());
                            transaction3.commit();
                            mainActivity.setToolbarIcon("LOCATETAG", 6);
                            return true;
                        case R.id.bottombaritem_tansfer:
                            FragmentTransaction transaction4 = ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction();
                            navigationHelper.enterTransition(transaction4);
                            transaction4.replace(R.id.your_placeholder, new TransferTagFragment());
                            transaction4.commit();
                            mainActivity.setToolbarIcon("TRANSFERTAG", 8);
                            return true;
                    }
                    // Unknown ids return false, which leaves the tapped item unselected.
                    return false;
                }
            });
            // Turns off the menu's shifting mode by writing its private mShiftingMode field
            // through reflection, then restores the field's accessibility. If the field is absent
            // or blocked, the catches below only print the error and the bar keeps its default
            // behaviour.
            BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNav.getChildAt(0);
            try {
                Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
                shiftingMode.setAccessible(true);
                shiftingMode.setBoolean(menuView, false);
                shiftingMode.setAccessible(false);
                for (int i = 0; i < menuView.getChildCount(); i++) {
                    // Assumes every child of the menu view is a BottomNavigationItemView.
                    BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                    // set once again checked value, so view will be updated
                    // Each item is also switched off individually, because the menu-level flag
                    // alone does not restyle items that already exist.
                    item.setShiftingMode(false);
                    item.setChecked(item.getItemData().isChecked());
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
            // In the empty case notificationList and listAdapter stay null.
            if (notifications == null || notifications.length == 0) {
                Toast.makeText(getContext(), "No NotificationFrag", Toast.LENGTH_SHORT)
                        .show();
            } else {
                notificationList = (ListView) view.findViewById(R.id.list);
                // The adapter gets the reversed array, so rows appear in reverse stored order.
                listAdapter = new NotificationListAdapter(getActivity(), notifications);
                notificationList.setAdapter((ListAdapter) listAdapter);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }


    }


}
