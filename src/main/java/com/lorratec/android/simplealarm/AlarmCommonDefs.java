/*
 * Static helpers shared by the screens and BellService. Rings are scheduled as AlarmManager alarm
 * clocks whose operation starts BellService in the foreground with the alarm id. Each alarm has a
 * daily pending intent and a snooze pending intent, told apart by action. scheduleRing turns a
 * row's time and day bits into the next moment through getNextRingTime, and resetAllAlarm and
 * getNextAlarmTiming run the same search over every enabled row. Other helpers open system
 * settings pages, colour the status bar and day labels, round bitmap corners, and keep time or
 * date views current through registered receivers.
 */
package com.lorratec.android.simplealarm;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.net.Uri;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import java.util.Calendar;

/**
 * Helpers shared by the screens: permissions and settings pages, the clock views, and the
 * scheduling, ringing and snoozing of alarms.
 */
public class AlarmCommonDefs {
    /** Snooze notifications use this plus the alarm id. */
    public static final int SNOOZE_NOTIFICATION_ID_BASE = 10000;
    /**
     * Channel id shared by the ringing and snooze notifications; notificationChannel creates the
     * channel on demand.
     */
    public static final String NOTIFICATION_CHANNEL_ID = "alarm";
    /**
     * Separates a snooze pending intent from the daily one of the same alarm; see ringIntent.
     */
    private static final String ACTION_SNOOZE = "com.lorratec.android.simplealarm.SNOOZE";

    public static void setStatusBarColor(Activity activity, Window window) {
        // setStatusBarColor has effect only when the window draws its own system bar backgrounds,
        // which this flag enables.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(activity, R.color.theme_color));
    }

    public static boolean isOverlayEnabled(Context context) {
        return Settings.canDrawOverlays(context);
    }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Checks only the runtime permission. isNotificationEnabled separately reports whether this
     * app's notifications are switched off.
     */
    public static boolean isPostNotificationsPermissionGranted(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks to allow display over other apps; OK opens that settings page. */
    public static AlertDialog requestNotificationPermission(final Activity activity) {
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.overlays_dialog_title)
                .setMessage(R.string.overlays_dialog_message)
                .setPositiveButton(R.string.overlays_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openOverlaySettings(activity);
                    }
                })
                .show();
    }

    public static void openNotificationSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        // The package extra makes Settings open this app's notification page rather than a general
        // list.
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        context.startActivity(intent);
    }

    public static void openOverlaySettings(Context context) {
        // The "package:" URI scopes the overlay permission page to this app.
        context.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName())));
    }

    /**
     * The "package:" URI asks about this app alone.
     */
    public static void openBatteryOptimizationSettings(Context context) {
        context.startActivity(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.parse("package:" + context.getPackageName())));
    }

    /** A copy of the bitmap whose corners are rounded by ratio of its shorter side. */
    public static Bitmap roundCornerImage(Bitmap bitmap, float ratio) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // The radius is taken from the shorter side, e.g. 200x100 with ratio 0.1 gives 100 * 0.1 =
        // 10. The clamped shader paints the source at its own size, so only the area outside the
        // rounded corners is left transparent.
        float radius = Math.min(w, h) * ratio;
        new Canvas(out).drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
        return out;
    }

    public static void setupCurrentTime(Context context, TextView textView, CurrentTimePicker picker) {
        // TIME_TICK arrives once a minute and must be registered at runtime, which
        // showAndFollowClock does.
        showAndFollowClock(context, picker, Intent.ACTION_TIME_TICK);
    }

    public static void unsetupCurrentTime(Context context, CurrentTimePicker picker) {
        // Must pair with setupCurrentTime; unregistering a receiver that is not registered throws
        // IllegalArgumentException.
        context.unregisterReceiver(picker);
    }

    public static void setupCurrentDate(Context context, TextView textView, CurrentDatePicker picker) {
        showAndFollowClock(context, picker, Intent.ACTION_DATE_CHANGED);
    }

    /** Lets receiver show now, then again on action and whenever the clock or time zone changes. */
    private static void showAndFollowClock(Context context, BroadcastReceiver receiver, String action) {
        // Called once with a null intent to fill the view at once, so onReceive must not read its
        // intent. Ticks arrive only at minute boundaries.
        receiver.onReceive(context, null);
        IntentFilter filter = new IntentFilter(action);
        // The view is also refreshed after a manual clock or time-zone change, not just at the
        // next tick or date change.
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        context.registerReceiver(receiver, filter);
    }

    public static void unsetupCurrentDate(Context context, CurrentDatePicker picker) {
        context.unregisterReceiver(picker);
    }

    /** Colours the seven day views of daysLayout, Sunday first. */
    public static void setDayStatus(LinearLayout daysLayout, boolean[] days) {
        // days needs at least seven entries, and daysLayout needs seven TextView children in the
        // same Sunday-first order as the day bits in AlarmSettingDb.
        for (int i = 0; i < 7; i++) {
            ((TextView) daysLayout.getChildAt(i)).setTextColor(daysLayout.getContext().getColor(
                    days[i] ? R.color.day_color_enabled : R.color.day_color_disabled));
        }
    }

    public static String getDayOfWeekStr(Context context, Calendar calendar) {
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting one indexes a
        // Sunday-first array.
        return context.getResources().getStringArray(R.array.setting_day_of_the_week_abbrev)
                [calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /** The first moment after now at time (hour*100+minute) on one of the days, or null. */
    static Calendar getNextRingTime(int time, boolean[] days, Calendar now) {
        // Eight days, 0 through 7, so that today's weekday one week on is still found once today's
        // time has passed. Example: now Monday 08:00, time 730, only Monday set. i = 0 gives
        // Monday 07:30, which is not after now; i = 7 gives next Monday 07:30. With seven days
        // given, the result is null only when no day is set.
        for (int i = 0; i <= 7; i++) {
            // Cloned on each pass, so now is never changed and each day starts from it.
            Calendar c = (Calendar) now.clone();
            c.add(Calendar.DAY_OF_MONTH, i);
            c.set(Calendar.HOUR_OF_DAY, AlarmSettingDb.getHour(time));
            c.set(Calendar.MINUTE, AlarmSettingDb.getMin(time));
            // Seconds and milliseconds are zeroed, so a ring set during its own minute counts as
            // passed: at 07:30:20 with time 730, today's 07:30:00 is not after now.
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            // Uses the same Sunday-first index as bit 0 = Sunday in the stored day value.
            if (c.after(now) && days[c.get(Calendar.DAY_OF_WEEK) - 1]) {
                return c;
            }
        }
        return null;
    }

    /** Schedules alarm id's next ring at time on the days stored for it. */
    public static void setAlarm(Context context, int time, int id) {
        AlarmSettingDb db = new AlarmSettingDb(context);
        Cursor c = db.query(id);
        // Column 3 is day. The time comes from the caller, not from the row.
        boolean[] days = AlarmSettingDb.getDayValue(c.getInt(3));
        c.close();
        db.close();
        scheduleRing(context, id, time, days);
    }

    /** Schedules alarm id's next ring at time on the given days, or cancels it when none comes. */
    static void scheduleRing(Context context, int id, int time, boolean[] days) {
        Calendar next = getNextRingTime(time, days, Calendar.getInstance());
        // With no day set there is no next ring, so the alarm's pending daily ring is cancelled
        // rather than left in place.
        if (next == null) {
            cancelAlarm(context, id);
            return;
        }
        // An alarm clock fires once, so BellService sets the next occurrence again each time it
        // rings.
        setAlarmClock(context, next.getTimeInMillis(), ringIntent(context, id, null));
    }

    public static void cancelAlarm(Context context, int id) {
        cancel(context, ringIntent(context, id, null));
    }

    /** Schedules one more ring of alarm id, minutes from now, apart from its daily ring. */
    public static void setSnooze(Context context, int id, int minutes) {
        // minutes*60 is computed as an int and then multiplied by a long, e.g. 5 minutes adds
        // 300000 ms. The snooze intent differs from the daily one, so the daily ring is not
        // replaced.
        setAlarmClock(context, System.currentTimeMillis() + minutes * 60 * 1000L,
                ringIntent(context, id, ACTION_SNOOZE));
    }

    public static void cancelSnooze(Context context, int id) {
        cancel(context, ringIntent(context, id, ACTION_SNOOZE));
    }

    public static void cancelSnoozeNotification(Context context, AlarmSettingDb db, int id) {
        // Uses the same id scheme as the snooze notification posted by AlarmActivity.
        context.getSystemService(NotificationManager.class).cancel(SNOOZE_NOTIFICATION_ID_BASE + id);
    }

    public static void stopAlarm(Context context) {
        // Stopping the service runs BellService.onDestroy, which silences the ring and broadcasts
        // ACTION_ALARM_STOPPED.
        context.stopService(new Intent(context, BellService.class));
    }

    public static void resetAllAlarm(Context context) {
        AlarmSettingDb db = new AlarmSettingDb(context);
        // Columns are requested by name, so indices 0, 1 and 2 are id, time and day here, not the
        // table order that query(id) returns.
        Cursor c = db.getReadableDatabase().query("my_map_info", new String[]{"id", "time", "day"},
                "enable = 1", null, null, null, null);
        // Only enabled rows are rescheduled; pending rings of disabled rows are left as they are.
        while (c.moveToNext()) {
            scheduleRing(context, c.getInt(0), c.getInt(1), AlarmSettingDb.getDayValue(c.getInt(2)));
        }
        c.close();
        db.close();
    }

    /** The soonest ring among the enabled alarms, or null when none will ring. */
    public static Calendar getNextAlarmTiming(AlarmSettingDb db) {
        // A single now is shared across rows, so every candidate is measured from the same
        // instant.
        Calendar now = Calendar.getInstance();
        Calendar soonest = null;
        Cursor c = db.getReadableDatabase().query("my_map_info", new String[]{"time", "day"},
                "enable = 1", null, null, null, null);
        while (c.moveToNext()) {
            Calendar next = getNextRingTime(c.getInt(0), AlarmSettingDb.getDayValue(c.getInt(1)), now);
            // Uses a strict before, so on a tie the row that comes first in cursor order is kept.
            if (next != null && (soonest == null || next.before(soonest))) {
                soonest = next;
            }
        }
        // Only the cursor is closed; db stays open and belongs to the caller.
        c.close();
        return soonest;
    }

    /** Brings up the ringing screen while an alarm rings. */
    public static boolean startAlarmActivityIfAlarming(Activity activity) {
        // Static flag in BellService, true while it rings in this process.
        if (!BellService.IS_SERVICE_RUNNING) {
            return false;
        }
        activity.startActivity(new Intent(activity, AlarmActivity.class));
        return true;
    }

    /** The channel that the ringing and snooze notifications use. */
    static String notificationChannel(Context context) {
        // Called before each notification is built so that the channel exists; creating a channel
        // with an existing id does not add a second one.
        context.getSystemService(NotificationManager.class).createNotificationChannel(
                new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                        context.getString(R.string.notification_alarming),
                        NotificationManager.IMPORTANCE_HIGH));
        return NOTIFICATION_CHANNEL_ID;
    }

    private static PendingIntent ringIntent(Context context, int id, String action) {
        // The id extra tells BellService which row to ring. The action is null for the daily ring
        // and ACTION_SNOOZE for a snooze.
        Intent intent = new Intent(context, BellService.class).setAction(action).putExtra("id", id);
        // The request code (the alarm id) and the action make each alarm's two intents distinct,
        // because PendingIntent matching ignores extras. FLAG_UPDATE_CURRENT refreshes the extras
        // of an existing match.
        return PendingIntent.getForegroundService(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private static void setAlarmClock(Context context, long when, PendingIntent operation) {
        // The system shows this intent for the upcoming alarm clock; tapping it opens the alarm
        // list.
        PendingIntent show = PendingIntent.getActivity(context, 0,
                new Intent(context, AlarmListActivity.class), PendingIntent.FLAG_IMMUTABLE);
        context.getSystemService(AlarmManager.class).setAlarmClock(
                new AlarmManager.AlarmClockInfo(when, show), operation);
    }

    private static void cancel(Context context, PendingIntent operation) {
        context.getSystemService(AlarmManager.class).cancel(operation);
        // Cancels the PendingIntent as well as the alarm, so a later ringIntent call creates a
        // fresh one.
        operation.cancel();
    }
}
