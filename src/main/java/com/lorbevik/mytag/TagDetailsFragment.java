/*
 * Registration screen for a newly found tag: the user names it and picks a picture, tone, volume,
 * vibration and alert mode. The form starts from static defaults, which any temp tag in TagStorage
 * then overrides. persistState writes the form back to that temp tag before the screen leaves for
 * UpdateImageFragment, so the values return with the rebuilt screen. Update checks the network and
 * validateInput, waits on a 100 ms timer and checks the away limit. It then runs saveTag on a
 * worker thread, which registers the device with the server and adds it locally, and finishes on
 * the main thread by going home.
 */
package com.lorbevik.mytag;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

public class TagDetailsFragment extends android.support.v4.app.Fragment {

    public static String emptyText = "";
    /**
     * Indexes alertModeNames (0 Off, 1 Away, 2 Approach) and is the value saved with the tag;
     * being static, it outlives this fragment instance.
     */
    static int alertMode;
    /**
     * Indexes toneNames; the default 3 pairs with toneName "siren", which is also entry 3 of
     * toneResources.
     */
    static int toneIndex = 3;
    static String toneName;
    static String[] alertModeNames = {
        "Off", "Away","Approach"
    };
    static String[] toneResources = {
            "alarm_alert_effect", "alarm_clock","annoying_alarm","siren"
    };
    static String[] toneNames = {
            "Tone 1", "Tone 2","Tone 3","Tone 4"
    };
    TextView titleView;
    Spinner toneSpinner;
    Switch vibrationSwitch;
    SeekBar volumeBar;
    boolean isNew;
    String address;
    ImageView imageView;
    EditText nameField;
    RadioGroup radioGroup;
    static Button alertModeButton;
    static Button toneButton;
    LinearLayout setPictureLayout;
    Button cancelButton, updateButton;
    int deviceType;
    /**
     * Read at the very start of onViewCreated, so it must be non-null before this screen is shown;
     * Update overwrites it with the trimmed name.
     */
    static String tagName;
    TagStorage tagStore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tagdetails, container, false);
    }

    @Override
    public void onViewCreated(
            View view,
            Bundle savedInstanceState
    ) {
        // Marks a new registration in progress; AvatarFragment reads registeringNewTag to route
        // back to this screen after an icon is chosen.
        AppUtils.tagRegistering = false;
        AppUtils.registeringNewTag = true;

        MainActivity.instance.setToolbarIcon("REGISTERTAG", 3);

        titleView = (TextView) view.findViewById(R.id.tagname);
        // A title whose trimmed length exceeds 13 shows its first 12 characters and an ellipsis,
        // e.g. "Grandma's suitcase" becomes "Grandma's su..."; because the trimmed text is longer
        // than 13, substring(0, 12) cannot run past the end.
        if (tagName.length() != 0) {
            if(tagName.trim().length() > 13) {
                titleView.setText(tagName.substring(0, 12) + "...");
            }
            else {
                titleView.setText(tagName);
            }
        } else {
            titleView.setText("Title");
        }

        isNew = false;
        AppUtils.tagSaveRequested = false;
        ButtonStyler styler = new ButtonStyler(getContext());
        imageView =
                (ImageView) view.findViewById(R.id.imageView);

        setPictureLayout =
                (LinearLayout) view.findViewById(R.id.setpicture);
        alertModeButton =
                (Button) view.findViewById(R.id.alert_mode_btn);
        toneButton =
                (Button) view.findViewById(R.id.alert_tone_btn);

        tagStore = new TagStorage(getContext());
        // Default picture used only when no temp image exists; it is decoded at a target of 300
        // and then passed through AppUtils.compressBitmap.
        Bitmap bitmap = ResourceBitmapLoader.decodeSampledBitmap(
                R.drawable.bag_1, getContext(), 300
        );
        bitmap = AppUtils.compressBitmap(bitmap, 18000);
        deviceType = SelectedDevice.tagType;

        Bitmap existingBitmap = tagStore.getTempImage();
        // A temp image left by an earlier visit or by the picture screens wins; otherwise the
        // default is saved as the temp image, so getTempImageData has data when Update runs.
        if(existingBitmap != null){
            imageView.setImageBitmap(BitmapUtils.resizeBitmap(existingBitmap,500));
        }
        else{
            imageView.setImageBitmap(BitmapUtils.resizeBitmap(bitmap, 500));
            tagStore.saveTempImage(bitmap);
        }

        toneSpinner =
                (Spinner) view.findViewById(R.id.tonespinner);
        vibrationSwitch =
                (Switch) view.findViewById(R.id.vibr_switch);
        volumeBar =
                (SeekBar) view.findViewById(R.id.volume);

        // Taken from SelectedDevice when the view is created; persistState and the saved tag both
        // use this address.
        address = SelectedDevice.deviceAddress;

        nameField =
                (EditText) view.findViewById(R.id.name);
        nameField.setHint("Enter the Tag Name");
        nameField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    hideKeyboard(v);
                }
            }
        });

        // Mirrors the name into the title with the same rule of 13 to 12 characters plus an
        // ellipsis, and falls back to "Title" when the field is empty.
        nameField.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().length() == 0) {
                    titleView.setText("Title");
                } else {
                    if(s.toString().trim().length() > 13) {
                        titleView.setText(s.toString().substring(0, 12) + "...");
                    }
                    else {
                        titleView.setText(s.toString());
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });

        radioGroup =
                (RadioGroup) view.findViewById(R.id.radioGroup);
        ArrayAdapter<CharSequence> adapterForSpinner =
                ArrayAdapter.createFromResource(
                        getContext(),
                        R.array.tone,
                        android.R.layout.simple_spinner_item
                );
        adapterForSpinner.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item
        );
        toneSpinner.setAdapter(adapterForSpinner);
        // Every view creation resets these defaults (alert Off, Tone 4 / siren); the temp tag
        // below replaces them if one exists.
        MainActivity.selectedIndex = 0;
        alertMode = 0;
        toneIndex = 3;
        toneName = "siren";
        toneButton.setText(toneNames[toneIndex]);
        toneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.selectedIndex = toneIndex;
                ((MainActivity) MainActivity.activity).showToneDialog(
                        UiConstants.Screen.PlayTone
                );
            }
        });

        alertModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.selectedIndex = alertMode;
                ((MainActivity) MainActivity.activity).showApproachDialog(
                        UiConstants.Screen.AlertMode
                );
            }
        });

        // Restores a form saved by persistState. config.tone must be an entry of R.array.tone
        // whose position falls within the four toneNames, and config.alert must be 0 to 2, because
        // getPosition returns -1 for an unknown tone and both values index fixed arrays.
        TagConfig config = tagStore.getTempTag();
        if(config != null){
            toneSpinner.setSelection(
                    adapterForSpinner.getPosition(config.tone)
            );
            toneName = config.tone;

            alertModeButton.setText(alertModeNames[config.alert]);
            toneIndex = adapterForSpinner.getPosition(config.tone);
            toneButton.setText(toneNames[toneIndex]);
            alertMode = config.alert;
            // An empty stored name shows "Tag Name" rather than "Title"; a null name would throw
            // here.
            if(config.name.length() == 0) {
                titleView.setText("Tag Name");
            }
            else if(config.name.trim().length() > 13) {
                titleView.setText(config.name.substring(0, 12) + "...");
            }
            else {
                titleView.setText(config.name);
            }
            nameField.setText(config.name);
            volumeBar.setProgress(config.volume);
            vibrationSwitch.setChecked(config.vibration);
        }

        // Saves the form to the temp tag before this fragment is replaced, so the values come back
        // through getTempTag when the screen is rebuilt.
        setPictureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                persistState();

                MainActivity.cachedBitmap = null;
                UpdateImageFragment uiFragment = new UpdateImageFragment();
                android.support.v4.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.your_placeholder, uiFragment);
                transaction.commit();
            }
        });

        cancelButton = (Button) view.findViewById(R.id.cancel);
        updateButton = (Button) view.findViewById(R.id.update);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling discards the temp tag, so the next registration starts from the
                // defaults.
                tagStore.removeTempTag();

                RegisterTagFragment registerFragment = new RegisterTagFragment();
                android.support.v4.app.FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.your_placeholder, registerFragment);
                transaction.commit();
            }
        });

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked first because saveTag calls the server through DeviceApi.registerDevice.
                boolean netOnline = AppUtils.isNetworkAvailable(getContext());
                if(!netOnline){
                    Toast.makeText(
                            getContext(),
                            "Please Check your internet Connection",
                            Toast.LENGTH_SHORT
                    ).show();
                    return;
                }
                // The trimmed name is both validated and stored, so "  ab " counts as 2 characters
                // and is rejected.
                tagName = nameField.getText().toString().trim();
                String imageData = tagStore.getTempImageData();
                int imageType = tagStore.getTempImageType();

                String tone = toneName;
                int volume = volumeBar.getProgress();
                boolean vibration = vibrationSwitch.isChecked();
                int alert = alertMode;
                // Image data and type come from the temp image; device type and colour come from
                // SelectedDevice, and the sleep time comes from AppUtils.
                final TagInfo2 tag = new TagInfo2(
                        address,
                        tagName,
                        imageData,
                        tone,
                        vibration,
                        alert,
                        volume,
                        imageType,
                        deviceType,
                        0,
                        0,
                        2,
                        SelectedDevice.tagColor,
                        AppUtils.sleepTime,
                        true
                );
                // validateInput shows the progress indicator only when it returns true, so each
                // path after this must hide it.
                if (validateInput(
                        tagName,
                        imageData,
                        tone
                )) {
                    // onFinish runs on the main thread about 100 ms later; onTick does nothing.
                    new CountDownTimer(100, 100) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            // Checked against the new tag's alert mode; a refusal hides the
                            // progress indicator and saves nothing.
                            if (!AppUtils.isAwayLimitReached(tag.alert)) {
                                // saveTag waits for the server, so it runs on its own thread and
                                // its result is handled back on the main thread, with the screen's
                                // context even if it was left.
                                final Handler handler = new Handler();
                                final Context context = getContext();
                                final MainActivity activity = (MainActivity) getActivity();
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        final boolean saved = saveTag(tag);
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // saveTag returns false both when the server refuses
                                                // the device and when the local add fails, and
                                                // either case shows the already-registered toast.
                                                if (saved) {
                                                    try {
                                                        Toast.makeText(
                                                                context,
                                                                "Tag Added.",
                                                                Toast.LENGTH_LONG
                                                        ).show();
                                                        tagStore.removeTempTag();
                                                        HomeFragment homeFragment = new HomeFragment();
                                                        activity.setToolbarIcon("REGISTERTAG", 8);
                                                        android.support.v4.app.FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                                                        transaction.replace(R.id.your_placeholder, homeFragment);
                                                        // commitAllowingStateLoss lets the switch go ahead
                                                        // even if the activity has already saved its state,
                                                        // which can happen because this result arrives after
                                                        // a server round trip.
                                                        transaction.commitAllowingStateLoss();

                                                        // With no known addresses the monitoring service is
                                                        // restarted; otherwise the new address is appended
                                                        // and, for alert mode 1 (Away), monitoring starts
                                                        // for it directly.
                                                        if (Globals.deviceAddresses.size() < 1) {
                                                            AppUtils.restartService(context);
                                                        } else {
                                                            Globals.deviceAddresses.add(tag.address);
                                                            if (tag.alert == 1)
                                                                AppUtils.startTagMonitoring(
                                                                        tag.address,
                                                                        context
                                                                );
                                                        }
                                                    } catch (Exception e) {
                                                        // Any failure while switching screens or starting
                                                        // monitoring falls back to restarting the service.
                                                        AppUtils.restartService(context);
                                                    } finally {
                                                        AppUtils.hideProgress();
                                                    }
                                                } else {
                                                    Toast.makeText(
                                                            context,
                                                            "Device was already registered.",
                                                            Toast.LENGTH_SHORT
                                                    ).show();
                                                }

                                                AppUtils.hideProgress();
                                            }
                                        });
                                    }
                                }).start();
                            } else {
                                Toast.makeText(
                                        getContext(),
                                        "Can`t able to set Away Mode. " +
                                                "You already reached the Max Limit.",
                                        Toast.LENGTH_SHORT
                                ).show();
                                AppUtils.hideProgress();
                            }
                            // Every outcome hides the progress indicator: the refusal above, or
                            // the handled result of saveTag.
                        }
                    }.start();
                }

            }
        });

        TextView titleviewUpdate =
                (TextView) view.findViewById(R.id.titleupdate);
        // applyDecorativeFont ranges below count characters in the heading, assuming the parts are
        // joined in order: "We found your " is 14 characters, so the first MYTAG spans 14 to 19,
        // and the 56-character middle puts the second at 75; changing any part shifts these
        // offsets.
        String headingtxt = "We found your ";
        styler.applyLightFont(titleviewUpdate);
        styler.setWhiteTextParts(
                titleviewUpdate,
                headingtxt,
                "MY",
                "TAG",
                ". Please give it a name and " +
                        "select preferences for this ",
                "MY",
                "TAG",
                "."
        );
        styler.applyDecorativeFont(
                titleviewUpdate,
                14,
                19
        );
        styler.applyDecorativeFont(
                titleviewUpdate,
                75,
                81
        );
        attachKeyboardDismiss(view);
    }

    /**
     * Runs on the worker thread and blocks on DeviceApi.registerDevice. onViewCreated sets isNew
     * to false, so the server registration runs first and a refusal returns false before the local
     * store is touched.
     */
    public boolean saveTag(TagInfo2 tag) {
        if (!isNew) {
            String mobile = tagStore.getUserMobile();
            boolean result = DeviceApi.registerDevice(
                    tag.address,
                    mobile,
                    tag.tagType,
                    tag.color
            );
            if (!result)
                return false;
        }
        return tagStore.addTag(tag);
    }

    /**
     * Accepts a name of at least 4 characters and any tone except the placeholder "Select a Tone".
     * AppUtils.showProgress runs only when both pass.
     */
    public boolean validateInput(
            String name,
            String imageData,
            String tone
    ) {
        if (name.length() < 4) {
            nameField.setHint("Please Enter Valid Tag Name");
            nameField.setError("Please Enter minimum 4 Character Tag Name");
            Toast.makeText(
                    getContext(),
                    "Please Enter Valid Tag Name .",
                    Toast.LENGTH_SHORT
            ).show();
            return false;
        } else
            if (!tone.equals("Select a Tone")) {
            AppUtils.showProgress(
                    getActivity(),
                    getContext()
            );
            return true;
        }else
        {
            Toast.makeText(
                    getContext(),
                    "Please Select any NotificationFrag Tone .",
                    Toast.LENGTH_SHORT
            ).show();
        }
        return false;
    }

    /**
     * Writes the raw, untrimmed name with the current tone, volume, vibration, alert mode and
     * address to the temp tag; the picture is kept separately as the temp image.
     */
    public void persistState() {
        String name = nameField.getText().toString();
        String tone = toneName;
        int volume = volumeBar.getProgress();
        boolean vibration = vibrationSwitch.isChecked();
        int alert = alertMode;
        tagStore.saveTempTag(name, tone, volume, vibration, alert, address);
    }

    /**
     * Walks the whole view tree recursively: every view other than an EditText hides the keyboard
     * on touch, and returning false leaves the touch to its normal handling.
     */
    public void attachKeyboardDismiss(View view) {
        if (!(view instanceof EditText)) {

            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard(v);
                    return false;
                }
            });
        }

        if (view instanceof ViewGroup) {

            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                attachKeyboardDismiss(innerView);
            }
        }
    }

    /**
     * Hides the soft keyboard for the window that holds the given view.
     */
    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
