/*
 * Rings an alarm from a foreground service. Each start reads the row for the "id" extra and goes
 * to the foreground with a full-screen notification. It then replaces any sound or vibration still
 * running, records the id in AlarmPreference and the static running flag, clears that alarm's
 * snooze notification, schedules its next daily ring and opens AlarmActivity. A main-thread timer
 * stops the service after soundDuration minutes. onDestroy, reached through that timer or
 * stopService, silences everything, clears the id and flag and broadcasts ACTION_ALARM_STOPPED.
 */
package com.lorratec.android.simplealarm;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

/**
 * The ringing of an alarm: started with the alarm id, it plays the alarm's sound, vibrates if set,
 * stays in the foreground with a notification, shows the ringing screen and schedules the next
 * ring. Left ringing past the alarm's soundDuration minutes, it stops itself.
 */
public class BellService extends Service {
    /**
     * Read by AlarmCommonDefs.startAlarmActivityIfAlarming; true from a start until onDestroy.
     */
    public static boolean IS_SERVICE_RUNNING = false;
    /** Sent when the ringing ends, so that the ringing screen closes. */
    public static final String ACTION_ALARM_STOPPED = "com.lorratec.android.simplealarm.ALARM_STOPPED";

    private static final int NOTIFICATION_ID = 1;
    /**
     * Waveform timings: wait 0 ms, vibrate 800 ms, pause 800 ms. ring() repeats the pattern from
     * index 0 until it is cancelled.
     */
    private static final long[] VIBRATION_PATTERN = {0, 800, 800};

    private MediaPlayer mPlayer;
    private Vibrator mVibrator;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mAutoClose = new Runnable() {
        @Override
        public void run() {
            // Records in AlarmPreference that this ring ended by timeout, before stopSelf leads to
            // onDestroy.
            AlarmPreference.setAlarmingAutoCloseFlag(BellService.this,
                    AlarmPreference.ALARMING_AUTO_CLOSE_TRUE);
            stopSelf();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Column 12, read below, is soundDuration.
        int id = intent.getIntExtra("id", AlarmPreference.ALARMING_ID_INVALID);
        AlarmSettingDb db = new AlarmSettingDb(getApplicationContext());
        Cursor c = db.query(id);
        int time = c.getInt(2);
        boolean[] days = AlarmSettingDb.getDayValue(c.getInt(3));
        String sound = c.getString(4);
        int soundVolume = c.getInt(5);
        boolean vibration = c.getInt(7) == 1;
        int soundDuration = c.getInt(12);
        c.close();

        // startForeground comes first, because a service started with startForegroundService must
        // enter the foreground promptly.
        startForeground(NOTIFICATION_ID, buildNotification());
        // On a second start while ringing, such as a snooze ring, the old player and vibration are
        // released before new ones start, so they do not overlap.
        stopRinging();
        ring(sound, soundVolume, vibration);
        IS_SERVICE_RUNNING = true;
        AlarmPreference.setAlarmingId(this, id);
        AlarmCommonDefs.cancelSnoozeNotification(this, db, id);
        // The alarm clock that just fired does not repeat, so the next occurrence is set here.
        AlarmCommonDefs.scheduleRing(this, id, time, days);
        db.close();

        // Removing the callback first restarts the timer on each start; e.g. soundDuration 10
        // posts 600000 ms.
        mHandler.removeCallbacks(mAutoClose);
        mHandler.postDelayed(mAutoClose, soundDuration * 60 * 1000L);

        startActivity(new Intent(this, AlarmActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        // The system does not recreate the service if its process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(mAutoClose);
        stopRinging();
        IS_SERVICE_RUNNING = false;
        AlarmPreference.setAlarmingId(this, AlarmPreference.ALARMING_ID_INVALID);
        // Scoped to this package, so AlarmActivity's not-exported receiver gets it and closes the
        // screen.
        sendBroadcast(new Intent(ACTION_ALARM_STOPPED).setPackage(getPackageName()));
    }

    private void ring(String sound, int soundVolume, boolean vibration) {
        mPlayer = new MediaPlayer();
        mPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_ALARM)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build());
        try {
            mPlayer.setDataSource(this, Uri.parse(sound));
            mPlayer.setLooping(true);
            // Maps volume 0 to 100 onto 0.0 to 1.0 for each channel, e.g. 50 gives 0.5.
            mPlayer.setVolume(soundVolume / 100f, soundVolume / 100f);
            mPlayer.prepare();
            mPlayer.start();
        } catch (Exception e) {
            // A sound that cannot be played is logged and skipped; the vibration below still
            // starts.
            Log.e("lorratec", "cannot play " + sound, e);
        }
        if (vibration) {
            mVibrator = getSystemService(Vibrator.class);
            mVibrator.vibrate(VibrationEffect.createWaveform(VIBRATION_PATTERN, 0));
        }
    }

    private void stopRinging() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        if (mVibrator != null) {
            mVibrator.cancel();
            mVibrator = null;
        }
    }

    private Notification buildNotification() {
        PendingIntent open = PendingIntent.getActivity(this, 0,
                new Intent(this, AlarmActivity.class), PendingIntent.FLAG_IMMUTABLE);
        return new Notification.Builder(this, AlarmCommonDefs.notificationChannel(this))
                .setSmallIcon(R.drawable.icon)
                .setContentTitle(getString(R.string.notification_alarming))
                .setContentText(getString(R.string.notification_alarming_msg_line1))
                .setCategory(Notification.CATEGORY_ALARM)
                .setContentIntent(open)
                .setFullScreenIntent(open, true)
                .setOngoing(true)
                .build();
    }
}
