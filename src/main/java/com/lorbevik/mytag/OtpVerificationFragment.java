/*
 * Runs the OTP step of registration: a hidden EditText takes the code, and its watcher copies each
 * typed character into one of six Button boxes. Submit first makes sure a Firebase token exists
 * and the code has exactly 6 characters. It then shows progress and, one second later, verifies
 * the code with the server through checkOtp. On success, completeRegistration calls registerUser
 * and then proceedAfterRegistration, which clears local tag data, syncs tags and opens
 * GuideFragmentOne. User details come from static fields on Registration, and the resend button is
 * locked for two minutes after the view is created and after each successful resend.
 */
package com.lorbevik.mytag;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;

/**
 * Several fields are public static, so other code reaches the boxes, the input and the token of
 * whichever instance created its view last.
 */
public class OtpVerificationFragment extends android.support.v4.app.Fragment {

    Button backButton;
    Button submitButton;
    private BroadcastReceiver registrationReceiver;
    private boolean receiverRegistered;
    /**
     * Set to null on every onViewCreated, filled lazily on submit, and overwritten by registerUser
     * before registering.
     */
    public static String fcmToken;
    /**
     * Display-only boxes; the text watcher on otpInput is the only code here that writes to them.
     */
    public static Button otpBox1, otpBox2, otpBox3, otpBox4, otpBox5, otpBox6;
    public static EditText otpInput;
    Button resendButton;
    /**
     * Set false in onViewCreated and true when the resend countdown ends; the code shown never
     * reads it.
     */
    public boolean resendAllowed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; all view lookups and listeners are set up in onViewCreated.
        View view = inflater.inflate(R.layout.enterotpnew, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // From API 26 (O) on, the window pans instead of resizing when the keyboard opens; older
        // versions keep the activity's own mode.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        Registration.showCountryPicker = true;
        backButton = (Button) view.findViewById(R.id.backbtn);
        ButtonStyler buttonStyler=new ButtonStyler(getContext());
        TextView otptext = (TextView) view.findViewById(R.id.tvotp);
        AppUtils.setLabel(otptext, "OTP ");
        buttonStyler.applyLightFont(otptext);
        // Cleared here so submit fetches a fresh token instead of reusing one left in the static
        // field by an earlier instance.
        fcmToken = null;
        otpBox1 = (Button) view.findViewById(R.id.otp1);
        otpBox2 = (Button) view.findViewById(R.id.otp2);
        otpBox3 = (Button) view.findViewById(R.id.otp3);
        otpBox4 = (Button) view.findViewById(R.id.otp4);
        otpBox5 = (Button) view.findViewById(R.id.otp5);
        otpBox6= (Button) view.findViewById(R.id.otp6);
        otpInput = (EditText) view.findViewById(R.id.etOTP);
        otpInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editableOTP) {
                // Each case writes the newest character into its box and blanks all boxes after
                // it, so deleting from the end clears the box just vacated. Example: the text
                // "123" puts '3' in box 3, clears boxes 4 to 6 and leaves boxes 1 and 2 as earlier
                // edits set them. Length 0 clears all six, and lengths above 6 match no case, so
                // the boxes stay as they were.
                switch (editableOTP.toString().length()) {
                    case 0: {
                        otpBox1.setText("");
                        otpBox2.setText("");
                        otpBox3.setText("");
                        otpBox4.setText("");
                        otpBox5.setText("");
                        otpBox6.setText("");
                        break;
                    }

                    case 1: {
                        otpBox1.setText("" + editableOTP.toString().charAt(0));
                        otpBox2.setText("");
                        otpBox3.setText("");
                        otpBox4.setText("");
                        otpBox5.setText("");
                        otpBox6.setText("");
                        break;
                    }

                    case 2: {
                        otpBox2.setText("" + editableOTP.toString().charAt(1));
                        otpBox3.setText("");
                        otpBox4.setText("");
                        otpBox5.setText("");
                        otpBox6.setText("");
                        break;
                    }
                    case 3: {
                        otpBox3.setText("" + editableOTP.toString().charAt(2));
                        otpBox4.setText("");
                        otpBox5.setText("");
                        otpBox6.setText("");
                        break;
                    }

                    case 4: {
                        otpBox4.setText("" + editableOTP.toString().charAt(3));
                        otpBox5.setText("");
                        otpBox6.setText("");
                        break;
                    }

                    case 5: {
                        otpBox5.setText("" + editableOTP.toString().charAt(4));
                        otpBox6.setText("");
                        break;
                    }

                    case 6: {
                        otpBox6.setText("" + editableOTP.toString().charAt(5));
                        break;
                    }
                }
            }
        });
        buttonStyler.applyLightFont(otpInput);
        otpInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Closes the soft keyboard when the input loses focus, using the window token of
                // the view that lost it.
                if (hasFocus == false) {
                    hideKeyboard(v);
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Back is handled by the registration activity, not by popping this fragment
              // directly.
              Registration.activity.onBackPressed();
            }
        });

        resendAllowed = false;
        submitButton = (Button) view.findViewById(R.id.btn);
        buttonStyler.applyLightFont(submitButton);
        resendButton = (Button) view.findViewById(R.id.resendotp);
        buttonStyler.applyLightFont(resendButton);
        resendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // resendOtp waits for the server reply before returning; it has already shown its
                // own failure toast, so a failed resend shows two messages.
                boolean isGenerated =  resendOtp();
                if(isGenerated){
                    Toast.makeText(getContext(),"OTP re-send Successfully.",Toast.LENGTH_SHORT).show();
                    // The two-minute lock restarts only after a successful resend; on failure the
                    // button stays enabled.
                    startResendCountdown();
                }
                else{
                    Toast.makeText(getContext(),"Unable to re-generate the OTP.Plaease Try Later", Toast.LENGTH_LONG).show();
                }
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String otp = otpInput.getText().toString();
                // The token is fetched only if none is cached yet. The check below is repeated
                // because getToken can still return null, and submission is then refused.
                if (fcmToken == null) {
                    fcmToken = FirebaseInstanceId.getInstance().getToken();
                    // Only whether a token was obtained is logged, never the token itself
                    Logger.log("Token", " " + (fcmToken != null));
                }
                if (fcmToken == null) {
                    Toast.makeText(getContext(), "Please Update the Google Play Service.", Toast.LENGTH_SHORT).show();
                } else if (otp.length() == 6) {
                    AppUtils.showProgress(getActivity(),getContext());
                    // A single one-second timer; onFinish runs on the UI thread after showProgress
                    // has been called, and that is where the check and the registration calls run.
                    CountDownTimer timer = new CountDownTimer(1000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                    // On a wrong code, checkOtp has already shown "OTP is Invalid.", so this toast
                    // appears as well. On success, completeRegistration itself hides the progress
                    // on every path.
                    if (checkOtp(otp)) {
                    completeRegistration();
                    } else {
                    AppUtils.hideProgress();
                    Toast.makeText(getContext(), "Please Enter valid OTP.", Toast.LENGTH_SHORT).show();
                     }
                        }
                    };
                    timer.start();

                } else {
                    Toast.makeText(getContext(), "Please Enter 6 digit OTP.", Toast.LENGTH_SHORT).show();
                }
            }

        });


      // Does nothing when a broadcast arrives; it only listens for local "registrationComplete"
      // intents while the view exists.
      registrationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        };
        // Guarded by receiverRegistered, so it is registered at most once per view; onDestroyView
        // unregisters it.
        registerTokenReceiver();
        // RegistrationIntentService starts only when Play services report SUCCESS; otherwise
        // checkPlayServices may already have shown a resolution dialog.
        if (checkPlayServices()) {
            Intent intent = new Intent(getContext(), RegistrationIntentService.class);
            getContext().startService(intent);
        }

        TextView tvOtpPara1 = (TextView) view.findViewById(R.id.otppara1);
        buttonStyler.applyLightFont(tvOtpPara1);

        // Resend starts locked, so the first resend is possible only 120 seconds after the screen
        // opens.
        startResendCountdown();
        // Whatever its prior value, showEmailStep is false after this.
        if (Registration.showEmailStep == true) {
            Registration.showEmailStep = false;
        }
    }

    /**
     * Asks the server whether Registration.phoneNumber is already registered: new numbers go to
     * DeviceApi.register, known ones to updateRegistrationInfo. User info is saved to TagStorage
     * only when the server call succeeds. Returns false, with a toast, when no token is available
     * or the server refuses; any exception returns false silently.
     */
    public boolean registerUser() {
        boolean didComplete = false;
        boolean isUserOldRegistered = DeviceApi.isMobileNumberRegistered(Registration.phoneNumber);
        TagStorage tagStorage = new TagStorage(getContext());
        String name = Registration.userName, email = Registration.email, country = Registration.country;
        // Always refetches the token here; the check inside try retries once if this first call
        // returned null.
        fcmToken = FirebaseInstanceId.getInstance().getToken();
        try {
            if (fcmToken == null) {
                fcmToken = FirebaseInstanceId.getInstance().getToken();
            }
            if (fcmToken != null) {

                if (!isUserOldRegistered) {
                    boolean isRegisterSuccess = DeviceApi.register(name, email, Registration.phoneNumber, country, fcmToken);
                    if (isRegisterSuccess) {
                        tagStorage.saveUserInfo(name, email, Registration.phoneNumber, country, fcmToken);
                        didComplete = true;
                    } else {
                        didComplete = false;
                        Toast.makeText(getContext(), R.string.user_regis_failure, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    boolean isConfirm = DeviceApi.updateRegistrationInfo(name, email, Registration.phoneNumber, country, fcmToken);
                    if (isConfirm) {
                        tagStorage.saveUserInfo(name, email, Registration.phoneNumber, country, fcmToken);
                        didComplete = true;
                    } else {
                        didComplete = false;
                        Toast.makeText(getContext(), R.string.user_regis_update_failure, Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                didComplete = false;
                Toast.makeText(getContext(), R.string.try_again, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
        }
        return didComplete;
    }

    /**
     * Walks the parallel arrays AppUtils.countryNames and dialCodes and returns the dial code at
     * the same index as the matching country name. If Registration.country equals countryNames[3],
     * the result is dialCodes[3]; when nothing matches, the result is an empty string, which is
     * still sent as "isd".
     */
    public String getIsdCode() {

        for (int i = 0; i < AppUtils.countryNames.length; i++) {
            if (Registration.country.equals(AppUtils.countryNames[i])) {

                return AppUtils.dialCodes[i];
            }
        }
        return "";
    }

    /**
     * Posts mobileno, emailid and isd to the "generateOTPSMS" path and returns true only when the
     * reply's "success" flag is true. A reply that does not parse, or that lacks "success", throws
     * into the catch and gives the same failure toast as a false flag. With no network, nothing is
     * sent and the result is false.
     */
    public boolean resendOtp() {
        boolean didComplete = false;
        if (AppUtils.isNetworkAvailable(getContext())) {
            try {
                ApiRequest request = new ApiRequest();
                request.path = "generateOTPSMS";
                request.json = new JSONObject();
                request.json.put("mobileno", Registration.phoneNumber);
                request.json.put("emailid", Registration.email);
                request.json.put("isd", getIsdCode());
                ServerTask task = new ServerTask();
                // get() blocks until the task finishes, so the click handler waits for the server
                // reply.
                String result = task.execute(request).get();
                JSONObject response = new JSONObject(result);
                if (response.getBoolean("success")) {
                    didComplete = true;
                } else {
                    Toast.makeText(getContext(), R.string.otp_re_generate_failure, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Toast.makeText(getContext(), R.string.otp_re_generate_failure, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), R.string.internet_not_found, Toast.LENGTH_SHORT).show();
        }
        return didComplete;
    }

    /**
     * Resets local state first: notifications, the duplicate-device flag, and stored tags and
     * locations. Then it asks the server for the devices registered to the saved mobile number.
     * Tags are synced only when that list is non-empty and the network is up; the tags read for
     * the sync come after the clearing above. An exception anywhere in the first block skips
     * navigation, but the progress is still hidden in the second block.
     */
    public void proceedAfterRegistration() {
        try {
            TagStorage tagStorage = new TagStorage(getContext());
            tagStorage.clearTagNotifications();
            tagStorage.saveDuplicateDevice(false);
            tagStorage.clearTagsAndLocations();
            String[] registeredDeviceAddresses = DeviceApi.getRegisteredDeviceAddresses(tagStorage.getUserMobile());

            if ((registeredDeviceAddresses != null) && (registeredDeviceAddresses.length != 0)) {
                TagInfo2[] tags = tagStorage.getTags();
                try {
                    if (AppUtils.isNetworkAvailable(getContext())) {
                        AppUtils.syncTags(tags, tagStorage.getUserMobile(), getContext());
                    }
                } catch (Exception e) {
                }
            }
            android.support.v4.app.FragmentTransaction trans = getActivity().getSupportFragmentManager().beginTransaction();
            trans.replace(R.id.your_placeholderregis, new GuideFragmentOne());
            // commitAllowingStateLoss avoids the IllegalStateException that commit throws if the
            // activity has already saved its state, which can happen because this runs from a
            // timer callback.
            trans.commitAllowingStateLoss();
        } catch (Exception e) {
        }
        try {
            // Hides the progress only while AppUtils.isWaiting reports it showing; any error here
            // is ignored.
            if (AppUtils.isWaiting) {
            AppUtils.hideProgress();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs on the UI thread from the submit timer. On failure it only hides the progress, and
     * registerUser has already shown the toast.
     */
    public void completeRegistration() {
        boolean didComplete = registerUser();
        if (didComplete) {
            proceedAfterRegistration();
        }
        else{
            AppUtils.hideProgress();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The flag keeps unregistering paired with registering, so a view destroyed without a
        // registered receiver makes no unregister call.
        if (receiverRegistered) {
            android.support.v4.content.LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(registrationReceiver);
            receiverRegistered = false;
        }
    }

    private void registerTokenReceiver() {
        if (!receiverRegistered) {
            // LocalBroadcastManager delivers only intents sent inside this process with the
            // matching action.
            android.support.v4.content.LocalBroadcastManager.getInstance(getContext()).registerReceiver(registrationReceiver,
                    new IntentFilter("registrationComplete"));
            receiverRegistered = true;
        }
    }

    /**
     * Returns true only for ConnectionResult.SUCCESS. When the error can be resolved by the user,
     * a Play services dialog is shown first, but the result is false either way.
     */
    private boolean checkPlayServices() {
        com.google.android.gms.common.GoogleApiAvailability apiAvailability = com.google.android.gms.common.GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(getContext());
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(getActivity(), resultCode, 9000).show();
            }
            return false;
        }
        return true;
    }

    public void hideKeyboard(View v) {
        // The token of the given view selects the window whose keyboard is closed.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Posts mobileno and the entered code to the "checkOTP" path and returns the reply's "success"
     * flag. A false flag shows "OTP is Invalid."; any exception (network, parsing, missing key)
     * returns false with no toast of its own.
     */
    public boolean checkOtp(String otp) {
        boolean otpCheck = false;
        try {
            JSONObject object = new JSONObject();
            object.put("mobileno", Registration.phoneNumber);
            object.put("otp", otp);
            ApiRequest request = new ApiRequest();
            request.path = "checkOTP";
            request.json = object;
            ServerTask task = new ServerTask();
            String result = task.execute(request).get();
            JSONObject check = new JSONObject(result);
            boolean isValidOTP = check.getBoolean("success");
            if (isValidOTP) {
                otpCheck = true;
            } else {
                Toast.makeText(getContext(), "OTP is Invalid.", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
        }
        return otpCheck;
    }

    /**
     * Disables the resend button and dims it to 60% opacity, then restores full opacity and
     * re-enables it after 120000 ms. Each call starts a new timer, and onTick does nothing.
     */
    private void startResendCountdown() {
        resendButton.setEnabled(false);
        resendButton.setAlpha(0.6f);
        CountDownTimer timer = new CountDownTimer(120000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                resendAllowed = true;
                resendButton.setAlpha(1);
                resendButton.setEnabled(true);
            }
        };
        timer.start();
    }
}
