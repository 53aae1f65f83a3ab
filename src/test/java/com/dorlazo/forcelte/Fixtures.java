/*
 * Static helpers that every Robolectric test here shares. Each one works on the test's application
 * from RuntimeEnvironment and its system services. The setters (flags, offline, wifiConnected, the
 * signal reports, widgetManager) prepare state before or during the action under test. The readers
 * (prefs, alarm, nextService) check the result afterwards, usually after idle has run the work
 * queued on the main looper.
 */
package com.dorlazo.forcelte;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.widget.RemoteViews;

import com.android.internal.appwidget.IAppWidgetService;

import com.karumi.dexter.Dexter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

/** Shared set-up for the tests: the app's preferences, alarms, network and signal reports. */
final class Fixtures {
    /**
     * Only static helpers; no instances.
     */
    private Fixtures() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return app().getSharedPreferences(ActNetwork.PREF_NAME, Context.MODE_PRIVATE);
    }

    static void flags(boolean master, boolean smart, boolean periodic) {
        // The three keys are written together with commit, which returns only once the write has
        // finished.
        prefs().edit().putBoolean(ActNetwork.AUTO_ONOFF, master).putBoolean(ActNetwork.AUTO_ONOFF_SMART, smart)
                .putBoolean(ActNetwork.AUTO_ONOFF_PERIODIC, periodic).commit();
    }

    /** The scheduled alarm whose broadcast has this action, or null. */
    static ShadowAlarmManager.ScheduledAlarm alarm(String action) {
        AlarmManager alarmManager = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // The first alarm whose PendingIntent carries the action wins, so with two alarms sharing
        // an action only the earlier one in the list is seen.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
            if (action.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    /** Class name of the next service started, or null. */
    static String nextService() {
        // Robolectric removes the intent it returns from its queue. Each call therefore yields the
        // next started service, and null once none are left.
        Intent intent = shadowOf(app()).getNextStartedService();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    static void idle(long millis) {
        // idleFor moves the paused main looper's clock forward by millis and runs every task due
        // by then; idle(0) runs only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void offline() {
        // A null active network makes AppMy.isNetworkAvailable return false.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Wi-Fi on and connected, master sync on. */
    static WifiManager wifiConnected() {
        // This registers a connected Wi‑Fi NetworkInfo for TYPE_WIFI; it does not replace the
        // active network.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
                ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // Tests start with sync on so a reconnect can be seen turning it off and back on.
        ContentResolver.setMasterSyncAutomatically(true);
        return wifi;
    }

    static TelephonyManager telephony() {
        return (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
    }

    static void reportGsm(int asu) {
        // Converts ASU to dBm as 2 × asu − 113; for example 15 gives −83 dBm.
        report(CellSignalStrengthGsmBuilder.newBuilder().setRssi(2 * asu - 113).build());
    }

    static void reportCdma(int dbm, int ecio) {
        // Only the CDMA dBm and Ec/Io are given. The three EVDO values are Integer.MAX_VALUE, the
        // platform's marker for unavailable.
        report(new CellSignalStrengthCdma(dbm, ecio, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE));
    }

    private static void report(CellSignalStrength strength) {
        // The report holds just this one cell measurement. Setting it on the shadow
        // TelephonyManager passes it at once to registered listeners, which is why tests can
        // assert right after a report.
        SignalStrength signal = SignalStrengthBuilder.newBuilder()
                .setCellSignalStrengths(Collections.singletonList(strength)).build();
        shadowOf(telephony()).setSignalStrength(signal);
    }

    /**
     * Robolectric's AppWidgetManager drops an update addressed to a provider (it has no service
     * behind it); this hands such an update on to its update of that provider's widget ids.
     */
    static AppWidgetManager widgetManager() {
        final AppWidgetManager widgets = AppWidgetManager.getInstance(app());
        // Only updateAppWidgetProvider is forwarded, to the per-id update of that provider's
        // widgets. Every other call on the proxy service returns null.
        Object service = Proxy.newProxyInstance(IAppWidgetService.class.getClassLoader(),
                new Class<?>[]{IAppWidgetService.class}, (proxy, method, args) -> {
                    if (method.getName().equals("updateAppWidgetProvider")) {
                        widgets.updateAppWidget(widgets.getAppWidgetIds((ComponentName) args[0]), (RemoteViews) args[1]);
                    }
                    return null;
                });
        // mService is replaced by reflection so the manager's calls go through the proxy.
        ReflectionHelpers.setField(widgets, "mService", service);
        return widgets;
    }

    /** Dexter keeps its request state in a static; each test starts with no request going on. */
    static void resetDexter() {
        // A null instance makes Dexter build fresh state on its next use.
        ReflectionHelpers.setStaticField(Dexter.class, "instance", null);
    }
}
