/*
 * Drives the alarm list screen and the screens it opens through Host, checking what each action
 * leaves in AlarmSettingDb, in the next alarm clock that AlarmManager reports, and in toasts and
 * dialogs. Each test adds rows with addAlarm before host.launch, because the list reads the table
 * when it starts. It then clicks views and calls host.follow so that the activities started or
 * finished are applied. Rows are found by their view id, which equals the row id that insert
 * returns, and their texts sit at fixed child positions that the helpers below rely on.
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
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlarmListTest {
    /**
     * Each test gets a fresh Host, whose app is the application whose database and preferences the
     * tests write directly.
     */
    private final Host host = new Host();
    private AlarmSettingDb db;

    @Before
    public void setUp() {
        Host.installStandIns();
        AlarmPreference.setBootFlag(host.app);
        db = new AlarmSettingDb(host.app);
    }

    /**
     * Inserts an alarm with fixed sound, volume and snooze values and returns its row id. The time
     * is hour times 100 plus minute, so 730 is 07:30, and the seven flags are packed into one int.
     */
    private int addAlarm(boolean enable, int time, boolean[] days) {
        return db.insert(enable, time, AlarmSettingDb.getDayValue(days), "content://media/internal/audio/media/1",
                75, 1, true, true, 5);
    }

    private static boolean[] everyDay() {
        return new boolean[]{true, true, true, true, true, true, true};
    }

    private static TableLayout table(Activity list) {
        return (TableLayout) list.findViewById(R.id.alarmListTable);
    }

    /**
     * The time text is the first child of the row's first child, a LinearLayout; the day labels
     * are that layout's second child, as the first test reads them.
     */
    private static TextView timeView(TableRow row) {
        return (TextView) ((LinearLayout) row.getChildAt(0)).getChildAt(0);
    }

    /**
     * Reads each row's time text in table order, leaving out the table's last child, so only the
     * rows before it are collected.
     */
    private static List<String> times(Activity list) {
        List<String> times = new ArrayList<>();
        for (int i = 0; i < table(list).getChildCount() - 1; i++) {
            times.add(timeView((TableRow) table(list).getChildAt(i)).getText().toString());
        }
        return times;
    }

    private static TableRow row(Activity list, int id) {
        return (TableRow) list.findViewById(id);
    }

    /**
     * The most recent intent that Host recorded as aimed at another app, such as a settings screen
     * or the store page.
     */
    private Intent lastOutside() {
        return host.outside.get(host.outside.size() - 1);
    }

    /**
     * Null when no alarm clock is scheduled, so the tests use it to see whether scheduling or
     * cancelling took place.
     */
    private AlarmManager.AlarmClockInfo nextAlarmClock() {
        return host.app.getSystemService(AlarmManager.class).getNextAlarmClock();
    }

    @Test
    public void listShowsAlarmsInTimeOrderWithStateAndKeepsClockCurrent() {
        // Sort setting 1 orders rows by time. The two 07:30 rows keep insertion order, first
        // before same, so first is child 1 and same is child 2.
        AlarmPreference.setSortSetting(host.app, 1);
        boolean[] weekdays = {false, true, true, true, true, true, false};
        int first = addAlarm(true, 730, everyDay());
        int early = addAlarm(false, 615, weekdays);
        int same = addAlarm(true, 730, everyDay());
        Activity list = host.launch();

        assertEquals(List.of("06:15", "07:30", "07:30"), times(list));
        assertEquals(first, table(list).getChildAt(1).getId());
        assertEquals(same, table(list).getChildAt(2).getId());
        // A disabled alarm's time is drawn at half opacity, an enabled one at full.
        assertEquals(0.5f, timeView(row(list, early)).getAlpha(), 0f);
        assertEquals(1.0f, timeView(row(list, first)).getAlpha(), 0f);
        LinearLayout days = (LinearLayout) ((LinearLayout) row(list, early).getChildAt(0)).getChildAt(1);
        // Label 0 matches the false first flag of weekdays and takes the disabled color, while
        // label 1 matches a true flag and takes the enabled one.
        assertEquals(list.getColor(R.color.day_color_disabled), ((TextView) days.getChildAt(0)).getCurrentTextColor());
        assertEquals(list.getColor(R.color.day_color_enabled), ((TextView) days.getChildAt(1)).getCurrentTextColor());

        TextView clock = (TextView) list.findViewById(R.id.ala_currentTime);
        // Clearing the text first shows that the tick, not the first draw, refills the clock. The
        // main looper must be idled for the broadcast to reach the receiver.
        clock.setText("");
        host.app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        // %1$tH:%1$tM formats one Calendar as two-digit hour and minute, e.g. 09:05, the same form
        // as the clock's HH:mm.
        assertEquals(String.format("%1$tH:%1$tM", Calendar.getInstance()), clock.getText().toString());
    }

    @Test
    public void listShowsNewestFirstWithoutTimeSort() {
        // Sort setting 0 shows rows newest first: inserted as 06:15, 07:30, 05:00, they appear in
        // reverse.
        AlarmPreference.setSortSetting(host.app, 0);
        addAlarm(true, 615, everyDay());
        addAlarm(true, 730, everyDay());
        addAlarm(true, 500, everyDay());
        assertEquals(List.of("05:00", "07:30", "06:15"), times(host.launch()));
    }

    @Test
    public void addButtonStoresAlarmAtNowSchedulesItAndOpensSetting() {
        // follow applies the activity that the click starts, so the setting screen is on top
        // afterwards.
        host.launch().findViewById(R.id.ala_add_alarm_button).performClick();
        host.follow();

        Calendar now = Calendar.getInstance();
        // Going back three seconds keeps the expected minute equal to the stored one when the
        // minute turns between the click and here, e.g. a click at 10:14:59 checked at 10:15:01
        // still expects 1014.
        now.add(Calendar.SECOND, -3);
        Activity setting = host.top();
        assertTrue(setting instanceof AlarmSetting);
        Cursor c = db.query(setting.getIntent().getIntExtra("id", -1));
        // Column 2 holds the time as hour times 100 plus minute and column 1 the enable flag, so
        // the new alarm starts enabled.
        assertEquals(now.get(Calendar.HOUR_OF_DAY) * 100 + now.get(Calendar.MINUTE), c.getInt(2));
        assertEquals(1, c.getInt(1));
        c.close();
        assertNotNull(nextAlarmClock());
    }

    @Test
    public void checkboxStoresEnableSchedulesAndCancels() {
        int id = addAlarm(false, 730, everyDay());
        Activity list = host.launch();
        // The enable checkbox is the row's third child.
        CheckBox box = (CheckBox) row(list, id).getChildAt(2);

        // Checking stores enable 1, schedules the alarm, shows the set-alarm toast and restores
        // full opacity. The second click below stores 0, cancels the alarm and dims the row again.
        box.performClick();
        Cursor c = db.query(id);
        assertEquals(1, c.getInt(1));
        c.close();
        assertNotNull(nextAlarmClock());
        assertEquals(list.getString(R.string.toast_set_alarm), ShadowToast.getTextOfLatestToast());
        assertEquals(1.0f, timeView(row(list, id)).getAlpha(), 0f);

        box.performClick();
        c = db.query(id);
        assertEquals(0, c.getInt(1));
        c.close();
        assertNull(nextAlarmClock());
        assertEquals(0.5f, timeView(row(list, id)).getAlpha(), 0f);
    }

    @Test
    public void editingSavesChangesAndTheListShowsThem() {
        int id = addAlarm(false, 730, everyDay());
        row(host.launch(), id).performClick();
        host.follow();
        Activity setting = host.top();
        assertEquals(id, setting.getIntent().getIntExtra("id", -1));

        ((NumberPicker) setting.findViewById(R.id.setting_time_picker_hour)).setValue(8);
        ((NumberPicker) setting.findViewById(R.id.setting_time_picker_min)).setValue(45);
        ((ToggleButton) setting.findViewById(R.id.setting_day_sun)).setChecked(false);
        ((SeekBar) setting.findViewById(R.id.setting_sound_volume_seekbar)).setProgress(40);
        // The volume label follows the seek bar at once as a percentage, before anything is saved.
        assertEquals("40%", ((TextView) setting.findViewById(R.id.setting_sound_volume_val)).getText().toString());
        setting.findViewById(R.id.setting_snooze_duration_row).performClick();
        // The snooze row opens a list dialog; the item at index 3 is the one the label then shows
        // as 10 min.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals("10 min", ((TextView) setting.findViewById(R.id.setting_snooze_duration_val)).getText().toString());
        // Saving stores each edited field and enables the alarm, though it was inserted disabled.
        // It also schedules the alarm and returns to the list that host.top then shows.
        setting.findViewById(R.id.setting_save).performClick();
        host.follow();

        Cursor c = db.query(id);
        assertEquals(1, c.getInt(1));
        assertEquals(845, c.getInt(2));
        // All seven day bits make 0b1111111, 127; unchecking Sunday clears bit 0, leaving
        // 0b1111110, 126.
        assertEquals(0b1111110, c.getInt(3));
        // Columns 5 and 9 now hold the new volume and snooze minutes, replacing the 75 and 5 that
        // addAlarm stored.
        assertEquals(40, c.getInt(5));
        assertEquals(10, c.getInt(9));
        c.close();
        assertNotNull(nextAlarmClock());
        assertEquals(List.of("08:45"), times(host.top()));
    }

    @Test
    public void deleteRemovesTheAlarmAndBackKeepsIt() {
        int kept = addAlarm(true, 730, everyDay());
        int gone = addAlarm(true, 800, everyDay());
        // Only the second alarm is scheduled. A null next alarm clock at the end therefore shows
        // that deleting cancelled it and that nothing was scheduled for the kept alarm in its
        // place.
        AlarmCommonDefs.setAlarm(host.app, 800, gone);
        row(host.launch(), kept).performClick();
        host.follow();
        // Back from the setting screen returns to the list with the kept alarm unchanged.
        host.top().findViewById(R.id.setting_back).performClick();
        host.follow();
        row(host.top(), gone).performClick();
        host.follow();
        // Delete removes the row and its schedule, and the list is on top again.
        host.top().findViewById(R.id.setting_delete).performClick();
        host.follow();

        assertEquals(List.of("07:30"), times(host.top()));
        assertEquals(0, db.query(gone).getCount());
        assertNull(nextAlarmClock());
    }

    @Test
    public void systemUpdateSchedulesAllAlarmsAgain() {
        // With a stored release value of older, launching treats the start as following a system
        // update: it schedules the enabled alarm again and shows the update toast.
        host.app.getSharedPreferences(AlarmPreference.PREFERENCE_NAME, 0).edit()
                .putString(AlarmPreference.BUILD_VERSION_RELEASE_KEY_NAME, "older").commit();
        addAlarm(true, 730, everyDay());
        Activity list = host.launch();
        assertNotNull(nextAlarmClock());
        assertEquals(list.getString(R.string.system_update_alert_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void permissionsAreAskedAndRecommendedSettingsShowWhatIsMissing() {
        // With notifications off, the list asks for the notification permission. Overlays are not
        // allowed here, so the overlay dialog shows too, and its positive button opens the overlay
        // settings, which Host records in outside.
        shadowOf(host.app.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        Activity list = host.launch();
        assertEquals("android.permission.POST_NOTIFICATIONS",
                shadowOf(list).getLastRequestedPermission().requestedPermissions[0]);
        AlertDialog overlay = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(list.getString(R.string.overlays_dialog_message), shadowOf(overlay).getMessage().toString());
        overlay.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.follow();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, lastOutside().getAction());

        // The recommended settings screen offers the same overlay setting from its own button.
        list.findViewById(R.id.recommended_setting_container).performClick();
        host.follow();
        Activity recommended = host.top();
        assertTrue(recommended instanceof RecommendedSettingActivity);
        recommended.findViewById(R.id.recommen_setting_overlay_setting_button).performClick();
        host.follow();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, lastOutside().getAction());

        // Allowing overlays and taking the top activity through pause and resume makes the screen
        // check again. The overlay section hides while the notification section stays, because
        // notifications are still off.
        ShadowSettings.setCanDrawOverlays(true);
        host.stack.get(host.stack.size() - 1).pause().resume();
        assertEquals(View.GONE, recommended.findViewById(R.id.recommen_setting_overlay).getVisibility());
        assertEquals(View.VISIBLE, recommended.findViewById(R.id.recommen_setting_notification).getVisibility());
        recommended.findViewById(R.id.recommen_setting_notify_setting_button).performClick();
        host.follow();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, lastOutside().getAction());
    }

    /**
     * Sets the conditions under which launching shows the evaluation prompt: local noon, a counter
     * of 0, and overlays allowed so that no overlay dialog is shown.
     */
    private void fireEvaluationCounter() {
        Host.setLocalHour(12);
        host.app.getSharedPreferences(AlarmPreference.PREFERENCE_NAME, 0).edit()
                .putInt(AlarmPreference.SUGGEST_EVALUATION_COUNTER_KEY_NAME, 0).commit();
        ShadowSettings.setCanDrawOverlays(true);
    }

    @Test
    public void evaluationPromptLeadsToTheStoreAndIsThenDisabled() {
        fireEvaluationCounter();
        Activity list = host.launch();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(list.getString(R.string.eval_1st_request_dialog_title), shadowOf(first).getTitle().toString());
        // The first dialog's negative button leads to a second dialog. That dialog's negative
        // button opens the store page, recorded as an outside intent, after which the prompt no
        // longer counts as fired.
        first.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        host.follow();
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(list.getString(R.string.eval_2nd_request_dialog_title), shadowOf(second).getTitle().toString());
        second.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        host.follow();

        assertEquals(list.getString(R.string.google_play_url), lastOutside().getDataString());
        assertFalse(AlarmPreference.isSuggestEvaluationFired(list));
    }

    @Test
    public void evaluationPromptDeclinedShowsThanksAndIsDisabled() {
        fireEvaluationCounter();
        Activity list = host.launch();
        // The first dialog's positive button shows the thank-you message and stores the disabled
        // counter value.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.follow();
        assertEquals(list.getString(R.string.eval_thankyou_dialog_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(AlarmPreference.SUGGEST_EVALUATION_COUNTER_DISABLED, host.app.getSharedPreferences(
                AlarmPreference.PREFERENCE_NAME, 0).getInt(AlarmPreference.SUGGEST_EVALUATION_COUNTER_KEY_NAME, 0));
    }
}
