/*
 * Scans for nearby Bluetooth LE tags for six seconds and then moves on to a list of the new ones.
 * A tap on the scan image runs permission, hardware, Bluetooth, location and network checks. It
 * then starts a scan whose callback records matching advertisements in scannedAddresses and in the
 * static tagTypes and tagColors maps. When the timer ends, the scan is stopped and
 * filterAndShowTags removes duplicates and addresses that DeviceApi reports as registered. It
 * either hands the rest to FoundDevicesFragment through the static foundTags list or re-enables
 * the button, and onDestroyView cancels a scan still running.
 */
package com.lorbevik.mytag;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class ScanFragment extends Fragment {
    ImageView scanButton;
    TextView instructionText, progressText, titleText;
    ShowcaseHelper tooltip;
    /**
     * scannedAddresses collects every matching advertisement of the current scan, duplicates
     * included; uniqueAddresses holds the deduplicated, unregistered result built from it.
     */
    ArrayList<String> scannedAddresses, uniqueAddresses;
    /**
     * Public and static, so the found list outlives this fragment once it is replaced;
     * filterAndShowTags assigns the uniqueAddresses list itself to it, not a copy.
     */
    public static ArrayList<String> foundTags;
    /**
     * Keyed by device address; each new scan replaces both maps, so values from an earlier scan
     * are gone.
     */
    public static HashMap<String, Integer> tagColors, tagTypes;
    TagStorage tagStore;
    BluetoothAdapter bluetoothAdapter;
    /**
     * Stays null until the first scan starts, and onDestroyView relies on that to know whether a
     * scan may still be running.
     */
    CountDownTimer scanTimer;
    ProgressBar progressBar;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.firsttimeaddnew, container, false);
    } // onCreateView

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int [] grantResults) {
        // Request code 1 is the one used by both permission requests in this class. An empty
        // grantResults, as when the request is interrupted, shows nothing.
        switch (requestCode) {
            case 1 :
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
                break;
            default :
                break;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Registration.showCountryPicker = false;
        Registration.showPageTwo=false;
        Registration.showPageOne=false;
        // Coarse location is requested as soon as the screen appears, on Android 6.0 and later;
        // the answer arrives in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getContext().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            }
        }

        scanButton = (ImageView) view.findViewById(R.id.scanimg);
        progressText= (TextView) view.findViewById(R.id.progressText);

        titleText = (TextView) view.findViewById(R.id.text);
        instructionText = (TextView) view.findViewById(R.id.firsttimeaddnewp1);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        //Showing Different Colors in one TextView
        SpannableString spannable = new SpannableString("MYTAG");
        // "MY" covers characters 0–2 at normal size and "TAG" covers 2–5 at 1.66 times the size,
        // each in its own colour, so the logo reads as two parts of one word.
        spannable.setSpan(new RelativeSizeSpan(1f), 0, 2, 0); // set size
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.my)), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new RelativeSizeSpan(1.66f), 2, 5, 0); // set size
        spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tag)), 2, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView logoText = (TextView) view.findViewById(R.id.imgLogo);
        Typeface logoFont = Typeface.createFromAsset(getActivity().getAssets(), "Ailerons-Typeface.otf");
        ButtonStyler styler = new ButtonStyler(getContext());
        logoText.setTypeface(logoFont);
        styler.applyLightFont(titleText);
        styler.applyLightFont(instructionText);
        styler.setWhiteTextParts(instructionText, "Welcome to ", "MY", "TAG", ". Insert battery in ", "MY", "TAG", " " +
                "and place it Close to the phone for 3-5 seconds, then select Scan");
        // The offsets assume setWhiteTextParts joins the parts in order. "Welcome to " is 11
        // characters, so the first MYTAG spans 11–16, and "Welcome to MYTAG. Insert battery in "
        // is 36 characters, giving 36–41 for the second; changing the wording means recomputing
        // both.
        styler.applyDecorativeFont(instructionText, 11, 16); // the first MYTAG in the text above
        styler.applyDecorativeFont(instructionText, 36, 41); // the second MYTAG in the text above
        logoText.setText(spannable);
        // The welcome tooltip is shown once; clearing the flag keeps it from appearing again when
        // this view is created anew.
        if (Registration.showWelcome) {
            tooltip = new ShowcaseHelper(Registration.appContext, Registration.activity);
            LinearLayout scanLayout = (LinearLayout) view.findViewById(R.id.layoutscan);
            tooltip.showSideTarget(scanLayout, "Press Scan Button to scan and Add \n New Tag.");
            Registration.showWelcome = false;
        }
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Registration.logoBitmap = null;
                tagStore = new TagStorage(getContext());
                tagStore.clearTempImage();
                // Each check below returns early with a message and leaves the button enabled, so
                // the user can fix the problem and tap again; a missing permission is requested
                // again without a message.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (getContext().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
                        return;
                    }
                }
                if (!getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                    Toast.makeText(getContext(), "Device not Supported", Toast.LENGTH_SHORT).show();
                    return;
                } // if
                final BluetoothManager bluetoothManager = (BluetoothManager) getContext().getSystemService(Context.BLUETOOTH_SERVICE);
                bluetoothAdapter = bluetoothManager.getAdapter();
                if (bluetoothAdapter == null) {
                    Toast.makeText(getContext(), "Device not Supported", Toast.LENGTH_SHORT).show();
                    return;
                } // if
                if (!bluetoothAdapter.isEnabled()) {
                    Toast.makeText(getContext(), "Please Enable Bluetooth", Toast.LENGTH_SHORT).show();
                    return;
                } // if
                LocationChecker locationChecker = new LocationChecker(getContext());
                // The location setting is checked only on 6.0 and later, the same versions on
                // which the permission is checked above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!locationChecker.canGetLocation()) {
                        Toast.makeText(getContext(), "Please Enable GPS", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } // if
                if (!AppUtils.isNetworkAvailable(getContext())) {
                    Toast.makeText(getContext(), "Please Enable Mobile Data", Toast.LENGTH_SHORT).show();
                    return;
                }
                AppUtils.showProgress(getActivity(),getContext());
                tagTypes = new HashMap<String, Integer>();
                tagColors = new HashMap<String, Integer>();
                // The button stays disabled for the whole scan; filterAndShowTags turns it back on
                // only when no new tag is found, since otherwise this screen is replaced.
                scanButton.setEnabled(false);
                progressText.setVisibility(View.VISIBLE);
                scannedAddresses = new ArrayList<String>();
                // Runs for 6000 ms with empty one-second ticks; onFinish stops the scan with the
                // same callback object that started it, then filters the results.
                scanTimer = new CountDownTimer(6000, 1000) {
                    public void onTick(long millisUntilFinished) {
                    }
                    public void onFinish() {
                        bluetoothAdapter.stopLeScan(leScanCallback);
                        filterAndShowTags();
                    }
                }; // scanTimer
                // The scan starts before the timer, and onDestroyView undoes both if the view goes
                // first.
                bluetoothAdapter.startLeScan(leScanCallback);
                scanTimer.start();
            }
        });
    } // onViewCreated

    /**
     * Called for each advertisement received during the scan. It keeps only devices named
     * "E-Smart" whose record does not hold 1 at offset 24 and whose bytes 29–33 spell MYTAG, then
     * reads the type and colour from offsets 34 and 35. Any exception, such as a null device name
     * or a record shorter than 36 bytes, is caught, and that advertisement is dropped.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            try {
                if (!device.getName().equals("E-Smart") ||scanRecord[24] == 1)
                  return;
                if(!(scanRecord[29]=='M' && scanRecord[30]=='Y' && scanRecord[31]=='T' && scanRecord[32]=='A' && scanRecord[33]=='G'))
                    return;
                // A tag advertises repeatedly, so its address may be added many times. The maps
                // keep only the latest type and colour values per address.
                scannedAddresses.add(device.getAddress());
                // The byte is sign-extended into the int, so values above 127 are stored as
                // negatives; for example, 0xC8 becomes -56.
                int tagType = scanRecord[34];
                tagTypes.put(device.getAddress(), tagType);
                int tagColor = scanRecord[35];
                tagColors.put(device.getAddress(), tagColor);
            } // try
            catch(Exception ex) {
            } // catch
        } // onLeScan
    }; // leScanCallback

    public void filterAndShowTags() {
        uniqueAddresses = new ArrayList<String>();
        Set<String> unique = new HashSet<String>();
        // Passing the list through a HashSet drops repeated addresses but leaves them in no set
        // order. For example, A, B, A becomes A and B in either order, so the list handed on is
        // not in order of discovery.
        unique.addAll(scannedAddresses);
        scannedAddresses.clear();
        scannedAddresses.addAll(unique);
        // Each remaining address is checked with isKnownTag, and only unregistered ones are kept.
        for (int iAddress = 0; iAddress < scannedAddresses.size(); iAddress++) {
            if (!isKnownTag(scannedAddresses.get(iAddress))) {
                uniqueAddresses.add(scannedAddresses.get(iAddress));
            } // if
        } // for
        if (uniqueAddresses.size() > 0) { // found new tags
            try {
                // commitAllowingStateLoss lets the replacement go ahead even if the activity state
                // was already saved when the timer ended. Any exception here is swallowed, and the
                // progress indicator is still hidden below.
                foundTags = uniqueAddresses;
                FoundDevicesFragment frangmentDev = new FoundDevicesFragment();
                FragmentTransaction transactionManager = getActivity().getSupportFragmentManager().beginTransaction();
                transactionManager.replace(R.id.your_placeholderregis, frangmentDev);
                transactionManager.commitAllowingStateLoss();
            } catch (Exception ex) {
            }
        } else { // all scanned devices already added
            Toast.makeText(getContext(), "No MYTAG`s Found ", Toast.LENGTH_SHORT).show();
            progressText.setVisibility(View.GONE);
            scanButton.setEnabled(true);
        } // if
        // Reached in both branches, so the progress shown at scan start is hidden whether or not
        // new tags were found, provided AppUtils.isWaiting is set.
        if (AppUtils.isWaiting) {
            AppUtils.hideProgress();
        }
    } // filterAndShowTags

    /**
     * A true result from DeviceApi.isDeviceRegistered keeps the address off the found list.
     */
    public boolean isKnownTag(String address) {
        return DeviceApi.isDeviceRegistered(address);
    } // isKnownTag

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A scan still running when the screen goes is stopped with its timer.
        if (scanTimer != null) {
            scanTimer.cancel();
            // bluetoothAdapter is assigned before scanTimer is ever created, so it is non-null
            // whenever this branch runs.
            bluetoothAdapter.stopLeScan(leScanCallback);
        }
    } // onDestroyView
}
