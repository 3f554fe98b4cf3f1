/*
 * Stand-in for a MyTag Bluetooth LE tag (advertised name "E-Smart"), a device this machine lacks. It lives on
 * Robolectric's Bluetooth shadows: it hands the app's LE scan callbacks its advertisement, accepts the app's
 * connectGatt on its BluetoothDevice and reports the connection, and offers the tag's services: immediate alert
 * 1802/2A06, link loss 1803/2A06, TX power 1804/2A07, battery 180F/2A19, the button 1FFF/1FFE and the vendor
 * 2FFF/2FF3, with a CCCD 2902 on 2A19 and 1FFE. Robolectric's ShadowBluetoothGatt answers discovery, every read,
 * write and descriptor write (status 0, one at a time, as they come) and readRemoteRssi from what the tag set up;
 * written values stay in the characteristics. The tag rings when an alert level is written to 1802/2A06, sends
 * button, keep-alive and battery notifications once the app enabled them, and loses the link as a disconnect with
 * status 8 (connection timeout) or a given status. Its own events and its write acknowledgements reach the app on
 * the main looper, as from the Bluetooth stack.
 */
package com.lorbevik.mytag.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Fakes a tag on top of Robolectric's Bluetooth shadows, with no radio behind it. The constructor
 * builds the scan record and the GATT services once, and each connectGatt then registers them on
 * that connection's shadow. Each connection is wrapped in a Link placed between the shadow and the
 * app's callback, so writes and link state are seen before they pass on. Every test-driven event
 * is posted to the main looper, so nothing reaches the app until the test runs that looper. The
 * links list and the two notification descriptors are shared by all connections, and every link
 * that drops turns notifications off again.
 */
public class StandInTag {

    /** GATT status of a link that timed out, as the stack reports a tag gone out of range. */
    public static final int CONNECTION_TIMEOUT = 8;
    /** Advertised version (byte 28); at or under the app's maxTagVersion the tag is offered for registration. */
    private static final int VERSION = 1;
    private static final int RSSI = -60;

    private final BluetoothDevice device;
    private final byte[] scanRecord = new byte[62];
    private final BluetoothGattService[] services;
    private final BluetoothGattCharacteristic alert, battery, button;
    private final List<Link> links = new ArrayList<>();
    private final List<String> writes = new ArrayList<>();
    private boolean inRange = true;
    private boolean rang;

    /** A tag with the given address, advertising type (byte 34) and colour (byte 35), battery at batteryPercent. */
    public StandInTag(String address, int type, int colour, int batteryPercent) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName("E-Smart");
        shadowOf(device).setGattConnectionInterceptor(this::onConnectGatt);

        // Flags, the complete local name, the button service and manufacturer data holding byte 24 (not 1),
        // the version at 28, "MYTAG" at 29..33, the type at 34 and the colour at 35; the rest is zero.
        byte[] head = {2, 0x01, 0x06, 8, 0x09, 'E', '-', 'S', 'm', 'a', 'r', 't', 3, 0x03, (byte) 0xFF, 0x1F,
                19, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 0, 0, 0, 0, 0, 0, 0, 0, (byte) VERSION};
        System.arraycopy(head, 0, scanRecord, 0, head.length);
        System.arraycopy("MYTAG".getBytes(StandardCharsets.US_ASCII), 0, scanRecord, 29, 5);
        scanRecord[34] = (byte) type;
        scanRecord[35] = (byte) colour;

        int read = BluetoothGattCharacteristic.PROPERTY_READ, write = BluetoothGattCharacteristic.PROPERTY_WRITE;
        int notify = BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        alert = characteristic(0x2A06, write, 0);
        battery = characteristic(0x2A19, read | notify, batteryPercent);
        button = characteristic(0x1FFE, notify, 0);
        services = new BluetoothGattService[]{service(0x1802, alert),
                service(0x1803, characteristic(0x2A06, read | write, 2)),
                service(0x1804, characteristic(0x2A07, read | write, 0)),
                service(0x180F, battery), service(0x1FFF, button),
                service(0x2FFF, characteristic(0x2FF3, read | write, 0x81))};
    }

    /** Hands one advertisement to every LE scan the phone is running. */
    public void advertise() {
        deliver(() -> {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                scan.onLeScan(device, RSSI, scanRecord.clone());
            }
        });
    }

    public void pressButton() {
        notifyApp(button, 1);
    }

    /** The packet the tag sends every few seconds while connected; anything but 1 in byte 0. */
    public void keepAlive() {
        notifyApp(button, 0);
    }

    public void setBattery(int percent) {
        notifyApp(battery, percent);
    }

    /** The tag goes out of range: every link drops with status 8, and new connection attempts stay unanswered. */
    public void loseLink() {
        loseLink(CONNECTION_TIMEOUT);
    }

    /** As loseLink(), with the given GATT status. */
    public void loseLink(int status) {
        deliver(() -> {
            inRange = false;
            for (Link link : new ArrayList<>(links)) {
                link.onConnectionStateChange(link.gatt, status, BluetoothProfile.STATE_DISCONNECTED);
            }
        });
    }

    /** True once an alert level other than 0 was written to the immediate alert characteristic. */
    public boolean rang() {
        return rang;
    }

    public boolean isConnected() {
        return !links.isEmpty();
    }

    /** The app's characteristic writes in order, as "service/characteristic=value", e.g. "1804/2a07=1". */
    public List<String> writes() {
        return writes;
    }

    /** Called by the shadow device inside connectGatt: the link comes up after connectGatt has returned. */
    private void onConnectGatt(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        for (BluetoothGattService service : services) {
            shadow.addDiscoverableService(service);
        }
        shadow.allowCharacteristicNotification(battery);
        shadow.allowCharacteristicNotification(button);
        shadow.setRssi(RSSI);
        Link link = new Link(gatt, shadow.getGattCallback());
        shadow.setGattCallback(link);
        deliver(() -> {
            if (inRange) {
                shadow.notifyConnection(device.getAddress());
            }
        });
    }

    private void notifyApp(BluetoothGattCharacteristic characteristic, int value) {
        deliver(() -> {
            characteristic.setValue(new byte[]{(byte) value});
            BluetoothGattDescriptor cccd = characteristic.getDescriptor(uuid(0x2902));
            if (!Arrays.equals(cccd.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                return;
            }
            for (Link link : new ArrayList<>(links)) {
                link.app.onCharacteristicChanged(link.gatt, characteristic, characteristic.getValue());
            }
        });
    }

    private static void deliver(Runnable event) {
        new Handler(Looper.getMainLooper()).post(event);
    }

    private static UUID uuid(int shortUuid) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", shortUuid));
    }

    private static BluetoothGattCharacteristic characteristic(int shortUuid, int properties, int value) {
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid(shortUuid), properties,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        characteristic.setValue(new byte[]{(byte) value});
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            BluetoothGattDescriptor cccd = new BluetoothGattDescriptor(uuid(0x2902),
                    BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
            cccd.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            characteristic.addDescriptor(cccd);
        }
        return characteristic;
    }

    private static BluetoothGattService service(int shortUuid, BluetoothGattCharacteristic characteristic) {
        BluetoothGattService service = new BluetoothGattService(uuid(shortUuid),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(characteristic);
        return service;
    }

    /**
     * One connection: passes what the shadow answers on to the app's callback, keeps the tag's side of the link
     * and rings on an alert-level write.
     */
    private class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;

        Link(BluetoothGatt gatt, BluetoothGattCallback app) {
            this.gatt = gatt;
            this.app = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                links.add(this);
            } else if (links.remove(this)) {
                // Notifications are enabled per connection; a new one starts without them.
                battery.getDescriptor(uuid(0x2902)).setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                button.getDescriptor(uuid(0x2902)).setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            }
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                         byte[] value, int status) {
            app.onCharacteristicRead(gatt, characteristic, value, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (characteristic == alert && characteristic.getValue()[0] != 0) {
                rang = true;
            }
            String service = characteristic.getService().getUuid().toString();
            writes.add(service.substring(4, 8) + "/" + characteristic.getUuid().toString().substring(4, 8) + "="
                    + (characteristic.getValue()[0] & 0xFF));
            deliver(() -> app.onCharacteristicWrite(gatt, characteristic, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            app.onReadRemoteRssi(gatt, rssi, status);
        }
    }
}
