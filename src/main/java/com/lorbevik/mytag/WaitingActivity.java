/*
 * Full-screen blocking screen shown while AppUtils.isWaiting is set, and closed by either of two
 * timers. pollTimer restarts itself every second until AppUtils.cancelRequested becomes true.
 * timeoutTimer gives up after 12 seconds if the app has a running task. Both exits clear the
 * shared AppUtils flags, cancel AppUtils.waitTimer and finish, and instance exposes the open
 * screen to other code.
 */
package com.lorbevik.mytag;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.List;

public class WaitingActivity extends Activity {

    LinearLayout waitingLayout;
    CountDownTimer pollTimer;

    /**
     * Overwritten with the newest screen in each onCreate.
     */
    public static Activity instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.waiting_activity);

        waitingLayout = (LinearLayout) findViewById(R.id.waitinglayout);

        // Taps on the layout only show a hint.
        waitingLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Toast.makeText(getApplicationContext(), "Please Wait", Toast.LENGTH_SHORT).show();


            }
        });

        instance = this;
        AppUtils.isWaiting = true;
        // A one-second timer restarted from its own onFinish acts as a polling loop that checks
        // cancelRequested once per second.
        pollTimer = new CountDownTimer(1 * 1000, 1000) {

            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                if (AppUtils.cancelRequested == false) {
                    pollTimer.start();
                } else {
                    // The flags are reset before the waitTimer call, so an exception from it, such
                    // as a null timer, still leaves them cleared, and finish still runs.
                    try {
                        AppUtils.isWaiting = false;
                        AppUtils.cancelRequested = false;
                        AppUtils.waitTimer.cancel();
                    } catch (Exception e) {

                    }
                    finish();
                }
            }
        }.start();


        // Fallback exit after 12 seconds. If isAppRunning finds no task for this package, the
        // screen stays open and pollTimer keeps polling.
        timeoutTimer = new CountDownTimer(12 * 1000, 1000) {

            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
               if (isAppRunning(getApplicationContext())){
                    try {
                        AppUtils.isWaiting = false;
                        AppUtils.cancelRequested = false;
                        AppUtils.waitTimer.cancel();
                    } catch (Exception e) {

                    }
                    finish();
                }
            }
        }.start();
    }

    CountDownTimer timeoutTimer;
    /**
     * Scans every running task and returns true at the first whose base activity belongs to this
     * package, compared case-insensitively; returns false when none match.
     */
    public boolean isAppRunning(final Context context) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningTaskInfo> procInfos = activityManager.getRunningTasks(Integer.MAX_VALUE);
        for(final ActivityManager.RunningTaskInfo runningTaskInfo : procInfos) {
            if(context.getPackageName().equalsIgnoreCase(runningTaskInfo.baseActivity.getPackageName())) {
                return true;
            }
        }
        return false;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A closed screen's timers must not poll or reset the flags of a later one.
        pollTimer.cancel();
        timeoutTimer.cancel();
    }

    @Override
    public void onBackPressed() {
        try{
            // While waiting, back is ignored; since onCreate sets isWaiting, back only closes the
            // screen after other code clears it.
            if (!AppUtils.isWaiting) {
                super.onBackPressed();
                AppUtils.waitTimer.cancel();
                AppUtils.isWaiting = false;
                AppUtils.cancelRequested = false;
                finish();
            }
        } catch (Exception e){

        }
    }
}
