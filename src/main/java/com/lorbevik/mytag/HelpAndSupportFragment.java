/*
 * Support request form. It fills the tag and issue pickers and the user's stored name and email,
 * then on submit validates the input and sends it with DeviceApi.helpSupport. The chosen tag and
 * issue live in static fields and in the text of two static buttons, because the picker dialogs
 * are opened through MainActivity, which receives the current index through
 * MainActivity.selectedIndex. Submit reads the issue and the tag name back from those buttons'
 * text, and the tag object from tags at selectedTagIndex, so both must change together. Touches
 * outside text fields hide the keyboard, and cancel or a successful send returns to HomeFragment.
 */
package com.lorbevik.mytag;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class HelpAndSupportFragment extends android.support.v4.app.Fragment {

    /**
     * Index into both the tags array and tagNames. It is reset to 0 when the view is built with at
     * least one tag, and submit reads it to pick the tag object it sends.
     */
    static int selectedTagIndex;
    /**
     * Index into issueOptions. It is reset to 0 on every view creation and handed to MainActivity
     * before the issue dialog opens.
     */
    static int selectedIssueIndex;

    Button submitButton, cancelButton;
    Button readMore1Button, readMore2Button, readMore3Button, readMore4Button;

    EditText emailField, nameField, descriptionField;

    /**
     * Built in the same order as the stored tags, so one index picks both a name and its tag. It
     * is left as it was when no tags exist; the tag button is disabled then, so its click listener
     * does not read it.
     */
    static String[] tagNames;
    /**
     * Static so they can be reached without this fragment instance. Each view creation points them
     * at the new view's buttons.
     */
    static Button tagNameButton, tagIssueButton;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        return inflater.inflate(R.layout.help_and_support, container,false);
    }

    /**
     * Index 0 is shown first. Submit compares the button text with "Other", so this entry and that
     * check must keep the same spelling.
     */
    static String[] issueOptions = {"Tag Not Responding", "Tag Buzzer not working",
            "Tag LED not working", "Other"};

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        selectedIssueIndex = 0;
        tagIssueButton = (Button) view.findViewById(R.id.tag_issue);
        // The issue button's text is the value that gets submitted, so it starts at the first
        // option.
        tagIssueButton.setText(issueOptions[selectedIssueIndex]);
        tagNameButton = (Button) view.findViewById(R.id.tag_name);

        readMore1Button = (Button) view.findViewById(R.id.read_more1);
        readMore2Button = (Button) view.findViewById(R.id.read_more2);
        readMore3Button = (Button) view.findViewById(R.id.read_more3);
        readMore4Button = (Button) view.findViewById(R.id.read_more4);

        // All four read-more buttons do the same thing. Each opens AppUtils.readMoreUrl in
        // whatever app handles ACTION_VIEW, or shows a short toast when no network is reported.
        readMore1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkAvailable(getContext())) {
                    Uri uri = Uri.parse(AppUtils.readMoreUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } else {
                    Toast.makeText(getContext(), "No internet " +
                            "Connectivity", Toast.LENGTH_SHORT).show();
                }

            }
        });

        readMore2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkAvailable(getContext())) {
                    Uri uri = Uri.parse(AppUtils.readMoreUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } else {
                    Toast.makeText(getContext(), "No internet " +
                            "Connectivity", Toast.LENGTH_SHORT).show();
                }
            }
        });
        readMore3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkAvailable(getContext())) {
                    Uri uri = Uri.parse(AppUtils.readMoreUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } else {
                    Toast.makeText(getContext(), "No internet" +
                            " Connectivity", Toast.LENGTH_SHORT).show();
                }
            }
        });
        readMore4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.isNetworkAvailable(getContext())) {
                    Uri uri = Uri.parse(AppUtils.readMoreUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } else {
                    Toast.makeText(getContext(), "No internet " +
                            "Connectivity", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Tags are loaded once per view. The array is final so the submit listener can later index
        // into this same snapshot.
        TagStorage tagStorage = new TagStorage(getContext());
        final TagInfo2[] tags = tagStorage.getTags();
        if (tags != null && tags.length > 0) {
            tagNames = new String[tags.length];
            selectedTagIndex = 0;
            // With tags present the first one is preselected, matching selectedTagIndex = 0.
            tagNameButton.setText(tags[selectedTagIndex].name);
            int i = 0;
            while (i < tags.length) {
                tagNames[i] = tags[i].name;

                i++;
            }
        } else {
            // The disabled state also serves as the no-tags marker that submit checks first.
            tagNameButton.setText("No Device Added");
            tagNameButton.setEnabled(false);
        }

        submitButton = (Button) view.findViewById(R.id.submit);
        cancelButton = (Button) view.findViewById(R.id.cancel);
        nameField = (EditText) view.findViewById(R.id.name);
        emailField = (EditText) view.findViewById(R.id.email);

        // Name and email start from the stored user profile and can be edited before sending.
        UserInfo userInfo = tagStorage.getUserInfo();
        nameField.setText(userInfo.name);
        emailField.setText(userInfo.email);

        descriptionField = (EditText) view.findViewById(R.id.description);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new HomeFragment());
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks run in this order and stop at the first failure, each with its own toast:
                // a tag exists, network is reported, the name is non-empty, the email matches the
                // pattern, and for Other the description is long enough.
                if (tagNameButton.isEnabled()) {
                    if (AppUtils.isNetworkAvailable(getContext())) {
                        String name = nameField.getText().toString();
                        if (name.length() == 0) {
                            Toast.makeText(getContext(), "Please enter valid " +
                                    "Username", Toast.LENGTH_LONG).show();
                            return;
                        }

                        String email = emailField.getText().toString();
                        boolean emailValid = email.matches("[a-zA-Z0-9._-]+@" +
                                "[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)*\\." + "[a-zA-Z]+");
                        if (!emailValid) {
                            Toast.makeText(getContext(), "Please enter" +
                                    " valid Email Id", Toast.LENGTH_LONG).show();
                            return;
                        }
                        String description = descriptionField.getText().toString();
                        String issue = tagIssueButton.getText().toString();
                        if (issue.equals("Other")) {
                            // The limit is strict: 50 characters are refused and 51 pass. Other
                            // issues accept any description, even an empty one.
                            if (description.length() <= 50) {
                                Toast.makeText(getContext(), "Please describe the issue in atleast 50 characters.",
                                        Toast.LENGTH_LONG).show();
                                return;
                            }
                        }

                        // The tag name comes from the button text and the tag object from
                        // selectedTagIndex. Only a true result goes home. False keeps the entered
                        // text on screen for another try.
                        boolean sent = DeviceApi.helpSupport(name,
                                email, tagNameButton.getText().toString(), issue,
                                description,
                                tags[selectedTagIndex]);
                        if (sent) {
                            Toast.makeText(getContext(), "Request recorded successfully.", Toast.LENGTH_LONG).show();
                            showFragment(new HomeFragment());
                        } else {
                            Toast.makeText(getContext(), "Something went wrong", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getContext(), "No internet Connectivity", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(getContext(), "No Device Added", Toast.LENGTH_LONG).show();
                }
            }
        });

        tagIssueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // MainActivity.selectedIndex carries the current choice into the dialog, which is
                // identified by the TagIssue_Help screen constant.
                MainActivity.selectedIndex = selectedIssueIndex;
                ((MainActivity) MainActivity.activity).showIssueDialog(UiConstants.Screen.TagIssue_Help);
            }
        });

        tagNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog reads its options through the shared UiConstants.alertModes, so that
                // field is overwritten with the tag names before each open.
                UiConstants.alertModes = tagNames;
                MainActivity.selectedIndex = selectedTagIndex;
                ((MainActivity) MainActivity.activity).showTagDialog(UiConstants.Screen.TagName_Help);
            }
        });
        // Runs after all fields are found and covers the whole view tree.
        attachKeyboardDismiss(view);
    }

    /**
     * Walks the tree depth first. Every view that is not an EditText gets a touch listener that
     * hides the keyboard and returns false, so the touch still reaches the view's normal handling.
     * Text fields are skipped, so tapping one keeps the keyboard open. The new listener replaces
     * any touch listener the view already had.
     */
    public void attachKeyboardDismiss(View view) {
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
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
     * Sets the toolbar, then swaps the main your_placeholder content. A plain commit throws
     * IllegalStateException if the activity has already saved its state.
     */
    public void showFragment(android.support.v4.app.Fragment fragment) {
        ((MainActivity) getActivity()).
                setToolbarIcon("REGISTERTAG", 8);
        android.support.v4.app.FragmentTransaction transaction =
                getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.your_placeholder, fragment);
        transaction.commit();
    }

    /**
     * Uses the touched view's window token. The flag 0 requests no special hide behaviour.
     */
    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getContext().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
