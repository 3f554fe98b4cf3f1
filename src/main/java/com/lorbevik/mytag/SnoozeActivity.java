/*
 * Full-screen grid of snooze choices that stays up until the user taps one, since back only shows
 * a hint. A tap on any tile but the first converts the tile's position to a delay through
 * getSnoozeSeconds. It then starts a one-shot timer that, on expiry, restarts the service through
 * AppUtils if Globals.bluetoothAdapter is not enabled. Every tap then closes the screen.
 */
package com.lorbevik.mytag;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.Toast;

public class SnoozeActivity extends Activity {

    Adapter adapter;
    GridView gridView;

    /**
     * Maps a grid position to a delay in seconds, matching the labels in onCreate: position 3
     * gives 60*30 = 1800 seconds, the "30 Min" tile. Position 0 and any out-of-range value fall to
     * the default of 60 seconds, though the click handler never asks for position 0.
     */
    public long getSnoozeSeconds(int index) {
        switch (index) {
            case 1:
                return 1 * 60 * 5;
            case 2:
                return 1 * 60 * 10;
            case 3:
                return 1 * 60 * 30;
            case 4:
                return 1 * 60 * 60;
            case 5:
                return 1 * 60 * 60 * 3;
            case 6:
                return 1 * 60 * 60 * 6;
            case 7:
                return 1 * 60 * 60 * 12;
            case 8:
                return 1 * 60 * 60 * 24;
            case 0:
            default:
                return 1 * 60;
        }
    }

    @Override
    public void onBackPressed() {
        Toast.makeText(getApplicationContext(), "Please select the Snooze Time.", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.snooze);
        gridView = (GridView) findViewById(R.id.gridview);
        // Labels, icons and the cases in getSnoozeSeconds are all indexed by the same grid
        // position, so the three must stay in the same order.
        String[] values = new String[]{"Never", "5 Min", "10 Min", "30 Min", "1 Hour", "3 Hours", "6 Hours", "12 Hours", "1 Day"};
        adapter = new SnoozeListAdapter(this.getApplicationContext(),
                new int[]{R.drawable.never_png, R.drawable.icon_5_mins,
                        R.drawable.icon_10_mins, R.drawable.icon_30_min,
                        R.drawable.icon_one_hour,
                        R.drawable.icon_three_hours,
                        R.drawable.icon_6_hour,
                        R.drawable.icon_12_hour,
                        R.drawable.icon_one_day},
                values

        );
        gridView.setAdapter((ListAdapter) adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {

                // Position 0 is the "Never" tile: no timer is started and the screen just closes.
                if (position != 0) {
                    try {
                        // For example, position 8 gives 86400 seconds, or 86,400,000 ms, held in a
                        // long.
                        long milliseconds = getSnoozeSeconds(position) * 1000;
                        // The timer is not cancelled when this activity finishes, and its onFinish
                        // uses the application context, so the delay runs on after the grid
                        // closes; the tick callback is unused.
                        new CountDownTimer(milliseconds, 1000) {

                            public void onTick(long millisUntilFinished) {
                            }

                            public void onFinish() {
                                if (!Globals.bluetoothAdapter.isEnabled()) {
                                    AppUtils.restartService(getApplicationContext());
                                }
                            }
                        }.start();
                    } catch (Exception e) {
                    }
                }
                finish();

            }
        });

    }
}
