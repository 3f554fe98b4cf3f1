/*
 * Shows the tags found by a prior scan as a list the user picks from to register one, after first
 * offering a store link when TagStorage reports a newer app version. Addresses come from
 * RegisterTagFragment.pendingAddresses, and each address's type and colour come from that class's
 * lookup maps; all three are packed into parallel arrays for SearchResultAdapter. The view setup
 * also clears the stored temp image and temp tag. The GATT callback runs one alert sequence per
 * connection: discover services, write one byte to an alert characteristic, then disconnect and
 * close.
 */
package com.lorbevik.mytag;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.UUID;

public class SelectedDevice extends android.support.v4.app.Fragment {

    Button searchAgainButton ;
    Adapter deviceAdapter;
    ButtonStyler fontHelper;

    ListView deviceList;
    public static String deviceAddress;
    public static int tagType;
    public static int tagColor;
    /**
     * After STATE_DISCONNECTED closes the BluetoothGatt, that object is released and a new
     * connection needs a new BluetoothGatt.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {

        }

        @Override
        public void onCharacteristicRead(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
        }


        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status) {
            // The value check means only the alert write started in onServicesDiscovered leads to
            // a disconnect; the disconnect sits in finally, so it runs even if the two-second
            // sleep is interrupted.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                byte[] byteValue =characteristic.getValue();
                if (byteValue[0] == (byte) 0x02) {
                    try {
                        Thread.sleep(2000);
                    } catch (Exception e) {
                    } finally {
                        gatt.disconnect();
                    }
                }
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
// this will get called when a device connects or disconnects
            switch (newState) {
                case BluetoothProfile.STATE_CONNECTED:
// Attempts to discover services after successful connection.
                    gatt.discoverServices();
                    break;
                case BluetoothProfile.STATE_DISCONNECTED:
                    gatt.close();
                    break;
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            super.onReadRemoteRssi(gatt, rssi, status);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // A missing service or characteristic ends the sequence without a write, so no
            // disconnect follows from this callback.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                UUID uuidImmediateAlertService = UUID.fromString("00001802-0000-1000-8000-00805f9b34fb");
// Alert Level characteristic
                UUID uuidAlertLevelCharacteristic = UUID
                        .fromString("00002A06-0000-1000-8000-00805f9b34fb");
                if (gatt == null) {
                    return;
                }
                BluetoothGattService mCustomService = gatt.getService(uuidImmediateAlertService);
                if (mCustomService == null) {
                    return;
                }
                BluetoothGattCharacteristic mAlertLevel = mCustomService.getCharacteristic(uuidAlertLevelCharacteristic);
                if (mAlertLevel == null) {

                    return;
                }
// And finally set its value
                byte[] byteVal = new byte[1];
                // 02 is an octal literal equal to 2, and masking with 0xFF keeps it 2, the value
                // onCharacteristicWrite checks before disconnecting.
                byteVal[0] = (byte) (02 & 0xFF);
                mAlertLevel.setValue(byteVal);
                gatt.writeCharacteristic(mAlertLevel);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        return inflater.inflate(R.layout.found_devices, container, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Clearing showIntro keeps the image screen's one-time showcase from appearing.
        Registration.showIntro=false;
        Registration.showPageTwo = false;
        Registration.showPageThree = true;
        TagStorage tagStorage=new TagStorage(getContext());
        // The dialog does not block the rest of setup; the list below is built whether or not the
        // user responds.
        if (tagStorage.isAppUpdateAvailable()) {


            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getContext());

            builder.setTitle("Update Available!")
                    .setMessage("Newer version of MyTag application is available on playstore.")
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                        }
                    })
                    .setOnKeyListener(new DialogInterface.OnKeyListener() {
                        // Returning true consumes every key while the dialog has focus; Back
                        // dismisses it and other keys do nothing.
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                dialog.dismiss();
                            }
                            return true;
                        }
                    })
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String appPackageName = MainActivity.mainContext.getPackageName();

                            // The market URI opens the store app, and when no activity can handle
                            // it, ActivityNotFoundException switches to the web page for the same
                            // package.
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                        .parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                        .parse("https://play.google.com/store/apps/details?id="
                                                + appPackageName)));
                            }
                        }
                    }).create()
                            .show();

        }
        // Clears any image that TagStorage still holds from an earlier registration.
        tagStorage.clearTempImage();
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "helvetica-neue-light.ttf");
        final TextView instructions = (TextView) view.findViewById(R.id.titleupdate);
        instructions.setTypeface(typeface);
        fontHelper = new ButtonStyler(getContext());
        // The typeface is set directly above and again here from the same file name;
        // setWhiteTextParts then makes the text spannable so the decorative span can be added.
        fontHelper.applyLightFont(instructions);
        fontHelper.setWhiteTextParts(instructions,  "The following Tag's are found.Please Select any tag to register on your application and click on buzz button to play buzzer on ","MY","TAG",".");
        // The first part is 127 characters, so 127 to 132 covers exactly "MYTAG"; rewording that
        // sentence means moving both offsets.
        fontHelper.applyDecorativeFont(instructions, 127, 132);


        ArrayList<String> devices = RegisterTagFragment.pendingAddresses;
        String[] addresses = new String[devices.size()];
        int[] tagTypes=new int[devices.size()];
        int[] tagColors =new int[devices.size()];
        // The three arrays are index-aligned, so position i describes one tag; each address is
        // looked up in both maps and must be present in them.
        for (int i = 0; i < devices.size(); i++){
            addresses[i] = devices.get(i);
            tagTypes[i]=RegisterTagFragment.tagTypesByAddress.get(addresses[i]);
            tagColors[i]=RegisterTagFragment.tagColorsByAddress.get(addresses[i]);
        }

        searchAgainButton=(Button)view.findViewById(R.id.searchagain);
        searchAgainButton.setTypeface(typeface);
        searchAgainButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RegisterTagFragment prefFragment = new RegisterTagFragment();
                android.support.v4.app.FragmentTransaction fTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                // Replaces the fragment in R.id.your_placeholder with a fresh RegisterTagFragment
                // so the scan runs again.
                fTransaction.replace(R.id.your_placeholder, prefFragment);
                fTransaction.commit();

            }
        });

        deviceList = (ListView) view.findViewById(R.id.list);
        deviceAdapter = new SearchResultAdapter( getActivity(),tagTypes, addresses,getContext(),tagColors,getActivity().getSupportFragmentManager());
        // The cast is needed because the field is typed as Adapter, so SearchResultAdapter must
        // implement ListAdapter.
        deviceList.setAdapter((ListAdapter) deviceAdapter);

        try{
            // Any failure while removing the temp tag is ignored, so the list already built stays
            // usable.
            tagStorage.removeTempTag();
        }
        catch(Exception ex){
        }

    }



}
