/*
 * Handles the widget button's broadcast. For the BOOST action, it starts ServiceReset when
 * prf_priuvn is true or unset; otherwise it stores prf_pruytrnv87 as true and opens ActNetwork.
 * Any other action just opens ActNetwork. Every path then rebuilds the widget views and reattaches
 * the click intent through Impl's static methods.
 */
package com.dorlazo.forcelte;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.widget.RemoteViews;

public class Receiver_W extends BroadcastReceiver {

    @TargetApi(Build.VERSION_CODES.O)
    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals("com.dorlazo.forcelte.intent.action.BOOST")) {
            SharedPreferences prefs = context.getSharedPreferences("prf_654hfg", Context.MODE_PRIVATE);

            if (prefs.getBoolean("prf_priuvn", true)) {
                Intent service = new Intent(context, ServiceReset.class);
                service.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // On Android O and later, a service started from the background must use
                // startForegroundService, and ServiceReset.onCreate then calls startForeground to
                // keep running.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.startForegroundService(service);
                } else {
                    context.startService(service);
                }
            } else {
                prefs.edit().putBoolean("prf_pruytrnv87", true).commit();
                Intent main = new Intent(context, ActNetwork.class);
                main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // NEW_TASK is required to start an activity from a receiver's context, which is
                // not an activity. CLEAR_TOP brings an existing ActNetwork forward instead of
                // stacking another.
                context.startActivity(main);
            }
            updateWidgetButtonListener(context);
        } else {
            Intent main = new Intent(context, ActNetwork.class);
            main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(main);
            updateWidgetButtonListener(context);
        }
    }

    private void updateWidgetButtonListener(Context context) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.gold_llc_notifi_layout);

        views.setOnClickPendingIntent(R.id.widget_button_boost,
                Impl.buildButtonPendingIntent(R.id.widget_button_boost, context));

        Impl.pushWidgetUpdate(context.getApplicationContext(), views);
    }

}
