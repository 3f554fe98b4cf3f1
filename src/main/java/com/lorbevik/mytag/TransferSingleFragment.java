/*
 * Shows one tag chosen for transfer, with its name and image, and hands it to another user by
 * mobile number. A tap on the transfer button checks the number's length, network access and that
 * it is not the user's own number, shows a progress indicator, and after a 100 ms timer asks the
 * server on a worker thread whether the number is registered. A positive answer leads to
 * transferTag, which shares the device on a second worker thread. On success it removes the tag
 * from local storage and from Globals.deviceAddresses and swaps in TransferredFragment. Results
 * from both worker threads come back to the main thread through Handlers.
 */
package com.lorbevik.mytag;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

public class TransferSingleFragment extends Fragment{
    /**
     * Must be set before the view is created: onViewCreated reads its name and image with no null
     * check, and transferTag later uses its address, type, colour and alert value.
     */
    static TagInfo2 selectedTag;
    EditText mobileInput;
    /**
     * Static and reassigned on every view creation, so these always point at the views of the
     * newest instance; being public static, code outside the fragment can reach them without a
     * reference to it.
     */
    public static ImageView flagImage;
    public static TextView countryCodeView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.transfertag_single,  container, false );
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        MainActivity.instance.collapseFabMenu();
        // Transfer mode is turned on here and again on a flag tap, while TransferTagFragment turns
        // it off when the list is shown.
        AppUtils.isTransferMode = true;
        ImageView icon;
        TextView name;
        name = (TextView) view.findViewById(R.id.name);
        countryCodeView = (TextView) view.findViewById(R.id.countrycode);
        icon = (ImageView) view.findViewById(R.id.imageview);
        name.setText(selectedTag.name);
        icon.setImageBitmap(AppUtils.decodeBitmap(selectedTag.image));

        Button transferButton = (Button) view.findViewById(R.id.transferbtn);
        mobileInput = (EditText) view.findViewById(R.id.enternumber);

        flagImage = (ImageView) view.findViewById(R.id.flagimage);

        flagImage.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Both mode flags are set before the country search opens, and that activity is
                // started from MainActivity.activity rather than from this fragment.
                AppUtils.isTransferMode = true;
                AppUtils.isProfileMode = false;
                Intent intent = new Intent(MainActivity.activity,CountrySearchActivity.class);
                MainActivity.activity.startActivity(intent);
            }
        });

        transferButton.setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                MainActivity.instance.collapseFabMenu();
                final String mobile = mobileInput.getText().toString();
                // The only check on the number is its length: "123" is rejected, while "1234" or
                // any longer text goes on to the network check.
                if (mobile.length()<=3) {
                    mobileInput.setError("Please enter valid mobile number");
                }else{
                    if (AppUtils.isNetworkAvailable(getContext())) {
                        try {

                            TagStorage tagStorage = new TagStorage(getContext());
                            final String userMobile;

                            userMobile = tagStorage.getUserMobile();
                            // An exact string comparison with the stored user number, so the same
                            // number typed with other spacing or a prefix is not caught here and
                            // goes to the server.
                            if (!userMobile.equals(mobile)) {

                                // Shown before the timer starts, so the indicator covers both the
                                // short delay and the server round trip.
                                AppUtils.showProgress(getActivity(), getContext());

                                // The 1000 ms interval is longer than the 100 ms total, so the
                                // timer simply finishes after about 100 ms, with nothing done in
                                // onTick; it was created on the main thread, so onFinish and the
                                // Handler made there belong to the main thread.
                                CountDownTimer countDownTimer = new CountDownTimer(100, 1000) {
                                    public void onTick(long millisUntilFinished) {

                                    }

                                    @Override
                                    public void onFinish() {
                                        // get() below waits for the server, so the request runs
                                        // on its own thread and the response is handled back on
                                        // the main thread.
                                        final Handler handler = new Handler();
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Stays null if building or sending the request
                                                // throws; a null answer then fails to parse on the
                                                // main thread and ends in the retry toast.
                                                String answer = null;
                                                try {
                                                    ApiRequest apiRequest = new ApiRequest();
                                                    apiRequest.path = "isMobileNumberRegistered";
                                                    apiRequest.json = new JSONObject().put("mobileno", mobile);

                                                    ServerTask serverTask = new ServerTask();
                                                    answer = serverTask.execute(apiRequest).get();
                                                } catch (Exception e) {
                                                }
                                                final String response = answer;
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // A screen left before the answer starts
                                                        // no transfer.
                                                        if (!isAdded()) {
                                                            AppUtils.hideProgress();
                                                            return;
                                                        }
                                                        try {
                                                            // The answer must be a JSON object holding a boolean
                                                            // "success"; unparsable text or a missing key throws
                                                            // and lands in the catch below.
                                                            JSONObject resObj = new JSONObject(response);

                                                            // The receiver must be registered before the
                                                            // transfer is tried. The progress indicator is
                                                            // hidden in every branch: directly here, or at
                                                            // the end of transferTag.
                                                            if (resObj.getBoolean("success")) {
                                                                transferTag(selectedTag, mobile, userMobile);
                                                            } else {
                                                                AppUtils.hideProgress();
                                                                mobileInput.setError("User is not registered with MyTag community.");
                                                            }
                                                        } catch (Exception e) {
                                                            AppUtils.hideProgress();
                                                            Toast.makeText(getContext(), "Please Try Again Later.", Toast.LENGTH_SHORT).show();
                                                        }
                                                    }
                                                });
                                            }
                                        }).start();
                                    }
                                }.start();
                            } else {
                                // Reached when the typed number equals the user's own; no request
                                // is sent and no progress is shown.
                                mobileInput.setError("Please Enter Reciever Mobile Number");
                            }
                        } catch (Exception e) {
                        }

                    } else {

                        // Checked before any storage or server work, so without a network only
                        // this toast appears.
                        Toast.makeText(getContext(), "Please Enable Your Internet.", Toast.LENGTH_SHORT).show();

                    }
                }


            }
        });
        // Called on the root view so the listener reaches every descendant of the layout.
        hideKeyboardOnTouch(view);
    }


    /**
     * Called on the main thread once the receiver is confirmed, with the progress indicator still
     * showing. It shares the tag's device with the receiver on a worker thread; on success it
     * removes the tag locally, swaps in the transferred screen and updates the tracked addresses,
     * and on failure it shows a retry toast. Either way the indicator is hidden at the end.
     */
    public void transferTag(final TagInfo2 tag, final String mobile, final String userMobile) {
        final String deviceAdress = tag.address;
        final TagStorage tagStorage = new TagStorage(getContext());
        // shareDevice waits for the server, so it runs on its own thread and its result is
        // handled back on the main thread, with the screen's context even if it was left.
        final Context context = getContext();
        // Bound to the calling thread's looper; transferTag runs from a main-thread post, so the
        // result below is handled on the main thread.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean shared = DeviceApi.shareDevice(deviceAdress, mobile, userMobile, tag.tagType, tag.color);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(shared){
                            Toast.makeText(context, "Tag Transferred.", Toast.LENGTH_SHORT).show();
                            // Removed from storage only after the server confirmed the share, so a
                            // failed share leaves the tag listed.
                            tagStorage.removeTag(deviceAdress);
                            // The context must be a FragmentActivity for this cast;
                            // commitAllowingStateLoss lets the replace go through even if the
                            // activity saved its state during the network wait.
                            FragmentTransaction transaction = ((FragmentActivity) context).getSupportFragmentManager().beginTransaction();
                            transaction.replace(R.id.your_placeholder, new TransferredFragment());
                            transaction.commitAllowingStateLoss();
                            Globals.deviceAddresses.remove(new String(deviceAdress));
                            // Only a tag whose alert is 1 gets the per-tag removal callback.
                            if(tag.alert == 1){
                                AppUtils.removeAwayTag(deviceAdress);
                            }
                            // Checked after this tag's address was removed: if it was the last
                            // tracked one, for example a single tracked tag being transferred, the
                            // size is 0 and the service is restarted.
                            if(Globals.deviceAddresses.size() == 0){
                                AppUtils.restartService(context);
                            }
                        }
                        else{
                            Toast.makeText(context, "Please Try Again Later.", Toast.LENGTH_SHORT).show();
                        }
                        // Runs after both outcomes, closing the indicator shown before the
                        // registration check.
                        AppUtils.hideProgress();
                    }
                });
            }
        }).start();
    }
    // Hides the keyboard when any view outside an EditText is touched
    public void hideKeyboardOnTouch(View view) {
        // EditText views get no listener, so touching an input field does not hide the keyboard;
        // returning false leaves the touch unconsumed, so the view's normal touch handling still
        // runs.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard(v);
                    return false;
                }
            });
        }

        // Recurses into each child, so one call on the root covers the whole tree.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                hideKeyboardOnTouch(innerView);
            }
        }
    }
    public void hideKeyboard(View view) {
        // Needs the fragment to be attached, since getContext supplies the system service; the
        // touched view's window token names the window whose keyboard is hidden.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
