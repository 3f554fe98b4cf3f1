/*
 * Runs the register-a-tag screen. It checks location permission, then on Scan runs a six-second
 * Bluetooth LE scan that collects matching tags' addresses with their type and colour bytes. When
 * the timer ends, onScanFinished removes duplicates and the addresses DeviceApi already lists as
 * registered. It then either hands the rest to AppUtils' device selection through the static
 * pendingAddresses, or resets the screen and offers purchase and an app-update prompt. Results are
 * shared through public static maps and lists, and several AppUtils and MainActivity static flags
 * are set on entry and during the scan.
 */
package com.lorbevik.mytag;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Scan state lives in fields so the timer callback and onDestroyView can reach it; scanTimer stays
 * null until a scan actually starts, which onDestroyView relies on.
 */
public class RegisterTagFragment extends Fragment {

    Bundle savedState;
    TextView titleText;
    TextView messageText;
    TextView progressText;
    Button scanButton;
    Button purchaseButton;
    ProgressBar progressBar;
    BluetoothAdapter bluetoothAdapter;
    CountDownTimer scanTimer;
    ArrayList<String> foundAddresses;
    ArrayList<String> newAddresses;
    TagStorage tagStore;
    FragmentManager fragmentManager;
    ImageView noTagImage;
    ImageView animationImage;
    AnimationDrawable scanAnimation;
    /**
     * Called for each advertisement during the scan. Only devices named "E-Smart" whose record
     * passes the byte checks below are kept. Byte 28 is compared with AppUtils.maxTagVersion. At
     * or below it, the address is recorded with bytes 34 and 35 as type and colour; above it, only
     * the update flag is saved.
     */
    private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {

        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            try {
                // A null device name, or a record shorter than the indexes read, throws, and the
                // empty catch then drops that advertisement silently.
                if (device.getName().equals("E-Smart") && scanRecord[24] != 1) {
                    // bytes 29..33 of the advertisement spell "MYTAG"
                    if (scanRecord[29] == 77 && scanRecord[30] == 89 && scanRecord[31] == 84 && scanRecord[32] == 65 && scanRecord[33] == 71) {
                        Logger.log("Register Tag Found", "Device : " + device.getAddress());
                        if (scanRecord[28] <= AppUtils.maxTagVersion) {
                            // An address is appended once per advertisement, so duplicates are
                            // normal here; onScanFinished removes them.
                            foundAddresses.add(device.getAddress());
                            // Later advertisements overwrite earlier values for the same address.
                            tagTypesByAddress.put(device.getAddress(), (int) scanRecord[34]);
                            tagColorsByAddress.put(device.getAddress(), (int) scanRecord[35]);
                        } else if (scanRecord[28] > AppUtils.maxTagVersion) {
                            tagStore.saveAppUpdateAvailable(scanRecord[28]);
                        }
                    }

                }
            } catch (Exception e) {

            }
        }
    };

    /**
     * Public static so code outside this fragment can read them. Both maps are created fresh in
     * startScan, so they are null before the first scan and hold only the latest scan's results.
     */
    public static HashMap<String, Integer> tagTypesByAddress;
    public static HashMap<String, Integer> tagColorsByAddress;
    /**
     * Set to the filtered addresses just before device selection is shown.
     */
    public static ArrayList<String> pendingAddresses;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.registertag, container, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 1 is the request made when the permission dialogs here are dismissed.
        switch (requestCode) {
            case 1: {
                // Only an explicit denial warns; an empty result, as when the request is
                // interrupted, shows nothing.
                if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle("Functionality limited");
                    builder.setMessage("Since GPS access has not been granted, this app will not be able to discover mytag when in the background.");
                    builder.setPositiveButton(android.R.string.ok, null);
                    builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }

                    });
                    builder.show();
                }
            }
        }
    }

    /**
     * Builds the screen once the view exists. The permission prompt here is asked again in
     * startScan, so a user who declines can still try Scan later.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        tagStore = new TagStorage(getContext());
        // Global flags on entering this screen: no scan is active or pending, and tagRegistering
        // is set true.
        AppUtils.scanActive = false;
        //check for permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The request itself is made only when the dialog is dismissed, so the explanation is
            // seen before the system prompt.
            if (getContext().checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("This app needs GPS access");
                builder.setMessage("Please grant GPS access so this app can detect mytag.");
                builder.setPositiveButton("ok", null);
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                    }
                });
                builder.show();
            }
        }
        noTagImage = (ImageView) view.findViewById(R.id.no_tag);
        purchaseButton = (Button) view.findViewById(R.id.purchasetag);
        // Static MainActivity state: no screen type, and the floating button is hidden.
        MainActivity.currentScreen = MainActivity.ScreenType.None;
         MainActivity.instance.hideFabMain();
        animationImage = (ImageView) view.findViewById(R.id.animation_image);
        AppUtils.pendingScan = false;
        AppUtils.tagRegistering = true;
        scanButton = (Button) view.findViewById(R.id.scanimg);
        progressText = (TextView) view.findViewById(R.id.progressText);
        messageText = (TextView) view.findViewById(R.id.text);
        titleText = (TextView) view.findViewById(R.id.titleupdate);
        ButtonStyler styler = new ButtonStyler(getContext());
        // The offsets below assume this exact text. "Welcome to " is 11 characters, so the first
        // MY+TAG spans 11 to 16. ". Insert battery in " then adds 20 more, putting the second at
        // 36 to 41. Editing the text means recomputing them.
        styler.setWhiteTextParts(titleText, "Welcome to ", "MY", "TAG", ". Insert battery in ", "MY", "TAG", " and place it close to the phone for 3-5 seconds, then select Scan");
        styler.applyDecorativeFont(titleText, 11, 16);
        styler.applyDecorativeFont(titleText, 36, 41);
        styler.applyLightFont(messageText);
        styler.applyLightFont(titleText);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        fragmentManager = getActivity().getSupportFragmentManager();

        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScan(v);
            }
        });
        // Written to MainActivity's statics on each view creation, so they point at this
        // fragment's context and activity.
        MainActivity.mainContext = getContext();
        MainActivity.activity = getActivity();
        purchaseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens AppUtils.purchaseUrl in a viewer app, but only when the network is
                // available.
                if (AppUtils.isNetworkAvailable(getContext())) {
                    Uri uri = Uri.parse(AppUtils.purchaseUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } else
                    Toast.makeText(getContext(), "No internet Connectivity", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Checks run in this order: permission, BLE support, adapter present, Bluetooth on, location
     * enabled on Android M and later, then network. Each failure shows a toast, or the permission
     * dialog, and returns before scanning. The two maps are already recreated once the permission
     * check passes.
     */
    public void startScan(View v) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getContext().checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle("This app needs GPS access");
                builder.setMessage("Please grant GPS access so this app can detect mytag.");
                builder.setPositiveButton("ok", null);
                builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        requestPermissions(new String[]{android.Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                    }
                });
                builder.show();
                // The scan does not resume after the user grants permission; Scan must be pressed
                // again.
                return;
            }
        }
        tagTypesByAddress = new HashMap<String, Integer>();
        tagColorsByAddress = new HashMap<String, Integer>();

        // Only consulted on Android M and later.
        LocationChecker locationChecker = new LocationChecker(getContext());

        if (!getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Toast.makeText(getContext(), "Device not Supported", Toast.LENGTH_SHORT).show();
            return;
        }
        BluetoothManager bluetoothManager = (BluetoothManager) getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Toast.makeText(getContext(), "Device not Supported", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!bluetoothAdapter.isEnabled()) {
            Toast.makeText(getContext(), "Please Enable Bluetooth", Toast.LENGTH_SHORT).show();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!locationChecker.canGetLocation()) {
                Toast.makeText(getContext(), "Please Enable GPS", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        if (!AppUtils.isNetworkAvailable(getContext())) {
            Toast.makeText(getContext(), "Please Enable your Internet Connection", Toast.LENGTH_SHORT).show();
            return;
        }
        // From here the scan is committed. The UI switches to the scanning state, and the button
        // stays disabled until the empty branch of onScanFinished re-enables it.
        purchaseButton.setVisibility(View.GONE);
        noTagImage.setVisibility(View.GONE);
        animationImage.setBackgroundResource(R.drawable.animationscan);
        animationImage.setVisibility(View.VISIBLE);
        scanButton.setEnabled(false);
        scanAnimation = (AnimationDrawable)animationImage.getBackground();
        scanAnimation.start();
        scanButton.setText("SCANNING");
        scanButton.setBackgroundResource(R.drawable.newbutton2);
        // A fresh list for each scan, which scanCallback appends to.
        foundAddresses = new ArrayList<String>();
        // Runs the scan for 6000 ms; the 1000 ms tick does nothing. onFinish stops the scan before
        // onScanFinished reads foundAddresses.
        scanTimer = new CountDownTimer(6000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                bluetoothAdapter.stopLeScan(scanCallback);
                onScanFinished(v);
            }
        };
        // Started just before the timer, so the six seconds count from when scanning began.
        bluetoothAdapter.startLeScan(scanCallback);
        scanTimer.start();
        // Cleared at the end of onScanFinished, or when the screen goes during the scan.
        MainActivity.scanInProgress = true;
    }

    /**
     * True for addresses DeviceApi already lists as registered, which onScanFinished drops.
     */
    public boolean isExcludedTag(final String address) {
        return DeviceApi.isDeviceRegistered(address);
    }

    /**
     * Example: found [A, B, A, C] becomes the set {A, B, C}, written back in HashSet order rather
     * than scan order. If DeviceApi lists B as registered, newAddresses then holds A and C.
     */
    public void onScanFinished(View v) {
        newAddresses = new ArrayList<String>();
        Set<String> uniqueTags = new HashSet<String>();
        uniqueTags.addAll(foundAddresses);
        foundAddresses.clear();
        foundAddresses.addAll(uniqueTags);
        for (int i = 0; i < foundAddresses.size(); i++) {
            if (! isExcludedTag(foundAddresses.get(i))) {
                newAddresses.add(foundAddresses.get(i));
            }
        }
        // This branch leaves the scanning animation, button text and disabled button as they are.
        // Any exception from the selection call is swallowed.
        if (newAddresses.size() > 0) {
            try {
                pendingAddresses = newAddresses;
                AppUtils.showDeviceSelection(getActivity(), new SelectedDevice());
            } catch (Exception e) {

            }
        } else {
            scanButton.setText("SCAN");
            scanButton.setBackgroundResource(R.drawable.newbutton);
            scanAnimation.stop();
            animationImage.setVisibility(View.GONE);
            noTagImage.setVisibility(View.VISIBLE);
// Purchase is offered only when no tags are stored yet.
if(tagStore.getTags()==null || tagStore.getTags().length<=0) {
    purchaseButton.setVisibility(View.VISIBLE);
}
            progressText.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            scanButton.setEnabled(true);
            // True when saveAppUpdateAvailable has stored that state, as scanCallback does for a
            // version byte above AppUtils.maxTagVersion.
            if(tagStore.isAppUpdateAvailable()){
                new android.support.v7.app.AlertDialog.Builder(getContext())
                        .setTitle("Update Available!")
                        .setMessage( "Newer version of MyTag application is available on playstore.")
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {

                            }
                        })
                        .setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                // Every key is consumed by returning true; only Back dismisses the
                                // dialog.
                                if(keyCode==KeyEvent.KEYCODE_BACK)
                                    dialog.dismiss();
                                return true;
                            }
                        })
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                final String appPackageName = getContext().getPackageName();
                                try {
                                    // Tries the store app's market URI first, and falls back to
                                    // the web page when no activity handles it.
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                }
                            }
                        }).create().show();
            }
        }
        // Cleared in both branches, including while device selection is still open.
        MainActivity.scanInProgress = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keeps a reference to outState and puts one fixed key/value pair in it, so the bundle is
        // never empty.
        savedState = outState;
        savedState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A scan still running when the screen goes is stopped with its timer, and Back is no
        // longer held for it.
        if (scanTimer != null) {
            // scanTimer stays non-null after a scan finishes, so this also runs when no scan is
            // active.
            scanTimer.cancel();
            // bluetoothAdapter is non-null whenever scanTimer is, because the timer is created
            // only after the adapter check.
            bluetoothAdapter.stopLeScan(scanCallback);
            MainActivity.scanInProgress = false;
        }
    }

}
