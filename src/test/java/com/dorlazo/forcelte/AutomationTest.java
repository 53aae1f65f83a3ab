/*
 * Robolectric tests of the automation switches on ActNetwork, SmartService and the three alarm
 * receivers. The switch tests click the real SwitchCompat views, then read the preferences and
 * AlarmManager's scheduled alarms through Fixtures. The service and receiver tests first write the
 * three flags, then feed signal reports, fire alarms or send broadcasts. After that they drain the
 * main looper with idle and check which service was started. Alarms are told apart only by the
 * action of the intent they carry.
 */
package com.dorlazo.forcelte;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import static com.dorlazo.forcelte.Fixtures.alarm;
import static com.dorlazo.forcelte.Fixtures.app;
import static com.dorlazo.forcelte.Fixtures.flags;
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
public class AutomationTest {
    /**
     * These must equal the actions the app puts on its PendingIntents, because Fixtures.alarm
     * matches by exact action and returns null on any difference.
     */
    private static final String SMART_ALARM = "com.dorlazo.forcelte.ALARMSMART";
    private static final String PERIODIC_ALARM = "com.dorlazo.forcelte.ALARMTIME";
    private static final String TRIGGER_ALARM = "com.dorlazo.forcelte.ALARMSMARTTRIGGER";

    private SwitchCompat master, smart, periodic;

    @Before
    public void setUp() {
        // Opening ActNetwork starts a permission request through Dexter, so each test clears that
        // static before its own screen is built.
        Fixtures.resetDexter();
    }

    private void openPage() {
        // setup() drives the activity through create, start and resume, so its views and switch
        // listeners exist before any click.
        ActNetwork act = Robolectric.buildActivity(ActNetwork.class).setup().get();
        master = act.findViewById(R.id.button_auto);
        smart = act.findViewById(R.id.smart_auto);
        periodic = act.findViewById(R.id.button_periodic_auto);
    }

    @Test
    public void masterSwitchStartsSmartModeAndStopsEverything() {
        openPage();
        // With everything off, one master click turns on both the master and smart flags and
        // checks the smart switch. It sets a repeating alarm to Alarm every 600000 ms (10 minutes)
        // and starts SmartService.
        master.performClick();
        assertTrue(prefs().getBoolean(ActNetwork.AUTO_ONOFF, false));
        assertTrue(prefs().getBoolean(ActNetwork.AUTO_ONOFF_SMART, false));
        assertTrue(smart.isChecked());
        ShadowAlarmManager.ScheduledAlarm smartAlarm = alarm(SMART_ALARM);
        assertEquals(600000, smartAlarm.interval);
        assertEquals(Alarm.class.getName(), shadowOf(smartAlarm.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(SmartService.class.getName(), nextService());

        // Periodic is turned on first, so the next master click is seen to clear it too: all three
        // switches, both flags and both alarms.
        periodic.performClick();
        assertNotNull(alarm(PERIODIC_ALARM));
        master.performClick();
        assertFalse(master.isChecked() || smart.isChecked() || periodic.isChecked());
        assertFalse(prefs().getBoolean(ActNetwork.AUTO_ONOFF, true));
        assertFalse(prefs().getBoolean(ActNetwork.AUTO_ONOFF_PERIODIC, true));
        assertNull(alarm(SMART_ALARM));
        assertNull(alarm(PERIODIC_ALARM));
    }

    @Test
    public void periodicSwitchAloneTurnsMasterOnAndOff() {
        openPage();
        // The time is taken before the click so the expected trigger, now plus 1440 minutes ×
        // 60000 ms (24 h), can be compared within 1 s. An interval of 0 means a one-shot alarm,
        // which AlarmTime sets again itself, as the last tests show.
        long now = System.currentTimeMillis();
        periodic.performClick();
        assertTrue(master.isChecked());
        assertTrue(prefs().getBoolean(ActNetwork.AUTO_ONOFF, false));
        assertFalse(smart.isChecked());
        assertFalse(prefs().getBoolean(ActNetwork.AUTO_ONOFF_SMART, true));
        ShadowAlarmManager.ScheduledAlarm next = alarm(PERIODIC_ALARM);
        assertEquals(0, next.interval);
        assertEquals(AlarmTime.class.getName(), shadowOf(next.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(Math.abs(next.triggerAtTime - (now + 1440 * 60000L)) < 1000);

        // With smart off, turning periodic off also turns the master off and cancels the periodic
        // alarm.
        periodic.performClick();
        assertFalse(master.isChecked());
        assertFalse(prefs().getBoolean(ActNetwork.AUTO_ONOFF, true));
        assertNull(alarm(PERIODIC_ALARM));
    }

    @Test
    public void smartOffKeepsMasterOnWhilePeriodicIsOn() {
        openPage();
        periodic.performClick();
        // Smart on then off: the master stays on because periodic is still on, but the smart alarm
        // is cancelled.
        smart.performClick();
        smart.performClick();
        assertTrue(master.isChecked());
        assertTrue(prefs().getBoolean(ActNetwork.AUTO_ONOFF, false));
        assertNull(alarm(SMART_ALARM));
    }

    private SmartService startSmartService() {
        // startCommand(0, 1) passes no flags and start id 1.
        return Robolectric.buildService(SmartService.class).create().startCommand(0, 1).get();
    }

    @Test
    public void smartServiceSchedulesTheTriggerOnWeakSignalWhichStartsAReconnect() {
        // Arguments are master, smart, periodic.
        flags(true, true, false);
        SmartService service = startSmartService();
        assertEquals(SmartService.NOTIFICATION_ID, shadowOf(service).getLastForegroundNotificationId());

        long now = System.currentTimeMillis();
        // ASU 4 gives an RSSI of 2 × 4 − 113 = −105 dBm. That is weak, so a trigger alarm is set
        // for now + 30000 ms. ASU 15 (−83 dBm) then cancels it.
        Fixtures.reportGsm(4);
        ShadowAlarmManager.ScheduledAlarm trigger = alarm(TRIGGER_ALARM);
        assertTrue(Math.abs(trigger.triggerAtTime - (now + 30000)) < 1000);
        Fixtures.reportGsm(15);
        assertNull(alarm(TRIGGER_ALARM));
        // CDMA: -80 dBm alone is good, Ec/Io -140 is poor, and the weaker wins.
        Fixtures.reportCdma(-80, -140);
        trigger = alarm(TRIGGER_ALARM);
        assertNotNull(trigger);
        // A weak report schedules the trigger but does not stop the service.
        assertFalse(shadowOf(service).isStoppedBySelf());

        AlarmManager alarmManager = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        // fireAlarm sends the alarm's broadcast, and idle(0) runs the queued receiver. Master and
        // smart are both on, so it starts ServiceReset.
        shadowOf(alarmManager).fireAlarm(trigger);
        idle(0);
        assertEquals(ServiceReset.class.getName(), nextService());
    }

    @Test
    public void smartServiceStartedTwiceStopsListeningWhenDestroyed() {
        flags(true, true, false);
        // Two start commands are followed by destroy. A weak report after that schedules no
        // trigger, so neither start leaves a signal listener active.
        Robolectric.buildService(SmartService.class).create().startCommand(0, 1).startCommand(0, 2).destroy();
        Fixtures.reportGsm(4);
        assertNull(alarm(TRIGGER_ALARM));
    }

    @Test
    public void smartServiceStopsItselfWhenSmartModeIsOff() {
        // Master on but smart off: the first signal report makes the service stop itself.
        flags(true, false, false);
        SmartService service = startSmartService();
        Fixtures.reportGsm(15);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void smartTriggerStartsNothingWhenSmartModeIsOff() {
        // Only periodic is on, so the smart trigger broadcast starts no service.
        flags(true, false, true);
        app().sendBroadcast(new Intent(TRIGGER_ALARM).setClass(app(), AlarmSmartTrigger.class));
        idle(0);
        assertNull(nextService());
    }

    @Test
    public void periodicAlarmStartsAReconnectAndSetsTheNextAlarmEightSecondsLater() {
        // The periodic alarm starts ServiceReset at once, but the next periodic alarm appears only
        // after 8000 ms of main-looper time.
        flags(true, false, true);
        app().sendBroadcast(new Intent(PERIODIC_ALARM).setClass(app(), AlarmTime.class));
        idle(0);
        assertEquals(ServiceReset.class.getName(), nextService());
        assertNull(alarm(PERIODIC_ALARM));
        idle(8000);
        assertNotNull(alarm(PERIODIC_ALARM));
    }

    @Test
    public void periodicAlarmStartsNothingWhenPeriodicModeIsOff() {
        // Periodic is off: even after 8 s nothing is started and no alarm is set.
        flags(true, true, false);
        app().sendBroadcast(new Intent(PERIODIC_ALARM).setClass(app(), AlarmTime.class));
        idle(8000);
        assertNull(nextService());
        assertNull(alarm(PERIODIC_ALARM));
    }
}
