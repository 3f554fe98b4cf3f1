/*
 * Binds an array of tag records to home-list rows, caching a view holder in each row's tag so
 * recycled rows skip the view lookups. Each bind first resets the row to away-mode defaults. It
 * then sets layouts, icons, battery image and signal ring from the tag's alert value (0 off, 2
 * approach, anything else away) and its snooze flag. Row buttons hand the tag to MainActivity
 * dialogs, HomeFragment actions or new fragments through static fields. The buzz button finds the
 * tag's open client in Globals.gatts and writes one alert byte to the Immediate Alert
 * characteristic. Pinned rows pulse their background through fadeInBackground and
 * fadeOutBackground, which hand off through a worker thread and a Handler; the animator stored as
 * the view's tag marks which chain owns it.
 */
package com.lorbevik.mytag;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbevik.mytag.Scrolling_Floating_Action_Button.BlurHelper;
import com.lorbevik.mytag.UiConstants.Screen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class TagListAdapter extends BaseAdapter {
    /**
     * Read by getCount, getItem and getView at each position; the array is used as passed in.
     */
    TagInfo2[] tags;
    private Activity activity;
    private LayoutInflater inflater;
    Context context;
    /**
     * Taken from the system BluetoothManager and checked on buzz clicks. The signal display in
     * getView reads Globals.bluetoothAdapter instead.
     */
    BluetoothAdapter bluetoothAdapter;

    public HashMap<String, Integer> addressIndex;
    public ArrayList<Object> objects;
    ButtonStyler fontHelper;
    /**
     * Used only by the edit button, to drop the temporary tag before opening settings.
     */
    TagStorage storage;


    TagListAdapter(Activity a, TagInfo2[] tags, Context c) {

        this.activity = a;
        this.tags = tags;
        this.context = c;
        this.objects = new ArrayList<Object>();
        this.addressIndex = new HashMap<String, Integer>();
        this.storage = new TagStorage(this.context);

        BluetoothManager btManager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = btManager.getAdapter();
        fontHelper = new ButtonStyler(this.context);


    }

    /**
     * Static, so it is shared by every adapter instance. It is set just before the mode switch or
     * mode button opens a MainActivity dialog.
     */
    static TagInfo2 selectedTag;

    /**
     * Shows the background and animates it from opaque white to color over 1000 ms. A worker
     * thread waits 1200 ms, just past the animation, then posts to a Handler that runs
     * fadeOutBackground. The Handler binds to the calling thread's Looper, so this must be called
     * on a Looper thread, as getView is. fadeOut is passed on as keepVisible.
     */
    public void fadeInBackground(final LinearLayout background, final int color, final boolean fadeOut) {
        background.setVisibility(View.VISIBLE);

        final ObjectAnimator animator = ObjectAnimator.ofObject(background, "backgroundColor", new ArgbEvaluator(), Color.argb(255, 255, 255, 255), color);
        animator.setDuration(1000);
        // The tag lets getView cancel this animator when the row is rebound. It also lets the
        // posted step see that a newer chain has taken over.
        background.setTag(animator);
        animator.start();

        final int targetColor = color;
        final boolean keepVisible = fadeOut;
        final Handler handler = new Handler();
        Runnable r1 = new Runnable() {

            @Override
            public void run() {

                try {
                    Thread.sleep(1200);
                } catch (Exception e) {
                }

                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        // A later chain or bind has taken the view over, so this chain ends here.
                        if (background.getTag() != animator) {
                            return;
                        }
                        // keepVisible is passed on unchanged, and fadeOutBackground decides
                        // whether to pulse again.
                        fadeOutBackground(background, targetColor, keepVisible);
                    }
                });

            }
        };
        Thread t1 = new Thread(r1);
        t1.start();

    }

    /**
     * Reverses the fade, from color back to opaque white over 1000 ms. After the same 1200 ms wait
     * it either starts one more fade-in or hides the view, provided this animator still owns the
     * view.
     */
    public void fadeOutBackground(final LinearLayout background, final int color, final boolean fadeOut) {

        final ObjectAnimator animator = ObjectAnimator.ofObject(background, "backgroundColor", new ArgbEvaluator(), color, Color.argb(255, 255, 255, 255));
        animator.setDuration(1000);
        background.setTag(animator);
        animator.start();

        final int targetColor = color;
        final boolean keepVisible = fadeOut;
        final Handler handler = new Handler();
        Runnable r1 = new Runnable() {

            @Override
            public void run() {

                try {
                    Thread.sleep(1200);
                } catch (Exception e) {
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (background.getTag() != animator) {
                            return;
                        }

                        // Traced from getView: fadeIn(true), then fadeOut(true), which starts
                        // fadeIn(false); its fadeOut(false) then hides the view. A pinned row
                        // therefore pulses twice over about 4.8 s, four 1200 ms steps, and then
                        // disappears.
                        if (keepVisible) {
                            fadeInBackground(background, targetColor, false);
                        } else {
                            background.setVisibility(View.GONE);
                        }


                    }
                });

            }
        };
        Thread t1 = new Thread(r1);
        t1.start();


    }


    /**
     * Looks for the tag only in the first connectedCount slots of Globals.gatts,
     * skipping null slots. Returns false when no address matches or anything throws.
     */
    public boolean sendBuzzByAddress(int buzz, String address) {
        try {
            // Read once. Slots at connectedCount or above are never searched, even if they hold a
            // client.
            int connectedCount = Globals.connectedCount;

            for (int i = 0; i < connectedCount; i++) {

                BluetoothGatt g = Globals.gatts[i];

                if (g == null) {
                    continue;
                }

                // Exact, case-sensitive string comparison; only the first matching slot is used.
                if (g.getDevice().getAddress().equals(address)) {

                    Logger.log("Mobile Button", "Tag Image Pressed");
                    return sendBuzzCommand(g, buzz);
                }

            }

        } catch (Exception ex) {

        }

        return false;
    }

    /**
     * Writes the low byte of buzz as the one-byte alert level. Returns false when gatt is null,
     * the service or characteristic is absent, or anything throws. Otherwise it returns what
     * writeCharacteristic reports, which says only whether the write was started.
     */
    public boolean sendBuzzCommand(BluetoothGatt gatt, int buzz) {
        try {

            // Immediate Alert service and its Alert Level characteristic
            UUID buzzService = UUID.fromString("00001802-0000-1000-8000-00805f9b34fb");
            UUID buzzCharacteristic = UUID.fromString("00002A06-0000-1000-8000-00805f9b34fb");

            if (gatt == null) {

                return false;
            }


            BluetoothGattService service = gatt.getService(buzzService);

            if (service == null) {
                // When the service is not cached yet, discovery is started and false is returned.
                // The buzz click then shows its retry toast, and a later click can find the
                // service.
                gatt.discoverServices();
                return false;
            }

            BluetoothGattCharacteristic characteristic = service.getCharacteristic(buzzCharacteristic);
            if (characteristic == null) {

                return false;
            }
            byte[] val = new byte[1];
            // Only the low 8 bits are kept: a frequency of 258 (0x102) is written as 0x02.
            val[0] = (byte) (buzz & 0xFF);
            characteristic.setValue(val);


            return gatt.writeCharacteristic(characteristic);

        } catch (Exception ex) {

        }

        return false;
    }


    @Override
    public int getCount() {
        return tags.length;
    }

    @Override
    public Object getItem(int arg0) {
        return tags[arg0];
    }

    @Override
    public long getItemId(int arg0) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Stays null until the holder is created or fetched. The outer catch returns convertView
        // even if binding stopped partway.
        TagViewHolder holder = null;
        try {
            final TagInfo2 info = tags[position];

            if (inflater == null)
                inflater = (LayoutInflater) activity
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if (convertView == null) {

                convertView = inflater.inflate(R.layout.homelistnew, null);

                holder = new TagViewHolder();
                holder.ringHome = (ImageView) convertView.findViewById(R.id.ring_home);
                holder.snoozeButtonBack = (ImageView) convertView.findViewById(R.id.snooze_btn_back);
                holder.onOffButton = (ImageView) convertView.findViewById(R.id.on_off);
                holder.buzzButton = (ImageView) convertView.findViewById(R.id.imageButton);
                holder.tagImage = (ImageView) convertView.findViewById(R.id.tagimage);
                holder.tagProgress = (ProgressBar) convertView.findViewById(R.id.tagprogress);
                holder.rssiProgress = (ProgressBar) convertView.findViewById(R.id.progressBarRssi);
                holder.tagProgressImage = (ImageView) convertView.findViewById(R.id.tagprogressimage);
                holder.batteryImage = (ImageView) convertView.findViewById(R.id.tagbateryimage);
                holder.deviceAddress = (TextView) convertView.findViewById(R.id.deviceaddress);
                holder.locateImage = (ImageView) convertView.findViewById(R.id.locateimage);
                holder.editProfileImage = (ImageView) convertView.findViewById(R.id.editprofileimage);
                holder.statusImage = (ImageView) convertView.findViewById(R.id.tagstatus_image);
                holder.batteryText = (TextView) convertView.findViewById(R.id.battery);
                holder.batteryProgress = (ProgressBar) convertView.findViewById(R.id.progressbattery);
                holder.homeBack = (LinearLayout) convertView.findViewById(R.id.homeback);
                holder.tagName = (TextView) convertView.findViewById(R.id.tagname);
                holder.tagMode = (TextView) convertView.findViewById(R.id.tag_mode);
                holder.enabledLayout = (LinearLayout) convertView.findViewById(R.id.tagenabled);
                holder.disabledLayout = (LinearLayout) convertView.findViewById(R.id.tagdisabled);
                holder.enableSwitch = (Switch) convertView.findViewById(R.id.switch_on_off);
                holder.offModeLayout = (LinearLayout) convertView.findViewById(R.id.off_mode_item);

                // Fonts are applied only at inflation, because a recycled row keeps the typeface
                // it was given.
                fontHelper.applyLightFont(holder.tagName);
                fontHelper.applyLightFont(holder.batteryText);

                convertView.setTag(holder);


            } else {
                holder = (TagViewHolder) convertView.getTag();
            }

            holder.deviceAddress.setText(info.address);
            holder.tagProgress.setVisibility(View.INVISIBLE);
            // A recycled row may still run a pulse chain from its previous tag. Cancelling the
            // animator and clearing the tag makes any pending posted step see a mismatch and stop.
            // The background stays hidden unless the pinned logic at the end restarts it.
            if (holder.homeBack.getTag() != null) {
                ((ObjectAnimator) holder.homeBack.getTag()).cancel();
            }
            holder.homeBack.setTag(null);
            holder.homeBack.setVisibility(View.GONE);
            // Replaced on every bind and captures this bind's info and position, so a recycled row
            // never buzzes its previous tag.
            holder.buzzButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {

                        if (bluetoothAdapter.isEnabled()) {
                            // connectedMap holds Boolean values that are unboxed here. An address
                            // missing from the map throws, the empty catch absorbs it, and the
                            // click does nothing.
                            if (info.alert == 1 && Globals.connectedMap.get(new String(tags[position].address))) {

                                // The buzz goes ahead only when info.snooze is true and
                                // AppUtils.snoozeActive is false; in every other case the snooze
                                // toast is shown.
                                if ((info.snooze && !AppUtils.snoozeActive)) {
                                    Intent in = new Intent(activity, BuzzerAnimation.class);
                                    activity.startActivity(in);


                                    // The tag's frequency becomes the alert byte. The retry toast
                                    // appears only when no connected client matched or the write
                                    // did not start, after the animation screen has already
                                    // opened.
                                    if (sendBuzzByAddress(info.frequency, info.address)) {
                                        return;
                                    }

                                    Toast.makeText(activity.getApplicationContext(), "Please Try Again Later.", Toast.LENGTH_SHORT).show();

                                } else {
                                    Toast.makeText(activity.getApplicationContext(), info.name + " has been snooze Mode.", Toast.LENGTH_LONG).show();
                                    return;
                                }

                            } else {
                                Toast.makeText(activity.getApplicationContext(), info.name + " is not Connected Now.", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(activity.getApplicationContext(), "Please enable bluetooth", Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                    }
                }
            });

            // Stays 0 when addressStates has no entry, because unboxing a null value throws into
            // the empty catch.
            int rssi = 0;


            try {
                rssi = HomeFragment.addressStates.get(info.address);
            } catch (Exception ex) {
            }

            // Defaults are set on every bind so that a recycled row loses the previous tag's mode.
            // Only modes 0 and 2 change them below.
            holder.onOffButton.setImageResource(R.drawable.new_mode_select);

            holder.buzzButton.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.new_buzz_icon));
            holder.buzzButton.setClickable(true);
            // Mode 1's text and layouts are the defaults too; modes 0 and 2 change them below.
            holder.tagMode.setText("Away mode");
            holder.enabledLayout.setVisibility(View.VISIBLE);
            holder.disabledLayout.setVisibility(View.GONE);
            holder.offModeLayout.setVisibility(View.VISIBLE);


            if (info.alert == 2) {

                holder.buzzButton.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.new_buzz_icon));
                // setOnClickListener above marks the view clickable, so disabling it has to come
                // after that call, as it does here.
                holder.buzzButton.setClickable(false);
                holder.tagMode.setText("Approach mode");

            }

            // Off mode swaps the enabled layout for the disabled one, makes the buzz button
            // unclickable and hides the off-mode item while keeping its space.
            if (info.alert == 0) {

                holder.ringHome.setImageResource(R.drawable.new_snooze_icon);
                holder.onOffButton.setImageResource(R.drawable.new_mode_select);
                holder.buzzButton.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.new_buzz_icon));
                holder.buzzButton.setClickable(false);
                holder.disabledLayout.setVisibility(View.VISIBLE);
                holder.enabledLayout.setVisibility(LinearLayout.GONE);
                holder.tagMode.setText("Off mode");
                holder.offModeLayout.setVisibility(LinearLayout.INVISIBLE);

            } else {
                // The snooze back view is hidden when snooze is true and shown otherwise. Off mode
                // leaves it as the recycled row had it.
                if (info.snooze) {


                    holder.snoozeButtonBack.setVisibility(View.GONE);
                    holder.ringHome.setImageResource(R.drawable.new_snooze_icon);


                } else {

                    holder.snoozeButtonBack.setVisibility(View.VISIBLE);
                }

            }

            holder.enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton btn, boolean b) {

                    // Any toggle puts the switch straight back to unchecked, so it never stays on.
                    // selectedIndex -1 goes to the two-mode dialog in place of a current mode.
                    btn.setChecked(false);

                    selectedTag = info;
                    MainActivity.selectedIndex = -1;
                    MainActivity a = ((MainActivity) MainActivity.activity);
                    a.showTwoModeDialog(Screen.AlertMode_HS_Switch);

                }
            });

            holder.onOffButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedTag = info;
                    // Carries the tag's current alert value into the approach dialog.
                    MainActivity.selectedIndex = info.alert;
                    MainActivity a = ((MainActivity) MainActivity.activity);
                    a.showApproachDialog(Screen.AlertMode_HS);
                }
            });


            holder.locateImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    // The locate screen learns its tag from this static address, which is set
                    // before the fragment is created. The context cast needs the adapter's context
                    // to be a FragmentActivity.
                    AppUtils.selectedAddress = info.address;

                    android.support.v4.app.FragmentActivity c = (android.support.v4.app.FragmentActivity) context;
                    ((MainActivity) activity).setToolbarIcon("LOCATETAG", 6);

                    android.support.v4.app.FragmentTransaction transaction = c.getSupportFragmentManager().beginTransaction();
                    LocateTagFragment2 fragment = new LocateTagFragment2();
                    transaction.replace(R.id.your_placeholder, fragment);
                    transaction.commit();


                }
            });

            holder.editProfileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    try {
                        // The temporary tag is removed first. The name and address then reach the
                        // settings screen through static fields that are set before the commit.
                        storage.removeTempTag();

                        TagDetailsFragment.tagName = info.name;
                        TagSettingsFragment2.tagAddress = info.address;

                        android.support.v4.app.FragmentActivity c = (android.support.v4.app.FragmentActivity) context;
                        android.support.v4.app.FragmentTransaction transaction = c.getSupportFragmentManager().beginTransaction();
                        TagSettingsFragment2 fragment = new TagSettingsFragment2();
                        transaction.replace(R.id.your_placeholder, fragment);
                        transaction.commit();
                    } catch (Exception ex) {
                    }
                }
            });

            holder.ringHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Off-mode tags ignore the ring button.
                    if (info.alert == 0) {
                        return;
                    }

                    HomeFragment home = HomeFragment.currentHome;


                    // Snoozed tags open the snooze dialog, and others are unsnoozed at once. The
                    // home list is reloaded in both cases.
                    if (info.snooze) {

                        home.showSnoozeDialog(v, info);
                    } else {

                        home.unsnoozeTag(v, info);
                        Toast.makeText(TagListAdapter.this.context, "Snooze Mode Off", Toast.LENGTH_SHORT).show();
                    }
                    HomeFragment.reloadHome();


                }
            });
            // Only image type 1 sets tagImage here, to the decoded bitmap blurred with 22 passed
            // to BlurHelper.blur. Other types leave tagImage untouched in this method.
            if (info.imageType == 1) {

                Bitmap blurBmp = BlurHelper.blur(AppUtils.decodeBitmap(info.image), 22);
                holder.tagImage.setImageBitmap(blurBmp);

            }

            // 0 shows the no-battery icon with blank text. 1–20 shows battery_1, 21–40 battery_2,
            // 41–60 battery_3, 61–80 battery_4 and 81–100 battery_5. Above 100 shows no_battery
            // but still prints the number, so 150 reads "150%", and negative values fall into
            // battery_1.
            if (info.battery == 0) {

                holder.batteryImage.setImageResource(R.drawable.no_battery);
                holder.batteryText.setText("");

            } else {

                if (info.battery < 21) {
                    holder.batteryImage.setImageResource(R.drawable.battery_1);
                } else if (info.battery < 41) {
                    holder.batteryImage.setImageResource(R.drawable.battery_2);

                } else if (info.battery < 61) {
                    holder.batteryImage.setImageResource(R.drawable.battery_3);

                } else if (info.battery < 81) {
                    holder.batteryImage.setImageResource(R.drawable.battery_4);


                } else if (info.battery <= 100) {
                    holder.batteryImage.setImageResource(R.drawable.battery_5);

                } else {

                    holder.batteryImage.setImageResource(R.drawable.no_battery);

                }

                holder.batteryText.setText(info.battery + "%");
            }


            // Names over 11 characters keep their first 10 plus "...", so "ABCDEFGHIJKL" becomes
            // "ABCDEFGHIJ...", while an 11-character name is shown whole. A null name throws into
            // the outer catch.
            if (info.name.length() > 11) {
                holder.tagName.setText(info.name.substring(0, 10) + "...");
            } else {
                holder.tagName.setText(info.name);
            }

            // Off mode overrides the battery icon chosen above and records a signal of 0 for this
            // address in addressStates.
            if (info.alert == 0) {
                holder.batteryImage.setImageResource(R.drawable.no_battery);

                holder.statusImage.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.status_off));
                try {
                    MainActivity.instance.updateRssi(convertView, 0, 0);
                    HomeFragment.addressStates.put(info.address, 0);
                } catch (Exception ex) {
                }

                holder.tagProgressImage.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.new_no_signal));

            } else if (info.alert == 2) {

                // In approach mode the progress spinner appears only for snoozed tags.
                if (info.snooze) {
                    holder.tagProgress.setVisibility(View.VISIBLE);
                }

                holder.statusImage.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.status_approach));

                try {
                    // A missing rssiMap entry throws on unboxing, and the catch skips the signal
                    // update for this row.
                    int level = Globals.rssiMap.get(info.address);
                    MainActivity mainActivity = MainActivity.instance;

                    if (!Globals.bluetoothAdapter.isEnabled()) {
                        mainActivity.updateRssiProgress(convertView, R.drawable.circularbar_red, 0);
                    } else {
                        mainActivity.updateRssi(convertView, level, info.distance);
                    }


                } catch (Exception ex) {
                }


            } else {
                holder.statusImage.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.status_away));

                MainActivity mainActivity = MainActivity.instance;

                // With Bluetooth off, the ring is set to the red drawable at 0 instead of showing
                // the stored rssi.
                if (!Globals.bluetoothAdapter.isEnabled()) {

                    mainActivity.updateRssiProgress(convertView, R.drawable.circularbar_red, 0);

                } else {
                    holder.rssiProgress.setProgressDrawable(AppUtils.loadDrawable(context, R.drawable.circularbar));

                    holder.tagProgressImage.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.new_no_signal));

                    mainActivity.updateRssi(convertView, rssi, info.distance);

                }


                // The spinner shows while connectingMap holds false for the address. A missing
                // entry throws into the outer catch, which also skips the pinned-row pulse below.
                if (!Globals.connectingMap.get(info.address)) {
                    holder.tagProgress.setVisibility(View.VISIBLE);
                }
            }

            // Pulses only while AppUtils.uiVisible is set and the address is pinned. Mode 2 pulses
            // with 0xff78CA45. Mode 1 first forces the ring to the red drawable at 100 and then
            // pulses with 0xffc84630. Mode 0 never pulses.
            if (AppUtils.uiVisible) {
                if (HomeFragment.pinnedAddresses.contains(info.address)) {
                    if (info.alert == 2) {

                        fadeInBackground(holder.homeBack, 0xff78CA45, true);
                    } else if (info.alert == 1) {

                        holder.rssiProgress.setProgressDrawable(AppUtils.loadDrawable(context, R.drawable.circularbar_red));
                        holder.rssiProgress.setProgress(100);
                        holder.tagProgressImage.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.new_no_signal));

                        fadeInBackground(holder.homeBack, 0xffc84630, true);

                    }
                }
            }

        } catch (Exception ex) {

            // Any exception ends the bind early. The message is printed, and the partly bound
            // convertView is still returned; it is null if inflation itself failed.
            System.out.print(ex.getMessage());
        }


        return convertView;
    }

    /**
     * Stored as the row view's tag at inflation, so later binds reuse these lookups instead of
     * searching the layout again.
     */
    static class TagViewHolder {

        ImageView ringHome;
        ImageView snoozeButtonBack;
        ImageView onOffButton;
        ImageView buzzButton;
        ImageView tagImage;
        ProgressBar tagProgress;
        ProgressBar rssiProgress;
        ImageView tagProgressImage;
        ImageView batteryImage;
        TextView deviceAddress;
        ImageView locateImage;
        ImageView editProfileImage;
        ImageView statusImage;
        TextView batteryText;
        LinearLayout homeBack;
        TextView tagName;
        TextView tagMode;
        LinearLayout enabledLayout;
        LinearLayout disabledLayout;
        ProgressBar batteryProgress;
        Switch enableSwitch;
        LinearLayout offModeLayout;

    }
}
