/*
 * Receives the SMS retriever's broadcast, takes a six-digit code from the message and fills
 * OtpVerificationFragment's input and its six one-digit boxes. The owner starts a Handler-based
 * 30-minute timeout with startTimeout; any retriever broadcast or cancelTimeout removes it. Both
 * this timeout and a TIMEOUT status only log.
 */
package com.lorbevik.mytag;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SMSRetrieverBroadcast extends BroadcastReceiver {

    public static String logTag="Hello";
    /**
     * Created without a looper, so it posts to the thread that builds the receiver, which is
     * Registration.onCreate's thread.
     */
    Handler timeoutHandler = new Handler();

    /**
     * Extract the verification code from the message.
     *
     * @param fullMessage the received SMS text
     * @return the last six-digit number in the text, or an empty string if there is none
     */
    public String extractCode(String fullMessage) {
        // Word boundaries reject longer digit runs: "Code 123456 now" gives "123456", "1234567"
        // gives no match, and with "111111 and 222222" the loop keeps "222222".
        Pattern pattern = Pattern.compile("\\b\\d{6}\\b");
        Matcher matcher = pattern.matcher(fullMessage);
        String code = "";
        while (matcher.find()) {
            code = matcher.group(0);
        }
        return code;
    }

    Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            onSmsTimeout();
        }
    };

    private void onSmsTimeout() {
        Logger.log(logTag, "Waiting for sms timed out.");
    }

    public void startTimeout() {
        // Timeout SMS receiver in 30 min.
        timeoutHandler.postDelayed(timeoutRunnable, 1800000);
    }

    public void cancelTimeout() {
        timeoutHandler.removeCallbacks(timeoutRunnable);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(action)) {
            // Get SMS message contents
            cancelTimeout();
            Bundle extras = intent.getExtras();
            Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
            // Status codes other than TIMEOUT and SUCCESS are ignored.
            switch (status.getStatusCode()) {
                case CommonStatusCodes.TIMEOUT:
                    // Waiting for SMS timed out
                    onSmsTimeout();
                    break;
                case CommonStatusCodes.SUCCESS:
                    // Retrieve sms message.
                    String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                    Logger.log(logTag, "Retrieved sms code.");
                    if (message != null) {
                        // Extract the verification code.
                        try {
                            // With no code found, otpInput is cleared and charAt(0) then throws,
                            // so the boxes keep their old text; a missing fragment view also ends
                            // up in the catch.
                            String verificationCode = extractCode(message);
                            OtpVerificationFragment.otpInput.setText(verificationCode);
                            OtpVerificationFragment.otpBox1.setText(""+verificationCode.charAt(0));
                            OtpVerificationFragment.otpBox2.setText(""+verificationCode.charAt(1));
                            OtpVerificationFragment.otpBox3.setText(""+verificationCode.charAt(2));
                            OtpVerificationFragment.otpBox4.setText(""+verificationCode.charAt(3));
                            OtpVerificationFragment.otpBox5.setText(""+verificationCode.charAt(4));
                            OtpVerificationFragment.otpBox6.setText(""+verificationCode.charAt(5));
                        }catch (Exception e) {
                            System.out.print(e.getMessage());
                        }

                    }
                    break;
            }
        }
    }
}
