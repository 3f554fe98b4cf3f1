/*
 * Lists the tag addresses that ScanFragment collected and sends the user on from there.
 * onViewCreated copies ScanFragment's address list, and its per-address type and colour maps, into
 * parallel arrays for SearchResultAdapter, so index i in each array describes the same tag. A tap
 * stores that tag in the public statics. If the network is up and DeviceApi reports the tag as not
 * registered, TagDetailsFragment2 replaces this fragment in the shared container. A long press
 * opens a GATT connection; its callback discovers services, writes one byte to the alert
 * characteristic, then disconnects and closes. "Search again" swaps in a fresh ScanFragment.
 */
package com.lorbevik.mytag;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.UUID;

public class FoundDevicesFragment extends android.support.v4.app.Fragment {
	/**
	 * These three statics pass the tapped tag's address, type and colour to TagDetailsFragment2.
	 */
	public static String selectedAddress ;
	public static int selectedTagColor ;
	public static int selectedTagType ;
	ListView deviceList;
	Adapter deviceAdapter;
	Button searchAgainButton;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.firsttimefounddevices, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Sets Registration's shared page flag for the first page; TagDetailsFragment2 clears it
		// and sets the second-page flag when it opens.
		Registration.showPageOne = true;
		// Span ends are exclusive: characters 0 to 2 ("MY") keep normal size in the my colour, and
		// 2 to 5 ("TAG") are drawn 1.66 times larger in the tag colour.
		SpannableString spannable = new SpannableString("MYTAG");
		spannable.setSpan(new RelativeSizeSpan(1f), 0, 2, 0); // set size
		spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.my)), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannable.setSpan(new RelativeSizeSpan(1.66f), 2, 5, 0); // set size
		spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tag)), 2, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		TextView myLogoText = (TextView) view.findViewById(R.id.imgLogo);
		ButtonStyler styler = new ButtonStyler(getContext());
		styler.applyLightFont(myLogoText);
		myLogoText.setText(spannable);
		
	
	// This holds ScanFragment's own list reference, not a copy; it is final so the click listeners
	// below can read it. A list-view position indexes straight into it.
	final ArrayList<String> foundAddresses=ScanFragment.foundTags;
	String[] foundAddressArray = new String[foundAddresses.size()];
	int[] tagTypes=new int[foundAddresses.size()];
	int[] tagColors=new int[foundAddresses.size()];
	for (int i = 0; i < foundAddresses.size(); i++) {
		foundAddressArray[i] = foundAddresses.get(i);
		// Unboxing throws if ScanFragment has no type entry for an address, so every found
		// address needs one.
		tagTypes[i]=ScanFragment.tagTypes.get(foundAddressArray[i]);
	}

	// Fills the colour array the same way the type loop does, so an address missing from
	// ScanFragment.tagColors also throws on unboxing.
	for (int i = 0; i < foundAddresses.size(); i++) {
		foundAddressArray[i] = foundAddresses.get(i);
		tagColors[i]=ScanFragment.tagColors.get(foundAddressArray[i]);
	}
	
	searchAgainButton=(Button)view.findViewById(R.id.searchagain);
	styler.applyLightFont(searchAgainButton);
	// Replaces this fragment in the registration container, so the scan restarts with a new
	// ScanFragment instance.
	searchAgainButton.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			android.support.v4.app.Fragment childFragment = new ScanFragment();
			android.support.v4.app.FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
			ft.replace(R.id.your_placeholderregis, childFragment);
			ft.commit();
		}
	});
	deviceList = (ListView) view.findViewById(R.id.list);
	// The adapter receives the three parallel arrays, which must stay the same length and order
	// for rows to show the right type and colour.
	deviceAdapter = new SearchResultAdapter(getActivity(), tagTypes, foundAddressArray, getContext(), tagColors, getActivity().getSupportFragmentManager());
	deviceList.setAdapter((ListAdapter) deviceAdapter);
	
	deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> AdapterView, View view, int position,long l) {
			try {
				// The statics are set before any network check so that TagDetailsFragment2 can
				// read them once it is shown.
				selectedAddress = foundAddresses.get(position);
				selectedTagType = ScanFragment.tagTypes.get(selectedAddress);
				selectedTagColor=ScanFragment.tagColors.get(selectedAddress);
				// The default is true, so if isDeviceRegistered throws, the tag counts as
				// registered and only the toast appears; the details page opens only on an
				// explicit false.
				boolean registered=true;
				if(AppUtils.isNetworkAvailable(getContext())){
				try {
					registered = DeviceApi.isDeviceRegistered(selectedAddress);
				}catch (Exception e){}	
				if(!registered) {
					android.support.v4.app.Fragment fragment = new TagDetailsFragment2();
					android.support.v4.app.FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
					ft.replace(R.id.your_placeholderregis, fragment);
					ft.commit();
				} else {
					Toast.makeText(getContext(), "Device is Already Registered.", Toast.LENGTH_SHORT).show();
				}
				}else{
					Toast.makeText(getContext(),"Please Check Your Internet Connection.",Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e){}
			}
		});
	
	deviceList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position,long id) {
			try {
				// A long press also overwrites selectedAddress, so a later tap is not needed to
				// keep it current.
				selectedAddress = foundAddresses.get(position);
				BluetoothManager bluetoothManager = (BluetoothManager) getContext().getSystemService(Context.BLUETOOTH_SERVICE);
				BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
				BluetoothDevice mDevice = bluetoothAdapter.getRemoteDevice(selectedAddress);
				if(mDevice==null)
					return true;
				// autoConnect is false, so this tries a direct connection now; gattCallback drives
				// every later step.
				mDevice.connectGatt(getContext(), false, gattCallback);
				Toast.makeText(getContext(),"Please Wait....",Toast.LENGTH_SHORT).show();
			}catch (Exception e){}
			// Returning true consumes the long press, so the item click listener does not also
			// fire for it.
			return true;
		}
	});
}

/**
 * One callback object serves every long press; it keeps no state of its own and acts only on the
 * gatt passed to each call.
 */
private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
	@Override
	public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
		if (newState == BluetoothProfile.STATE_CONNECTED) {
			// Service discovery starts only once the link is up; onServicesDiscovered continues
			// the sequence.
			gatt.discoverServices();
		} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
			// A failed or ended link releases its client.
			gatt.close();
		}
	}
	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		if (status == BluetoothGatt.GATT_SUCCESS) {
			// A missing service or characteristic, a rejected write request, or a failed discovery
			// each disconnects; the STATE_DISCONNECTED branch above then closes the client.
			BluetoothGattService service = null;
			BluetoothGattCharacteristic characteristic = null;
			// The Immediate Alert service (0x1802) and its Alert Level characteristic (0x2A06).
			UUID immediateAlertService = UUID.fromString("00001802-0000-1000-8000-00805f9b34fb");
			UUID alertLevelCharacteristic = UUID.fromString("00002A06-0000-1000-8000-00805f9b34fb");
			if (gatt == null) {
				return;
			}
			service = gatt.getService(immediateAlertService);
			if (service == null) {
				gatt.disconnect();
				return;
			}
			characteristic = service.getCharacteristic(alertLevelCharacteristic);
			if (characteristic == null) {
				gatt.disconnect();
				return;
			}
			// The payload is one byte with value 2; onCharacteristicWrite checks for this same
			// value to decide when to end the connection.
			byte[] value = new byte[1];
			value[0] = (byte) (2);
			characteristic.setValue(value);
			if (!gatt.writeCharacteristic(characteristic)) {
				gatt.disconnect();
			}
		} else {
			gatt.disconnect();
		}
	}
	@Override
	public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
		super.onReadRemoteRssi(gatt, rssi, status);
	}
	@Override
	public void onCharacteristicWrite(BluetoothGatt gatt,BluetoothGattCharacteristic characteristic, int status) {
		// After a successful write of 2, the connection is held for 2000 ms; disconnect and close
		// sit in finally, so they run even if the sleep is interrupted.
		if (status == BluetoothGatt.GATT_SUCCESS) {
			if ((characteristic.getValue()[0]) == 2) {
				try {
					Thread.sleep(2000);
				} catch (Exception e) {
				}
				finally {
					gatt.disconnect();
					gatt.close();
				}
			}
		} else {
			gatt.disconnect();
		}
	}
	@Override
	public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,int status) {
	}
	@Override
	public void onCharacteristicChanged(BluetoothGatt gatt,BluetoothGattCharacteristic characteristic) {
	}
};
}
