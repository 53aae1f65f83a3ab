/*
 * Starts PhoneService for any broadcast it receives, but only below Android O. On O and later it
 * does nothing, and any failure to start the service is ignored.
 */
package com.dorlazo.forcelte;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class FonReceiver extends BroadcastReceiver {
    public FonReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            try {
                context.startService(new Intent(context, PhoneService.class));
            } catch (Exception e) { }
        }
    }
}
