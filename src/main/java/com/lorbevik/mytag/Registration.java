/*
 * Hosts the registration flow: fragments are swapped into one placeholder, and public static
 * flags, which onBackPressed reads and clears, decide where Back goes or whether to ask before
 * exiting. onCreate starts Play services SMS retrieval with an SMSRetrieverBroadcast receiver and
 * its 30-minute timeout; onDestroy unregisters the receiver and cancels that timeout. The static
 * appContext and activity let returnToMain run from code that holds no reference to this activity.
 * Country choices return from SingleChoiceDialog through onChoiceConfirmed.
 */
package com.lorbevik.mytag;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;

public class Registration extends android.support.v7.app.AppCompatActivity implements SingleChoiceDialog.ChoiceListener {

    public static boolean showIntro = true;
    public static boolean showWelcome = true;
    public static boolean showCountryPicker = false;
    public static int selectedCountry = -1;
    public static boolean showEmailStep = true;
    public static boolean showPhoneStep = true;
    public static boolean showDetailsTutorial = true;
    public static boolean showPageOne = false;
    public static boolean showPageTwo = false;
    public static boolean showPageThree = false;
    public static boolean confirmExit = false;
    public static boolean confirmExitFinal = false;
    public static boolean showBackStep = false;


    public static String phoneNumber = "";
    public static String userName = "";
    public static String email = "";
    public static String country = "";
    static android.support.v4.app.FragmentTransaction firstTransaction;
    static android.support.v4.app.FragmentTransaction secondTransaction;
    static Context appContext;
    static Activity activity;
    public static TagStorage prefs;
    public static ImageView logoView;
    public static Bitmap logoBitmap;
    SMSRetrieverBroadcast smsReceiver;

    /**
     * The flags are checked in this order, so the first true one wins; for example, with both
     * confirmExit and showPageOne set, the exit dialog is shown and the page flag stays set.
     */
    @Override
    public void onBackPressed() {
        android.support.v4.app.Fragment fragment;
        if (showCountryPicker) {
            showCountryPicker = false;
            fragment = new SetupFragment();
        } else if (showBackStep) {
            showBackStep = false;
            fragment = new GuideFragmentOne();
        } else if (confirmExitFinal) {
            new AlertDialog.Builder(Registration.this)
                    .setTitle("Exit?")
                    .setMessage("Do you want to exit?")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Calls the base implementation, skipping this override, so confirming
                            // really leaves the activity.
                            Registration.super.onBackPressed();
                        }
                    })
                    .setNegativeButton(android.R.string.no, null).show();
            return;
        } else if (confirmExit) {
            new AlertDialog.Builder(Registration.this)
                    .setTitle("Exit?")
                    .setMessage("Do you want to exit?")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Registration.super.onBackPressed();
                        }
                    })
                    .setNegativeButton(android.R.string.no, null).show();
            return;
        } else if (showPageOne || showPageTwo) {
            showPageOne = false;
            showPageTwo = false;
            fragment = new ScanFragment();
        } else if (showPageThree) {
            showPageThree = false;
            TagStorage prefs = new TagStorage(getApplicationContext());
            // Backing out of page three records the current app version before returning to the
            // details screen.
            prefs.saveAppVersion(Constants.APP_VERSION);
            fragment = new TagDetailsFragment2();
        } else {
            new AlertDialog.Builder(Registration.this)
                    .setTitle("Exit?")
                    .setMessage("Do you want to exit?")
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Registration.super.onBackPressed();
                        }
                    })
                    .setNegativeButton(android.R.string.no, null).show();
            return;
        }
        // A new transaction each time, since a committed transaction cannot be committed again.
        android.support.v4.app.FragmentTransaction firstTransaction = getSupportFragmentManager().beginTransaction();
        firstTransaction.replace(R.id.your_placeholderregis, fragment);
        firstTransaction.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registrationinfo);
        appContext = getApplicationContext();
        activity = this;
        prefs = new TagStorage(getApplicationContext());
        showFragment(new SetupFragment());
        firstTransaction = getSupportFragmentManager().beginTransaction();
        secondTransaction = getSupportFragmentManager().beginTransaction();
        // Guards against a second receiver and a second timeout for this activity.
        if (smsReceiver == null) {
            smsReceiver = new SMSRetrieverBroadcast();
            smsReceiver.startTimeout();
        }
        SmsRetrieverClient client = SmsRetriever.getClient(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(com.google.android.gms.auth.api.phone.SmsRetriever.SMS_RETRIEVED_ACTION);

        // Registered on the application context, so onDestroy unregisters it on the same context.
        // Only a sender holding the SMS retriever's permission (Play services) reaches it.
        getApplicationContext().registerReceiver(smsReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null);
        // Start waiting for the verification SMS; it is delivered to smsReceiver.
        client.startSmsRetriever();
    }

    /**
     * Opens the main screen and closes registration; NEW_TASK is needed because the start comes
     * from the application context, and any failure, such as appContext never set, is ignored.
     */
    public static void returnToMain() {
        try {
            Intent intent = new Intent(appContext, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
            activity.finish();
        } catch (Exception e) {

        }
    }

    public void showFragment(android.support.v4.app.Fragment frag) {
        //display the fragment
        final android.support.v4.app.FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.your_placeholderregis, frag);
        fragmentTransaction.commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (smsReceiver != null) {
            getApplicationContext().unregisterReceiver(smsReceiver);
            smsReceiver.cancelTimeout();
            smsReceiver = null;
        }
    }

    @Override
    public void onChoiceConfirmed(int index) {
        if (UiConstants.currentScreen == UiConstants.Screen.Country) {
            selectedCountry = index;
            SetupFragment.selectedCountry = (index == -1) ? "Select your country" : UiConstants.alertModes[index];
            SetupFragment.countryButton.setText(SetupFragment.selectedCountry);
        }
        UiConstants.currentScreen = null;
    }

    @Override
    public void onChoiceCancelled() {

    }

    @Override
    public void onChoiceChanged(int index) {

    }
}
