/*
 * Handles several broadcasts, told apart by their action string. SNOOZE and DISSMISS both dismiss
 * alert 99, and SNOOZE also opens SnoozeActivity. Boot completion starts MyService.
 * com.lorbevik.ESSINTENT carries a "key" extra that either stops the service and ends the process
 * ("restart") or becomes the new stored tag list. In the second case the shared Globals GATT
 * connections and alert player are torn down first, and then the service is restarted. The two
 * if-chains are independent, so every action is tested against both.
 */
package com.lorbevik.mytag;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

public class BootCompletedIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("SNOOZE".equals(action)) {
            AppUtils.dismissAlert(99, context);
            try {
                Intent openSnoozeActivity = new Intent(context, SnoozeActivity.class);
                // A receiver's context is not an Activity, so starting an activity from it
                // requires FLAG_ACTIVITY_NEW_TASK.
                openSnoozeActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(openSnoozeActivity);

            } catch (Exception e) {

            }
        } else if ("DISSMISS".equals(action)) {
            AppUtils.dismissAlert(99, context);
        }

        // Starts a separate chain, so a SNOOZE or DISSMISS action handled above is also checked
        // here and matches nothing.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Intent mIntent = new Intent(context, MyService.class);
            Logger.log("Boot MyService", "Try to start Service");
            // From Android O, background service starts are restricted, so startForegroundService
            // is used there and plain startService below it.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                context.startForegroundService(mIntent);
            }else{
                context.startService(mIntent);
            }
        }

        else if("com.lorbevik.LOAD_RSSI".equals(intent.getAction())){
            try {
                String address = intent.getExtras().getString("Address");
                int rssi = intent.getExtras().getInt("RSSI");

            } catch (Exception e) {}
        }
        else if ("com.lorbevik.ESSINTENT".equals(intent.getAction())) {
            try {
                String tagList = intent.getExtras().getString("key");
                // A missing "key" extra ends handling with nothing changed.
                if (tagList == null) {
                    return;
                }
                if (tagList.equals("restart")) {
                    Logger.log("BootComple MyService", "Try to stop Service");
                    context.stopService(new Intent(context, MyService.class));
                    // System.exit after stopService ends the whole process, including any open
                    // activities, not just the service.
                    System.exit(0);
                } else {
                    // Drop all tag connections and stop any playing alert before storing the new tag list
                    try {
                        // Only the first connectedCount slots are visited. Any exception, such as
                        // a null slot, ends the loop and is swallowed, and the later slots are
                        // left as they were.
                        for (int i = 0; i < Globals.connectedCount; i++) {
                            Globals.gatts[i].disconnect();
                            Globals.gatts[i].close();
                            Globals.gatts[i] = null;
                        }
                    } catch (Exception e) {}
                    // stop, reset and release run in that order, and the flag is cleared
                    // afterwards so the released player is not used again by this block.
                    if (Globals.soundPlaying) {
                        Globals.player.stop();
                        Globals.player.reset();
                        Globals.player.release();
                        Globals.soundPlaying = false;
                    }
                    SharedPreferences prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(context);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("tagDetails", tagList);
                    // commit writes synchronously, so the new list is stored before the service is
                    // restarted on the next line.
                    editor.commit();
                    AppUtils.restartService(context);
                }
            } catch (Exception e){}
        }
    }
}
