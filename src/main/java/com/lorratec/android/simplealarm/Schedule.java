/*
 * Turns one row of the calendar provider's instance query into an event record whose start and end
 * are fixed to the day being displayed, and flags copies that should not be shown. The caller
 * reads the columns named in EVENT_PROJECTION by their index constants and passes them to the
 * constructor, together with the start of the day being displayed as base_date. For all-day
 * events, and for repeating events that run past midnight, the constructor runs more instance
 * queries through isSameIDExisting to see whether the same event id also appears on nearby days.
 * The outcome is stored in isValid, and dump writes the fields to the debug log.
 */
package com.lorratec.android.simplealarm;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Log;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * スケジュール情報クラス
 *
 */

public class Schedule {

    /**
     * Column list used both by this class's own lookups and by the activity's day queries. The
     * EVENT_PROJECTION_IDX_ constants below are positions in this array (15 columns, indices 0 to
     * 14), so adding, removing or reordering a column means renumbering them.
     */
    public final static String[] EVENT_PROJECTION = new String[]{
            CalendarContract.Instances.EVENT_ID,
            CalendarContract.Instances.CALENDAR_ID,
            CalendarContract.Instances.TITLE,
            CalendarContract.Instances.DESCRIPTION,
            CalendarContract.Instances.EVENT_LOCATION,
            CalendarContract.Instances.EVENT_COLOR,
            CalendarContract.Instances.DISPLAY_COLOR,
            CalendarContract.Instances.DTSTART,
            CalendarContract.Instances.DTEND,
            CalendarContract.Instances.DURATION,
            CalendarContract.Instances.EVENT_TIMEZONE,
            CalendarContract.Instances.EVENT_END_TIMEZONE,
            CalendarContract.Instances.ALL_DAY,
            CalendarContract.Instances.RRULE,
            CalendarContract.Instances.RDATE,

    };

    public final static int EVENT_PROJECTION_IDX_ID = 0;
    public final static int EVENT_PROJECTION_IDX_CALENDAR_ID = 1;
    public final static int EVENT_PROJECTION_IDX_TITLE = 2;
    public final static int EVENT_PROJECTION_IDX_DESCRIPTION = 3;
    public final static int EVENT_PROJECTION_IDX_EVENT_LOCATION = 4;
    public final static int EVENT_PROJECTION_IDX_EVENT_COLOR = 5;
    public final static int EVENT_PROJECTION_IDX_DISPLAY_COLOR = 6;
    public final static int EVENT_PROJECTION_IDX_DTSTART = 7;
    public final static int EVENT_PROJECTION_IDX_DTEND = 8;
    public final static int EVENT_PROJECTION_IDX_DURATION = 9;
    public final static int EVENT_PROJECTION_IDX_EVENT_TIMEZONE = 10;
    public final static int EVENT_PROJECTION_IDX_EVENT_END_TIMEZONE = 11;
    public final static int EVENT_PROJECTION_IDX_ALL_DAY = 12;
    public final static int EVENT_PROJECTION_IDX_RRULE = 13;
    public final static int EVENT_PROJECTION_IDX_RDATE = 14;

    /**
     * One day in milliseconds: 1000*60*60*24 = 86,400,000, small enough for the int multiplication
     * to fit before it is widened to long.
     */
    private static final long DAY_MS = 1000 * 60 * 60 * 24;

    public long id;
    public long calendarId;
    public String title;
    public String description;
    public String eventLocation;
    public int eventColor;
    public int displayColor;
    public long dtStart;
    public long dtEnd;
    public String duration;
    public String eventTimeZone;
    public String eventEndTimeZone;
    public int allDay;
    public String rRule;
    public String rDate;
    /**
     * Starts true. The constructor clears it when the duration cannot be parsed or when the same
     * event id is found on a neighbouring day, and the activity drops every instance whose flag is
     * false.
     */
    public boolean isValid = true;

    /**
     * コンストラクタ
     */
    public Schedule(long id, long calendarId, String title, String description, String eventLocation, int eventColor, int displayColor, long dtStart, long dtEnd, String duration, String eventTimeZone, String eventEndTimeZone, int allDay, String rRule, String rDate, Calendar base_date, Context context) {
        // Stays true only when the backward search over previous days below finds the event on
        // every day it checks.
        boolean checkDup = true;

        /* 終日の場合は、現在の時刻をもとに終日に変換する */
        if (allDay == 1) {
            /* 始点＆終点を作成する */
            Calendar start_date = Calendar.getInstance();
            // All-day instances are pinned to the display day in the device's default zone. The
            // start becomes 00:00:00.000 and the end 23:59:59 of that same day, so the provider's
            // own start and end are discarded.
            start_date.set(base_date.get(Calendar.YEAR), base_date.get(Calendar.MONTH), base_date.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            start_date.set(Calendar.MILLISECOND, 0);
            dtStart = start_date.getTimeInMillis();
            start_date.set(base_date.get(Calendar.YEAR), base_date.get(Calendar.MONTH), base_date.get(Calendar.DAY_OF_MONTH), 23, 59, 59);
            dtEnd = start_date.getTimeInMillis();

            /* allDayの場合は、タイムゾーンに合わせて1日シフトさせる */
            boolean is_plus_time_zone = TimeZone.getTimeZone(eventTimeZone).getOffset(dtStart) >= 0;
            // A zone with offset zero, such as UTC, counts as positive. A positive offset means
            // the window one day earlier is queried, otherwise the window one day later. If that
            // window also holds this event id, this copy is marked invalid and the activity leaves
            // it out.
            if (is_plus_time_zone) {
                /* シフトした日にも同じイベントがある場合はisValidをFalseにする */
                if (isSameIDExisting(dtStart - DAY_MS, dtEnd - DAY_MS, id, context)) {
                    isValid = false;
                }
            } else {
                /* シフトした日にも同じイベントがある場合はisValidをFalseにする */
                if (isSameIDExisting(dtStart + DAY_MS, dtEnd + DAY_MS, id, context)) {
                    isValid = false;
                }
            }
        } else {
            /* 繰り返しのスケジュールかチェックする */
            if (rRule != null) {
                /* 始点を変換する */
                Calendar start_date = Calendar.getInstance();
                // Repeating timed instance: the time of day of the provider's start is kept but
                // moved onto the display day, and the length is taken from the duration column.
                start_date.setTimeInMillis(dtStart);

                // Both default to zero, so a failed parse leaves a zero-length instance that
                // starts on the display day.
                long offset_msec = 0;
                int offset_day_plus = 0;
                try {
                    /* offsetを求める(変換ができないケースがあり得るとのことなので、一応try-catch) */
                    String duration_temp = duration.substring(1, duration.length() - 1);
                    String duration_unit = duration.substring(duration.length() - 1);
                    // Strips the leading character and the trailing unit letter. "P3600S" gives
                    // 3600 seconds = 3,600,000 ms, and "P1D" gives 86,400,000 ms. Any unit letter
                    // other than D is read as seconds. A null or malformed duration throws, is
                    // caught below and marks the instance invalid.
                    offset_msec = duration_unit.equals("D") ? Integer.parseInt(duration_temp) * DAY_MS : Integer.parseInt(duration_temp) * 1000;
                } catch (Exception e) {
                    isValid = false;
                }


                /* 日をまたぐスケジュールかどうかチェック */
                long start_time_msec = (start_date.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000) + (start_date.get(Calendar.MINUTE) * 60 * 1000) + (start_date.get(Calendar.SECOND) * 1000);

                // The instance runs past midnight when its local time of day plus its duration
                // exceeds one day. Example: a 23:00 start (82,800,000 ms) with "P7200S" gives
                // 90,000,000 > 86,400,000. A 22:00 start with the same duration gives exactly
                // 86,400,000 and is not treated as crossing.
                if (start_time_msec + offset_msec > DAY_MS) {
                    Calendar other_start_date = Calendar.getInstance();

                    int i;
                    // Walks back from the previous day for up to nine days (i = -1 to -9),
                    // querying each whole-day window for this event id. Stopping at the first day
                    // without it leaves i+1 as the earliest day, relative to the display day, on
                    // which the instance still appears.
                    for (i = -1; i > -10; i--) {
                        /* 重複しているイベントがないかすべてのインデックスをチェックする(多重スケジュールに対応するため-10まで) */
                        other_start_date.set(base_date.get(Calendar.YEAR), base_date.get(Calendar.MONTH), base_date.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                        other_start_date.set(Calendar.MILLISECOND, 0);

                        /* 前の日にも同じイベントがある場合はさらに遡る */
                        if (isSameIDExisting(other_start_date.getTimeInMillis() + DAY_MS * i, other_start_date.getTimeInMillis() + DAY_MS * (i + 1) - 1, id, context)) {
                            continue;
                        }

                        /* インデックスが見つかったためチェック不要 */
                        checkDup = false;
                        break;
                    }

                    // If all nine earlier days held the event, no start day was found and the
                    // instance is dropped. The loop has then left i at -10, which becomes the day
                    // offset.
                    if (checkDup) {
                        isValid = false;
                    }

                    /* 日をまたぐスケジュールのため開始日のインデックスを設定する */
                    offset_day_plus = checkDup ? i : i + 1;
                }

                /* 始点＆終点を作成する */
                start_date.set(base_date.get(Calendar.YEAR), base_date.get(Calendar.MONTH), base_date.get(Calendar.DAY_OF_MONTH));
                // The set on the line above changes only the date, so the provider's time of day
                // survives. Example: a weekly event at Monday 23:00 with "P7200S" is displayed on
                // Tuesday. Monday's window holds the id and Sunday's does not, so the offset is
                // -1: the start becomes Monday 23:00 and the end Tuesday 01:00.
                dtStart = start_date.getTimeInMillis() + offset_day_plus * DAY_MS;
                dtEnd = dtStart + offset_msec;
            }
        }

        // Non-repeating timed instances reach this point with the provider's start and end
        // unchanged. The assignments use the dtStart and dtEnd parameters, which the branches
        // above may have adjusted.
        this.id = id;
        this.calendarId = calendarId;
        this.title = title;
        this.description = description;
        this.eventLocation = eventLocation;
        this.eventColor = eventColor;
        this.displayColor = displayColor;
        this.dtStart = dtStart;
        this.dtEnd = dtEnd;
        this.duration = duration;
        this.eventTimeZone = eventTimeZone;
        this.eventEndTimeZone = eventEndTimeZone;
        this.allDay = allDay;
        this.rRule = rRule;
        this.rDate = rDate;
    }

    /* タイムゾーン情報を破棄してローカルタイムにしたdtStartを返す */
    private long convertTimeInMillisForAllDay(long time_in_millis, String event_timezone) {
        // Reads the calendar fields that the instant shows in event_timezone, then rebuilds year,
        // month, day, hour, minute and second in the device's default zone and returns that
        // instant.
        Calendar result = Calendar.getInstance();
        TimeZone tz = TimeZone.getTimeZone(event_timezone);
        result.setTimeInMillis(time_in_millis);
        result.setTimeZone(tz);

        Calendar result_local = Calendar.getInstance();
        result_local.set(result.get(Calendar.YEAR), result.get(Calendar.MONTH), result.get(Calendar.DAY_OF_MONTH),
                result.get(Calendar.HOUR), result.get(Calendar.MINUTE), result.get(Calendar.SECOND));
        return result_local.getTimeInMillis();
    }

    /* 指定された時間内に同じIDのイベントが存在するかチェック */
    private boolean isSameIDExisting(long start_time_msec, long end_time_msec, long event_id, Context context) {
        // Returns true as soon as one instance overlapping the window carries event_id, and false
        // when none does.
        boolean ret = false;

        ContentResolver cr = context.getContentResolver();
        Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        // The Instances URI takes the window as two appended path segments, begin then end, in
        // epoch milliseconds. The provider expands repeating events into one row per occurrence
        // inside that window.
        ContentUris.appendId(builder, start_time_msec);
        ContentUris.appendId(builder, end_time_msec);
        Cursor eventCursor = cr.query(builder.build(), EVENT_PROJECTION, null, null, null);

        while (eventCursor.moveToNext()) {
            /* ID一致の場合のみ取得 */
            if (eventCursor.getLong(EVENT_PROJECTION_IDX_ID) == event_id) {
                ret = true;
                break;
            }
        }
        // The cursor is closed on both outcomes, because the loop only breaks and never returns
        // early.
        eventCursor.close();
        return ret;
    }

    /* Output current instance to Log */
    public void dump() {
        // Writes one bracketed, comma-separated line. MONTH is zero-based, so one is added, and
        // start and end are shown in the device's default zone.
        Calendar calStart = Calendar.getInstance();
        Calendar calEnd = Calendar.getInstance();
        calStart.setTimeInMillis(dtStart);
        calEnd.setTimeInMillis(dtEnd);
        String dump = "[" + id + "," + calendarId + "," + title + "," + description + "," + eventLocation + "," + eventColor + "," + Color.valueOf(displayColor).toString() + "," +
                "(" + calStart.get(Calendar.YEAR) + "." + (calStart.get(Calendar.MONTH) + 1) + "." + calStart.get(Calendar.DAY_OF_MONTH) + " " + calStart.get(Calendar.HOUR_OF_DAY) + ":" + calStart.get(Calendar.MINUTE) + ")" + "," +
                "(" + calEnd.get(Calendar.YEAR) + "." + (calEnd.get(Calendar.MONTH) + 1) + "." + calEnd.get(Calendar.DAY_OF_MONTH) + " " + calEnd.get(Calendar.HOUR_OF_DAY) + ":" + calEnd.get(Calendar.MINUTE) + ")" + "," +
                duration + "," + eventTimeZone + "," + eventEndTimeZone + "," + allDay + "," + rRule + "," + rDate + "]";
        Log.d("lorratec", dump);
    }
}
