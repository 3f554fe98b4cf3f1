/*
 * Holds fixed UUIDs for the GATT characteristics the app uses with a tag. Each is parsed once when
 * the class loads and is read by other code as a public static constant; none is changed here.
 */
package com.lorbevik.mytag;

import java.util.UUID;

/**
 * Bluetooth GATT UUIDs used when talking to a tag.
 */
public class BleUuids {
    public static final UUID batteryLevelUuid = UUID.fromString("00002A19-0000-1000-8000-00805f9b34fb");
    public static final UUID txPowerUuid = UUID.fromString("00002A07-0000-1000-8000-00805f9b34fb");
    public static final UUID vendorUuidF802 = UUID.fromString("0000F802-0000-1000-8000-00805f9b34fb");
    public static final UUID alertLevelUuid = UUID.fromString("00002A06-0000-1000-8000-00805f9b34fb");
    public static final UUID vendorUuid2FF3 = UUID.fromString("00002FF3-0000-1000-8000-00805f9b34fb");
}
