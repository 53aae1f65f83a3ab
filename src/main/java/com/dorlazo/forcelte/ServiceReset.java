/*
 * A foreground service that cycles connections. When started while PhoneService has no call marked
 * active, it runs takeConnectionsDown on an AsyncTask and waits 9 seconds. RestoreStateTask then
 * undoes the changes, posts a timestamped notification and stops the service. The wifiIsDisabled
 * and syncDisabled fields carry what was turned off from the background step to the restore step.
 * The static instance is the context that the background work, the restore task and
 * isInstanceCreated all use.
 */
package com.dorlazo.forcelte;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import java.net.URL;
import java.util.Calendar;

public class ServiceReset extends Service {

    /**
     * The foreground notification uses this ID and the finished notice uses ID plus one (270), so
     * stopForeground(true) in onDestroy removes only the former.
     */
    public static int NOTIFICATION_ID_RESET = 269;
    private final IBinder binder = new MyBinder();
    /**
     * Set in onCreate and onStartCommand; no code in this class sets it back to null.
     */
    static Context instance;
    Handler mHandler = new Handler();
    private Runnable mTogOff = new RestoreStateTask();

    NotificationManager notifManager;

    public static boolean isInstanceCreated() {
        return instance != null;
    }

    /**
     * Bound clients call getService to reach this running instance directly.
     */
    public class MyBinder extends Binder {
        ServiceReset getService() {
            return ServiceReset.this;
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return binder;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void goForeground(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Intent notificationIntent = new Intent(this, ActNetwork.class);
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(this, 0, notificationIntent, 0);

            if (notifManager == null) {
                notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            }

            String channelId = context.getPackageName();
            String channelName = context.getString(R.string.app_name);
            String channelDescription = context.getString(R.string.app_name) + "'s notification channel";
            // The channel is looked up and created with the package name as its ID, so after the
            // first call the same channel is reused.
            NotificationChannel notificationChannel = notifManager.getNotificationChannel(channelId);

            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription(channelDescription);
                notifManager.createNotificationChannel(notificationChannel);
            }
            NotificationCompat.Builder foregroundNotifcationBuilder = new NotificationCompat.Builder(context, channelId)
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentText(context.getResources().getString(R.string.app_name) + " is running.")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(pendingIntent);

            Notification notification = foregroundNotifcationBuilder.build();
            startForeground(NOTIFICATION_ID_RESET, notification);
        }
    }

    @Override
    public void onDestroy() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
        super.onDestroy();
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static void NotificationReset(Context context) {
        Boolean notifyOnOff = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("key_notifications", true);

        if (notifyOnOff) {
            long timeToShow = System.currentTimeMillis();
            String contentTitle = context.getResources().getString(R.string.app_name);
            String contentText = context.getResources().getString(R.string.notif_sum_head) + " " + getDateTime(timeToShow);
            Intent contentIntent = new Intent("android.intent.action.MAIN");
            contentIntent.setClass(context.getApplicationContext(), ActNetwork.class);
            contentIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            PendingIntent contentPendingIntent = PendingIntent.getActivity(
                    context.getApplicationContext(), 0, contentIntent, 0);
            NotificationManager manager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationCompat.Builder builder;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                String channelId = context.getPackageName();
                String channelName = context.getString(R.string.app_name);
                String channelDescription = context.getString(R.string.app_name) + "'s notification channel";
                NotificationChannel notificationChannel = manager.getNotificationChannel(channelId);

                if (notificationChannel == null) {
                    notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                    notificationChannel.setDescription(channelDescription);
                    manager.createNotificationChannel(notificationChannel);
                }

                builder = new NotificationCompat.Builder(context, channelId);
            } else {
                // Below O there are no channels, so the builder without a channel ID is used.
                builder = new NotificationCompat.Builder(context);
            }

            builder.setSmallIcon(R.mipmap.ic_launcher)
                    .setContentText(contentText)
                    .setContentTitle(contentTitle);

            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher));
            NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
            bigStyle.bigText(contentText);
            builder.setStyle(bigStyle);

            builder.setContentIntent(contentPendingIntent);

            final Notification notification = builder.build();
            // This assignment replaces any flags the builder set, leaving only auto-cancel, so
            // tapping the notification removes it.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            manager.notify(NOTIFICATION_ID_RESET + 1, notification);
        }
    }

    @Override
    public void onCreate() {
        goForeground(this);
        instance = this;
    }

    @SuppressLint("WrongConstant")
    @Override
    public int onStartCommand(Intent arg2, int flags, int startId) {
        instance = this;
        prefs = instance.getSharedPreferences("prf_654hfg", Context.MODE_PRIVATE);
        // While PhoneService has marked a call active, the reset is skipped, but the method still
        // returns START_STICKY and the service keeps running in the foreground.
        if (!prefs.getBoolean(PhoneService.CALL_ACTIVE, false)) {
            try {
                DoBackgroundTask bgTask = new DoBackgroundTask();
                // The connection changes run off the main thread; onPostExecute comes back to the
                // main thread to schedule the restore.
                bgTask.execute();
            } catch (Exception e) {
            }
        }
        // START_STICKY has the system recreate the service with a null intent after its process is
        // killed, which reruns this method and its call check.
        return Service.START_STICKY;
    }

    SharedPreferences prefs;
    
    public class DoBackgroundTask extends AsyncTask<URL, Integer, Long> {
        @Override
        protected Long doInBackground(URL... params) {
            takeConnectionsDown();
            return 0L;
        }
        @Override
        protected void onPostExecute(Long result) {
            // The restore is scheduled 9000 ms after takeConnectionsDown returns, on the Handler
            // created with this service.
            mHandler.postDelayed(mTogOff, 9000);
        }
    }

    boolean syncDisabled = false;
    
    public void enableAutoSync(){
        ContentResolver.setMasterSyncAutomatically(true);
    }
    
    public void disableAutoSync(){
        ContentResolver.setMasterSyncAutomatically(false);
    }

    private boolean wifiIsDisabled = false;

    /**
     * Calls toggleAero(1) first. It then reads default preferences that count as true when unset:
     * it turns off master auto-sync, and turns wifi off if it is connected or connecting. Each
     * change sets a flag so that RestoreStateTask reverses only what was done. Any Throwable
     * silently ends the step, keeping whatever flags were already set.
     */
    private void takeConnectionsDown() {
        toggleAero(1);
        try {
            Boolean data = PreferenceManager.getDefaultSharedPreferences(instance).getBoolean("key_data_sync", true);

            if(data){
                disableAutoSync();
                syncDisabled = true;
            }
            Boolean wifiDisable = PreferenceManager.getDefaultSharedPreferences(instance).getBoolean("key_reconnect_wifi", true);
            if(wifiDisable){
                ConnectivityManager cm = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
                // Only a connected or connecting wifi is turned off and flagged.
                if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED ||
                        cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTING) {

                    WifiManager wifiManager = (WifiManager) instance.getSystemService(Context.WIFI_SERVICE);
                    wifiManager.setWifiEnabled(false);
                    wifiIsDisabled = true;
                }
            }
        } catch (Throwable th) {
        }
    }

    /**
     * Maps the argument to a boolean for Utils.setRadioGingerplus, with 1 giving true and any
     * other value false. takeConnectionsDown passes 1 and RestoreStateTask passes 0.
     */
    private void toggleAero(int st) {
        Utils.setRadioGingerplus(instance, st == 1);
    }

    /**
     * Formats epoch milliseconds with Date.toString in the device's default time zone. A null
     * argument throws inside the try and yields an empty string.
     */
    public static String getDateTime(Long timeToShow) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeToShow.longValue());
            return calendar.getTime().toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Runs on the main thread 9 s after the background step. It reverses toggleAero and re-enables
     * wifi and sync only where the flags show they were turned off. It then posts the result
     * notification and stops the service, which leads to onDestroy removing the foreground
     * notification.
     */
    class RestoreStateTask implements Runnable {
        @Override
        public void run() {
            toggleAero(0);
            
            if(wifiIsDisabled){
                WifiManager wifiManager = (WifiManager) instance.getSystemService(Context.WIFI_SERVICE);
                wifiManager.setWifiEnabled(true);
            }
            if(syncDisabled){
                enableAutoSync();
            }
            
            NotificationReset(instance);
            mHandler.removeCallbacks(mTogOff);
            ServiceReset.this.stopSelf();
        }
    }

}
