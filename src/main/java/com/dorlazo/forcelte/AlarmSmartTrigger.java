/*
 * Starts ServiceReset when a broadcast reaches this receiver, but only when the preferences file
 * prf_654hfg holds true for both prf_75ghj and prf_0ht. A key that was never written reads as
 * false, so nothing starts until both have been saved.
 */
package com.dorlazo.forcelte;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * Fired 30 s after SmartService saw a weak signal. Only when both stored flags are true does it
 * start ServiceReset.
 */
public class AlarmSmartTrigger extends BroadcastReceiver {

    @TargetApi(Build.VERSION_CODES.O)
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = context.getSharedPreferences("prf_654hfg", Context.MODE_PRIVATE);
        if (prefs.getBoolean("prf_75ghj", false) && prefs.getBoolean("prf_0ht", false)) {
            Intent service = new Intent(context.getApplicationContext(), ServiceReset.class);
            service.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // From Android O on, the service is started as a foreground service, which the
            // platform expects to call startForeground soon after it starts. Earlier releases use
            // plain startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(service);
            } else {
                context.startService(service);
            }
        }
    }
}
