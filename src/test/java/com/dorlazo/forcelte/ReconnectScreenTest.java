/*
 * Tests of ActNetwork, the reconnect screen. They cover first-launch bookkeeping, the operator and
 * periodic summaries, and the signal health label. They also cover the READ_PHONE_STATE request
 * run through Dexter, the manual reconnect and its restore after nine seconds, restarting saved
 * automation on leaving, and LaunchGP's store links. Each test builds the activity with open() and
 * sets state through Fixtures or the default preferences. It then drains the main looper with idle
 * wherever the screen posts work. Dexter's static state is cleared first, because opening the
 * screen starts a permission request.
 */
package com.dorlazo.forcelte;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.TextView;

import com.karumi.dexter.DexterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.dorlazo.forcelte.Fixtures.app;
import static com.dorlazo.forcelte.Fixtures.idle;
import static com.dorlazo.forcelte.Fixtures.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReconnectScreenTest {
    /**
     * Same action as AutomationTest's smart alarm; Fixtures.alarm finds the alarm by this string.
     */
    private static final String SMART_ALARM = "com.dorlazo.forcelte.ALARMSMART";

    @Before
    public void setUp() {
        Fixtures.resetDexter();
    }

    private ActivityController<ActNetwork> open() {
        return Robolectric.buildActivity(ActNetwork.class).setup();
    }

    private static ActNetwork.ReconnectFragment page(ActNetwork act) {
        // The screen's single page, as the first test shows, is the first fragment; the cast fails
        // if another fragment comes first.
        return (ActNetwork.ReconnectFragment) act.getSupportFragmentManager().getFragments().get(0);
    }

    private static String text(ActNetwork act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    @Test
    public void openingRecordsFirstLaunchAndShowsOnePageWithOperatorAndPeriodicSummary() {
        // The operator name is set before opening because the summary is read while the screen is
        // created.
        shadowOf(Fixtures.telephony()).setNetworkOperatorName("Carrier");
        ActNetwork act = open().get();
        // The default 0 means never stored, so a positive value shows the first open wrote a time.
        long firstOpen = prefs().getLong(ActNetwork.FIRST_OPEN_TIME, 0);
        assertTrue(firstOpen > 0);
        assertEquals(1, ((ViewPager) act.findViewById(R.id.container)).getAdapter().getCount());
        assertEquals("Carrier", text(act, R.id.sum_provider));
        // With no key_periodic_interval stored, the summary reads 24 hours.
        assertEquals(act.getString(R.string.automate_periodic_force_connect_summary_hours, 24), text(act, R.id.summary_periodic));

        // Moving the clock 60 s means a second write of the time would differ from the first.
        idle(60000);
        shadowOf(Fixtures.telephony()).setNetworkOperatorName("C");
        // The name "C" makes the label fall back to operator_unknown, and an interval of "30" is
        // shown in minutes rather than hours.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("key_periodic_interval", "30").commit();
        act = open().get();
        // An unchanged value proves the time is written on the first open only.
        assertEquals(firstOpen, prefs().getLong(ActNetwork.FIRST_OPEN_TIME, 0));
        assertEquals(act.getString(R.string.operator_unknown), text(act, R.id.sum_provider));
        assertEquals(act.getString(R.string.automate_periodic_force_connect_summary_minutes, 30), text(act, R.id.summary_periodic));
    }

    @Test
    public void healthLabelFollowsSignalReports() {
        ActNetwork act = open().get();
        // ASU 15 (−83 dBm) shows strong; CDMA −80/−120 shows normal; CDMA −98/−100 shows weak.
        Fixtures.reportGsm(15);
        assertEquals(act.getString(R.string.info_network_health_strong), text(act, R.id.health_summary));
        Fixtures.reportCdma(-80, -120);
        assertEquals(act.getString(R.string.info_network_health_normal), text(act, R.id.health_summary));
        Fixtures.reportCdma(-98, -100);
        assertEquals(act.getString(R.string.info_network_health_weak), text(act, R.id.health_summary));
    }

    /**
     * Set by answerRationale so a test can read the permission request that screen made.
     */
    private DexterActivity dexterScreen;

    /**
     * Starts ActNetwork and the Dexter screen it asks for, with the rationale to be shown, and
     * answers the rationale dialog with this button.
     */
    private ActNetwork answerRationale(int button) {
        // With a rationale to be shown, Dexter opens its dialog instead of asking at once.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        ActNetwork act = open().get();
        // Opening ActNetwork starts DexterActivity; building that activity shows the rationale
        // dialog, which is then the latest dialog.
        Intent dexter = shadowOf(app()).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), dexter.getComponent().getClassName());
        dexterScreen = Robolectric.buildActivity(DexterActivity.class, dexter).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // idle(0) runs the answer's posted work before the caller checks the result.
        idle(0);
        return act;
    }

    @Test
    public void rationaleCancelClosesTheScreen() {
        // The negative button finishes ActNetwork.
        ActNetwork act = answerRationale(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(act.isFinishing());
    }

    @Test
    public void rationaleOkRequestsThePermissionAndADenialAsksAgainUnlessItIsFinal() {
        ActNetwork act = answerRationale(DialogInterface.BUTTON_POSITIVE);
        assertFalse(act.isFinishing());
        ShadowActivity.PermissionsRequest request = shadowOf(dexterScreen).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);
        // Clearing the queue means the next started activity can only come from the denial below.
        shadowOf(app()).clearNextStartedActivities();

        // A denial while a rationale is still offered makes ActNetwork ask again, which starts a
        // new DexterActivity.
        dexterScreen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        idle(0);
        Intent again = shadowOf(app()).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), again.getComponent().getClassName());

        // Denied for good: the system no longer offers a rationale, and nothing asks again.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, false);
        dexterScreen = Robolectric.buildActivity(DexterActivity.class, again).setup().get();
        request = shadowOf(dexterScreen).getLastRequestedPermission();
        shadowOf(app()).clearNextStartedActivities();
        dexterScreen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        idle(0);
        // No activity started means the permanent denial was not followed by another request.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void reconnectButtonTakesRadioWifiAndSyncDownForNineSeconds() {
        // Wi‑Fi and sync start on so the reconnect can be seen taking them down.
        WifiManager wifi = Fixtures.wifiConnected();
        ActNetwork act = open().get();
        Button reconnect = act.findViewById(R.id.reconnect_button);
        reconnect.performClick();
        // idle(0) runs only the immediate steps: button disabled, sync and Wi‑Fi off, snackbar
        // shown. A summary notification is posted at NOTIFICATION_ID_RESET + 1, with text
        // beginning with notif_sum_head.
        idle(0);
        assertFalse(reconnect.isEnabled());
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        assertFalse(wifi.isWifiEnabled());
        // The fragment's snackBar field is read directly to check it is shown and later dismissed.
        Snackbar snackbar = page(act).snackBar;
        assertTrue(snackbar.isShown());
        assertEquals(act.getString(R.string.force_reconnect_status),
                text(act, android.support.design.R.id.snackbar_text));
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification summary = shadowOf(nm).getNotification(ServiceReset.NOTIFICATION_ID_RESET + 1);
        assertTrue(summary.extras.getCharSequence(Notification.EXTRA_TEXT).toString()
                .startsWith(act.getString(R.string.notif_sum_head)));

        // After 9000 ms Wi‑Fi and sync come back on, the button is enabled again, the snackbar is
        // gone, and a please_wait toast is the latest.
        idle(9000);
        assertTrue(wifi.isWifiEnabled());
        assertTrue(ContentResolver.getMasterSyncAutomatically());
        assertTrue(reconnect.isEnabled());
        assertFalse(snackbar.isShownOrQueued());
        assertEquals(act.getString(R.string.please_wait), ShadowToast.getTextOfLatestToast());

        // The user then turns both off, and a reconnect that changes neither restores neither.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putBoolean("key_data_sync", false).putBoolean("key_reconnect_wifi", false).commit();
        // The user has already turned both off, so the reconnect finds nothing to take down.
        ContentResolver.setMasterSyncAutomatically(false);
        wifi.setWifiEnabled(false);
        reconnect.performClick();
        // Nine seconds later both are still off: only what the reconnect itself turned off gets
        // turned back on.
        idle(9000);
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        assertFalse(wifi.isWifiEnabled());
    }

    @Test
    public void reconnectLeavesWifiAndSyncAloneWhenPreferencesSayNo() {
        WifiManager wifi = Fixtures.wifiConnected();
        // With both preferences false, the click leaves Wi‑Fi and sync on.
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putBoolean("key_data_sync", false).putBoolean("key_reconnect_wifi", false).commit();
        ActNetwork act = open().get();
        act.findViewById(R.id.reconnect_button).performClick();
        idle(0);
        assertTrue(ContentResolver.getMasterSyncAutomatically());
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void leavingWithNoSwitchTouchedRestartsSavedAutomation() {
        // Master and smart on, as if saved by an earlier session.
        Fixtures.flags(true, true, false);
        ActivityController<ActNetwork> controller = open();
        // Opening the screen does not set the smart alarm by itself.
        assertNull(Fixtures.alarm(SMART_ALARM));
        // Leaving with no switch touched sets the smart alarm again and starts SmartService.
        controller.pause().stop().destroy();
        assertNotNull(Fixtures.alarm(SMART_ALARM));
        assertEquals(SmartService.class.getName(), Fixtures.nextService());
    }

    @Test
    public void launchGpOpensMarketAndFallsBackToTheWebPage() {
        // LaunchGP is called with the application context, not an activity, so
        // FLAG_ACTIVITY_NEW_TASK must be on the intent.
        ActNetwork.LaunchGP(app(), "com.example.app");
        Intent market = shadowOf(app()).getNextStartedActivity();
        assertEquals("market://details?id=com.example.app", market.getDataString());
        assertTrue((market.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Throwing ActivityNotFoundException for market: links acts as a device with no store app.
        // Other intents still reach Robolectric's record through super.startActivity.
        Context noMarket = new ContextWrapper(app()) {
            @Override
            public void startActivity(Intent intent) {
                if ("market".equals(intent.getScheme())) {
                    throw new ActivityNotFoundException();
                }
                super.startActivity(intent);
            }
        };
        // When the market link fails, LaunchGP opens the https store page instead.
        ActNetwork.LaunchGP(noMarket, "com.example.app");
        assertEquals("https://play.google.com/store/apps/details?id=com.example.app",
                shadowOf(app()).getNextStartedActivity().getDataString());
    }
}
