/*
 * Robolectric tests for a ringing alarm. setUp stores one alarm and schedules it with
 * AlarmCommonDefs.setAlarm, and ring() launches the app and fires that alarm through Host, which
 * leaves AlarmActivity on top with BellService running. The tests then follow the stop, snooze and
 * ten-minute timeout paths and check the player, vibrator, scheduled alarms, notifications and the
 * screen each path leads to.
 */
package com.lorratec.android.simplealarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.widget.CheckBox;
import android.widget.TableRow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RingingTest {
    private final Host host = new Host();
    /**
     * The stored alarm's id also serves as the snooze notification offset and as the list row's
     * view id.
     */
    private int id;

    @Before
    public void setUp() {
        // The static flag outlives a test, so it is cleared before each one.
        BellService.IS_SERVICE_RUNNING = false;
        Host.installStandIns();
        AlarmPreference.setBootFlag(host.app);
        ShadowSettings.setCanDrawOverlays(true);
        // The 60 passed here is read back below as a player volume of 0.6.
        id = new AlarmSettingDb(host.app).insert(true, 700, 127, "content://media/internal/audio/media/1",
                60, 1, true, true, 5);
        AlarmCommonDefs.setAlarm(host.app, 700, id);
    }

    private Activity ring() {
        host.launch();
        // The test fails here if no scheduled alarm could be fired.
        assertTrue(host.fireAlarm());
        return host.top();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf(host.app.getSystemService(AlarmManager.class));
    }

    @Test
    public void scheduledAlarmRingsAndStopOpensPickup() {
        Activity alarm = ring();
        assertTrue(alarm instanceof AlarmActivity);
        assertTrue(BellService.IS_SERVICE_RUNNING);
        assertEquals(id, AlarmPreference.getAlarmingId(host.app));
        // The player is read by reflection from the running service instance.
        MediaPlayer player = ReflectionHelpers.getField(host.service.get(), "mPlayer");
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        assertEquals(0.6f, shadowOf(player).getLeftVolume(), 0.001f);
        Vibrator vibrator = host.app.getSystemService(Vibrator.class);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertNotNull(shadowOf(host.service.get()).getLastForegroundNotification());

        // Pressing back must not leave the alarm screen while it rings.
        alarm.onBackPressed();
        host.follow();
        assertTrue(host.top() instanceof AlarmActivity);

        host.top().findViewById(R.id.alarm_stop_button).performClick();
        host.follow();
        assertTrue(host.top() instanceof PickupActivity);
        assertNull(host.service);
        assertFalse(BellService.IS_SERVICE_RUNNING);
        assertEquals(AlarmPreference.ALARMING_ID_INVALID, AlarmPreference.getAlarmingId(host.app));
        assertFalse(shadowOf(vibrator).isVibrating());
        // After stop, exactly one alarm remains scheduled.
        assertEquals(1, alarms().getScheduledAlarms().size());
    }

    @Test
    public void snoozeRingsAgainLaterAndTheListCheckboxCancelsIt() {
        long before = System.currentTimeMillis();
        ring().findViewById(R.id.alarm_snooze_button).performClick();
        host.follow();
        assertFalse(BellService.IS_SERVICE_RUNNING);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
        assertEquals(2, scheduled.size());
        // Snooze leaves two alarms, and the earlier one is taken as the snooze. It must fall
        // between 300,000 ms after the time read before the click and 300,000 ms after now.
        long snoozeAt = Math.min(scheduled.get(0).triggerAtTime, scheduled.get(1).triggerAtTime);
        assertTrue(snoozeAt >= before + 5 * 60000 && snoozeAt <= System.currentTimeMillis() + 5 * 60000);
        NotificationManager notifications = host.app.getSystemService(NotificationManager.class);
        assertNotNull(shadowOf(notifications).getNotification(AlarmCommonDefs.SNOOZE_NOTIFICATION_ID_BASE + id));

        Activity list = host.top();
        assertTrue(list instanceof AlarmListActivity);
        ((CheckBox) ((TableRow) list.findViewById(id)).getChildAt(2)).performClick();
        assertTrue(alarms().getScheduledAlarms().isEmpty());
        assertNull(shadowOf(notifications).getNotification(AlarmCommonDefs.SNOOZE_NOTIFICATION_ID_BASE + id));
    }

    @Test
    public void ringingLeftAloneClosesAndTheListTellsOnce() {
        ring();
        // Running ten minutes of delayed main-looper tasks lets ringing close itself without a
        // stop or snooze.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        host.follow();
        assertFalse(BellService.IS_SERVICE_RUNNING);
        Activity list = host.top();
        assertTrue(list instanceof AlarmListActivity);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(list.getString(R.string.alarming_auto_close_message), shadowOf(notice).getMessage().toString());

        notice.dismiss();
        // After dismissal, a pause and resume must not show the notice again, so the list tells it
        // only once.
        host.stack.get(host.stack.size() - 1).pause().resume();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
