/*
 * Receiver that writes today's date, with abbreviated weekday, into its TextView on each
 * broadcast; AlarmCommonDefs.setupCurrentDate also calls it once directly.
 */
package com.lorratec.android.simplealarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.widget.TextView;

/**
 * Rewrites its TextView with today's date whenever the date, clock or time zone changes.
 */
public class CurrentDatePicker extends BroadcastReceiver {
    private final TextView mTextView;

    public CurrentDatePicker(TextView textView) {
        mTextView = textView;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is not read, so the direct call with a null intent works.
        mTextView.setText(DateUtils.formatDateTime(context, System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY
                        | DateUtils.FORMAT_ABBREV_WEEKDAY));
    }
}
