/*
 * Collects a user's name, country, e-mail address and mobile number and asks the server to send a
 * one-time code by SMS. onViewCreated styles the form and wires focus and touch handlers that show
 * or hide the keyboard. It fills the fields from the Registration values of the current
 * registration, or else from the stored UserInfo. Submitting runs validateInputs, which also
 * copies the entries into Registration, then checks the number and calls requestOtp. requestOtp
 * saves the number, posts it with the e-mail and dialling code to "generateOTPSMS", and on a
 * successful reply replaces this screen with OtpVerificationFragment.
 */
package com.lorbevik.mytag;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;

public class SetupFragment extends Fragment {
    TextView nameLabel,countryLabel,emailLabel,mobileLabel;
    EditText nameInput,emailInput;
    EditText mobileInput;
    TextView headerText;
    /**
     * countryCodeView, countryButton and selectedCountry are static, so all instances share them
     * and each onViewCreated rebinds them to its own views.
     */
    static TextView countryCodeView;
    LinearLayout infoLayout;
    Button cancelButton, submitButton;
    /**
     * Created in onViewCreated; it supplies the stored UserInfo for prefilling, and requestOtp
     * saves the number through it.
     */
    TagStorage userStore;
    Spinner countrySpinner;
    static Button countryButton;
    boolean initialized = false;
    /**
     * Holds the chosen country name; the text "Select your country" means no choice yet, and
     * validateInputs compares against exactly that string.
     */
    static String selectedCountry;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.userinfo_new, container, false);
    } // onCreateView

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        // Resize-on-keyboard is set only on Android 8.0 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        final ButtonStyler styler = new ButtonStyler(getContext());
        mobileInput = (EditText) view.findViewById(R.id.mobileno);
        styler.applyLightFont(mobileInput);
        // Each text field shows the keyboard on gaining focus and hides it on losing it; the same
        // listener is repeated for the name and e-mail fields below.
        mobileInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View mView, boolean gotFocus) {
                if (!gotFocus) {
                    hideKeyboard(mView);
                } else {
                    showKeyboard(mView);
                }
            }
        });
        countryCodeView=(TextView)view.findViewById(R.id.countryCode);
        // Must run before the prefill loops below. It points UiConstants.alertModes at
        // AppUtils.countryNames, and those loops use an index found in alertModes to read
        // AppUtils.dialCodes.
        initCountryData();
        initialized=false;
        userStore = new TagStorage(this.getContext()); // store user info
        nameLabel=(TextView) view.findViewById(R.id.tvname);
        emailLabel=(TextView) view.findViewById(R.id.tvemailid);
        mobileLabel=(TextView) view.findViewById(R.id.tvmobileno);
        countryLabel=(TextView) view.findViewById(R.id.tvcountry);
        headerText = (TextView) view.findViewById(R.id.userpara1);
        styler.setWhiteTextParts(headerText, "Thank you for choosing ", "MY", "TAG", " app,\nPlease provide following information for registration.");
        // "Thank you for choosing " is 23 characters, so with the parts joined in order the MYTAG
        // part covers 23–28.
        styler.applyDecorativeFont(headerText, 23, 28); // the MYTAG part of the text above
        nameInput = (EditText) view.findViewById(R.id.name);
        styler.applyLightFont(nameInput);

        emailInput =(EditText) view.findViewById(R.id.email);
        infoLayout = (LinearLayout) view.findViewById(R.id.enteruserinfo);
        styler.applyLightFont(emailInput);
        AppUtils.setLabel(nameLabel, "Name: ");
        AppUtils.setLabel(countryLabel, "Country: ");
        AppUtils.setLabel(emailLabel, "E-Mail ID: ");
        AppUtils.setLabel(mobileLabel, "Mobile No: ");
        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View mView, boolean gotFocus) {
                if (!gotFocus) {
                    hideKeyboard(mView);
                } else {
                    showKeyboard(mView);
                }
            }
        });
        emailInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View mView, boolean gotFocus) {
                if (!gotFocus) {
                    hideKeyboard(mView);
                } else {
                    showKeyboard(mView);
                }
            }
        });
        countrySpinner= (Spinner) view.findViewById(R.id.countryspinner);
       ArrayAdapter<CharSequence> adapter=ArrayAdapter.createFromResource(getContext(),R.array.country,android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(adapter);
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                // Picking a spinner item stores its text as the selected country.
                selectedCountry = adapterView.getItemAtPosition(i).toString();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        countryButton = (Button) view.findViewById(R.id.countrybtn);
        selectedCountry = "Select your country";
        countryButton.setText(selectedCountry);
        countryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The country is chosen in CountrySearchActivity, started from the activity held
                // in Registration rather than from this fragment's context.
                Intent intent = new Intent(Registration.activity, CountrySearchActivity.class);
                Registration.activity.startActivity(intent);
            }
        });
        countrySpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                InputMethodManager keyboard = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if(keyboard.isAcceptingText()) {
                    keyboard.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                // Returning false lets the spinner still open after the keyboard is hidden.
                // attachKeyboardHider later sets a new touch listener on every non-EditText view,
                // and that listener replaces this one on the spinner.
                return false;
            }
        });

        submitButton= (Button) view.findViewById(R.id.btn);
        styler.applyLightFont(submitButton);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String mobileVal= mobileInput.getText().toString().trim();
                FirebaseInstanceId.getInstance().getToken();
                if (validateInputs()) {
                    // The pattern accepts 4 to 13 digits with a non-zero first digit: "9876543210"
                    // passes, while "0987654" and "98-765" fail. The number is checked only after
                    // validateInputs succeeds.
                    if (mobileVal.length() <= 3 || !mobileVal.matches("^[1-9][0-9]{3,12}$")) {
                        mobileInput.setError("Please enter valid mobile number");
                        return;
                    }
                    requestOtp(mobileVal);
                }
            }
        });
        cancelButton = (Button) view.findViewById(R.id.cancel);
        styler.applyLightFont(cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Yes finishes the whole activity; No only closes the dialog.
                new AlertDialog.Builder(getContext()).setTitle("Really Exit?").setMessage("Are you sure you want to exit?")
                        .setNegativeButton(android.R.string.no, null).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        getActivity().finish();
                    }
                }).create().show();
            }
        });

        // Read here, but used only when Registration holds no earlier number.
        UserInfo userDetails = userStore.getUserInfo();

        // values entered earlier in this registration
        if(Registration.phoneNumber.length()>3)
        {
            // Registration.phoneNumber is set by requestOtp, so once a request has been made,
            // these values take priority over the stored UserInfo.
            nameInput.setText(Registration.userName);
            emailInput.setText(Registration.email);
            mobileInput.setText(Registration.phoneNumber);
            selectedCountry=Registration.country;
            // Index i is shared between the country list and AppUtils.dialCodes, so the two
            // arrays must stay in the same order. With no match, the code view and
            // Registration.selectedCountry keep their previous values.
            for (int i=0;i<UiConstants.alertModes.length;i++) {
                if (selectedCountry.equals(UiConstants.alertModes[i])) {
                    countryCodeView.setText(AppUtils.dialCodes[i]);
                    Registration.selectedCountry=i;
                    break;
                }
            }

            countryButton.setText(selectedCountry);
            // Each of the three exits from onViewCreated calls attachKeyboardHider once, after the
            // fields are filled.
            attachKeyboardHider(view);
            return;
        }
        // Stored details are used only when no number came from Registration; the loop repeats the
        // dial-code lookup above.
        if (userDetails != null) { // used to show stored info
            nameInput.setText(userDetails.name);
            emailInput.setText(userDetails.email);
            mobileInput.setText(userDetails.mobile);
            selectedCountry=userDetails.country;
            for (int i=0;i<UiConstants.alertModes.length;i++) {
                if (selectedCountry.equals(UiConstants.alertModes[i])) {
                    countryCodeView.setText(AppUtils.dialCodes[i]);
                    Registration.selectedCountry=i;
                    break;
                }
            }
            countryButton.setText(selectedCountry);
            attachKeyboardHider(view);
            return;
        } // if
        attachKeyboardHider(view); // for time when no stored info
    } // onViewCreated

    /**
     * Checks the name, the country, whether an e-mail is present and the e-mail format, in that
     * order, and reports only the first failure, as a field error or a toast.
     */
    public boolean validateInputs()
    {
        boolean valid = false;
        final String nameVal = nameInput.getText().toString().trim();
        String emailIDval= emailInput.getText().toString().trim();
        if (nameVal.length()==0) {
            nameInput.setError("Please Enter Name");
        }
        else if(selectedCountry.equals("Select your country")){
            Toast.makeText(getContext(), "Please Select the Country", Toast.LENGTH_SHORT).show();
        }
        else if (emailIDval.length()==0)
        {
            emailInput.setError("Please Enter E-Mail ID");
        }
        else if(!emailIDval.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)*\\.[a-zA-Z]+"))
        {
            emailInput.setError("Please Enter valid E-Mail ID");
        }
        else
            valid = true;

        // The values are copied even on failure, so a partly filled form is still kept in
        // Registration, and getCountryCode reads the country from there.
        Registration.userName =nameVal;
        Registration.email =emailIDval;
        Registration.country=selectedCountry;
        return valid;
    }
    /**
     * Looks up the dialling code for the country saved in Registration.country. It returns an
     * empty string when that name is not in AppUtils.countryNames.
     */
    public String getCountryCode()
    {
        // Registration.country is set by validateInputs, so the result reflects the current choice
        // only after validateInputs has run; the submit path keeps that order.
        String retVal="";

        for (int i=0;i<AppUtils.countryNames.length;i++) {
            if (Registration.country.equals(AppUtils.countryNames[i])) {

                retVal=AppUtils.dialCodes[i];
                break;
            }
        }

        return retVal;
    }

    /**
     * Sets static state in UiConstants, so any code that later reads alertModes, alertTitle or
     * currentScreen sees the country list settings.
     */
    public void initCountryData() {
        UiConstants.alertModes = AppUtils.countryNames;
        UiConstants.alertTitle = "Select Country";
        UiConstants.currentScreen = UiConstants.Screen.Country;
    }


    /**
     * Walks the view tree depth first. Every view except an EditText gets a touch listener that
     * hides the keyboard and returns false, so the view's own touch handling still runs.
     * ViewGroups receive the listener as well and then recurse into each child. setOnTouchListener
     * replaces any earlier listener on a view.
     */
    public void attachKeyboardHider(View view) {

        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard(v);
                    return false;
                }
            });
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
                View innerView = ((ViewGroup)view).getChildAt(i);
                attachKeyboardHider(innerView);
            }
        }
    } // attachKeyboardHider

    /**
     * Play Services is checked first. The number is then stored in Registration and TagStorage
     * before the network is tested, so it is kept even when the request cannot be sent.
     */
    public void requestOtp(final String mobile) {
        Toast toast;
        if (checkPlayServices()) {
            Registration.phoneNumber=mobile;
            userStore.saveMobile(mobile);
            if (AppUtils.isNetworkAvailable(getContext())) {
                AppUtils.showProgress(getActivity(),getContext());
                // A 100 ms timer with a tick interval longer than its length yields a single
                // onFinish on the main thread shortly after the progress indicator appears; the
                // request is built there.
                new CountDownTimer(100, 1000) {
                    public void onTick(long millisUntilFinished) {
                    }
                    public void onFinish() {
                        try {
                            final ApiRequest request = new ApiRequest();
                            request.path = "generateOTPSMS";
                            final JSONObject json = new JSONObject();
                            json.put("mobileno", mobile);
                            json.put("emailid", emailInput.getText().toString());
                            // isd is an empty string when the saved country is not in
                            // AppUtils.countryNames.
                            json.put("isd", getCountryCode());
                            request.json = json;
                            // ServerTask sends the request off the main thread; the answer is
                            // handled in onPostExecute, and the progress indicator stays shown
                            // until its finally block.
                            new ServerTask() {
                                @Override
                                protected void onPostExecute(String result) {
                                    try {
                                        // A screen left before the answer goes no further.
                                        if (!isAdded()) return;
                                        // A null result is treated as a connectivity failure.
                                        if (result != null) {
                                            final JSONObject json_res = new JSONObject(result);
                                            // getBoolean throws when "success" is missing or
                                            // cannot be read as a boolean; the catch below then
                                            // shows the generate-failure message.
                                            boolean success = json_res.getBoolean("success");

                                            if(success)
                                            {
                                                OtpVerificationFragment frangmentOtp = new OtpVerificationFragment();

                                                FragmentTransaction transactionManager = getActivity().getSupportFragmentManager().beginTransaction();
                                                transactionManager.replace(R.id.your_placeholderregis, frangmentOtp);
                                                transactionManager.commitAllowingStateLoss();
                                            }
                                            else
                                            Toast.makeText(getContext(),R.string.otp_generate_failure, Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(getContext(),"Internet Connectivity Failure.", Toast.LENGTH_SHORT).show();
                                        }
                                    } catch (Exception e) {
                                        Toast.makeText(getContext(), R.string.otp_generate_failure, Toast.LENGTH_SHORT).show();
                                    } finally {
                                        // The progress indicator is hidden in every outcome,
                                        // including the early return when the fragment is no
                                        // longer added.
                                        AppUtils.hideProgress();
                                    }
                                }
                            }.execute(request);
                        } catch (Exception e) {
                            // Errors while building or starting the request land here, where no
                            // onPostExecute will run, so the progress indicator is hidden
                            // directly.
                            Toast.makeText(getContext(), R.string.otp_generate_failure, Toast.LENGTH_SHORT).show();
                            AppUtils.hideProgress();
                        }
                    }
                }.start();
            } else {
                toast = Toast.makeText(getContext(), R.string.internet_not_found, Toast.LENGTH_SHORT);
                toast.show();
            }
        } else {
            toast = Toast.makeText(getContext(), "Please Update the Google Play Service.", Toast.LENGTH_SHORT);
            toast.show();
        }
    } // requestOtp

    /**
     * Returns true only for ConnectionResult.SUCCESS. For a problem the user can resolve, it also
     * shows Play Services' error dialog with request code 9000. Any other result returns false,
     * and requestOtp then shows its update message.
     */
    private boolean checkPlayServices() {
        int resultCode;
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        resultCode = googleAPI.isGooglePlayServicesAvailable(getContext());
        if (resultCode != ConnectionResult.SUCCESS) {
            if(googleAPI.isUserResolvableError(resultCode)) {
                googleAPI.getErrorDialog(getActivity(), resultCode,
                        9000).show();
            }
            return false;
        }
        return true;
    } // checkPlayServices

    /**
     * Uses the window token of the given view, so any view in the same window can be passed.
     */
    public void hideKeyboard(View view) {
        InputMethodManager mgr = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(view.getWindowToken(), 0);
    } // hideKeyboard


    public void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput with SHOW_FORCED acts on the focused window as a whole rather than on
        // the view passed in.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    } // showKeyboard
} //  class SetupFragment
