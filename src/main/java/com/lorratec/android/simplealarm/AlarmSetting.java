/*
 * Edits one stored alarm. onCreate reads the row for the "id" extra by column position and fills
 * the pickers, day toggles, sound title, volume, vibration and snooze duration. The ringtone
 * picker and snooze dialog update mSound and mSnoozeDuration as the user chooses. Save writes
 * every field back with enable set, then schedules the next ring from the chosen time and days.
 * Delete removes the row and cancels both of its pending rings. Back closes without writing.
 */
package com.lorratec.android.simplealarm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

/**
 * Edits alarm "id": time, days, sound, volume, vibration and snooze duration. Save stores the
 * alarm enabled and schedules it; delete removes it.
 */
public class AlarmSetting extends Activity {
    private static final int REQUEST_RINGTONE = 1;
    /**
     * Sunday first, so index i matches bit i of the stored day value.
     */
    private static final int[] DAY_IDS = {R.id.setting_day_sun, R.id.setting_day_mon,
            R.id.setting_day_tue, R.id.setting_day_wed, R.id.setting_day_thu,
            R.id.setting_day_fri, R.id.setting_day_sat};

    private AlarmSettingDb mDb;
    private int mId;
    private String mSound;
    /**
     * Written back unchanged on save; no control on this screen edits it.
     */
    private int mSoundInMannerMode;
    /**
     * Snooze on or off is also passed through unchanged; only the duration is edited here.
     */
    private boolean mSnooze;
    private int mSnoozeDuration;

    private NumberPicker mHourPicker;
    private NumberPicker mMinPicker;
    private SeekBar mVolumeSeekBar;
    private CheckBox mVibrationCheckBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm_setting);
        AlarmCommonDefs.setStatusBarColor(this, getWindow());

        mDb = new AlarmSettingDb(getApplicationContext());
        // The row for id must exist. Its values are read by position in table order: 2 time, 3
        // day, 4 sound, 5 volume, 6 manner mode, 7 vibration, 8 snooze, 9 snooze duration.
        mId = getIntent().getIntExtra("id", -1);
        Cursor c = mDb.query(mId);
        int time = c.getInt(2);
        boolean[] days = AlarmSettingDb.getDayValue(c.getInt(3));
        mSound = c.getString(4);
        int soundVolume = c.getInt(5);
        mSoundInMannerMode = c.getInt(6);
        boolean vibration = c.getInt(7) == 1;
        mSnooze = c.getInt(8) == 1;
        mSnoozeDuration = c.getInt(9);
        c.close();

        mHourPicker = setupPicker(R.id.setting_time_picker_hour, 23, AlarmSettingDb.getHour(time));
        mMinPicker = setupPicker(R.id.setting_time_picker_min, 59, AlarmSettingDb.getMin(time));
        for (int i = 0; i < DAY_IDS.length; i++) {
            ((ToggleButton) findViewById(DAY_IDS[i])).setChecked(days[i]);
        }

        showSoundTitle();
        findViewById(R.id.setting_sound_row).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM);
                // Passing the current sound lets the picker preselect it.
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(mSound));
                startActivityForResult(intent, REQUEST_RINGTONE);
            }
        });

        final TextView volumeVal = (TextView) findViewById(R.id.setting_sound_volume_val);
        mVolumeSeekBar = (SeekBar) findViewById(R.id.setting_sound_volume_seekbar);
        mVolumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                volumeVal.setText(progress + "%");
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The listener is set first so setProgress updates the label. The label is also set
        // directly, because setProgress with the bar's current value, e.g. a stored volume of 0,
        // raises no callback.
        mVolumeSeekBar.setProgress(soundVolume);
        volumeVal.setText(soundVolume + "%");

        mVibrationCheckBox = (CheckBox) findViewById(R.id.setting_vibration_checkbox);
        mVibrationCheckBox.setChecked(vibration);

        showSnoozeDuration();
        findViewById(R.id.setting_snooze_duration_row).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showSnoozeDurationDialog();
            }
        });

        findViewById(R.id.setting_save).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                save();
            }
        });
        findViewById(R.id.setting_delete).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                delete();
            }
        });
        findViewById(R.id.setting_back).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null picked URI, which the picker returns for silence, keeps the previous sound and
        // title.
        if (requestCode == REQUEST_RINGTONE && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            if (uri != null) {
                mSound = uri.toString();
                showSoundTitle();
            }
        }
    }

    private NumberPicker setupPicker(int id, int max, int value) {
        NumberPicker picker = (NumberPicker) findViewById(id);
        picker.setMinValue(0);
        picker.setMaxValue(max);
        picker.setFormatter(new NumberPicker.Formatter() {
            public String format(int value) {
                // Shows two digits, e.g. 5 as "05"; the picker's value stays 5.
                return String.format("%02d", value);
            }
        });
        picker.setValue(value);
        return picker;
    }

    private void showSoundTitle() {
        ((TextView) findViewById(R.id.setting_sound_val)).setText(
                RingtoneManager.getRingtone(this, Uri.parse(mSound)).getTitle(this));
    }

    private void showSnoozeDuration() {
        ((TextView) findViewById(R.id.setting_snooze_duration_val)).setText(
                mSnoozeDuration + " " + getString(R.string.setting_minute));
    }

    private void showSnoozeDurationDialog() {
        // Items must be plain integers, since the chosen one is parsed as the duration in minutes.
        final String[] minutes = getResources().getStringArray(R.array.setting_snooze_duration_items);
        String[] labels = new String[minutes.length];
        for (int i = 0; i < minutes.length; i++) {
            labels[i] = minutes[i] + " " + getString(R.string.setting_minute);
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.setting_snooze_duration)
                .setItems(labels, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes the same array the labels were built from, e.g. item "10"
                        // becomes 10 minutes.
                        mSnoozeDuration = Integer.parseInt(minutes[which]);
                        showSnoozeDuration();
                    }
                })
                .show();
    }

    private void save() {
        // Packs the time as hour*100+minute, e.g. 7:05 gives 705, which AlarmSettingDb.getHour and
        // getMin split back.
        int time = mHourPicker.getValue() * 100 + mMinPicker.getValue();
        boolean[] days = new boolean[DAY_IDS.length];
        for (int i = 0; i < DAY_IDS.length; i++) {
            days[i] = ((ToggleButton) findViewById(DAY_IDS[i])).isChecked();
        }
        // Saving always enables the alarm. replace only updates, so the row must already exist.
        mDb.replace(true, mId, time, AlarmSettingDb.getDayValue(days), mSound,
                mVolumeSeekBar.getProgress(), mSoundInMannerMode, mVibrationCheckBox.isChecked(),
                mSnooze, mSnoozeDuration);
        // With no day toggled, scheduleRing cancels the pending daily ring instead of setting one.
        AlarmCommonDefs.scheduleRing(this, mId, time, days);
        Toast.makeText(this, R.string.toast_set_alarm, Toast.LENGTH_SHORT).show();
        finish();
    }

    private void delete() {
        mDb.delete(mId);
        // Cancels both the daily and the snooze pending intents, so neither starts BellService for
        // the deleted row.
        AlarmCommonDefs.cancelAlarm(this, mId);
        AlarmCommonDefs.cancelSnooze(this, mId);
        finish();
    }
}
