/*
 * A dialog preference that edits a time of day with a 24-hour TimePicker and saves it as an int
 * count of minutes after midnight. The picker starts from the saved value, and every change is
 * copied into the two fields. Only a positive close writes those fields back.
 */
package com.lorratec.android.simplealarm;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

public class TimePickerPreference extends DialogPreference {

    private int hourOfDay;
    private int minute;

    public TimePickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateDialogView() {
        TimePicker picker = new TimePicker(getContext());
        // When nothing has been saved, the default 0 gives 00:00.
        int[] val = parseTime(getPersistedInt(0));

        picker.setCurrentHour(val[0]);
        picker.setCurrentMinute(val[1]);
        // The fields are filled here so that pressing OK without touching the picker saves the
        // value already shown, not stale field contents.
        hourOfDay = val[0];
        minute = val[1];
        picker.setOnTimeChangedListener(
                new TimePicker.OnTimeChangedListener() {
                    @Override
                    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                        TimePickerPreference.this.hourOfDay = hourOfDay;
                        TimePickerPreference.this.minute = minute;
                    }
                });
        picker.setIs24HourView(true);

        return picker;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            /* 時刻は0時からの経過分で保存する */
            int minutes = hourOfDay * 60 + minute;
            // Example: 07:30 is stored as 7*60+30 = 450.
            persistInt(minutes);
            callChangeListener(minutes);
        }
        super.onDialogClosed(positiveResult);
    }

    public static int[] parseTime(int minutes) {
        // Reverses the stored form: 450 gives {7, 30}.
        return new int[]{minutes / 60, minutes % 60};
    }
}
