/*
 * Lists the stored tags so one can be chosen for transfer, or, when none are stored, replaces
 * itself with the tag registration screen and sets up nothing else. With tags, it fills the list
 * through TransferListAdapter, marks the transfer item in the bottom navigation and routes the
 * other items to their screens through FragmentNavigator transitions. onActivityResult handles a
 * contact picked from the phone book: it reads the contact's phone numbers and either writes one,
 * cut to at most its last 10 digits, into MainActivity.searchInput, or lets the user choose from a
 * dialog when there are several. The static appContext and instance are assigned only when tags
 * exist.
 */
package com.lorbevik.mytag;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class TransferTagFragment extends Fragment {
    /**
     * Static, so it outlives this fragment; assigned only in the branch with tags, and read by the
     * notification item and by the FragmentNavigator built before that assignment.
     */
    static Context appContext;
    BottomNavigationView bottomNav;
    /**
     * Request code matched in onActivityResult; as a final int with a constant initializer it can
     * serve as a case label.
     */
    public final int pickContactRequest =5;
    Adapter adapter;
    /**
     * Points at the latest instance that showed a tag list; a view created with no tags leaves it
     * as it was, possibly null.
     */
    static TransferTagFragment instance;
    ListView listView;
    TagInfo2[] tags;
    int requestCode = 6;
    MainActivity mainActivity;
    FragmentNavigator fragmentSwitcher;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.transfertag,  container, false );
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {

        AppUtils.isTransferMode = false;
        TagStorage storage = new TagStorage(getContext());
        tags = storage.getTags();
        mainActivity = (MainActivity) getActivity();
        // Receives appContext as it stands before this call, since the field is only assigned
        // further down in the list setup.
        fragmentSwitcher = new FragmentNavigator(appContext);

        // A null or empty tag array switches to registration; the list, bottom navigation,
        // instance and appContext are then not touched for this view.
        if(tags == null || tags.length == 0){
            RegisterTagFragment registerTagFragment = new RegisterTagFragment();
            mainActivity.setToolbarIcon("REGISTERTAG", 8);
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.your_placeholder, registerTagFragment);
            transaction.commitAllowingStateLoss();
        }
        else{
            MainActivity.currentScreen = MainActivity.ScreenType.TransferTag;
            listView = (ListView) view.findViewById(R.id.list);

            // The field is typed as the general Adapter, so it is cast back to ListAdapter for the
            // list view.
            adapter = new TransferListAdapter(getActivity(),tags,getContext());

            listView.setAdapter((ListAdapter) adapter);
            appContext = getContext();
            ButtonStyler buttonStyler= new ButtonStyler(appContext);
            instance=this;
            buttonStyler.applyLightFont((TextView) view.findViewById(R.id.titleupdate));

            bottomNav = (BottomNavigationView)view. findViewById(R.id.bottom_nav);
            // Selecting the transfer item before the listener is attached keeps this call from
            // triggering any navigation.
            bottomNav.setSelectedItemId(R.id.bottombaritem_tansfer);
            bottomNav.setOnNavigationItemSelectedListener(new
                                                                  BottomNavigationView.OnNavigationItemSelectedListener() {


                                                                      @Override
                                                                      public boolean onNavigationItemSelected(MenuItem item) {

                                                                          // Each other item builds a fresh fragment, runs the
                                                                          // navigator's enter transition on the transaction
                                                                          // before replace, and commits with commit() rather
                                                                          // than the commitAllowingStateLoss used for the
                                                                          // registration switch. All items except Home also
                                                                          // update the toolbar with a label and a number.
                                                                          switch (item.getItemId()) {

                                                                              case R.id.bottombaritem_Home:
                                                                              {

                                                                                  HomeFragment homeFragment = new HomeFragment();
                                                                                  FragmentTransaction transaction = ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction();

                                                                                  fragmentSwitcher.enterTransition(transaction);
                                                                                  transaction.replace(R.id.your_placeholder, homeFragment);
                                                                                  transaction.commit();
                                                                                  return true;
                                                                              }
                                                                              case R.id.bottombaritem_Account:
                                                                              {

                                                                                  EditProfileFragment profileFragment = new EditProfileFragment();
                                                                                  FragmentTransaction transaction = ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction();

                                                                                  fragmentSwitcher.enterTransition(transaction);
                                                                                  transaction.replace(R.id.your_placeholder, profileFragment);
                                                                                  transaction.commit();
                                                                                  mainActivity.setToolbarIcon("EDITPROFILE", 4);
                                                                                  return true;
                                                                              }
                                                                              case R.id.bottombaritem_Notification:
                                                                              {

                                                                                  NotificationFragment notificationFragment = new NotificationFragment();
                                                                                  FragmentTransaction transaction = ((FragmentActivity) appContext).getSupportFragmentManager().beginTransaction();

                                                                                  fragmentSwitcher.enterTransition(transaction);
                                                                                  transaction.replace(R.id.your_placeholder, notificationFragment);
                                                                                  transaction.commit();
                                                                                  mainActivity.setToolbarIcon("TAGNOTIFICATION", 3);
                                                                                  return true;
                                                                              }
                                                                              case R.id.bottombaritem_locate:
                                                                              {
                                                                                  LocateTagFragment locateTagFragment = new LocateTagFragment();
                                                                                  FragmentTransaction transaction = ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction();

                                                                                  fragmentSwitcher.enterTransition(transaction);
                                                                                  transaction.replace(R.id.your_placeholder, locateTagFragment);
                                                                                  transaction.commit();
                                                                                  mainActivity.setToolbarIcon("LOCATETAG", 6);
                                                                                  return true;
                                                                              }
                                                                              case R.id.bottombaritem_tansfer:
                                                                              {
                                                                                  // Reselecting the current screen only keeps the item
                                                                                  // checked; no transaction is made.
                                                                                  item.setChecked(true);

                                                                                  return true;
                                                                              }

                                                                          }


                                                                          // An id not handled above returns false, which
                                                                          // leaves the item unselected.
                                                                          return false;
                                                                      }
                                                                  });

            // Turn off shifting mode so every item keeps its label
            BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNav.getChildAt(0);
            try {
                // Reads a private field of the support library's menu view by name; if the field
                // is absent the exception is printed before the loop, and the items keep their
                // default shifting.
                Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
                shiftingMode.setAccessible(true);
                shiftingMode.setBoolean(menuView, false);
                // Access is closed again as soon as the flag is written.
                shiftingMode.setAccessible(false);
                for (int i = 0; i < menuView.getChildCount(); i++) {
                    BottomNavigationItemView itemView = (BottomNavigationItemView) menuView.getChildAt(i);
                    itemView.setShiftingMode(false);

                    // Re-applying each item's own checked state makes the item view update with
                    // shifting turned off.
                    itemView.setChecked(itemView.getItemData().isChecked());
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (SecurityException e){

                e.printStackTrace();
            }


            // Cancels any running animation on the shared main FAB and then animates its vertical
            // translation to the button's scrollY.
            FloatingActionButton fab = MainActivity.instance.fabMain;
            int offset = fab.getScrollY();
            fab.animate().cancel();
            fab.animate().translationY(offset);


        }
    }



    /**
     * The requestCode parameter hides the field of the same name. Only pickContactRequest is
     * handled, and only when the result is RESULT_OK.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picked number goes into the search field held by MainActivity, not into a view of
        // this fragment.
        final EditText numberInput = MainActivity.searchInput;
        Cursor phones = null;
        String phoneNumber="";
        List<String> allNumbers = new ArrayList<String>();
        int phoneIdx=0;
        // Cancelled picks and request codes other than pickContactRequest leave everything
        // unchanged.
        if(resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case pickContactRequest: {

                    try {
                        // Any failure from here to the end of the try, including null data or a
                        // null cursor, leaves the number input as it was.
                        Uri result = data.getData();
                        // get the contact id from the Uri
                        String id = result.getLastPathSegment();
                        // query for phone numbers for the selected contact id
                        phones = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[]{id}, null);


                        // Rows are read in the order the provider returns them; after the loop
                        // phoneNumber holds the last number read, which is the only one when the
                        // contact has exactly one.
                        phoneIdx = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        if (phones.moveToFirst()) {
                            while (phones.isAfterLast() == false) {
                                phoneNumber = phones.getString(phoneIdx);
                                allNumbers.add(phoneNumber);
                                phones.moveToNext();
                            }
                        }


                    } catch(Exception e) {
                        return;
                    } finally {
                        // Also runs on the early return, so an opened cursor is closed on every
                        // path.
                        if (phones != null) {
                            phones.close();
                        }
                    }
                    // The dialog takes its items as CharSequence values, and its click handler
                    // indexes this same array.
                    CharSequence[] charSequenceItems = allNumbers.toArray(new String[allNumbers.size()]);

                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("Choose a number");
                    builder.setItems(charSequenceItems, new DialogInterface.OnClickListener() {
                        // item is the position of the chosen row in charSequenceItems.
                        public void onClick(DialogInterface dialog, int item) {
                            String str="";
                            str =charSequenceItems[item].toString();
                            // A number picked from the dialog keeps its last 10 digits, as on the
                            // single-number path below.
                            str = str.replaceAll("[^0-9]", "");
                            if(str.length() > 10){
                                str = str.substring(str.length() - 10);
                            }
                            numberInput.setText(str);

                        }
                    });


                    AlertDialog alert = builder.create();
                    // Two or more numbers open the chooser. With exactly one, it is cleaned here;
                    // with none, phoneNumber is still empty, so the input is set to empty text.
                    // Example: "+1 (555) 123-4567" becomes "15551234567", 11 digits, and is cut to
                    // "5551234567".
                    if(allNumbers.size() > 1) {
                        alert.show();
                    } else {
                        // Keep only digits, at most the last 10
                        phoneNumber = phoneNumber.toString().replaceAll("[^0-9]", "");
                        if(phoneNumber.length() > 10){
                            phoneNumber = phoneNumber.substring(phoneNumber.length() - 10);
                        }
                        numberInput.setText(phoneNumber);
                    }



                    break;
                }



            }
        }

    }




}
