/*
 * Tests of ServiceReset, PhoneService, FonReceiver and the widget receivers. ServiceReset's
 * background task runs inline, so Wi‑Fi and sync are already down when startCommand returns. The
 * restore runs on the main looper at 9000 ms. PhoneService writes CALL_ACTIVE on each call-state
 * change, and ServiceReset changes nothing while it is true. The widget tests use
 * Fixtures.widgetManager so the boost button's view exists and its click reaches the app.
 */
package com.dorlazo.forcelte;

import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static com.dorlazo.forcelte.Fixtures.app;
import static com.dorlazo.forcelte.Fixtures.idle;
import static com.dorlazo.forcelte.Fixtures.nextService;
import static com.dorlazo.forcelte.Fixtures.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {
    @Before
    public void setUp() {
        // ServiceReset's background task runs on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void serviceResetTakesWifiAndSyncDownThenRestoresAndStops() {
        WifiManager wifi = Fixtures.wifiConnected();
        // The service runs in the foreground under NOTIFICATION_ID_RESET, and takes Wi‑Fi and sync
        // down during startCommand.
        ServiceReset service = Robolectric.buildService(ServiceReset.class).create().startCommand(0, 1).get();
        assertEquals(ServiceReset.NOTIFICATION_ID_RESET, shadowOf(service).getLastForegroundNotificationId());
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        assertFalse(wifi.isWifiEnabled());

        idle(0);
        // At 8999 ms the service is still running; the final 1 ms reaches 9000 ms. That runs the
        // restore, posts the summary notification at NOTIFICATION_ID_RESET + 1 and stops the
        // service.
        idle(8999);
        assertFalse(shadowOf(service).isStoppedBySelf());
        idle(1);
        assertTrue(wifi.isWifiEnabled());
        assertTrue(ContentResolver.getMasterSyncAutomatically());
        assertNotNull(shadowOf(notifications()).getNotification(ServiceReset.NOTIFICATION_ID_RESET + 1));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void serviceResetTouchesNothingDuringACall() {
        WifiManager wifi = Fixtures.wifiConnected();
        // CALL_ACTIVE true marks a call in progress, as PhoneService writes it.
        prefs().edit().putBoolean(PhoneService.CALL_ACTIVE, true).commit();
        Robolectric.buildService(ServiceReset.class).create().startCommand(0, 1);
        idle(9000);
        assertTrue(ContentResolver.getMasterSyncAutomatically());
        assertTrue(wifi.isWifiEnabled());
        // With a call active, no summary notification is posted either.
        assertNull(shadowOf(notifications()).getNotification(ServiceReset.NOTIFICATION_ID_RESET + 1));
    }

    @Test
    public void phoneServiceTracksRingingOutgoingAndIdleCalls() {
        // A phone-state broadcast with no state extra makes FonReceiver start no service.
        app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).setClass(app(), FonReceiver.class));
        idle(0);
        assertNull(nextService());

        // Each call-state change is stored at once: ringing and off-hook write true, idle writes
        // false.
        Robolectric.buildService(PhoneService.class).create().startCommand(0, 1);
        shadowOf(Fixtures.telephony()).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(prefs().getBoolean(PhoneService.CALL_ACTIVE, false));
        shadowOf(Fixtures.telephony()).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(prefs().getBoolean(PhoneService.CALL_ACTIVE, true));
        shadowOf(Fixtures.telephony()).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        assertTrue(prefs().getBoolean(PhoneService.CALL_ACTIVE, false));
    }

    private void clickWidgetButton() {
        AppWidgetManager widgets = Fixtures.widgetManager();
        // The widget is inflated from the app's layout with Impl as provider. The click fires the
        // button's PendingIntent, and idle(0) delivers the resulting broadcast.
        int id = shadowOf(widgets).createWidget(Impl.class, R.layout.gold_llc_notifi_layout);
        shadowOf(widgets).getViewFor(id).findViewById(R.id.widget_button_boost).performClick();
        idle(0);
    }

    @Test
    public void widgetButtonStartsAReconnect() {
        clickWidgetButton();
        // With PURCHASED_PRO never written, the click starts ServiceReset.
        assertEquals(ServiceReset.class.getName(), nextService());
    }

    @Test
    public void widgetButtonWithoutProOpensTheReconnectScreen() {
        // With PURCHASED_PRO false, no service starts. SHOW_PRO is set true and ActNetwork is
        // opened.
        prefs().edit().putBoolean(ActNetwork.PURCHASED_PRO, false).commit();
        clickWidgetButton();
        assertNull(nextService());
        assertTrue(prefs().getBoolean(ActNetwork.SHOW_PRO, false));
        assertEquals(ActNetwork.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void widgetReceiverOpensTheReconnectScreenForAnyOtherAction() {
        // Any action other than the widget button's opens ActNetwork and starts no service.
        app().sendBroadcast(new Intent("other").setClass(app(), Receiver_W.class));
        idle(0);
        assertNull(nextService());
        assertEquals(ActNetwork.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }
}
