/*
 * Shows the saved alarms as table rows read from the "my_map_info" table, and lets the user add
 * alarms, open one for editing or switch one on and off. onCreate loads the ad banner, wires the
 * add button and the live time and date views, and handles first launch, a system update and the
 * notification permission request, then builds the rows. onResume shows the notification prompt or
 * the alarm screen, refreshes the recommended-setting banner and rebuilds every row. Each row's
 * view id is its alarm's database id, which the click and checkbox handlers use to open the
 * settings screen or to re-read, reschedule or cancel that alarm. A two-step rating prompt can
 * also appear at startup.
 */
package com.lorratec.android.simplealarm;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Time;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.Calendar;

public class AlarmListActivity extends Activity {
    /**
     * Created in onCreate and used for every read and write. loadAlarms opens and closes its own
     * readable database on each rebuild.
     */
    private AlarmSettingDb mDb;
    /**
     * Both pickers are kept as fields so that onDestroy can pass the same instances to the unsetup
     * calls that onCreate passed to the setup calls.
     */
    private CurrentTimePicker currentTimePicker = null;
    private CurrentDatePicker currentDatePicker = null;
    private AlertDialog drawOverlaysDialog = null;

    /**
     * Alpha for a row's time and day views: full when the alarm is enabled, half when it is
     * disabled.
     */
    private static final float ENABLED_ALPHA = 1.0f;
    private static final float DISABLED_ALPHA = 0.5f;

    private static final int NOTIFICATION_PERMISSION_REQUEST_CODE = 1;

    /**
     * Holds the dialog returned by requestNotificationPermission in onResume, so that onPause can
     * dismiss it and clear the reference.
     */
    private AlertDialog mNotificationPermissionDialog = null;
    /**
     * True only when this instance ran the first-launch branch. It suppresses the notification
     * prompt in onResume and hides the recommended-setting banner for the rest of this instance's
     * life.
     */
    private boolean mIsFirstBoot = false;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.alarmlist);
        AlarmCommonDefs.setStatusBarColor(this, getWindow());

        String adUnitId = getString(R.string.adUnitId);
        // The banner unit depends on whether the launching intent carries after_alarming_flag
        // equal to 1.
        if (isLaunchedFromAlarmActivity()) {
            adUnitId = getString(R.string.adUnitId_list_after_alarm);
        } else {
            adUnitId = getString(R.string.adUnitId_list);
        }
        AdManager adManager = new AdManager(this, this);
        FrameLayout adContainer = (FrameLayout)findViewById(R.id.ad_view_container);
        adManager.loadAdBanner(adContainer, adUnitId);

        ((ImageButton)findViewById(R.id.ala_add_alarm_button)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The new alarm is inserted, shown and scheduled before the settings screen opens,
                // so that screen receives an id that already exists.
                int alarmId = addAlarmButtonPressed();
                startAlarmSettingActivity(alarmId);
            }
        });

        TextView currentTimeTextView = (TextView)findViewById(R.id.ala_currentTime);
        currentTimePicker = new CurrentTimePicker(currentTimeTextView);
        AlarmCommonDefs.setupCurrentTime(this, currentTimeTextView, currentTimePicker);
        currentDatePicker = new CurrentDatePicker((TextView)findViewById(R.id.ala_currentDate));
        AlarmCommonDefs.setupCurrentDate(this, (TextView)findViewById(R.id.ala_currentDate), currentDatePicker);

        mDb = new AlarmSettingDb(getApplicationContext());

        // Both tests must pass: the hour must be outside 4 to 10, and the preference must report
        // that the rating prompt is due.
        if (isSuggestEvaluationProperTime() && AlarmPreference.isSuggestEvaluationFired(this)) {
            show1stSuggestEvaluationDialog();
        }

        if (AlarmPreference.isInitialBoot(this)) {
            // In this branch the boot flag is not set, so the same check runs again on the next
            // launch. The dialog it shows can only be closed by finishing the activity.
            if (RingtoneManager.getValidRingtoneUri(getApplicationContext()) == null) {
                // no usable ringtone on the device
                noRingtoneFinish();
            }
            else {
                startWelcomeActivity();
                // Recording the boot flag keeps this branch from running again. Time sort becomes
                // the default ordering for new installs.
                AlarmPreference.setBootFlag(this);
                mIsFirstBoot = true;
                AlarmPreference.setSortSetting(this, AlarmPreference.SORT_SETTING_VAL_TIME_SORT);
            }
        }
        if (AlarmPreference.isSystemUpdated(this)) {
            //needs to update all alarms again at the system update
            AlarmCommonDefs.resetAllAlarm(this);
            Toast.makeText(this, getResources().getString(R.string.system_update_alert_message), Toast.LENGTH_LONG).show();
        }

        requestPermissions();


        // onResume runs right after onCreate and calls loadAlarms again. Each call starts by
        // clearing the table, so rows are not duplicated.
        loadAlarms();
    }

    protected void onResume() {
        super.onResume();

        // When this call returns true, the notification prompt is skipped on this resume.
        if (!AlarmCommonDefs.startAlarmActivityIfAlarming(this)) {
            if (!mIsFirstBoot) {
                if (!AlarmCommonDefs.isOverlayEnabled(this)) { // if overlay is enabled, notification permission dialog shouldn't be displayed
                    mNotificationPermissionDialog = AlarmCommonDefs.requestNotificationPermission(this);
                }
            }
        }
        Log.d("lorratec", "IS_SERVICE_RUNNING = " + BellService.IS_SERVICE_RUNNING);

        // These run on every resume, so returning from the settings screen shows the edited rows
        // and the current banner state.
        setupUI();
        loadAlarms();
        showAlarmingAutoCloseDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The dialog is dismissed here so it does not stay attached to an activity that is no
        // longer in the foreground.
        if (mNotificationPermissionDialog != null) {
            mNotificationPermissionDialog.dismiss();
            mNotificationPermissionDialog = null;
        }
    }

    public void onDestroy() {
        super.onDestroy();
        AlarmCommonDefs.unsetupCurrentTime(this, currentTimePicker);
        AlarmCommonDefs.unsetupCurrentDate(this, currentDatePicker);

    }

    /**
     * The flag is reset to FALSE before the dialog shows, so the notice appears once each time
     * something else sets the flag to TRUE.
     */
    private void showAlarmingAutoCloseDialog() {
        int alarmingAutoCloseFlag = AlarmPreference.getAlarmingAutoCloseFlag(this);
        if (alarmingAutoCloseFlag == AlarmPreference.ALARMING_AUTO_CLOSE_TRUE) {
            AlarmPreference.setAlarmingAutoCloseFlag(this, AlarmPreference.ALARMING_AUTO_CLOSE_FALSE);
            new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.alarming_auto_close_title))
                .setMessage(getResources().getString(R.string.alarming_auto_close_message))
                .setPositiveButton(getResources().getString(R.string.ok), null)
                .show();
        }
    }

    /**
     * Collects the permissions that are still missing, which here can only be POST_NOTIFICATIONS.
     * When nothing is missing, no request is made.
     */
    private void requestPermissions() {
        ArrayList<String> needRequestPermissionList = new ArrayList<String>();
        if (!AlarmCommonDefs.isPostNotificationsPermissionGranted(this)) {
            needRequestPermissionList.add(Manifest.permission.POST_NOTIFICATIONS);
        }
        if (!needRequestPermissionList.isEmpty()) {
            ActivityCompat.requestPermissions(this, needRequestPermissionList.toArray(new String[0]), NOTIFICATION_PERMISSION_REQUEST_CODE);
        }
    }

    private void setupUI() {
        LinearLayout recommendedSettingContainer = (LinearLayout)findViewById(R.id.recommended_setting_container);
        // The banner is tappable only while it is visible. When it is hidden it keeps any listener
        // set on an earlier resume, but it cannot be tapped.
        if (isRecommendedSettingEnabled()) {
            recommendedSettingContainer.setVisibility(View.VISIBLE);
            recommendedSettingContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startRecommendedSettingActivity();
                }
            });
        } else {
            recommendedSettingContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Returns false when notifications and overlay are both enabled, or on the first-launch run.
     * For example, with notifications on but overlay off outside the first launch, the banner is
     * shown.
     */
    private boolean isRecommendedSettingEnabled() {
        if (AlarmCommonDefs.isNotificationEnabled(this) && AlarmCommonDefs.isOverlayEnabled(this)) return false;
        if (mIsFirstBoot) return false;
        return true;
    }

    private boolean isLaunchedFromAlarmActivity() {
        // A missing extra defaults to -1, so only an explicit 1 counts as coming from the alarm
        // screen.
        int afterAlarmingFlag = getIntent().getIntExtra("after_alarming_flag", -1);
        return (afterAlarmingFlag == 1);
    }

    private boolean isSuggestEvaluationProperTime() {
        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        // Uses the device's local hour. For example, 3 or 11 returns true, and any hour from 4 to
        // 10 returns false.
        if (hour < 4 || hour > 10) return true;

        return false;
    }

    private int addAlarmButtonPressed() {
        return addAlarm();
    }

    /**
     * Removes every row and then puts the spacer row back, so the table holds the spacer even when
     * there are no alarms.
     */
    private void clearAlarmEntries() {
        TableLayout alarmList = (TableLayout)findViewById(R.id.alarmListTable);
        alarmList.removeAllViews();

        addSpacerToScrollView(alarmList);
    }

    private void addSpacerToScrollView(TableLayout alarmList) {
        TableRow tr = (TableRow)getLayoutInflater().inflate(R.layout.alarmlist_element_spacer, alarmList, false);
        alarmList.addView(tr);
    }

    private void loadAlarms() {
        clearAlarmEntries();

        SQLiteDatabase alarmDb = mDb.getReadableDatabase();
        // Only column indexes 0 to 9 are read below. They map in order to id, enable, time, day,
        // sound, volume, manner-mode sound, vibration, snooze and snooze duration.
        Cursor c = alarmDb.query("my_map_info", new String[]{
            "id", "enable", "time", "day",
             "sound", "soundVolume", "soundInMannerMode",
             "vibration", "snooze", "snoozeDuration",
             "soundFadeIn", "vibrationStrength", "soundDuration",
             "stopButtonSetting", "snoozeButtonSetting",
             "snoozeRepeatNum"}, null, null, null, null, null);
        // moveToFirst is called before the count check. An empty table skips the loop and the
        // table keeps only the spacer.
        c.moveToFirst();
        if (c.getCount() != 0) {
            while (true) {
                Log.d("lorratec", "[" + c.getInt(0) + "," + c.getInt(1) + "," + c.getInt(2) + "," + c.getInt(3) + ","
                  + c.getString(4) + "," + c.getInt(5) + "," + c.getInt(6) + "," + c.getInt(7) + "," + c.getInt(8) + "," + c.getInt(9) + "]");
                addAlarmEntry(c.getInt(0), c.getInt(1) == 1, c.getInt(2), AlarmSettingDb.getDayValue(c.getInt(3)),
                  c.getString(4), c.getInt(5), c.getInt(6), c.getInt(7) == 1, c.getInt(8) == 1, c.getInt(9));
                // Rows are added in query order. moveToNext returns false after the last row,
                // which ends the loop.
                if (!c.moveToNext()) {
                    break;
                }
            }
        }
        // The cursor is closed before the database is closed.
        c.close();
        alarmDb.close();
    }

    private int addAlarm() {
        Time now = new Time();
        now.setToNow();

        // Go back three seconds from now
        now.set(now.toMillis(false) - 3000);
        // The new alarm is enabled and repeats on all seven days.
        boolean day[] = {true, true, true, true, true, true, true};
        int alarmid = mDb.insert(true, now.hour * 100 + now.minute,
            AlarmSettingDb.getDayValue(day), RingtoneManager.getValidRingtoneUri(getApplicationContext()).toString(), 75, 1, true, true, 5);
        // The row and the schedule are both built from the stored record, which is read back by
        // its id.
        addAlarmEntry(alarmid);
        setAlarm(alarmid);

        return alarmid;
    }

    /**
     * Reads the saved record back through mDb.query using the same column positions as loadAlarms.
     * The row therefore shows exactly what the database holds.
     */
    private void addAlarmEntry(int id) {
        Cursor mapInfo = mDb.query(id);
        addAlarmEntry(id, mapInfo.getInt(1) == 1, mapInfo.getInt(2), AlarmSettingDb.getDayValue(mapInfo.getInt(3)), mapInfo.getString(4),
          mapInfo.getInt(5), mapInfo.getInt(6), mapInfo.getInt(7) == 1, mapInfo.getInt(8) == 1, mapInfo.getInt(9));
        mapInfo.close();
    }

    private void addAlarmEntry(int id, boolean enabled, int time,
            boolean day[],
            String sound,
            int soundVolume,
            int soundInMannerMode,
            boolean vibration,
            boolean snooze,
            int snoozeDuration) {
        TableLayout alarmList = (TableLayout)findViewById(R.id.alarmListTable);

        CheckBox c = null;
        TableRow tr = (TableRow)getLayoutInflater().inflate(R.layout.alarmlist_element, alarmList, false);
        // The row's view id carries the alarm id. The click listener reads it back with v.getId().
        tr.setId(id);

        LinearLayout informationLayout = (LinearLayout)tr.getChildAt(0);
        TextView timeTextView = (TextView)informationLayout.getChildAt(0);
        LinearLayout dayLinearLayout = (LinearLayout)informationLayout.getChildAt(1);

        // Each row is freshly inflated, so the 1.5 factor scales the layout's base text size once
        // per row.
        timeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, timeTextView.getTextSize() * 1.5f);
        // The hour and minute are zero-padded to two digits each, so hour 7 and minute 4 become
        // "07:04". getTimeSortIndex relies on this exact format.
        timeTextView.setText(String.format("%02d:%02d", AlarmSettingDb.getHour(time), AlarmSettingDb.getMin(time)));
        updateEnabledView(enabled, timeTextView, dayLinearLayout);
        AlarmCommonDefs.setDayStatus(dayLinearLayout, day);
        tr.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                startAlarmSettingActivity(v.getId());
            }
        });
        View spacer = new View(this);
        // Zero width with weight 1 makes the spacer take the leftover width of the row, which
        // pushes the checkbox to the end.
        spacer.setLayoutParams(new TableRow.LayoutParams(0, 1, 1.0f));

        c = (CheckBox)(getLayoutInflater().inflate(R.layout.alarmlist_element_checkbox, tr, false));
        c.setChecked(enabled);
        // The listener keeps this row's id and views, so toggling the box can update the database
        // and dim only this row.
        c.setOnCheckedChangeListener(new CheckBoxOnCheckedChangeListener(id, timeTextView, dayLinearLayout));

        // The time sort setting orders rows by time. Any other value inserts each row at the top,
        // so rows appear in reverse load order.
        if (AlarmPreference.getSortSetting(this) == AlarmPreference.SORT_SETTING_VAL_TIME_SORT) {
            alarmList.addView(tr, getTimeSortIndex(alarmList, time));
        }
        else {
            alarmList.addView(tr, 0);
        }

        // The spacer and checkbox are appended after the row is placed. Sorting reads only the
        // row's first child, so adding them late does not affect the order.
        tr.addView(spacer);
        tr.addView(c);
    }

    /**
     * Returns the index of the first row whose displayed time is later than time, or the child
     * count to append at the end. Example: the text "07:30" parses to 730, so a new time of 704 is
     * placed before it. An equal time is not less, so the new row goes after existing rows with
     * the same time.
     */
    private int getTimeSortIndex(TableLayout alarmList, int time) {
        int ret = alarmList.getChildCount();
        for (int i = 0; i < alarmList.getChildCount(); i++) {
            TableRow tr = (TableRow)(alarmList.getChildAt(i));
            LinearLayout informationLayout = (LinearLayout)tr.getChildAt(0);
            TextView timeTextView = (TextView)informationLayout.getChildAt(0);
            String timeString = timeTextView.getText().toString();
            int value = Integer.parseInt(timeString.substring(0, 2) + timeString.substring(3, 5));
            if (time < value) {
                ret = i;
                break;
            }
        }
        return ret;
    }

    private void startAlarmSettingActivity(int id) {
        Intent i = new Intent(this, AlarmSetting.class);
        i.putExtra("id", id);
        // The "from" extra with value 1 marks this screen as the caller.
        i.putExtra("from", 1);
        startActivity(i);
    }

    private void startWelcomeActivity() {
        Intent i = new Intent(this, WelcomeActivity.class);
        startActivity(i);
    }

    private void startRecommendedSettingActivity() {
        Intent intent = new Intent(this, RecommendedSettingActivity.class);
        startActivity(intent);
    }

    /**
     * Dims both the time and the day views together so a disabled row reads as inactive.
     */
    private void updateEnabledView(boolean enabled, TextView timeTextView, LinearLayout dayLinearLayout) {
        if (enabled) {
            timeTextView.setAlpha(ENABLED_ALPHA);
            dayLinearLayout.setAlpha(ENABLED_ALPHA);
        }
        else {
            timeTextView.setAlpha(DISABLED_ALPHA);
            dayLinearLayout.setAlpha(DISABLED_ALPHA);
        }
    }

    private void showSetAlarmToast() {
        Toast.makeText(this, getResources().getString(R.string.toast_set_alarm), Toast.LENGTH_SHORT).show();
    }

    private void setAlarm(int id) {
        Cursor mapInfo = mDb.query(id);
        // Column 2 holds the stored HHMM time that is passed to the scheduler.
        AlarmCommonDefs.setAlarm(this, mapInfo.getInt(2), id);
        mapInfo.close();
    }

    private void stopAlarm() {
        AlarmCommonDefs.stopAlarm(this);
    }

    private void cancelAlarm(int id) {
        AlarmCommonDefs.cancelAlarm(this, id);
    }

    private void cancelSnooze(int id) {
        AlarmCommonDefs.cancelSnooze(this, id);
    }

    private void cancelSnoozeNotification(int id) {
        AlarmCommonDefs.cancelSnoozeNotification(this, mDb, id);
    }

    /**
     * Reads the current record and writes it back with every field unchanged except the enable
     * flag.
     */
    private void updateAlarmEnable(int alarmId, boolean enable) {
        Cursor c = mDb.query(alarmId);
        int time = c.getInt(2);
        int day = c.getInt(3);
        String sound = c.getString(4);
        int soundVolume = c.getInt(5);
        int soundInMannerMode = c.getInt(6);
        boolean vibration = c.getInt(7) == 1;
        boolean snooze = c.getInt(8) == 1;
        int snoozeDuration = c.getInt(9);
        mDb.replace(enable, alarmId, time, day, sound, soundVolume, soundInMannerMode, vibration, snooze, snoozeDuration);
        c.close();
    }

    /**
     * The negative-slot button, labelled with the _positive string, leads to the second dialog.
     * The positive-slot button disables the counter and thanks the user.
     */
    private void show1stSuggestEvaluationDialog() {
        new AlertDialog.Builder(this)
            .setTitle(getResources().getString(R.string.eval_1st_request_dialog_title))
            .setMessage(getResources().getString(R.string.eval_1st_request_dialog_message))
            .setNegativeButton(getResources().getString(R.string.eval_1st_request_dialog_positive), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    show2ndSuggestEvaluationDialog();
                }
            })
            .setPositiveButton(getResources().getString(R.string.eval_1st_request_dialog_negative), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    disableSuggestEvaluationCounter();
                    showSuggestThankYouDialog();
                }
            })
            .show();
    }

    /**
     * The negative-slot button opens the google_play_url page and disables the counter. The
     * positive-slot button disables the counter and thanks the user. Dismissing the dialog without
     * a button calls neither.
     */
    private void show2ndSuggestEvaluationDialog() {
        new AlertDialog.Builder(this)
            .setTitle(getResources().getString(R.string.eval_2nd_request_dialog_title))
            .setMessage(getResources().getString(R.string.eval_2nd_request_dialog_message))
            .setNegativeButton(getResources().getString(R.string.eval_2nd_request_dialog_positive), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(getResources().getString(R.string.google_play_url)));
                    startActivity(intent);
                    disableSuggestEvaluationCounter();
                }
            })
            .setPositiveButton(getResources().getString(R.string.eval_2nd_request_dialog_negative), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    disableSuggestEvaluationCounter();
                    showSuggestThankYouDialog();
                }
            })
            .show();
    }

    private void showSuggestThankYouDialog() {
        new AlertDialog.Builder(this)
            .setMessage(getResources().getString(R.string.eval_thankyou_dialog_message))
            .setPositiveButton(getResources().getString(R.string.eval_thankyou_dialog_positive), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    
                }
            })
            .show();
    }

    private void resetSuggestEvaluationCounter() {
        AlarmPreference.resetSuggestEvaluationCounter(this);
    }

    private void disableSuggestEvaluationCounter() {
        AlarmPreference.disableSuggestEvaluationCounter(this);
    }

    private void noRingtoneFinish() {
        AlertDialog.Builder alertDlg = new AlertDialog.Builder(this);
        alertDlg.setMessage(getResources().getString(R.string.toast_no_ringtone));
        alertDlg.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finishAlarmSetting();
            }
        });
        // The dialog cannot be cancelled, so the only way out is OK, which finishes the activity.
        alertDlg.setCancelable(false);
        alertDlg.create().show();
    }

    private void finishAlarmSetting() {
        finish();
    }

    private void startPickupActivity() {
        Intent intent = new Intent(this, PickupActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing PickupActivity in the task and finishes every
        // activity above it.
        intent.setFlags (Intent.FLAG_ACTIVITY_CLEAR_TOP
          | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        startActivity(intent);
    }

    /**
     * One instance is created per row, bound to that row's alarm id and views.
     */
    private class CheckBoxOnCheckedChangeListener implements CheckBox.OnCheckedChangeListener {
        private int id;

        private TextView timeTextView;
        private LinearLayout dayLinearLayout;

        CheckBoxOnCheckedChangeListener(int id, TextView timeTextView, LinearLayout dayLinearLayout) {
            this.id = id;

            this.timeTextView = timeTextView;
            this.dayLinearLayout = dayLinearLayout;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The enable flag is written first, so the stored state matches the checkbox before
            // the alarm is scheduled or cancelled.
            updateAlarmEnable(id, isChecked);
            if (isChecked) {
                setAlarm(id);
                showSetAlarmToast();
            }
            else {
                // stopAlarm takes no id, so it runs whenever any row is unchecked. The cancel
                // calls that follow use this row's id.
                stopAlarm();
                cancelAlarm(id);
                cancelSnooze(id);
                cancelSnoozeNotification(id);
            }
            // The dimming is updated last, after the database and the schedule are changed.
            updateEnabledView(isChecked, timeTextView, dayLinearLayout);
        }
    }
}
