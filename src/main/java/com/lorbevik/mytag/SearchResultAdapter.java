/*
 * Backs a list of scanned tag addresses, showing each row's tinted icon and address text with two
 * buttons. The buzz button opens a GATT connection that shares one callback. Once the link is up,
 * the callback discovers services and writes the value 0x02 to the Immediate Alert characteristic.
 * It disconnects about two seconds after that write succeeds, and closes the client once
 * disconnected. The add button reads the row's pending address and its type and color from
 * RegisterTagFragment's static collections into SelectedDevice. It then checks the network and the
 * server registration before swapping in the tag details screen.
 */
package com.lorbevik.mytag;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.UUID;

public class SearchResultAdapter extends BaseAdapter {
    Activity activity;
    /**
     * Parallel to deviceAddresses: getView reads iconIds and iconColors at the same position,
     * while getCount uses only deviceAddresses.length, so both arrays must be at least that long.
     */
    int[] iconIds;
    String[] deviceAddresses;
    /**
     * Fetched from the activity on the first getView call and reused for every later row.
     */
    LayoutInflater inflater;
    Context context;

    android.support.v4.app.FragmentManager fragmentManager;
    int[] iconColors;
    /**
     * A single instance serves every connection the buzz button opens, so each handler works only
     * from the gatt argument it is given and keeps no adapter state.
     */
    private final BluetoothGattCallback gattCallback =
            new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(android.bluetooth.BluetoothGatt gatt, int status,
                                                    int newState) {
                    // Used only to tag the log messages below.
                    String address = gatt.getDevice().getAddress();

                    if (newState == BluetoothProfile.STATE_CONNECTING) {
                        Logger.log("Buzz", "Connecting State");
                    }
                    if (newState == BluetoothProfile.STATE_CONNECTED) {

                        Logger.log("Buzz","Device Connected"+address);

                        // Discovery starts only after the link is up; onServicesDiscovered
                        // continues the sequence from here.
                        gatt.discoverServices();

                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        // The adapter keeps no reference to the client that connectGatt returned,
                        // so this close on disconnection is the only place in this file where it
                        // is released.
                        gatt.close();

                        Logger.log("Buzz","Device Dis-connected"+address);
                    }else if(newState == BluetoothProfile.STATE_DISCONNECTING){

                        Logger.log("Buzz","Dis-Connecting State");

                    }


                }

                @Override
                public void onServicesDiscovered(android.bluetooth.BluetoothGatt gatt, int status) {
                    // 0 is GATT_SUCCESS. If discovery fails, nothing is written and the link is
                    // dropped.
                    if (status == BluetoothGatt.GATT_SUCCESS) {


                        Logger.log("Buzz","Service Discovered"+gatt.getDevice().getAddress());

                        // Immediate Alert service and its Alert Level characteristic
                        UUID buzzService = UUID.fromString("00001802-0000-1000-8000-00805f9b34fb");
                        UUID buzzCharacteristic = UUID.fromString("00002A06-0000-1000-8000-00805f9b34fb");

                        if (gatt == null) {
                            Logger.log("Buzz","lost connection status : "+status);
                            gatt.disconnect();
                            return;
                        }
                        // A missing service or characteristic disconnects, and
                        // onConnectionStateChange then closes the client.
                        android.bluetooth.BluetoothGattService service = gatt.getService(buzzService);
                        if (service == null) {
                            Logger.log("Buzz","service not found! status : "+status);
                            gatt.disconnect();
                            return;
                        }
                        android.bluetooth.BluetoothGattCharacteristic characteristic = service.getCharacteristic(buzzCharacteristic);
                        if (characteristic != null){

                            // onCharacteristicWrite compares the first byte of the written value
                            // with this same 0x02 to decide whether to schedule the disconnect.
                            byte[] val = new byte[1];
                            val[0] = (byte) 0x02;
                            characteristic.setValue(val);

                            Logger.log("Buzz","Play Buzz");

                            // The boolean result is ignored; success or failure arrives later in
                            // onCharacteristicWrite.
                            gatt.writeCharacteristic(characteristic);
                        } else{
                            Logger.log("Buzz","char not found!"+"status : "+status);
                            gatt.disconnect();
                        }
                    } else {
                        gatt.disconnect();
                    }
                }

                @Override
                public void onCharacteristicRead(android.bluetooth.BluetoothGatt gatt,
                                                 android.bluetooth.BluetoothGattCharacteristic
                                                         characteristic,
                                                 int status) {
                    if (status == BluetoothGatt.GATT_SUCCESS) {

                        Logger.log("Buzz","characteristic read : "+characteristic.getUuid().toString());
                    }
                }

                @Override
                public void onCharacteristicWrite(android.bluetooth.BluetoothGatt gatt,
                                                  BluetoothGattCharacteristic characteristic,
                                                  int status) {
                    // A failed write drops the link at once.
                    if (status == BluetoothGatt.GATT_SUCCESS) {

                        // disconnect a while after the buzz command has been written
                        if (characteristic.getValue()[0] == 0x02) {
                            // The sleep runs on the thread delivering GATT callbacks and blocks it
                            // for two seconds. The finally block disconnects even if the sleep is
                            // interrupted. A successful write of any other first byte leaves the
                            // link open.
                            try {
                                Thread.sleep(2000);
                            } catch (Exception e) {
                            } finally {
                                gatt.disconnect();
                            }
                        }
                    } else {
                        gatt.disconnect();
                    }
                }

                @Override
                public void onReadRemoteRssi(android.bluetooth.BluetoothGatt gatt, int rssi, int status) {
                    super.onReadRemoteRssi(gatt, rssi, status);
                }

                @Override
                public void onCharacteristicChanged(android.bluetooth.BluetoothGatt gatt,
                                                    android.bluetooth.BluetoothGattCharacteristic
                                                            characteristic) {

                    Logger.log("Buzz","chaaracteristic changed : "+characteristic.getUuid().toString());

                }
            };

    /**
     * Stores the given references as they are; the caller's arrays are not copied.
     */
    SearchResultAdapter(Activity activity, int[] iconIds, String[] deviceAddresses, Context context, int[] iconColors, android.support.v4.app.FragmentManager fragmentManager) {

        this.activity = activity;
        this.deviceAddresses = deviceAddresses;
        this.iconIds = iconIds;
        this.context = context;
        this.iconColors = iconColors;
        this.fragmentManager = fragmentManager;
    }


    @Override
    public int getCount() {
        // Row count comes from the addresses alone.
        return deviceAddresses.length;
    }

    @Override
    public Object getItem(int position) {
        return deviceAddresses[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (inflater == null)
            inflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A recycled view is reused without a holder; listeners, text and image are all set again
        // below on each call, so the row always reflects the current position.
        if (convertView == null)
            convertView = inflater.inflate(R.layout.search_list_item, null);

        final ButtonStyler fontHelper = new ButtonStyler(context);

        Button btn = (Button) convertView.findViewById(R.id.buzz_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // The buzz is refused only when the global count equals exactly 7; any other
                    // value, including a larger one, goes ahead. A failure while reading the count
                    // is swallowed and the buzz proceeds.
                    if (Globals.connectedCount == 7) {
                        Toast.makeText(context, "Can not able to play buzzer.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (Exception e) {
                }
                // The address stays in SelectedDevice after the click, whether or not the
                // connection later succeeds.
                SelectedDevice.deviceAddress = deviceAddresses[position];
                BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                BluetoothDevice device = bluetoothManager.getAdapter().getRemoteDevice(SelectedDevice.deviceAddress);
                if (device == null) {
                    return;
                }

                // The animation screen starts before the connect request, so it appears even if
                // the connection never completes.
                Intent in = new Intent(activity, BuzzerAnimation.class);
                activity.startActivity(in);

                // autoConnect false requests a direct connection. Each click opens a new client,
                // which the shared callback closes on disconnection.
                device.connectGatt(context, false,
                        gattCallback);
                Logger.log("Buzz", "Connect request Sent");

            }
        });

        btn = (Button) convertView.findViewById(R.id.add_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The position indexes RegisterTagFragment.pendingAddresses, not deviceAddresses,
                // so both lists must keep the same order. The type and color maps are then keyed
                // by the address looked up here.
                SelectedDevice.deviceAddress = RegisterTagFragment.pendingAddresses.get(position);
                SelectedDevice.tagType = RegisterTagFragment.tagTypesByAddress.get(SelectedDevice.deviceAddress);
                SelectedDevice.tagColor = RegisterTagFragment.tagColorsByAddress.get(SelectedDevice.deviceAddress);

                if (!AppUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, "Please Check Your Internet Connection.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Starts at true so that an exception from the server check counts as already
                // registered, and the flow stops at the toast.
                boolean deviceRegistered = true;
                try {
                    deviceRegistered = DeviceApi.isDeviceRegistered(SelectedDevice.deviceAddress);
                } catch (Exception e) {
                }
                if (deviceRegistered) {
                    Toast.makeText(context, "Device is Already Registered.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // If anything in this block throws, such as the MainActivity cast or commitNow,
                // the catch shows a fresh RegisterTagFragment instead, committed with state loss
                // allowed.
                try {

                    TagDetailsFragment fragment = new TagDetailsFragment();
                    // The static name is cleared before the new fragment is committed.
                    TagDetailsFragment.tagName = "";

                    ((MainActivity) activity).setToolbarIcon("TAGDETAILS", 3);

                    android.support.v4.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.your_placeholder, fragment);
                    // commitNow runs the replacement synchronously, so any failure surfaces inside
                    // this try.
                    transaction.commitNow();
                } catch (Exception e) {
                    RegisterTagFragment fragment = new RegisterTagFragment();

                    android.support.v4.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.your_placeholder, fragment);
                    transaction.commitAllowingStateLoss();
                }

            }
        });

        TextView txtView = (TextView) convertView.findViewById(R.id.listitem);
        fontHelper.applyLightFont(txtView);

        ImageView img = (ImageView) convertView.findViewById(R.id.listimage);
        // The row bitmap is built from the icon id and the color at this row's position.
        img.setImageBitmap(ResourceBitmapLoader.loadBagBitmap(iconIds[position], iconColors[position], context));

        txtView.setText(deviceAddresses[position]);

        return convertView;
    }


}
