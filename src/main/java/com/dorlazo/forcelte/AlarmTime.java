/*
 * Starts ServiceReset when a broadcast arrives and the stored flags prf_75ghj and prf_54fho are
 * both true. Eight seconds later, a Handler-posted StartAutoTask passes the application context to
 * Utils.StartAuto. onReceive must store appContext before posting, because the delayed task reads
 * that field.
 */
package com.dorlazo.forcelte;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;

public class AlarmTime extends BroadcastReceiver {

    public static final String INTENT_ALARM = "com.dorlazo.forcelte.ALARMTIME";

    SharedPreferences prefs;
    Context appContext;


    @TargetApi(Build.VERSION_CODES.O)
    @Override
    public void onReceive(final Context context, final Intent intent) {
        prefs = context.getSharedPreferences("prf_654hfg", Context.MODE_PRIVATE);
        appContext = context.getApplicationContext();
        // Both flags default to false, so nothing starts until each has been stored as true in the
        // prf_654hfg file.
        if (prefs.getBoolean("prf_75ghj", false) && prefs.getBoolean("prf_54fho", false)) {
            Intent service = new Intent(context.getApplicationContext(), ServiceReset.class);
            service.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(service);
            } else {
                context.startService(service);
            }
            // The task runs 8000 ms after ServiceReset is requested, on the thread whose Looper
            // the mHandler field captured when this receiver was constructed.
            mHandler.postDelayed(mActivateNextAlarm, 8000);
        }
    }

    private Runnable mActivateNextAlarm = new StartAutoTask();
    Handler mHandler = new Handler();

    class StartAutoTask implements Runnable {
        @Override
        public void run() {
            Utils.StartAuto(appContext);
            mHandler.removeCallbacks(mActivateNextAlarm);
        }
    }


}
