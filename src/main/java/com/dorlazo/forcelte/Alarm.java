package com.dorlazo.forcelte;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * Smart-mode alarm receiver, fired every 10 minutes. It starts SmartService again when both stored
 * flags are true and the service is not running.
 */
public class Alarm extends BroadcastReceiver {

    @TargetApi(Build.VERSION_CODES.O)
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = context.getSharedPreferences("prf_654hfg", Context.MODE_PRIVATE);
        if (prefs.getBoolean("prf_75ghj", false) && prefs.getBoolean("prf_0ht", false)
                && !Utils.isMyServiceRunning(context, SmartService.class.getName())) {
            Intent service = new Intent(context.getApplicationContext(), SmartService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(service);
            } else {
                context.startService(service);
            }
        }
    }
}
