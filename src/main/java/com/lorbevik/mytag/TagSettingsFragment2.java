/*
 * Shows and edits the settings of one stored tag, loaded from TagStorage by the static tagAddress,
 * and writes them back when the update button is pressed. onViewCreated fills the controls from
 * TagStorage's temporary copy when one exists, or else from the stored record. It also splits
 * sleepTime into a seconds value and an LED/buzzer status. Bluetooth controls stay dimmed unless
 * the tag is connected; for Away tags a five-second timer keeps checking until it connects. Saving
 * validates input, updates storage and Away monitoring, and for Away tags writes the range over
 * GATT; remove and transfer go through confirmation dialogs.
 */
package com.lorbevik.mytag;

import android.app.Dialog;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.UUID;

public class TagSettingsFragment2 extends android.support.v4.app.Fragment {
	/**
	 * These four buttons are public static, so code outside this fragment instance can reach them;
	 * each onViewCreated rebinds them to the newest view.
	 */
	public static TextView tagRangeBtn;
	public static TextView sleepModeBtn;
	public static TextView alertToneBtn ;
	public static TextView alertModeBtn;
	/**
	 * Index into alertToneNames; 3 is used until onViewCreated sets it from the tone spinner's
	 * position, and it is handed to the tone dialog as the preselected index.
	 */
	static int toneIndex =3 ;
	static String alertModeNames[] = {
			"Off","Away","Approach"
	}, alertToneIds[] = {
			"alarm_alert_effect","alarm_clock","annoying_alarm","siren"
	}, alertToneNames[] = {
			"Tone 1","Tone 2","Tone 3","Tone 4"
	}, rangeNames[] = {
			"Long","Short"
	}, sleepNames[] = {
			"1 Secounds","2 Secounds","3 Secounds","4 Secounds","5 Secounds"
	};
	/**
	 * Static, so these are shared by every instance: sleepSeconds is the zero-based index of the
	 * sleep choice (1 second is index 0), lastAlertMode indexes alertModeNames (1 is Away), and
	 * tagRange is 1 for Short and anything else is shown as Long.
	 */
	static int sleepSeconds,lastAlertMode, tagRange;
	static String toneName;
	public static String tagAddress;
	TextView tagNameText;
	EditText tagNameEdit;
	Button updateBtn, removeBtn, transferBtn,newUpdateBtn;
	LinearLayout pictureLayout,locateLayout,buzzerLayout,ledLayout,frequencyLayout,logshotLayout;
	Spinner toneSpinner;
	Switch vibrSwitch, buzzerSwitch, ledSwitch;
	SeekBar volumeBar;
	TextView buzzerLabel;
	ImageView tagImageView;
	TagInfo2 tagData;
	public static Bitmap tagImage;
	/**
	 * Copy of the static tagAddress taken while the screen opens, used to build the saved record.
	 */
	String tagAddressCopy;
	int buzzerSetting;
	int sleepSecondsValue;
	TagStorage tagController;
	ButtonStyler fontHelper;
	FragmentNavigator navigator;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.edit_tagdetails, container, false);
		return rootView;
	}

	@Override
	public void onViewCreated(View rootView, Bundle savedInstanceState) {
		// Clears the app-wide screen flags before building controls, so other parts of the app
		// reading AppUtils and MainActivity see that this settings screen is showing.
		AppUtils.uiVisible = false;
		MainActivity.instance.hideFabMain();
		AppUtils.scanScreenActive = false;
		MainActivity.currentScreen = MainActivity.ScreenType.None;
		fontHelper = new ButtonStyler(getContext());
		alertModeBtn = (TextView)rootView.findViewById(R.id.alert_mode_btn);
		tagRangeBtn= (TextView)rootView.findViewById(R.id.tag_range_btn);
		sleepModeBtn= (TextView)rootView.findViewById(R.id.sleep_mode_btn);
		alertToneBtn= (TextView)rootView.findViewById(R.id.alert_tone_btn);
		navigator = new FragmentNavigator(getContext());
		MainActivity.instance.setToolbarIcon("TAGSETTINGS",3);
		AppUtils.mapScreenActive = false;
		tagImageView = (ImageView) rootView.findViewById(R.id.imageView);
		pictureLayout = (LinearLayout) rootView.findViewById(R.id.setpicture);
		tagNameEdit = (EditText) rootView.findViewById(R.id.tag_name_et);

		pictureLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The edits are parked in TagStorage's temporary tag before leaving, so that when
				// this fragment is rebuilt after the picture screen, the cachedData branch below
				// restores them.
				saveTagState();
				MainActivity.cachedBitmap = null;
				UpdateImageFragment2 fragIm = new UpdateImageFragment2();
				android.support.v4.app.FragmentTransaction transaction =  getActivity().getSupportFragmentManager().beginTransaction();
				navigator.enterTransition(transaction);
				transaction.replace(R.id.your_placeholder, fragIm);
				transaction.addToBackStack(null);
				transaction.commit();	
			}
		});

		locateLayout = (LinearLayout) rootView.findViewById(R.id.locate);
		locateLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

                // The locate screen reads the tag to find from AppUtils.selectedAddress, so it
                // must be set before the transaction.
                AppUtils.selectedAddress = tagData.address;
                LocateTagFragment2 locate = new LocateTagFragment2();
                android.support.v4.app.FragmentTransaction transaction =  getActivity().getSupportFragmentManager().beginTransaction();
                navigator.enterTransition(transaction);
                transaction.replace(R.id.your_placeholder, locate);
                transaction.addToBackStack(null);
                transaction.commit();

			}
		});

		tagController = new TagStorage(getContext());
		AppUtils.registeringNewTag = false;
		// Everything below depends on this record; tagAddress has to be set before this fragment's
		// view is created.
		tagData = tagController.getTag(tagAddress);
		lastAlertMode = tagData.alert;
		toneName = alertToneIds[lastAlertMode];
		alertToneBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				MainActivity a = (MainActivity) MainActivity.activity;
				// Each of these four buttons preselects the current choice through the shared
				// MainActivity.selectedIndex before opening the matching MainActivity dialog.
				MainActivity.selectedIndex = toneIndex;
				a.showToneDialog(UiConstants.Screen.PlayTone_ED);

			}
		});
		alertModeBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				 MainActivity a = (MainActivity) MainActivity.activity;
			     MainActivity.selectedIndex = lastAlertMode;
			     a.showApproachDialog(UiConstants.Screen.AlertMode_ED);
			}
		});
		sleepModeBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				MainActivity a = (MainActivity) MainActivity.activity;
				MainActivity.selectedIndex = sleepSeconds;
				a.showSleepDialog(UiConstants.Screen.SleepTime);
			}
		});
		tagRangeBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				MainActivity a = (MainActivity) MainActivity.activity;
				MainActivity.selectedIndex = tagRange;
				a.showRangeDialog(UiConstants.Screen.TagRange);	
			}
		});
		// The low four bits of sleepTime hold the seconds; for example, sleepTime 131 gives 131 %
		// 16 = 3 seconds, so sleepSeconds becomes the index 2.
		sleepSecondsValue = tagData.sleepTime % 16; 
		sleepSeconds =  sleepSecondsValue-1;
		sleepModeBtn.setText(sleepSecondsValue + " Secounds");
		buzzerSetting = tagData.frequency;
		buzzerLabel = (TextView) rootView.findViewById(R.id.buzzer_label);
		TagConfig cachedData = tagController.getTempTag();

		tagNameText = (TextView) rootView
				.findViewById(R.id.tag_name);
		try {
			// Falls back to the stored name when TagDetailsFragment has none. Names longer than 13
			// characters after trimming are cut to the first 13 characters plus "..."; any
			// exception here is printed and the title is left as it was.
			if( TagDetailsFragment.tagName==null || TagDetailsFragment.tagName.length()==0){ TagDetailsFragment.tagName = tagData.name; } 
			if(TagDetailsFragment.tagName.trim().length() > 13){
				tagNameText.setText(TagDetailsFragment.tagName.substring(0, 13)+"...");
			}
			else
			{
				tagNameText.setText(TagDetailsFragment.tagName);
			}
		} catch (Exception e) {
			System.out.print(e.getCause());
		}
		// A temporary image left in TagStorage wins over the stored one. A stored image is decoded
		// only when imageType is 1. Either way it is saved back as the temporary image, which the
		// update button later reads as the image to store.
		Bitmap cached = tagController.getTempImage();
		if (cached == null) {
			if (tagData.imageType == 1) {
				tagImage = AppUtils.decodeBitmap(tagData.image);
				tagImageView.setImageBitmap( BitmapUtils.resizeBitmap(tagImage, 500) );
				tagController.saveTempImage( tagImage );
			}
		} else {
			tagImage = cached;
			tagImageView.setImageBitmap( BitmapUtils.resizeBitmap(tagImage, 500) );
			tagController.saveTempImage( tagImage );
		}
		TextView distanceMeter = (TextView) rootView.findViewById(R.id.distancemeter);
		tagRange = tagData.distance;
		if (tagData.distance == 1) {
			tagRangeBtn.setText("Short");
		} else {
			tagRangeBtn.setText("Long");
		}
		toneSpinner = (Spinner) rootView.findViewById(R.id.tonespinner);
		vibrSwitch = (Switch) rootView.findViewById(R.id.vibr_switch);
		buzzerSwitch = (Switch) rootView.findViewById(R.id.buzzer_switch);
		ledSwitch = (Switch) rootView.findViewById(R.id.led_switch);
		int sleepSettings = tagData.sleepTime % 16;
		// The part of sleepTime above the low four bits is the LED/buzzer status: 8 means both on,
		// 7 buzzer only, 6 LED only. For example, 131 / 16 = 8.
		int ledBuzzerStatus = tagData.sleepTime / 16;

		buzzerSwitch.setChecked(true);
		if( ledBuzzerStatus != 0 ) {
			buzzerLabel.setText("TAG Buzzer");
		}

		if (ledBuzzerStatus == 8) {
			buzzerSwitch.setChecked(true);
			ledSwitch.setChecked(true); 
		} else if (ledBuzzerStatus == 7) {
			buzzerSwitch.setChecked(true);
			ledSwitch.setChecked(false);  
		} else if (ledBuzzerStatus == 6) {
			buzzerSwitch.setChecked(false);
			ledSwitch.setChecked(true);
		} else {
			buzzerLabel.setText("TAG Buzzer");
			ledSwitch.setEnabled(false);
		}
		// A frequency of 0 overrides the status above and shows both switches off.
		if (tagData.frequency == 0) {
			buzzerSwitch.setChecked(false);
			ledSwitch.setChecked(false);
		}
		volumeBar = (SeekBar) rootView.findViewById(R.id.volume);
		tagAddressCopy = tagAddress;

		tagNameEdit.setOnFocusChangeListener( new View.OnFocusChangeListener() {

			
			public void onFocusChange(View v, boolean hasFocus) {
				// Hides the soft keyboard whenever the name field loses focus.
				if (!hasFocus) {
					hideKeyboard(v);  
				} 
			}
		}); 
		tagNameEdit.addTextChangedListener(new TextWatcher() { 
			
			public void onTextChanged(CharSequence s, int start, int before, int count) { }

			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			
			// Mirrors the name being typed into the title using the same 13-character cut as
			// above, and shows "Title" when the field is empty.
			public void afterTextChanged(Editable s) {
				if(s.toString().length()==0){
					tagNameText.setText("Title");
				}
				else if(s.toString().trim().length() > 13){
					tagNameText.setText(s.toString().substring(0, 13)+"...");
				}	
				else
				{
					tagNameText.setText(s.toString());
				}
			}
		});
		ArrayAdapter<CharSequence> toneSpinnerAdapter = ArrayAdapter
				.createFromResource(getContext(), R.array.tone,
						android.R.layout.simple_spinner_item);
		toneSpinnerAdapter
		.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		toneSpinner.setAdapter(toneSpinnerAdapter);
		// With a temporary copy present, such as after returning from the picture screen, the
		// tone, alert mode, name, volume and vibration come from it instead of the stored record.
		// toneIndex is the tone's position in the R.array.tone adapter and is also used to index
		// alertToneNames.
		if (cachedData != null) {
			toneSpinner.setSelection(toneSpinnerAdapter
					.getPosition(cachedData.tone));
			toneName = cachedData.tone;
			alertToneBtn.setText(cachedData.tone);
			alertModeBtn.setText(alertModeNames[cachedData.alert]);
			
			toneIndex = toneSpinnerAdapter.getPosition(cachedData.tone);
			alertToneBtn.setText(alertToneNames[toneIndex]);
			lastAlertMode = cachedData.alert;
			MainActivity.selectedIndex = cachedData.alert ;
			tagNameEdit.setText(cachedData.name);
			volumeBar.setProgress(cachedData.volume);
			vibrSwitch.setChecked(cachedData.vibration);
		} else {
			toneSpinner.setSelection(toneSpinnerAdapter
					.getPosition(tagData.tone));
			toneName = tagData.tone;
			alertModeBtn.setText(alertModeNames[tagData.alert]);
			
			lastAlertMode = tagData.alert;
			toneIndex = toneSpinnerAdapter.getPosition(tagData.tone);
			alertToneBtn.setText(alertToneNames[toneIndex]);
			tagNameEdit.setText(tagData.name);
			volumeBar.setProgress(tagData.volume);
			if( tagData.alert==0 && !tagData.vibration) {
				vibrSwitch.setChecked(false);
			} else { 
				vibrSwitch.setChecked(tagData.vibration);
			}
		}

		buzzerLayout = (LinearLayout) rootView.findViewById(R.id.layoutbuzzer);
		ledLayout = (LinearLayout) rootView.findViewById(R.id.layoutled);

		frequencyLayout = (LinearLayout) rootView.findViewById(R.id.layoutfrequency);
		logshotLayout = (LinearLayout) rootView.findViewById(R.id.layoutlogshot);
		// The connecting map is read only when the tag counts as connected, because || stops at
		// the first true operand. When the controls are disabled, each Bluetooth row answers a tap
		// with a "not connected" toast instead.
		if( !isTagConnected(tagData) || !Globals.connectingMap.get(new String(tagData.address)) ) {

			disableControls();

			buzzerLayout.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					Toast.makeText(getContext(),"MyTag Not Connected",Toast.LENGTH_LONG).show();

				}
			});
			ledLayout.setOnClickListener(new View.OnClickListener() {

				

				public void onClick(View v) {

					Toast.makeText(getContext(),"MyTag Not Connected",Toast.LENGTH_LONG).show();

				}
			});

			frequencyLayout.setOnClickListener(new View.OnClickListener() {



				public void onClick(View v) {
					Toast.makeText(getContext(),"MyTag Not Connected",Toast.LENGTH_LONG).show();

				}
			});

			logshotLayout.setOnClickListener(new View.OnClickListener() {

				

				public void onClick(View v) {
					Toast.makeText(getContext(),"MyTag Not Connected",Toast.LENGTH_LONG).show();

				}
			});

		} else {

			// When connected, the switches and range and sleep buttons are made usable. The rows
			// themselves are made unclickable so taps reach the switches.
			buzzerSwitch.setAlpha((float) 1);
			ledSwitch.setAlpha((float) 1);
			buzzerSwitch.setClickable(true);
			ledSwitch.setClickable(true);

			tagRangeBtn.setEnabled(true);
			sleepModeBtn.setEnabled(true);

			buzzerLayout.setClickable(false);

			ledLayout.setClickable(false);

			frequencyLayout.setClickable(false); 
			logshotLayout.setClickable(false);
			buzzerSwitch.setEnabled(true);
			ledSwitch.setEnabled(true);
		}
		// Must run after the layouts above are bound, because enableConnectedControls touches
		// them.
		handleAlertMode(tagData); 


		updateBtn = (Button) rootView.findViewById(R.id.update);
		
		newUpdateBtn = (Button) rootView.findViewById(R.id.new_update_btn);
		
		newUpdateBtn.setOnClickListener(new View.OnClickListener() {

			
			public void onClick(View v) {
				// The second update button just runs the main update handler.
				updateBtn.performClick();
		}
		});

		updateBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String tagName = tagNameEdit.getText().toString();
				String imageBlob = tagController.getTempImageData();
				int imageType = tagController.getTempImageType();

				// The tone and alert mode come from fields updated by the spinner and dialogs, not
				// from the views, so the last choice made on this screen is what gets saved.
				String tone = toneName;
				int volume = volumeBar.getProgress();
				boolean vibration = vibrSwitch.isChecked();
				int alert = lastAlertMode;

				// alert mode 1 is "Away"
				if( alert!=tagData.alert && alert==1
						&& AppUtils.isAwayLimitReached(alert) ) {
					Toast.makeText(getContext(),"Can`t able to set Away Mode. You have reached the Max Limit."
							,Toast.LENGTH_SHORT).show();
				}
				else {
					// alarmLevel packs the seconds in its low four bits and the LED/buzzer status
					// above them. For example, sleepSeconds 2 with both switches on gives 3 + 128
					// = 131, the same layout onViewCreated decodes.
					AppUtils.alarmLevel = sleepSeconds+1;
					int alertSetting = 0;
					// alertSetting is 2 when either switch is on and 0 otherwise; it is stored in
					// AppUtils.ledLevel only after a successful range write.
					if( buzzerSwitch.isChecked()|| ledSwitch.isChecked() ) {
						alertSetting = 2;
					}
					int ledBuzzerSetting = 0;
					if( ledSwitch.isEnabled()) {
						if( buzzerSwitch.isChecked() && ledSwitch.isChecked() ) {
							ledBuzzerSetting = 128;
						} else if(buzzerSwitch.isChecked()) {
							ledBuzzerSetting = 112; 
						} else {
							ledBuzzerSetting = 96;
						}
					}
					AppUtils.alarmLevel += ledBuzzerSetting;

					int range = tagRange;
					// The new record keeps the battery, distance, frequency, color and sleepTime
					// of the loaded record. The range picked on this screen travels only through
					// sendAlertToDevice.
					TagInfo2 tagInfo = new TagInfo2(tagAddressCopy, tagName, imageBlob,
							tone,vibration, alert,volume, imageType, tagData.tagType,
							tagData.battery, tagData.distance, tagData.frequency, tagData.color, 
							tagData.sleepTime, true);

					// Validation runs only after the record is built, and a failure returns before
					// anything is stored or any timers are touched.
					if (!validateInput(tagName, imageBlob, tone))
						return;

					if (!saveTag(tagInfo))
						return;

					// Any pending timer kept for this address in Globals is cancelled and dropped
					// once the save succeeds.
					if( Globals.pendingTimers.containsKey(tagInfo.address) ) {
						Globals.pendingTimers.get(tagInfo.address).cancel();
						Globals.pendingTimers.remove(tagInfo.address);
					}

					// Leaving Away removes the tag from the Away set and from pending disconnects.
					// Entering Away resets the lost flag to false and starts monitoring the
					// address.
					if( tagData.alert != alert && tagData.alert==1 ) {
						AppUtils.removeAwayTag(tagData.address);
						try {
							Globals.pendingDisconnects.remove(new String(tagData.address));
						} catch(Exception e) { }
					} else if(tagData.alert != alert && alert==1) {
						Globals.lostMap.remove(tagData.address);
						Globals.lostMap.put(tagData.address,false);
						AppUtils.startTagMonitoring(tagData.address,getContext());
					}

					// The range is written to the tag only when the alert mode held in tagData is
					// Away. tagData is the record loaded when the screen opened, or last reloaded
					// by isTagConnected. The write's result is not checked.
					if( tagData.alert == 1 ) {
						sendAlertToDevice(tagData.address,range,alertSetting);
					} 


					FragmentNavigator navigation = new FragmentNavigator(getContext());
					android.support.v4.app.FragmentTransaction fragmentTransaction = ((android.support.v4.app.FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction();
					navigation.enterTransition(fragmentTransaction);
					// Goes to the home screen without a back-stack entry; commitAllowingStateLoss
					// lets the commit go through even after the activity has saved its state.
					fragmentTransaction.replace(R.id.your_placeholder, new HomeFragment());
					fragmentTransaction.commitAllowingStateLoss();
					Toast.makeText(getContext(),"Tag Settings Updated.",Toast.LENGTH_SHORT).show();
				}
			}
		});

		removeBtn = (Button) rootView.findViewById(R.id.remove_btn);
		transferBtn = (Button) rootView.findViewById(R.id.transfer_btn);

		removeBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(final View v) {

				final Dialog dialog = new Dialog(getContext());
				dialog.setContentView(R.layout.remove_dialog);
				TextView header = (TextView) dialog.findViewById(R.id.header);
				header.setText("Delete TAG?");
				TextView remove_text = (TextView) dialog.findViewById(R.id.decription_text);
				remove_text.setText("Are you sure you want to detele the TAG. " +
						"This cannot be reversed from your phone.");

				Button noBtn = (Button) dialog.findViewById(R.id.btn_2);
				noBtn.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						dialog.dismiss();

					}
				});
				Button yesBtn = (Button) dialog.findViewById(R.id.btn_3);
				yesBtn.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						// removeStatus turns false only when the server delete fails and the
						// server still lists the device.
						boolean removeStatus = true;
						String removeTagAddress = "";
						// Removal needs the internet. If the server removal fails but isDeviceRegistered
						// reports the tag still present, nothing is deleted and a connectivity
						// message is shown. If isDeviceRegistered reports it absent, the tag is deleted
						// locally anyway.
						if (AppUtils.isNetworkAvailable(getContext())) {
							removeTagAddress = tagData.address;
							if( DeviceApi.deleteDevice(removeTagAddress) ) {
								Globals.deviceAddresses.remove(removeTagAddress);

								if( tagData.alert == 1 ) {
									AppUtils.removeAwayTag(removeTagAddress);
								}

								tagController.removeTag(removeTagAddress);
								// Once no device addresses remain, the service is restarted
								// through AppUtils.
								if( Globals.deviceAddresses.size()==0 )  {
									AppUtils.restartService(getContext());
								}
							} else {
								if(DeviceApi.isDeviceRegistered(removeTagAddress)) {
									removeStatus = false;
								} else {
									Globals.deviceAddresses.remove(removeTagAddress);
									if( tagData.alert == 1 ) {
										AppUtils.removeAwayTag(removeTagAddress);
									}

									tagController.removeTag(removeTagAddress);
									if( Globals.deviceAddresses.size()==0 )  {
										AppUtils.restartService(getContext());
									}
								}
							}
							if (!removeStatus) {
								Toast.makeText(getContext(),
										"Conectivity issue. Please try again.",
										Toast.LENGTH_SHORT).show();
							} else {
								// The dialog is dismissed whether or not the navigation to the
								// removed screen throws.
								try {
									FragmentNavigator navigation = new FragmentNavigator(getContext());
									android.support.v4.app.FragmentTransaction fragmentTransaction = ((android.support.v4.app.FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction();
									navigation.enterTransition(fragmentTransaction);
									fragmentTransaction.replace(R.id.your_placeholder, new RemovedViewFragment());
									fragmentTransaction.commitAllowingStateLoss();
									dialog.dismiss();
								} catch (Exception ex) {
									dialog.dismiss();
								}
							}
						} else { 
							Toast.makeText(getContext(),
									"Please Connect to the Internet", Toast.LENGTH_SHORT).show();															

						}
					}
				});
				dialog.show();
			}
		});

		transferBtn.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {

				final Dialog dialog = new Dialog(getContext());
				// Reuses the remove dialog's layout without changing its header or description
				// text.
				dialog.setContentView(R.layout.remove_dialog);
				Button noBtn = (Button) dialog.findViewById(R.id.btn_2);
				noBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();

					}
				});
				Button yesBtn = (Button) dialog.findViewById(R.id.btn_3);
				yesBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The transfer screen reads the tag from its static selectedTag, so it is
						// set before the transaction is committed.
						TransferSingleFragment.selectedTag = tagData;
						android.support.v4.app.FragmentTransaction fragmentTransaction =  ((android.support.v4.app.FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction();
						fragmentTransaction.replace(R.id.your_placeholder, new TransferSingleFragment());
						fragmentTransaction.commit();
						dialog.dismiss();					
					}
				});
				dialog.show();
			}
		});

		attachHideKeyboardListeners(rootView);
	}

	/**
	 * Only Away tags (alert 1) are watched: if not yet connected the polling timer starts, and if
	 * connected it is cancelled and the Bluetooth controls are enabled.
	 */
	public void handleAlertMode(TagInfo2 tagData) {
		if( tagData.alert == 1 ) {
			if( !isTagConnected(tagData) ) {
				alertTimer.start();
			} else {
				alertTimer.cancel();
				enableConnectedControls();
			}
		}
	}

	// Keeps polling every 5 seconds until the tag is connected or the view is destroyed
	CountDownTimer alertTimer = new CountDownTimer(5000,1000) {

		
		// The timer runs 5000 ms and does nothing on its ticks. On finishing it restarts itself
		// while an Away tag is still disconnected, so the check repeats about every five seconds.
		// It stops once the tag connects or the mode is no longer Away.
		public void onFinish() {
			if(tagData.alert == 1 ) {
				if(!isTagConnected(tagData)) {
					alertTimer.start();
					return;
				} else {
					enableConnectedControls();
				}
			}
			alertTimer.cancel();
		}

		
		public void onTick(long milliseconds) {
		}
	};

	@Override
	public void onDestroyView() {
		// A view made again later starts the polling again in onViewCreated.
		alertTimer.cancel();
		super.onDestroyView();
	}

	private static UUID UUID_TX_POWER_SERVICE = UUID
			.fromString("00001804-0000-1000-8000-00805f9b34fb");	
	private static UUID UUID_TX_POWER_LEVEL_CHAR = UUID
			.fromString("00002A07-0000-1000-8000-00805f9b34fb");


	/**
	 * Returns false when the gatt, the Tx Power service (0x1804) or its Tx Power Level
	 * characteristic (0x2A07) is missing. Otherwise it writes powerLevel as one byte, for example
	 * range 1 becomes 0x01, and returns whether Android accepted the write request.
	 */
	public boolean writeTxPowerLevel(BluetoothGatt bluetoothgatt ,int powerLevel) {
		BluetoothGattService txPowerService = null;  
		BluetoothGattCharacteristic txPowerLevelChar = null;
		if (bluetoothgatt == null) {
			return false;
		}

		txPowerService = bluetoothgatt
				.getService(UUID_TX_POWER_SERVICE);

		if (txPowerService == null) {
			return false;
		}
		txPowerLevelChar = txPowerService
				.getCharacteristic(UUID_TX_POWER_LEVEL_CHAR);
		if (txPowerLevelChar == null) {
			return false;
		}
		byte[] value = new byte[1];
		value[0] = (byte) (powerLevel & 0xFF );
		txPowerLevelChar.setValue(value);
		txPowerLevelChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
		return bluetoothgatt.writeCharacteristic(txPowerLevelChar);

	}

	/**
	 * This scans the first connectedCount gatt entries for a matching address.
	 * AppUtils.ledLevel is stored only after a successful write. It returns false when no
	 * connected gatt matches.
	 */
	public boolean sendAlertToDevice(String address, int range, int alertSetting) {
		// Only the first connectedCount slots of Globals.gatts are searched; the first gatt whose
		// device address matches decides the result.
		int connectionCount = Globals.connectedCount;
		BluetoothGatt gatt = null;
		for( int i=0; i<connectionCount; i++ ) {
			gatt = Globals.gatts[i];
			String gattAddress = gatt.getDevice().getAddress();
			if( address.equals(gattAddress)) {
				if( writeTxPowerLevel(gatt,range) ) {
					AppUtils.ledLevel = alertSetting;
					return true;
				} 
				else return false;
			}
		}
		return false;
	}

	/**
	 * Names shorter than 4 characters are rejected with an error on the field. The tone "Select a
	 * Tone" counts as no choice.
	 */
	public boolean validateInput(String tagName, String imageBlob, String tone) {
		if (tagName.length() < 4) {
			tagNameEdit.setHint("Please Enter Valid Tag Name");
			tagNameEdit
					.setError("Please Enter minimum 4 Character Tag Name");
			Toast.makeText(getContext(),
					"Please Enter Valid Tag Name .", Toast.LENGTH_SHORT)
					.show();
			return false;
		} else if (tone.equals("Select a Tone")) {
			Toast.makeText(getContext(),
					"Please Select any NotificationFrag Tone .",
					Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * Dims to 60% opacity and disables the controls that need a live Bluetooth connection.
	 */
	public void disableControls() {

		sleepModeBtn.setEnabled(false);
		tagRangeBtn.setEnabled(false);
		buzzerSwitch.setEnabled(false);
		ledSwitch.setEnabled(false);
		sleepModeBtn.setAlpha((float)0.6);
		tagRangeBtn.setAlpha((float)0.6);
		buzzerSwitch.setAlpha((float)0.6);
		ledSwitch.setAlpha((float)0.6);

	}

	public void enableControls() {
		buzzerSwitch.setAlpha((float)1);
		ledSwitch.setAlpha((float)1);
		sleepModeBtn.setAlpha((float)1);
		tagRangeBtn.setAlpha((float)1);
		sleepModeBtn.setEnabled(true);
		tagRangeBtn.setEnabled(true);
		buzzerSwitch.setEnabled(true);
		ledSwitch.setEnabled(true);
	}

	/**
	 * Copies the editable fields into TagStorage's temporary tag for the current tagAddress;
	 * onViewCreated reads this back through getTempTag.
	 */
	public void saveTagState() {
		String newTagName = tagNameEdit.getText().toString();
		String tone = toneName;
		int volume = volumeBar.getProgress();
		boolean vibration = vibrSwitch.isChecked();
		int alert = lastAlertMode;
		
		tagController.saveTempTag(newTagName, tone, volume, vibration, alert, tagAddress);
	}

	/**
	 * Same steps as the connected branch of onViewCreated, followed by enableControls, which
	 * restores full opacity.
	 */
	public void enableConnectedControls() {

		buzzerSwitch.setClickable(true);
		ledSwitch.setClickable(true);
		tagRangeBtn.setEnabled(true);
		sleepModeBtn.setEnabled(true);
		buzzerLayout.setClickable(false);
		ledLayout.setClickable(false);
		frequencyLayout.setClickable(false);
		logshotLayout.setClickable(false);
		buzzerSwitch.setEnabled(true);
		ledSwitch.setEnabled(true);
		enableControls();
	}

	/**
	 * Walks the whole view tree depth-first. Every view that is not an EditText hides the keyboard
	 * when touched. The listener returns false, so the touch still reaches the view's normal
	 * handling.
	 */
	public void attachHideKeyboardListeners(View view) {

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
				attachHideKeyboardListeners(innerView);
			}
		}
	}

	/**
	 * This also overwrites the shared AppUtils.tagConnected. Any exception during the lookup
	 * leaves the result false. When connected, the screen's record is reloaded from storage, so
	 * what the app stored since the screen opened is kept.
	 */
	public boolean isTagConnected(TagInfo2 tagData) {
		AppUtils.tagConnected = false;
		try {
			// A missing map entry unboxes null and throws, which the catch turns into false. The
			// address is copied into a new String, which finds the same entry because map lookup
			// uses equals.
			AppUtils.tagConnected = Globals.connectedMap.get(new String(tagData.address));
			if(AppUtils.tagConnected) {
				this.tagData = tagController.getTag(tagData.address);
			}
		} catch( Exception ex ) {

		}
		return AppUtils.tagConnected;
	}

	public void hideKeyboard(View v) {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Flag 0 hides the keyboard without any extra conditions.
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	public boolean saveTag(TagInfo2 tagInfo) {
		// Returns TagStorage's result unchanged, and the update handler stops when it is false.
		return tagController.updateTag(tagInfo);
	}
}
