/*
 * A background service that records whether a phone call is in progress, for ServiceReset to read.
 * onCreate loads the prf_654hfg preferences and registers a call-state listener. Each state change
 * writes the CALL_ACTIVE boolean into that file with commit, so a reader sees the new value once
 * the callback returns.
 */
package com.dorlazo.forcelte;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class PhoneService extends Service {

    SharedPreferences prefs;
    Context appContext;
    public static final String CALL_ACTIVE = "nr_ca";

    public PhoneService() {
    }

    @Override
    public void onCreate() {
        // prefs must be assigned before listen, because the listener can be called right away with
        // the current call state and writes through this field.
        prefs = getSharedPreferences("prf_654hfg", Context.MODE_PRIVATE);
        ((TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE)).listen(new TelListener(), PhoneStateListener.LISTEN_CALL_STATE);
        super.onCreate();
    }


    @Override
    @SuppressLint("WrongConstant")
    public int onStartCommand(Intent intent, int flags, int startId) {
        prefs = getSharedPreferences("prf_654hfg", Context.MODE_PRIVATE);
        appContext = getApplicationContext();
        // The system does not recreate this service after its process is killed; it runs again
        // only when something starts it.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private class TelListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);

            // Only IDLE clears CALL_ACTIVE; RINGING and OFFHOOK (an outgoing call starts there)
            // set it. ServiceReset skips its work while the flag is true.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    try {
                        prefs.edit().putBoolean(CALL_ACTIVE, false).commit();
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // on failure, falls through and marks the call as active
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    prefs.edit().putBoolean(CALL_ACTIVE, true).commit();
                    break;
            }
        }
    }
}
