/*
 * Holds Bluetooth GATT UUID strings as constants, plus a name table keyed by full 128-bit UUID
 * strings that is filled once when the class loads.
 */
package com.lorbevik.mytag;

import java.util.HashMap;

public class GattUuids {
	public static String heartRateMeasurementUuid = "00002a37-0000-1000-8000-00805f9b34fb";
	public static String clientConfigUuid = "00002902-0000-1000-8000-00805f9b34fb";
	
	/**
	 * The measurement entry is keyed by the public constant, so the two stay in step.
	 */
	private static HashMap<String, String> serviceNames = new HashMap<String, String>();
	
	static {
		serviceNames.put("0000180d-0000-1000-8000-00805f9b34fb", "Heart Rate Service");
		serviceNames.put("0000180a-0000-1000-8000-00805f9b34fb", "Device Information Service");
		serviceNames.put(heartRateMeasurementUuid, "Heart Rate Measurement");
		serviceNames.put("00002a29-0000-1000-8000-00805f9b34fb", "Manufacturer Name String");
	}
	
	
}
