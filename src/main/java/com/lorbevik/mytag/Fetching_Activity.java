/*
 * A full-screen waiting screen for fetching an OTP. While it is open, AppUtils.isFetching is true,
 * and onDestroy clears it. The static instance, submitButton, statusText, message and isWaiting
 * let other code update this screen. Submit or back copies message into
 * OtpVerificationFragment.otpInput and closes.
 */
package com.lorbevik.mytag;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class Fetching_Activity extends Activity {
    /**
     * Assigned at the end of onCreate and not cleared when the screen is destroyed.
     */
    public static Activity instance;
    public static Button submitButton;
    public static String message;
    public static TextView statusText;
    LinearLayout waitingLayout;
    /**
     * Set true on create, and this class never sets it false. While it is false, taps on the
     * waiting layout do nothing.
     */
    public static boolean isWaiting;
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed has already finished the screen, which still works
        // because this object and the static fields remain. A null message leaves the input empty.
        OtpVerificationFragment.otpInput.setText(message);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.get_otp);
        AppUtils.isFetching = true;
        isWaiting = true;
        ButtonStyler styler = new ButtonStyler(getApplicationContext());
        submitButton = (Button)findViewById(R.id.submit);
        styler.applyLightFont(submitButton);
        statusText = (TextView) findViewById(R.id.text);
        waitingLayout = (LinearLayout)findViewById(R.id.waitinglayout);
        waitingLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isWaiting) Toast.makeText(getApplicationContext(), "Please Wait", Toast.LENGTH_SHORT).show();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
               OtpVerificationFragment.otpInput.setText(message);
                finish();
            }
        });
        instance = this;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared in onDestroy rather than in the click handlers, so every way of leaving resets
        // the flag.
        AppUtils.isFetching = false;
    }
}
