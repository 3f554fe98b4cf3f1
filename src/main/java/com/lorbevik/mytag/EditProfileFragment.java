/*
 * Shows the stored user profile for editing and sends changes back. onViewCreated reads the
 * profile from TagStorage, fills the fields, wires the country picker, buttons and bottom bar, and
 * styles the views. The update button runs saveProfile, which checks the fields in order. If they
 * pass, it waits on a short timer, sends them through DeviceApi, and only when that reports
 * success writes them to TagStorage and returns to HomeFragment. The country is held in static
 * fields, and loadCountryConfig must run before the alert-mode lookup in onViewCreated because it
 * points UiConstants.alertModes at the country list.
 */
package com.lorbevik.mytag;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import java.lang.reflect.Field;

public class EditProfileFragment extends Fragment  {

    TextView nameText, emailText, countryText, mobileText,privacyText;
    /**
     * Static, so it is shared by every instance of this fragment and can be reached through the
     * class without one; each onViewCreated rebinds it to the newest view.
     */
    static TextView countryCodeView;
    /**
     * cityField is filled from the messaging token in onViewCreated, and whatever it holds is sent
     * as the city on save.
     */
    EditText nameField, emailField, cityField, mobileField;
    Button updateButton, cancelButton;
    ButtonStyler fieldStyler;
    /**
     * Local profile store: it is read once in onViewCreated and written only after a successful
     * remote update in saveProfile.
     */
    TagStorage profileManager;

    UserInfo userProfile;
    Context context;
    /**
     * Static like countryCodeView; countryName, not the button text, is the country that
     * saveProfile sends and stores.
     */
    static Button countryButton;
    static String countryName ;


    MainActivity mainActivity;
    FragmentNavigator fragmentSwitcher;
    BottomNavigationView bottomNav;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.editprofile, container, false);
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        return rootView;
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        context = getContext();
        // The host must be a MainActivity, or this cast throws ClassCastException.
        mainActivity = (MainActivity) getActivity();
        countryCodeView = (TextView)rootView.findViewById(R.id.countryCode);
        MainActivity.currentScreen = MainActivity.ScreenType.EditProfile;

        // Must run before the alert-mode loop further down, which searches UiConstants.alertModes
        // expecting it to hold the country names.
        loadCountryConfig();
        profileManager = new TagStorage(getContext());
        fieldStyler = new ButtonStyler(getContext());
        fragmentSwitcher = new FragmentNavigator(context);

        nameText = (TextView)rootView.findViewById(R.id.tvname);
        countryText = (TextView)rootView.findViewById(R.id.tvcountry);
        emailText = (TextView)rootView.findViewById(R.id.tvemailid);
        mobileText = (TextView)rootView.findViewById(R.id.tvmobileno);
        privacyText = (TextView)rootView.findViewById(R.id.privacypolicy);
        String privacystring = "This information is required for certain"+
                "features to work. It is stored securely and not shared with any third parties. Please read our Privacy Policy.";
        // "Privacy Policy." is 15 characters, so for a string of length L the link covers indexes
        // L-15 up to L; for example, L=150 gives 135 to 150.
        int startindex = privacystring.length() - 15; // start of "Privacy Policy."
        int endindex = privacystring.length() - 1; // last index
        // Without LinkMovementMethod, taps on the ClickableSpan would never reach its onClick.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        // The SPANNABLE buffer type makes getText return a Spannable, which the cast on the next
        // line relies on.
        privacyText.setText(privacystring, TextView.BufferType.SPANNABLE);
        Spannable mySpannable = (Spannable)privacyText.getText();
        ClickableSpan myClickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                // bypass this if the device is offline
                if(!AppUtils.isNetworkAvailable(context))
                {
                    Toast.makeText(context, "No internet Connectivity", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://vendor.example/Privacy.html#content3-3z"));
                startActivity (intent);


            }
        };
        UnderlineSpan underlineSpan = new UnderlineSpan();
        mySpannable.setSpan(underlineSpan, startindex, privacystring.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // endindex+1 equals the string length, so both spans cover exactly the last 15 characters;
        // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the span.
        mySpannable.setSpan(myClickableSpan, startindex, endindex+1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mobileField = (EditText)rootView.findViewById(R.id.mobileno);

        nameField = (EditText)rootView.findViewById(R.id.name);
        nameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    // code to execute when EditText loses focus
                    hideKeyboard(v);
                }
                else {
                    // code to execute when EditText gains focus
                    MainActivity.instance.collapseFabMenu();
                    showKeyboard(v);
                }
            }
        });

        emailField = (EditText)rootView.findViewById(R.id.email);
        // The email is shown but cannot be edited; saveProfile still reads and validates its text.
        emailField.setEnabled(false);
        emailField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    // code to execute when EditText loses focus
                    hideKeyboard(v);
                } else {
                    // code to execute when EditText gains focus
                    MainActivity.instance.collapseFabMenu();
                    showKeyboard(v);
                }
            }
        });
        // May be null when nothing is stored; every later use checks for that first.
        userProfile= profileManager.getUserInfo();

        cityField = (EditText)rootView.findViewById(R.id.city);
        countryButton = (Button)rootView.findViewById(R.id.countrybtn);

        // With no stored profile the country is empty, so the button is blank and the dial code
        // lookup below matches only an empty entry.
        countryName = userProfile != null ? userProfile.country : "";

        // England is shown and looked up as United Kingdom
        if(countryName.equals("England"))
            countryName = "United Kingdom";

        countryButton.setText(countryName);
        countryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.isProfileMode = true;
                Intent intent = new Intent(MainActivity.activity, CountrySearchActivity.class);
                MainActivity.activity.startActivity(intent);
            }
        });

        // countryNames and dialCodes are read by the same index and must stay aligned; with
        // no match, the dial code text is left unchanged.
        for(int i=0;i<AppUtils.countryNames.length;i++){
            if(AppUtils.countryNames[i].equals(countryName)){
                countryCodeView.setText(AppUtils.dialCodes[i]);
                break;
            }
        }

        try {
            // TYPE_NULL stops the soft keyboard from editing the mobile number here.
            mobileField.setInputType(InputType.TYPE_NULL);
            if (userProfile != null) {
                nameField.setText(userProfile.name);
                emailField.setText(userProfile.email);
                mobileField.setText(userProfile.mobile);
                String tokenid = "";
                try {
                    // If this throws, tokenid stays empty.
                    tokenid = FirebaseInstanceId.getInstance().getToken();
                }catch (Exception ex){
                    // do not set the device token;
                }

                // When the city already equals the token, the first clause is also false, because
                // the city's length is then the token's length, which is not 18 when it exceeds
                // 18. The else branch is therefore reached only when the city equals the token, so
                // the field always ends up showing the token text.
                if((tokenid.length() > 18 && userProfile.city.length() == 18) || !userProfile.city.equals(tokenid) )
                    cityField.setText(tokenid);
                else
                    cityField.setText(userProfile.city);
                // alertModes is the same array as countryNames, so this stores the country's
                // position in MainActivity.selectedIndex; it runs only with a profile and only if
                // nothing above threw.
                for(int i=0;i<UiConstants.alertModes.length;i++){
                    if(countryName.equals(UiConstants.alertModes[i])){
                        MainActivity.selectedIndex = i;
                        break;
                    }
                }
            }
        }
        catch (Exception ex){
            // An exception here stops filling the remaining fields, but setup of the buttons and
            // bottom bar below still runs.
            System.out.print(ex.getMessage());
        }
        updateButton = (Button)rootView.findViewById(R.id.update);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The returned flag is ignored; the user gets feedback through field errors and
                // toasts instead.
                saveProfile();
            }
        });

        cancelButton = (Button)rootView.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeFragment fragment;
                fragment = new HomeFragment();
                ((MainActivity)getActivity()).setToolbarIcon("MYTAG",2);
                FragmentTransaction mFragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                // The four animations are used for enter, exit, pop-enter and pop-exit, in that
                // order.
                mFragmentTransaction.setCustomAnimations(R.anim.slideleft_in,R.anim.slideleft_out,R.anim.slideright_in,R.anim.slideright_out);
                mFragmentTransaction.replace(R.id.your_placeholder, fragment);
                mFragmentTransaction.commit();
            }
        });

        AppUtils.setLabel(nameText,"Name: ");
        AppUtils.setLabel(countryText,"Country: ");

        fieldStyler.applyLightFont(nameText);
        fieldStyler.applyLightFont(countryText);
        fieldStyler.applyLightFont(emailText);
        fieldStyler.applyLightFont(mobileText);

        fieldStyler.applyLightFont(updateButton);
        fieldStyler.applyLightFont(cancelButton);

        fieldStyler.applyLightFont(nameField);
        fieldStyler.applyLightFont(mobileField);
        fieldStyler.applyLightFont(emailField);
        fieldStyler.applyLightFont(cityField);

        //Initialize the bottom bar here
        bottomNav = (BottomNavigationView)rootView.findViewById(R.id.bottom_nav);
        // The listener is attached only after this call, so marking Account as selected here does
        // not trigger any navigation.
        bottomNav.setSelectedItemId(R.id.bottombaritem_Account);
        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.bottombaritem_Home:
                        // Each branch swaps the fragment in the same placeholder through
                        // fragmentSwitcher's transition, then sets the toolbar to match the new
                        // screen.
                        FragmentTransaction mFragmentTransaction = ((FragmentActivity)getContext()).getSupportFragmentManager().beginTransaction();
                        fragmentSwitcher.enterTransition(mFragmentTransaction);
                        mFragmentTransaction.replace(R.id.your_placeholder, new HomeFragment());
                        mFragmentTransaction.commit();
                        mainActivity.setToolbarIcon("MYTAG", 2);
                        return true;
                    case R.id.bottombaritem_locate:
                        FragmentTransaction mFragmentTransaction1 = ((FragmentActivity)context).getSupportFragmentManager().beginTransaction();
                        fragmentSwitcher.enterTransition(mFragmentTransaction1);
                        mFragmentTransaction1.replace(R.id.your_placeholder,new LocateTagFragment());
                        mFragmentTransaction1.commit();
                        mainActivity.setToolbarIcon("LOCATETAG",6);
                        return true;
                    case R.id.bottombaritem_Notification:
                        FragmentTransaction mFragmentTransaction2 = ((FragmentActivity)context).getSupportFragmentManager().beginTransaction();
                        fragmentSwitcher.enterTransition(mFragmentTransaction2);
                        mFragmentTransaction2.replace(R.id.your_placeholder, new NotificationFragment());
                        mFragmentTransaction2.commit();
                        mainActivity.setToolbarIcon("TAGNOTIFICATION", 3);
                        return true;
                    case R.id.bottombaritem_tansfer:
                        FragmentTransaction mFragmentTransaction3 = ((FragmentActivity)context).getSupportFragmentManager().beginTransaction();
                        fragmentSwitcher.enterTransition(mFragmentTransaction3);
                        mFragmentTransaction3.replace(R.id.your_placeholder,new TransferTagFragment());
                        mFragmentTransaction3.commit();
                        mainActivity.setToolbarIcon("TRANSFERTAG", 8);
                        return true;
                    // Account is this screen, so it only marks the item checked and does not
                    // navigate.
                    case R.id.bottombaritem_Account:
                        item.setChecked(true);
                        return true;
                }
                // Returning false for an unknown id leaves that item unselected.
                return false;
            }
        });

        // disable shift mode
        BottomNavigationMenuView menuView = (BottomNavigationMenuView) bottomNav.getChildAt(0);
        try {
            // Reaches a private field by name; if it is absent, NoSuchFieldException skips the
            // per-item loop and the bar keeps its default behaviour.
            Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
            shiftingMode.setAccessible(true);
            shiftingMode.setBoolean(menuView, false);
            // Restores the field's accessibility flag after the write.
            shiftingMode.setAccessible(false);
            for (int i = 0; i < menuView.getChildCount(); i++) {
                BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
                //noinspection RestrictedApi
                item.setShiftingMode(false);
                // set once again checked value, so view will be updated
                item.setChecked(item.getItemData().isChecked());
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        catch (SecurityException exs)
        {
            exs.printStackTrace();
        }
    }

    /**
     * Returns true only when validation passed and a network was found, which means the update has
     * been scheduled; it has not finished by the time the method returns.
     */
    public boolean saveProfile(){
        boolean fieldsOk = false;
        String name;
        String email;
        String city;
        String mobile;


        {
            // Switches the name field to capitalised-sentence text input each time a save is
            // attempted.
            nameField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
            name = nameField.getText().toString().trim();
            email = emailField.getText().toString().trim();
            city =  cityField.getText().toString();
            mobile = mobileField.getText().toString();
            // The checks run as an else-if chain, so only the first failing rule is reported:
            // name, then email presence, then email format, then network.
            if ((name.length() == 0)||name == null) {
                nameField.setError("Please Enter Name");
            } else if (email.length() == 0) {
                emailField.setHint("Please Enter E-Mail ID");
                emailField.setError("Please Enter E-Mail ID");
                Toast.makeText(getContext(),"Please Enter the E-Mail ID",Toast.LENGTH_SHORT).show();

            } else if (!email.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)*\\.[a-zA-Z]+")) {
                emailField.setError("Please Enter valid E-Mail ID");
                Toast.makeText(getContext(),"Please Enter valid E-Mail ID", Toast.LENGTH_SHORT).show();

            }
            else if(!AppUtils.isNetworkAvailable(getContext()))
                Toast.makeText(getContext(), R.string.internet_not_found, Toast.LENGTH_SHORT).show();
            else
            {
                fieldsOk = true;
            }
        }

        if (fieldsOk){
            AppUtils.showProgress(getActivity(),getContext());
            // With 100 ms in total and a 1000 ms interval, onTick does not fire, and onFinish runs
            // once about 100 ms later on the thread that started the timer, after the progress
            // display has been requested.
            new CountDownTimer(100, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    try
                    {
                        // The remote update comes first, and TagStorage is written only when it
                        // returns true; on false or an exception, local data is left unchanged.
                        if(DeviceApi.updateRegistrationInfo(name,email,mobile, countryName, city))
                        {
                            Toast.makeText(getContext(), "Profile Updated.", Toast.LENGTH_SHORT).show();
                            AppUtils.hideProgress();
                            profileManager.saveUserInfo(name,email,mobile,countryName,city);
                            FragmentTransaction mFragmentTransaction = ((FragmentActivity)getContext()).getSupportFragmentManager().beginTransaction();
                            mFragmentTransaction.replace(R.id.your_placeholder, new HomeFragment());
                            // The timer can finish after the activity has saved its state, when a
                            // plain commit would throw IllegalStateException; this variant commits
                            // anyway.
                            mFragmentTransaction.commitAllowingStateLoss();

                        }
                        else {
                            AppUtils.hideProgress();
                            Toast.makeText(getContext(), R.string.user_regis_update_failure, Toast.LENGTH_SHORT).show();

                        }
                    }
                    catch (Exception ex)
                    {
                        // Any exception from the update or the navigation ends up here: the
                        // progress display is hidden and the same failure toast is shown.
                        System.out.print(ex.getMessage());
                        AppUtils.hideProgress();
                        Toast.makeText(context, R.string.user_regis_update_failure, Toast.LENGTH_SHORT).show();
                    }

                }
            }.start();
        }
        return fieldsOk;
    }



    public void loadCountryConfig(){

        // This assigns the same array object, not a copy, so the country search and the index
        // lookup in onViewCreated both see countryNames.
        UiConstants.alertModes = AppUtils.countryNames;
        UiConstants.alertTitle = "Select Country";
        UiConstants.currentScreen = UiConstants.Screen.Country_EP;
    }

    // Hides the keyboard
    public void hideKeyboard(View v){

        // Uses the focused view's window token; a view no longer attached to a window has no token
        // to hide against.
        InputMethodManager inputMethodManager =(InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    // Shows the keyboard
    public void showKeyboard(View v){
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard state rather than only showing it, so the result
        // depends on whether the keyboard is already open.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

}
