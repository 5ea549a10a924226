/*
 * Shows the device calendar's events for today and the next nine days as a list of day cards. Each
 * onResume clears the list and rebuilds it. After a READ_CALENDAR check, one window is built per
 * calendar day, and getSchedules queries the Instances table for it, turns each row into a
 * Schedule, drops invalid ones and sorts by start. Each event row gets its title, a time range
 * clipped to the day and the event's display colour, and a click opens the event through a view
 * intent using mScheduleIds. If the permission is missing it is requested, and the list is rebuilt
 * once it is granted.
 */
package com.lorratec.android.simplealarm;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.CalendarContract;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Formatter;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class WeekScheduleActivity extends Activity {
    /**
     * Number of day windows shown, today included.
     */
    private static final int NUM_OF_DAY = 10;
    /**
     * Maps row view ids to event ids: a row's id is its index in this list. The list is recreated
     * on each rebuild, so ids restart at 0.
     */
    private ArrayList<Long> mScheduleIds = null;

    /* PowerManager */
    private static PowerManager.WakeLock mWakeLock;

    /* Permission REQUEST_CODE */
    private static final int REQUEST_MULTI_PERMISSIONS = 102;
    /**
     * Static, so it outlives this activity instance. In this class it is only ever set to true, by
     * checkPermissions or by the permission callback.
     */
    private static boolean ACCESS_READ_CALENDAR = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* Set Content View */
        setContentView(R.layout.week_schedule);
        AlarmCommonDefs.setStatusBarColor(this, getWindow());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Running this in onResume rebuilds the list each time the screen comes back to the front,
        // for example after viewing an event.
        setupUI();

        /* AD表示 */
        AdManager ad = new AdManager(this, this);
        FrameLayout ad_container = (FrameLayout) findViewById(R.id.ad_view_container);
        ad.loadAdBanner(ad_container, getString(R.string.adUnitId_schedule));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /* Setup UI */
    private void setupUI() {
        /* 前の画面に戻る */
        ImageButton btn_back = findViewById(R.id.pickup_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        /* スケジュールを表示する */
        setupScheduleUI();
    }

    /* スケジュールの表示を行う */
    private void setupScheduleUI() {
        // Earlier rows are cleared first, because this runs on every resume and again from the
        // permission callback.
        removeAllElements();

        /* Permission確認 */
        if (checkPermissions() && ACCESS_READ_CALENDAR) {
            // Reached only with READ_CALENDAR granted. Otherwise checkPermissions has already sent
            // a request, and the list stays empty until onRequestPermissionsResult calls back
            // here.
            Calendar base_date = Calendar.getInstance();
            long dtStart_today = base_date.getTimeInMillis();
            // The helper moves base_date to midnight, the day from which the loop counts, so the
            // current time must be read into dtStart_today before this call.
            getStartOfDayMillis(base_date);

            /* 直前のListをリセット */
            mScheduleIds = new ArrayList<>();

            /* Root Container */
            LinearLayout root_container = findViewById(R.id.schedule_root_container);

            /* 10日間分のスケジュールを表示する */
            for (int i = 0; i < NUM_OF_DAY; i++) {
                // Counted in calendar days, so a daylight-saving change keeps later windows on
                // their own midnights.
                Calendar day = (Calendar) base_date.clone();
                // Window i runs from 1 ms after midnight of day i to that day's last millisecond,
                // that is 00:00:00.001 to 23:59:59.999.
                day.add(Calendar.DAY_OF_MONTH, i);
                /* 始点 */
                long dtstart = day.getTimeInMillis() + 1;
                /* 終点 */
                long dtend = getEndOfDayMillis(day);

                /* 今日の日付は現在時刻以降のみとする */
                if (i == 0) {
                    // Today's window starts at the current time. Instances that ended earlier
                    // today are not returned, and start times before now are left out of the time
                    // text.
                    dtstart = dtStart_today;
                }

                /* 1日の場合は月単位で区切る */
                if (isFirstDayOfMonth(dtstart)){
                    // The divider is added before the empty-day check, so a month heading appears
                    // even when the 1st has no events.
                    addMonthDivider(root_container, dtstart);
                }

                /* 表示するスケジュールの一覧を取得する */
                ArrayList<Schedule> daily_schedule = getSchedules(dtstart, dtend);

                // Every day gets a container, and days without events are hidden with GONE rather
                // than skipped.
                LinearLayout container = (LinearLayout) getLayoutInflater().inflate(R.layout.schedule_container_element, root_container, false);
                root_container.addView(container);

                if (daily_schedule.size() == 0) {
                    container.setVisibility(View.GONE);
                    continue;
                }

                container.setVisibility(View.VISIBLE);

                /* 日付情報を取得する */
                TextView daily_date_part = (TextView)((LinearLayout)container.getChildAt(0)).getChildAt(0);
                // Relies on the element layout's child order: child 0 is the date row holding the
                // day number and weekday, and child 1 is the table of events.
                TextView daily_week_part = (TextView)((LinearLayout)container.getChildAt(0)).getChildAt(1);
                setDate(daily_date_part, daily_week_part, dtstart);

                /* スケジュールを表示するTableを取得する */
                TableLayout table = (TableLayout)container.getChildAt(1);
                for (int j = 0; j < daily_schedule.size(); j++) {
                    TableRow row = (TableRow) getLayoutInflater().inflate(R.layout.schedule_element, table, false);
                    table.addView(row);

                    LinearLayout inner_child = (LinearLayout) row.getChildAt(0);
                    /* スケジュールのタイトルとスケジュールの時間部分を取得 */
                    TextView schedule_title_part = (TextView) inner_child.getChildAt(0);
                    TextView schedule_time_part = (TextView) inner_child.getChildAt(1);

                    /* Tableの各スケジュールElementにGoogleカレンダ起動リスナを追加 */
                    setGCalendarLauncherListener(daily_schedule.get(j).id, row);

                    /* タイトルを設定 */
                    String schedule_title = daily_schedule.get(j).title.length() == 0 ? getString(R.string.no_title) : daily_schedule.get(j).title;
                    // An empty title is replaced by the no_title string.
                    schedule_title_part.setText(schedule_title);

                    /* スケジュールの時間を設定 */
                    String schedule_time = getScheduleTimeStr(dtstart, dtend, daily_schedule.get(j).dtStart, daily_schedule.get(j).dtEnd, daily_schedule.get(j).allDay);
                    // An empty time string hides the time view entirely. This happens for all-day
                    // instances and for instances that cover the whole window.
                    if (schedule_time.length() == 0) {
                        schedule_time_part.setVisibility(View.GONE);
                    } else {
                        schedule_time_part.setText(schedule_time);
                    }

                    /* 色を設定 */
                    GradientDrawable bgShape = (GradientDrawable) row.getBackground();
                    // mutate gives this row its own drawable state, so setting the colour does not
                    // change other rows that share the same background drawable.
                    bgShape.mutate();
                    bgShape.setColor(daily_schedule.get(j).displayColor);
                }
            }

            /* リスト最下部のspacerを追加 */
            TextView view_spacer = (TextView)getLayoutInflater().inflate(R.layout.schedule_element_spacer, root_container, false);
            // A spacer is added after the last day.
            root_container.addView(view_spacer);

        }
    }

    /* 月の始まりのdividerを表示する */
    private void addMonthDivider(LinearLayout container, long date) {
        TextView month_divider = (TextView)getLayoutInflater().inflate(R.layout.schedule_element_month_divider, container, false);
        container.addView(month_divider);

        /* Format date */
        Date d = new Date(date);
        // The best pattern for month and year gives a heading in the field order of the device
        // locale.
        String pattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), "MMMyyyy");
        String month_text = (new SimpleDateFormat(pattern, Locale.getDefault())).format(d);

        month_divider.setText(month_text);
    }

    /* タイムスタンプが月の始まりかチェックする */
    private boolean isFirstDayOfMonth(long month_first_day) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(month_first_day);
        // Tests the 1st in the device's default zone. For day 0 the current time is passed, which
        // still falls on today's date.
        return c.get(Calendar.DATE) == 1;
    }

    /* スケジュールの行にカレンダ起動リスナを設定する */
    private void setGCalendarLauncherListener(final long id, TableRow row) {
        /* 各行にIDをセットする */
        mScheduleIds.add(id);
        // Because row view ids index mScheduleIds, the click handler gets the event id back from
        // the clicked view.
        row.setId(mScheduleIds.size() - 1);

        /* Clickリスナを追加 */
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("lorratec", "open calendar with " + mScheduleIds.get(v.getId()));

                /* カレンダでイベントを表示する */
                Uri uri = CalendarContract.Events.CONTENT_URI;
                // Builds Events/<id> and starts ACTION_VIEW on it. FLAG_ACTIVITY_NEW_TASK starts
                // the handling activity in a new task.
                Uri selectedUri = ContentUris.withAppendedId(uri, mScheduleIds.get(v.getId()));
                Intent intent = new Intent(Intent.ACTION_VIEW, selectedUri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    /* スケジュールの時間を取得する */
    private String getScheduleTimeStr(long today_start_time_in_millis, long today_end_time_in_millis, long dtstart, long dtend, int allDay) {
        String ret_str = "";

        /* 開始時刻 */
        String start_str = "";
        // The start time appears only if the instance starts inside the window, and the end time
        // only if it ends inside it, so a span crossing an edge shows one side blank. Example: for
        // today's window, an event from yesterday 22:00 to today 01:30 omits the start and gives
        // "～01:30".
        if (today_start_time_in_millis <= dtstart) {
            Calendar start_date = Calendar.getInstance();
            start_date.setTimeInMillis(dtstart);
            start_str = String.valueOf(DateFormat.format("kk:mm", start_date));
        }

        /* 終了時刻 */
        String end_str = "";
        if (today_end_time_in_millis >= dtend) {
            Calendar end_date = Calendar.getInstance();
            end_date.setTimeInMillis(dtend);
            end_str = String.valueOf(DateFormat.format("kk:mm", end_date));
        }

        /* 開始時刻・終了時刻のうち少なくとも一つが存在する場合は、時間情報を表示する */
        if ((start_str.length() != 0 || end_str.length() != 0) && allDay != 1) {
            // All-day instances get no time text, even though their Schedule start and end lie
            // inside the window.
            ret_str = String.format("%s～%s", start_str, end_str);
        }

        return ret_str;
    }

    /* タイムスタンプの範囲にあるEventのリストを一覧にしてScheduleListとして取得する */
    private ArrayList<Schedule> getSchedules(long dtstart, long dtend) {
        ArrayList<Schedule> result = new ArrayList<>();
        ContentResolver cr = this.getContentResolver();
        Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        // Returns every instance overlapping the window, with repeating events expanded into one
        // row per occurrence.
        ContentUris.appendId(builder, dtstart);
        ContentUris.appendId(builder, dtend);
        Cursor eventCursor = cr.query(builder.build(), Schedule.EVENT_PROJECTION, null, null, null);
        // A device without a calendar provider answers null.
        if (eventCursor == null) {
            return result;
        }

        while (eventCursor.moveToNext()) {
            /* Cursorからスケジュール情報を取得する */
            Calendar base_date = Calendar.getInstance();
            // base_date is the window start. Schedule uses its date to pin all-day and repeating
            // instances, and to search the days around it.
            base_date.setTimeInMillis(dtstart);
            Schedule schedule = new Schedule(
                    eventCursor.getLong(Schedule.EVENT_PROJECTION_IDX_ID),
                    eventCursor.getLong(Schedule.EVENT_PROJECTION_IDX_CALENDAR_ID),
                    eventCursor.getString(Schedule.EVENT_PROJECTION_IDX_TITLE),
                    eventCursor.getString(Schedule.EVENT_PROJECTION_IDX_DESCRIPTION),
                    eventCursor.getString(Schedule.EVENT_PROJECTION_IDX_EVENT_LOCATION),
                    eventCursor.getInt(Schedule.EVENT_PROJECTION_IDX_EVENT_COLOR),
                    eventCursor.getInt(Schedule.EVENT_PROJECTION_IDX_DISPLAY_COLOR),
                    eventCursor.getLong(Schedule.EVENT_PROJECTION_IDX_DTSTART),
                    eventCursor.getLong(Schedule.EVENT_PROJECTION_IDX_DTEND),
                    eventCursor.getString(Schedule.EVENT_PROJECTION_IDX_DURATION),
                    eventCursor.getString(Schedule.EVENT_PROJECTION_IDX_EVENT_TIMEZONE),
                    eventCursor.getString(Schedule.EVENT_PROJECTION_IDX_EVENT_END_TIMEZONE),
                    eventCursor.getInt(Schedule.EVENT_PROJECTION_IDX_ALL_DAY),
                    eventCursor.getString(Schedule.EVENT_PROJECTION_IDX_RRULE),
                    eventCursor.getString(Schedule.EVENT_PROJECTION_IDX_RDATE),
                    base_date,
                    this
            );

            /* 無効なスケジュールは、スケジュール一覧に追加しない */
            if (schedule.isValid) {
                result.add(schedule);
            }
        }
        eventCursor.close();

        /* 開始時間順にスケジュールを並び替える */
        Collections.sort(result, new ScheduleComparator());

        // Sorted by ascending start through ScheduleComparator. All-day instances, pinned to
        // midnight, come first, and because the sort is stable, equal starts keep their query
        // order.
        return result;
    }

    /* Get string of date and time */
    private static String getDateTimeText(Context context, String timezone, long timeMillis) {
        // Formats a single instant, using the same value as both begin and end, as date with year
        // and time in the given zone.
        Calendar calendar = GregorianCalendar.getInstance(TimeZone.getTimeZone(timezone));
        calendar.setTimeInMillis(timeMillis);
        return DateUtils.formatDateRange(context, new Formatter(), calendar.getTimeInMillis(),
                calendar.getTimeInMillis(), DateUtils.FORMAT_SHOW_YEAR
                        | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME, timezone).toString();
    }

    /**
     * Permission確認を行う
     */
    private boolean checkPermissions() {
        // Returns true only when READ_CALENDAR is already granted. Otherwise it sends a request,
        // whose answer arrives in onRequestPermissionsResult, and returns false.
        ArrayList<String> permissions = new ArrayList<>();
        boolean ret = true;

        /* Calendarの読み込み */
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(android.Manifest.permission.READ_CALENDAR);
            ret = false;
        } else {
            ACCESS_READ_CALENDAR = true;
        }

        if (!permissions.isEmpty()) {
            String str_array[] = permissions.toArray(new String[0]);
            ActivityCompat.requestPermissions(this, str_array, REQUEST_MULTI_PERMISSIONS);
        }

        return ret;
    }

    /**
     * Permissionを取得した結果を受け取るコールバック
     *
     * @param requestCode  REQUEST_MULTI_PERMISSIONSが返ってくる
     * @param permissions  要求したパーミッション一覧
     * @param grantResults 各permissionの結果が配列で返却される
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_MULTI_PERMISSIONS:
                // An empty result array, as when the request is interrupted, is ignored.
                if (grantResults.length <= 0) {
                    return;
                }
                for (int i = 0; i < permissions.length; i++) {
                    Log.d("lorratec", "permission=" + permissions[i] + "   result=" + grantResults[i] + "(0 is GRANTED)");
                    switch (permissions[i]) {
                        /* カレンダー権限のチェック */
                        case android.Manifest.permission.READ_CALENDAR:
                            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                                // On grant the list is rebuilt at once. A denial falls through to
                                // default and leaves the list empty.
                                ACCESS_READ_CALENDAR = true;
                                setupScheduleUI();
                                break;
                            }
                        default:
                            break;
                    }
                }
        }
    }

    private long getStartOfDayMillis(Calendar target) {
        // Moves target to local midnight of its own date and returns that instant.
        target.set(Calendar.HOUR_OF_DAY, 0);
        target.set(Calendar.MINUTE, 0);
        target.set(Calendar.SECOND, 0);
        target.set(Calendar.MILLISECOND, 0);
        return target.getTimeInMillis();
    }

    private long getEndOfDayMillis(Calendar target) {
        target.set(Calendar.HOUR_OF_DAY, 0);
        target.set(Calendar.MINUTE, 0);
        target.set(Calendar.SECOND, 0);
        target.set(Calendar.MILLISECOND, 0);
        // Also mutates target. The result is the next day's midnight - 1 ms, the last millisecond
        // of the day, also on a daylight-saving change.
        Calendar next = (Calendar) target.clone();
        next.add(Calendar.DAY_OF_MONTH, 1);
        return next.getTimeInMillis() - 1;
    }

    /* 一度Elementを全削除する(表示を再更新するため) */
    private void removeAllElements() {
        // This also removes the month dividers and the bottom spacer, since they live in the same
        // container.
        LinearLayout root_container = findViewById(R.id.schedule_root_container);
        root_container.removeAllViews();
    }

    /* Set current date */
    private void setDate(TextView date_day_part, TextView date_week_part, long when) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(when);
        // Shows the day-of-month number and a weekday string from AlarmCommonDefs, both in the
        // default zone.
        date_day_part.setText(String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
        String dayOfWeek = AlarmCommonDefs.getDayOfWeekStr(this, c);
        date_week_part.setText(dayOfWeek);
    }

}
