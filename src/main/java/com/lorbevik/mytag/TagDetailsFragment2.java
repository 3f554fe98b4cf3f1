/*
 * Collects a name, alert tone, volume, vibration setting and mode for the tag picked in
 * FoundDevicesFragment, then registers it. The tag's address, type and colour come from
 * FoundDevicesFragment's statics; any earlier draft and image come from TagStorage's temp slots.
 * Tapping the image saves the draft through saveDetails before Constants is shown, so
 * onViewCreated can restore the fields later. Save validates the input and, after a short timer,
 * registerTag registers the tag remotely with DeviceApi and then stores it locally, retrying the
 * local store once. Cancel discards the draft and returns to ScanFragment.
 */
package com.lorbevik.mytag;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

public class TagDetailsFragment2  extends android.support.v4.app.Fragment {
	RadioGroup modeGroup;
	EditText nameEdit;
	Switch vibrationSwitch;
	SeekBar volumeBar;
	Spinner toneSpinner ;
	Button saveButton,cancelButton ;
	String deviceAddress;
	int selectedIcon;
	ImageView tagImage ;
	TagStorage tagStore;
	String selectedTone ;
	ShowcaseHelper tutorialOverlay;
	public static String defaultName="";
	LinearLayout showcaseOne,showcaseTwo;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
		return inflater.inflate(R.layout.firsttimetagdetails, container, false);
	}

	 @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		 // Moves Registration's page flags from the first page to the second; a successful save
		 // clears showPageTwo again.
		 Registration.showPageOne = false;
		 Registration.showPageTwo = true;
		 tagStore = new TagStorage(getContext());
		 SpannableString spannable = new SpannableString("MYTAG");
		 spannable.setSpan(new RelativeSizeSpan(1f), 0, 2, 0); // set size
		 spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.my)), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		 spannable.setSpan(new RelativeSizeSpan(1.66f), 2, 5, 0); // set size
		 spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.tag)), 2, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		 TextView myLogoText = (TextView) view.findViewById(R.id.imgLogo);
		 TextView update = (TextView) view.findViewById(R.id.titleupdate);
		 TextView name = (TextView) view.findViewById(R.id.givetagname);
		 TextView tone = (TextView) view.findViewById(R.id.setalerttone);
		 TextView volume = (TextView) view.findViewById(R.id.setvolume);
		 TextView mode = (TextView) view.findViewById(R.id.setmode);
		 ButtonStyler styler = new ButtonStyler(getContext());
		 styler.applyLightFont(update);
		 // If the parts are joined in order, offset 14 is where the first MYTAG starts and 75
		 // where the second starts, so any change to the wording shifts these ranges.
		 styler.setWhiteTextParts(update, "We found your ", "MY", "TAG", ". Please give it a name and select preferences for this ", "MY", "TAG", ".");
		 styler.applyDecorativeFont(update, 14, 19);
		 styler.applyDecorativeFont(update, 75, 81);
		 styler.applyLightFont(name);
		 styler.applyLightFont(tone);
		 styler.applyLightFont(volume);
		 styler.applyLightFont(mode);
		 styler.applyLightFont(myLogoText);
		 myLogoText.setText(spannable);
		 showcaseOne=(LinearLayout)view.findViewById(R.id.FirstTimeTagDetailSwocase1);
		 showcaseTwo=(LinearLayout)view.findViewById(R.id.FirstTimeTagDetailSwocase2);
		 // The tutorial overlay appears once, because the shared flag is cleared right after it is
		 // shown.
		 if(Registration.showDetailsTutorial) {
			 tutorialOverlay=new ShowcaseHelper(Registration.appContext,Registration.activity);
			 tutorialOverlay.showTargetPair(showcaseOne, showcaseTwo, "Add Image \n Please add and update Modified Tag Image", "Basic Information \n Please fill the details to easily identify \n the MyTag.");
			 Registration.showDetailsTutorial=false;
		 }
		tagImage = (ImageView) view.findViewById(R.id.listitemimage);
		Bitmap defaultBitmap = ResourceBitmapLoader.decodeSampledBitmap(R.drawable.blank, getContext(), 300);
		// The tag type chosen in FoundDevicesFragment is kept here and later passed into TagInfo2.
		selectedIcon = FoundDevicesFragment.selectedTagType;
		// A temp image survives the trip to Constants. When there is none, the blank
		// bitmap is stored so the tag still has one.
		Bitmap  tempImage = tagStore.getTempImage();
		if(tempImage != null) {
			tagImage.setImageBitmap(BitmapUtils.resizeBitmap(tempImage, 500));
		}else {
			tagImage.setImageResource(R.drawable.blank);
			tagStore.saveTempImage(defaultBitmap);
		}
		toneSpinner = (Spinner) view.findViewById(R.id.tonespinner);
		vibrationSwitch = (Switch) view.findViewById(R.id.vibrswitch);
		volumeBar = (SeekBar) view.findViewById(R.id.volume);
		deviceAddress = FoundDevicesFragment.selectedAddress;
		nameEdit = (EditText) view.findViewById(R.id.name);
		styler.applyLightFont(nameEdit);
		nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) {
					hideKeyboard(v);
				}
			}
		});
		modeGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
		ArrayAdapter<CharSequence> adapter =ArrayAdapter.createFromResource(getContext(), R.array.tone, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		toneSpinner.setAdapter(adapter);
		// selectedTone is set only by this listener, and both save paths read it; validateInput
		// rejects the entry "Select a Tone".
		toneSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos,long id) {
				selectedTone = parent.getItemAtPosition(pos).toString();
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
		// Restores a saved draft. Alert 2 checks radioButton and alert 1 checks radioButton2, the
		// reverse of the mapping the save handlers use; any other value leaves the group as laid
		// out.
		TagConfig tempTag = tagStore.getTempTag();
		if(tempTag != null) {
			toneSpinner.setSelection(adapter.getPosition(tempTag.tone));
			if(tempTag.alert == 2) {
				modeGroup.check(R.id.radioButton);
			}else if(tempTag.alert == 1) {
				modeGroup.check(R.id.radioButton2);
			}
			nameEdit.setText(tempTag.name);
			volumeBar.setProgress(tempTag.volume);
			vibrationSwitch.setChecked(tempTag.vibration);
		}
		// The form is saved as a draft first, so the fields survive while Constants is shown.
		tagImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveDetails();
				android.support.v4.app.Fragment fragment = new Constants();
				android.support.v4.app.FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.your_placeholderregis, fragment);
				ft.commit();
			}
		});
		cancelButton = (Button) view.findViewById(R.id.cancel);
		styler.applyLightFont(cancelButton);
		saveButton = (Button) view.findViewById(R.id.save);
		styler.applyLightFont(saveButton);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel drops the draft so that the next tag does not inherit these fields.
				tagStore.removeTempTag();
				android.support.v4.app.Fragment fragment = new  ScanFragment();
				android.support.v4.app.FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.your_placeholderregis, fragment);
				ft.commit();
			}
		});
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The name is trimmed here, but not in saveDetails, so spaces alone do not pass
				// the 4-character check.
				final String name = nameEdit.getText().toString().trim();
				final String imageData = tagStore.getTempImageData();
				final int imageType = tagStore.getTempImageType();
				final String tone = selectedTone;
				final int volume = volumeBar.getProgress();
				final boolean vibration = vibrationSwitch.isChecked();
				// Mode stays 0 when neither radio button is checked.
				int mode = 0;
				if(modeGroup.getCheckedRadioButtonId() == R.id.radioButton) {
					mode = 2;
				}else if(modeGroup.getCheckedRadioButtonId() == R.id.radioButton2) {
					mode = 1;
				}
				// Built before validation from the form fields, the stored image, the type and
				// colour chosen in FoundDevicesFragment, and AppUtils.sleepTime; the other literal
				// arguments are the same for every new tag.
				final TagInfo2 tagInfo2 = new TagInfo2(deviceAddress, name, imageData, tone, vibration, mode, volume, imageType, selectedIcon, 0, 0, 2, FoundDevicesFragment.selectedTagColor, AppUtils.sleepTime, true);
				if(validateInput(name, imageData, tone)) {
					AppUtils.showProgress(getActivity(), getContext());
					// A single 100 ms timer delays registerTag until after this handler returns,
					// so the progress indicator can be shown first; onFinish runs on the thread
					// that started the timer.
					new CountDownTimer(100, 100) {
						public void onTick(long millisUntilFinished) {}
						public void onFinish() {
							if(registerTag(tagInfo2)) {
								Registration.showPageTwo = false;
								tagStore.removeTempTag();
								AppUtils.hideProgress();
								Registration.returnToMain();
							} else {
								AppUtils.hideProgress();
								Toast.makeText(getContext(), "Device was already registered.", Toast.LENGTH_SHORT).show();
							}
						}
					}.start();
				}
			}
		});
		AppUtils.setLabel(tone, "Select an alert tone ");
		AppUtils.setLabel(name, "Give a name to your MyTag ");
	}
	
	/**
	 * Local storage runs only after DeviceApi accepts the registration. A remote refusal returns
	 * false, and a failed local addTag leaves the result to retryRegister.
	 */
	public boolean registerTag(TagInfo2 tagInfo2) {
		TagStorage tagStore = new TagStorage(getContext());
		final boolean ok = DeviceApi.registerDevice(tagInfo2.address, tagStore.getUserMobile(), tagInfo2.tagType, tagInfo2.color);
		if(ok) {
			boolean stored = tagStore.addTag(tagInfo2);
			if(!stored)
				return retryRegister(tagInfo2);
			else
				return true;
		}else {
			return false;
		}
	}

	/**
	 * Checks run in this order and stop at the first failure, which shows a toast and returns
	 * false. The name needs at least 4 characters, so "Key" fails and "Keys" passes. The tone must
	 * not be the placeholder, and a temp image must exist.
	 */
	public boolean validateInput(String name, String imageData, String tone) {
		Bitmap tempImage = tagStore.getTempImage();
		if( name.length()< 4){
			nameEdit.setHint("Please Enter Valid Tag Name");
			nameEdit.setError("Please Enter minimum 4 Character Tag Name");
			Toast.makeText(getContext(),"Please Enter Valid Tag Name .",Toast.LENGTH_SHORT).show();
			return false;
		} else if (tone.equals("Select a Tone")) {
			Toast.makeText(getContext(),"Please Select any NotificationFrag Tone .",Toast.LENGTH_SHORT).show();
			return false;
		} else if(tempImage == null) {
			Toast.makeText(getContext(),"Please add any Image .",Toast.LENGTH_SHORT).show();
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Stores the untrimmed name together with the same mode mapping the save button uses (first
	 * button 2, second 1, none 0).
	 */
	public void saveDetails() {
		final  String name = nameEdit.getText().toString();
	    final  String tone = selectedTone;
	    final  int volume = volumeBar.getProgress();
		final boolean vibration = vibrationSwitch.isChecked();
		int mode = 0;
		if(modeGroup.getCheckedRadioButtonId() == R.id.radioButton) {
			mode = 2;
		}else if(modeGroup.getCheckedRadioButtonId() == R.id.radioButton2) {
			mode = 1;
		}
		tagStore.saveTempTag(name, tone, volume, vibration, mode, deviceAddress);
	}

	/**
	 * Hides the soft keyboard for the window that holds the view which lost focus.
	 */
	public void hideKeyboard(View view) {
		InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Calls addTag once more and returns false if it fails again. An exception counts as
	 * success.
	 */
	public boolean retryRegister(TagInfo2 tagInfo2) {
		try {
			TagStorage tagStorage = new TagStorage(getContext());
			final boolean stored = tagStorage.addTag(tagInfo2);
			if(!stored) {
				return false;
			}else {
				return true;
			}
		}catch(Exception ex) {
			return true;
		}
	}
 }
