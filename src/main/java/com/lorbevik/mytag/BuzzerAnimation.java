/*
 * A full-screen screen with no title bar that plays the animationbuzzer frame animation and closes
 * itself after 2.5 s. Back presses and taps on the waiting layout only show "Please Wait", so the
 * user cannot leave early. When the timer ends, the screen closes only if isAppInForeground finds
 * a running task whose base activity belongs to this package; otherwise it stays open.
 */
package com.lorbevik.mytag;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.List;

public class BuzzerAnimation extends Activity {
LinearLayout waitingLayout;
CountDownTimer timer;
ImageView animImage;
AnimationDrawable animation;

	/**
	 * Returns true as soon as any running task's base activity has this app's package name,
	 * compared without regard to case, and false otherwise.
	 */
	public boolean isAppInForeground(final Context context) {
		final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		final List<ActivityManager.RunningTaskInfo> runningTaskInfoList = activityManager.getRunningTasks(Integer.MAX_VALUE);
		for (final ActivityManager.RunningTaskInfo runningTaskInfo : runningTaskInfoList) {
			if (context.getPackageName().equalsIgnoreCase(runningTaskInfo.baseActivity.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onBackPressed() {
        try {
            Toast.makeText(getApplicationContext(), "Please Wait", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {

        }
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.buzzer_animation);
        waitingLayout = (LinearLayout)findViewById(R.id.waitinglayout);
        animImage = (ImageView)findViewById(R.id.imageanim);
        animImage.setBackgroundResource(R.drawable.animationbuzzer);
        // The background resource must be set before it is read back. The cast holds only if that
        // drawable is an AnimationDrawable.
        animation = (AnimationDrawable) animImage.getBackground();
        animation.start();
        waitingLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        Toast.makeText(getApplicationContext(), "Please Wait", Toast.LENGTH_SHORT).show();
			}
		});
        // The tick interval equals the total time, so onTick does nothing useful and onFinish runs
        // once, after 2500 ms.
        timer = new CountDownTimer(2500, 2500) {

            public void onTick(long millisUntilFinished) {
            }
            public void onFinish() {
				if(isAppInForeground(getApplicationContext())) {
					finish();
				}
            }
         }.start();
	}

}
