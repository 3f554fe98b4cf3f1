/*
 * Launch screen that decides where the app goes next. onCreate hides the system bars and, when
 * TagStorage reports an update, shows a dialog whose every outcome ends in navigateNext, either
 * directly or through onResume after a trip to the store. navigateNext asks isRegistered, which
 * checks stored flags and, when online, asks the server through DeviceApi. Unregistered users get
 * a button that starts the Firebase services and Registration, while registered users go to
 * MainActivity after a fixed delay. returnedFromStore is the state shared between the store button
 * and onResume.
 */
package com.lorbevik.mytag;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class SplashScreen extends Activity {
    /**
     * Delay in milliseconds before a registered user is sent to MainActivity.
     */
    private static int SPLASH_DELAY_MS = 2500;
    /**
     * Set when the store is opened from the update dialog, so onResume can continue navigation
     * once the user comes back.
     */
    public boolean returnedFromStore = false;

    public void hideSystemUi() {
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // API 12 to 18 only hide the navigation bar. API 19 and later add the sticky immersive
        // flag, so the bars hide again after a swipe reveals them. At API 11 and below only the
        // fullscreen flag applies.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= 19) {
            View decorView = this.getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    public void navigateNext() {
        if (!isRegistered()) {
            // The register button is only revealed here; until it is tapped this screen stays
            // open.
            Button btn = (Button) findViewById(R.id.regis_btn);
            btn.setVisibility(View.VISIBLE);
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Both Firebase services are started before Registration opens, and finish()
                    // keeps back from returning to the splash.
                    Intent intent = new Intent(getApplication(),
                            MyFirebaseInstanceIDService.class);
                    startService(intent);

                    Intent intentMessaging = new Intent(getApplication(),
                            MyFirebaseMessagingService.class);
                    startService(intentMessaging);

                    Intent i = new Intent(SplashScreen.this, Registration.class);
                    startActivity(i);
                    finish();

                }
            });

        } else {
            // Keeps the splash visible for SPLASH_DELAY_MS before moving on, then finishes so back
            // does not return here.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Intent mainActivity = new Intent(SplashScreen.this, MainActivity.class);
                    startActivity(mainActivity);
                    finish();
                }
            }, SPLASH_DELAY_MS);
        }
    }

    /**
     * Returns false at the first failing check: a stored duplicate-device flag, a phone of "NA", a
     * server answer of false, or any exception while asking. With no network, a non-null stored
     * user info counts as registered.
     */
    public boolean isRegistered() {
        boolean registered = true;
        TagStorage storage = new TagStorage(getApplicationContext());
        if(storage.isDuplicateDevice()){
            registered = false;
        } else {
            String phone = storage.getUserMobile();
            // A phone value of "NA" counts as unregistered without any network call.
            if (phone.equals("NA")) {
                registered = false;
            } else {
                if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                    try {
                        // A false answer is saved as the duplicate-device flag, so later launches
                        // stop at the first check without asking the server. An exception leaves
                        // the flag unset, so the next launch asks again.
                        registered = DeviceApi.verifyRegistration(phone);
                        if(!registered){
                            // Flag the stored registration as no longer valid
                            storage.saveDuplicateDevice(true);
                        }
                    } catch (Exception e) {
                        registered = false;
                    }

                } else {
                    if (new TagStorage(this).getUserInfo() != null) {
                        registered = true;
                    } else {
                        registered = false;
                    }
                }
            }
        }
        return registered;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splashscreen);
        hideSystemUi();
        // Reset on each creation so only a store trip started by this instance leads onResume to
        // navigate.
        returnedFromStore = false;
        TagStorage storage = new TagStorage(getApplicationContext());
        // Either update signal shows the dialog; otherwise navigation starts right away.
        if (storage.isAppUpdateAvailable() || storage.hasNewerVersionReceived(this)) {
            new AlertDialog.Builder(this)
                    .setTitle("Update Available!")
                    .setMessage("Newer version of MyTag application is available on playstore.")
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            navigateNext();
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface arg0) {
                            navigateNext();
                        }
                    })
                    .setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            // Handles back itself, and dismiss does not fire the cancel listener.
                            // Returning true for every key also stops the dialog's own back
                            // handling, so navigateNext runs once for back.
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                dialog.dismiss();
                                navigateNext();
                            }
                            return true;
                        }
                    })
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            final String appPackageName = getPackageName();
                            // Tries the store app's market scheme first and falls back to the web
                            // page when no activity handles it.
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                            // Navigation is left to onResume rather than done here, so the next
                            // screen opens only after the user returns from the store.
                            returnedFromStore = true;

                        }
                    }).create().show();

        } else {
            navigateNext();
        }
        Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(),
                ButtonStyler.regularFontFile);
        TextView txtCopyright = (TextView) findViewById(R.id.copyrighttxt);
        txtCopyright.setTypeface(font);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before navigating so a later resume does not start navigation a second time.
        if (returnedFromStore) {
            returnedFromStore = false;
            navigateNext();
        }
    }
}
