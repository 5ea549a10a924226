/*
 * Shows the ringing screen while BellService rings. It reads the ringing alarm's id from
 * AlarmPreference, then reads that alarm's snooze columns, and shows Snooze only when snooze is
 * on. Stop ends the service and opens PickupActivity. Snooze ends it, schedules a one-off ring
 * after the snooze minutes and posts a notification naming that time. The screen also closes when
 * BellService broadcasts ACTION_ALARM_STOPPED, for example after its auto close.
 */
package com.lorratec.android.simplealarm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.util.Calendar;

/**
 * The ringing screen: the current time, Stop, and Snooze when the alarm's snooze is on.
 */
public class AlarmActivity extends Activity {
    private int mId;
    private int mSnoozeDuration;
    private CurrentTimePicker mTimePicker;

    /**
     * Closes the screen when the ringing ends without a button press here, for example when
     * BellService stops itself after soundDuration minutes.
     */
    private final BroadcastReceiver mStoppedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alarm);
        AlarmCommonDefs.setStatusBarColor(this, getWindow());

        TextView currentTime = (TextView) findViewById(R.id.alarm_current_time);
        mTimePicker = new CurrentTimePicker(currentTime);
        AlarmCommonDefs.setupCurrentTime(this, currentTime, mTimePicker);
        // Not exported; BellService sends the broadcast with its own package set, so it still
        // arrives here.
        ContextCompat.registerReceiver(this, mStoppedReceiver,
                new IntentFilter(BellService.ACTION_ALARM_STOPPED), ContextCompat.RECEIVER_NOT_EXPORTED);

        mId = AlarmPreference.getAlarmingId(this);
        AlarmSettingDb db = new AlarmSettingDb(getApplicationContext());
        Cursor c = db.query(mId);
        // Column 8 is snooze and column 9 is snoozeDuration. The count check covers a missing row,
        // which then reads as snooze off with duration 0.
        boolean snooze = c.getCount() > 0 && c.getInt(8) == 1;
        mSnoozeDuration = snooze ? c.getInt(9) : 0;
        c.close();
        db.close();

        Button snoozeButton = (Button) findViewById(R.id.alarm_snooze_button);
        snoozeButton.setVisibility(snooze ? View.VISIBLE : View.GONE);
        snoozeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                snooze();
            }
        });
        ((Button) findViewById(R.id.alarm_stop_button)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                stop();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the time receiver here and the stop receiver on the next line; both were
        // registered in onCreate and would otherwise stay registered past the activity.
        AlarmCommonDefs.unsetupCurrentTime(this, mTimePicker);
        unregisterReceiver(mStoppedReceiver);
    }

    private void stop() {
        AlarmCommonDefs.stopAlarm(this);
        AlarmPreference.decrementSuggestEvaluationCounter(this);
        startActivity(new Intent(this, PickupActivity.class));
        finish();
    }

    private void snooze() {
        AlarmCommonDefs.stopAlarm(this);
        // The snooze ring uses its own pending intent, separate from the daily one, so the alarm's
        // daily ring stays scheduled.
        AlarmCommonDefs.setSnooze(this, mId, mSnoozeDuration);

        // The shown time is now plus the snooze minutes, e.g. 07:58 with 5 minutes gives 08:03. It
        // is computed here, not read back from the alarm manager.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, mSnoozeDuration);
        Notification notification = new Notification.Builder(this, AlarmCommonDefs.notificationChannel(this))
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(getString(R.string.notification_set_snooze))
                .setContentText(getString(R.string.notification_snooze_msg_line1,
                        DateFormat.format("HH:mm", at)))
                .build();
        // The id is the base plus the alarm id, the same id BellService cancels when the snoozed
        // ring starts.
        getSystemService(NotificationManager.class)
                .notify(AlarmCommonDefs.SNOOZE_NOTIFICATION_ID_BASE + mId, notification);
        Toast.makeText(this, R.string.toast_set_snooze, Toast.LENGTH_SHORT).show();
        finish();
    }
}
