package com.lorratec.android.simplealarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateFormat;
import android.widget.TextView;

/**
 * Rewrites its TextView with the current time ("HH:mm") each minute and whenever the clock or
 * time zone changes.
 */
public class CurrentTimePicker extends BroadcastReceiver {
    private final TextView mTextView;

    public CurrentTimePicker(TextView textView) {
        mTextView = textView;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mTextView.setText(DateFormat.format("HH:mm", System.currentTimeMillis()));
    }
}
