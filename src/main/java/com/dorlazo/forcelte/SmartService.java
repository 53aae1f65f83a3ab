/*
 * A foreground service that watches cell signal strength. It calls Utils.StartTrigSmartNew with
 * 30000 ms when the level is poor or worse, and Utils.StopTrigSmart otherwise. onStartCommand
 * registers a single AndroidPhoneStateListener for signal-strength changes, and onDestroy
 * unregisters it. Each callback first checks the flags prf_75ghj and prf_0ht; if either is false
 * or unset, it calls Utils.stopAutoSmart and stops the service. The static instance is the context
 * every callback uses; it is set in onCreate and onStartCommand and cleared in onDestroy.
 */
package com.dorlazo.forcelte;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.CellSignalStrength;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SmartService extends Service {

    private final IBinder binder = new MyBinder();
    public class MyBinder extends Binder {
        SmartService getService() {
            return SmartService.this;
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return binder;
    }

    public SmartService(){
        super();
    }

    /**
     * This differs from ServiceReset's IDs 269 and 270, so this foreground notification and those
     * can be shown together.
     */
    public static int NOTIFICATION_ID = 49;

    private TelephonyManager mTelManager;
    PhoneStateListener mSignalListener;
    private static Context instance = null;
    private NotificationManager notifManager;

    @Override
    public void onCreate() {
        goForeground(this);
        instance = this;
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
            NotificationChannel notificationChannel = notifManager.getNotificationChannel(channelId);

            if (notificationChannel == null) {
                notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.setDescription(channelDescription);
                notifManager.createNotificationChannel(notificationChannel);
            }
            NotificationCompat.Builder foregroundNotifcationBuilder = new NotificationCompat.Builder(context, channelId)
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentText(context.getResources().getString(R.string.app_name) + ": Smart service is running.")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(pendingIntent);
            Notification notification = foregroundNotifcationBuilder.build();
            startForeground(NOTIFICATION_ID, notification);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // The catch covers onDestroy running before onStartCommand, when mTelManager is still
            // null.
            mTelManager.listen(mSignalListener, PhoneStateListener.LISTEN_NONE);
        } catch (Exception exception) {
        }
        instance = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
        super.onDestroy();
    }

    /**
     * Builds a minimum-priority notification whose tap opens this app's settings page via
     * ApplicationInfoIntent. It reads resources through instance, so onCreate or onStartCommand
     * must have run first. On any exception it returns null.
     */
    public Notification createDefaultNotification(){
        Notification notifi = null;
        try{
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentText(instance.getResources().getString(R.string.app_name) + " service")
                    .setContentTitle(instance.getResources().getString(R.string.app_name) + " running");

            builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher));
            NotificationCompat.BigTextStyle bigStyle = new NotificationCompat.BigTextStyle();
            bigStyle.bigText("Disable this notification?\nPress here, and uncheck \"Show notifications\" in "+instance.getResources().getString(R.string.app_name)+" App info page");
            builder.setStyle(bigStyle);
            Intent settIntent = ApplicationInfoIntent( instance.getPackageName());
            settIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            builder.setContentIntent( PendingIntent.getActivity(this, 0, settIntent, 0) );
            builder.setPriority(NotificationCompat.PRIORITY_MIN);
            notifi = builder.build();
            // The OR keeps the builder's flags and adds no-clear, so the notification cannot be
            // swiped away.
            notifi.flags |= Notification.FLAG_NO_CLEAR;

        }catch(Exception e){
        }
        return notifi;
    }

    /**
     * Chooses the settings intent by API level. Level 9 and up uses the app-details action with a
     * package URI, such as package:com.dorlazo.forcelte. Lower levels open the settings app's
     * InstalledAppDetails screen, passing the package in an extra whose key depends on whether the
     * level is 8. If building fails, an empty Intent is returned.
     */
    public static Intent ApplicationInfoIntent(String pkgName){
        try{
            final Intent it = new Intent();
            final int apiLevel = Build.VERSION.SDK_INT;
            String string;
            if (apiLevel >= 9) {
                it.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                it.setData(Uri.fromParts("package", pkgName, null));
            } else {
                if (apiLevel == 8) {
                    string  = "pkg";
                } else {
                    string  = "com.android.settings.ApplicationPkgName";
                }
                it.setAction("android.intent.action.VIEW");
                it.setClassName(
                                   "com.android.settings",
                                   "com.android.settings.InstalledAppDetails");
                it.putExtra(string, pkgName);
            }
            return it;
        }catch(Exception e){}
        return new Intent();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try{
            instance = this;
            // A repeated start reuses the listener, so onDestroy's LISTEN_NONE reaches the only one.
            if (mSignalListener == null) mSignalListener = new AndroidPhoneStateListener();
            mTelManager = (TelephonyManager) instance.getSystemService(Context.TELEPHONY_SERVICE);

            // Signal-strength callbacks need API 7 or later; below that, the listener is created
            // but never registered.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1){
                mTelManager.listen(mSignalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            }
        } catch(Exception e){ }
        // START_STICKY has the system recreate the service after its process is killed, which
        // registers the listener again.
        return Service.START_STICKY;
    }

    public class AndroidPhoneStateListener extends PhoneStateListener {
        @SuppressLint("NewApi")
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            // For GSM this is ASU from 0 to 31, with 99 meaning unknown.
            int asu = signalStrength.getGsmSignalStrength();

            SharedPreferences prefs = instance.getSharedPreferences("prf_654hfg",Context.MODE_PRIVATE);
            // Either flag being false or unset stops the service. stopSelf only requests the stop,
            // so this reading is still classified below.
            if(!prefs.getBoolean("prf_75ghj",false) || !prefs.getBoolean("prf_0ht",false)){
                try{
                    Utils.stopAutoSmart(instance);
                    SmartService.this.stopSelf();
                } catch (Throwable th){
                    th.printStackTrace();
                }
            }

            int lvl;
            // GSM maps ASU to a level as follows: 99 or up to 2 is none or unknown (0), 3 to 4 is
            // poor (1), 5 to 7 is moderate (2), 8 to 11 is good (3), and 12 and up is great (4).
            // For example, ASU 4 gives poor, so StartTrigSmartNew is called; ASU 10 gives good, so
            // StopTrigSmart is called.
            if (signalStrength.isGsm()) {
                if (asu <= 2 || asu == 99) 
                {
                    lvl = CellSignalStrength.SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
                    
                } else if (asu >= 12) {
                    lvl = CellSignalStrength.SIGNAL_STRENGTH_GREAT;
                } else if (asu >= 8) {
                    lvl = CellSignalStrength.SIGNAL_STRENGTH_GOOD;
                } else if (asu >= 5) {
                    lvl = CellSignalStrength.SIGNAL_STRENGTH_MODERATE;
                } else {
                    lvl = CellSignalStrength.SIGNAL_STRENGTH_POOR;
                }
                // The CellSignalStrength levels rise from 0 for none to 4 for great, so this test
                // is true only for none or poor.
                if (lvl <= CellSignalStrength.SIGNAL_STRENGTH_POOR) {
                    Utils.StartTrigSmartNew(instance.getApplicationContext(), 30000L);
                } else {
                    Utils.StopTrigSmart(instance.getApplicationContext());
                }
            } else {
                // CDMA readings are graded twice, by dBm and by Ec/Io in tenths of a dB, and the
                // weaker of the two grades is used.
                int cdmaDbm = signalStrength.getCdmaDbm();
                int cdmaEcio = signalStrength.getCdmaEcio();
                int levelDbm;
                int levelEcio;

                // For example, -80 dBm is at least -85, so it grades as good (3).
                if (cdmaDbm >= -75) {
                    levelDbm = CellSignalStrength.SIGNAL_STRENGTH_GREAT;
                } else if (cdmaDbm >= -85) {
                    levelDbm = CellSignalStrength.SIGNAL_STRENGTH_GOOD;
                } else if (cdmaDbm >= -95) {
                    levelDbm = CellSignalStrength.SIGNAL_STRENGTH_MODERATE;
                } else if (cdmaDbm >= -100) {
                    levelDbm = CellSignalStrength.SIGNAL_STRENGTH_POOR;
                } else {
                    levelDbm = CellSignalStrength.SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
                }

                // For example, an Ec/Io of -140 is below -130 but at least -150, so it grades as
                // poor (1).
                if (cdmaEcio >= -90) {
                    levelEcio = CellSignalStrength.SIGNAL_STRENGTH_GREAT;
                } else if (cdmaEcio >= -110) {
                    levelEcio = CellSignalStrength.SIGNAL_STRENGTH_GOOD;
                } else if (cdmaEcio >= -130) {
                    levelEcio = CellSignalStrength.SIGNAL_STRENGTH_MODERATE;
                } else if (cdmaEcio >= -150) {
                    levelEcio = CellSignalStrength.SIGNAL_STRENGTH_POOR;
                } else {
                    levelEcio = CellSignalStrength.SIGNAL_STRENGTH_NONE_OR_UNKNOWN;
                }

                // With the examples above, the minimum is poor, so StartTrigSmartNew is called. A
                // dBm below -100 alone is enough to call it, whatever the Ec/Io.
                lvl = (levelDbm < levelEcio) ? levelDbm : levelEcio;
                if (lvl <= CellSignalStrength.SIGNAL_STRENGTH_POOR) {
                    Utils.StartTrigSmartNew(instance.getApplicationContext(), 30000L);
                } else {
                    Utils.StopTrigSmart(instance.getApplicationContext());
                }
            }
		}
        
    }

}
