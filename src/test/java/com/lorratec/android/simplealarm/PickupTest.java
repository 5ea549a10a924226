/*
 * Robolectric tests for the pickup screen and the week schedule it opens. Each test seeds alarms,
 * calendar events or cached news, opens PickupActivity through the shared Host, and reads back the
 * views that activity fills. Events go in with Host.addEvent and come back through the provider
 * registered for CalendarContract.AUTHORITY. The schedule tests click the schedule container to
 * reach WeekScheduleActivity, and the last two tests build Schedule objects directly to check how
 * an event's start and end are fitted to a base day. setUp has to run first so the hour, boot
 * flag, overlay permission and calendar permission are in place.
 */
package com.lorratec.android.simplealarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class PickupTest {
    private static final long HOUR = 3600000L;
    /**
     * DAY is a fixed 86,400,000 ms, so across a daylight saving change midnight(n) need not equal
     * midnight(0) + n * DAY; only the tests that first switch to UTC add DAY.
     */
    private static final long DAY = 24 * HOUR;
    /**
     * JUnit makes a new instance for each test, so each test gets its own Host.
     */
    private final Host host = new Host();

    @Before
    public void setUp() {
        // With the hour at 12, offsets of a few hours from now, as in the first test, stay on
        // today's date.
        Host.setLocalHour(12);
        Host.installStandIns();
        AlarmPreference.setBootFlag(host.app);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_CALENDAR);
    }

    /**
     * The time is cleared before the days are added, and Calendar.add keeps wall-clock time, so
     * the result stays at local midnight even across a daylight saving change. The default zone is
     * read at call time, so tests that change TimeZone.setDefault get midnights in the new zone.
     * Adding to DAY_OF_MONTH rolls over month and year, so midnight(1) on the 31st is the 1st of
     * the next month.
     */
    private static long midnight(int daysFromToday) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, daysFromToday);
        return c.getTimeInMillis();
    }

    /**
     * Throws if the id is missing or is not a TextView, which fails the test at that point.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The calendar stand-in, noting each cursor that it answers with. */
    public static class NotingCalendar extends CalendarProviderStandIn {
        /**
         * The list is static, so the test can read it without a reference to the provider
         * instance. It also outlives a single test, so users clear it first.
         */
        static final List<Cursor> answered = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            Cursor cursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
            // Each cursor is noted before it is returned, so a later check can see whether its
            // caller closed it.
            answered.add(cursor);
            return cursor;
        }
    }

    private Activity openPickup() throws InterruptedException {
        host.start(new Intent(host.app, PickupActivity.class));
        host.follow();
        TableLayout news = (TableLayout) host.top().findViewById(R.id.news_container);
        // Polls at most 200 times, about two seconds, until the news table has at least 3 rows.
        // Sleeping between idles gives time to work outside the main looper, and idle() then runs
        // what it posted. If the rows never arrive, the loop ends without failing and the news
        // assertions fail instead.
        for (int i = 0; i < 200 && news.getChildCount() < 3; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return host.top();
    }

    @Test
    public void pickupShowsNextAlarmTodaysNextEventAndNews() throws InterruptedException {
        // The alarm for 700 is expected next tomorrow at 07:00 because, with the hour at 12,
        // today's 07:00 has passed.
        new AlarmSettingDb(host.app).insert(true, 700, 127, "content://media/internal/audio/media/1", 75, 1, true, true, 5);
        long now = System.currentTimeMillis();
        // "Over" ended two hours ago and has to be skipped, which leaves "Lunch" as the next
        // event.
        Host.addEvent(1, "Over", now - 3 * HOUR, now - 2 * HOUR, 0, null, null, 0xFF2E7D32);
        Host.addEvent(2, "Lunch", now + HOUR, now + 2 * HOUR, 0, null, null, 0xFF2E7D32);
        Activity pickup = openPickup();

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(AlarmCommonDefs.getDayOfWeekStr(pickup, tomorrow) + " 07:00", text(pickup, R.id.pickup_next_time));
        assertEquals("Lunch", text(pickup, R.id.pickup_next_event));
        assertEquals(DateFormat.format("kk:mm", now + HOUR) + "～" + DateFormat.format("kk:mm", now + 2 * HOUR),
                text(pickup, R.id.pickup_next_event_time));
        assertEquals(View.VISIBLE, pickup.findViewById(R.id.pickup_news_container).getVisibility());
        TableLayout news = (TableLayout) pickup.findViewById(R.id.news_container);
        // Row 1 is checked here and row 0 in newsRowOpensTheItem; openPickup waits for at least
        // three rows.
        assertEquals("Rain expected this weekend",
                ((TextView) news.getChildAt(1).findViewById(R.id.pickup_news_title)).getText().toString());
    }

    @Test
    public void pickupWithoutAlarmOrEventSaysSo() throws InterruptedException {
        // No alarm and no event have been added, so both "none" views must show.
        Activity pickup = openPickup();
        assertEquals(View.GONE, pickup.findViewById(R.id.pickup_next_time).getVisibility());
        assertEquals(View.VISIBLE, pickup.findViewById(R.id.pickup_next_alarm_none).getVisibility());
        assertEquals(View.VISIBLE, pickup.findViewById(R.id.schedule_not_available).getVisibility());

        new AlarmSettingDb(host.app).insert(true, 700, 127, "content://media/internal/audio/media/1", 75, 1, true, true, 5);
        // Pausing and resuming the last entry of host.stack makes the same activity refresh. The
        // assertions that follow are on the same pickup object, so the refresh happens in place.
        host.stack.get(host.stack.size() - 1).pause().resume();
        assertEquals(View.VISIBLE, pickup.findViewById(R.id.pickup_next_time).getVisibility());
        assertEquals(View.GONE, pickup.findViewById(R.id.pickup_next_alarm_none).getVisibility());
    }

    @Test
    public void withoutACalendarProviderNoEventIsShown() throws InterruptedException {
        // Clearing the resolver's registered providers leaves calendar queries with no provider to
        // answer them.
        ShadowContentResolver.reset();
        Activity pickup = openPickup();
        assertEquals(View.VISIBLE, pickup.findViewById(R.id.schedule_not_available).getVisibility());
        // The schedule container still opens the week schedule when there is no provider.
        pickup.findViewById(R.id.pickup_schedule_container).performClick();
        host.follow();
        assertTrue(host.top() instanceof WeekScheduleActivity);
    }

    @Test
    public void calendarIsReadOnlyOnceAllowed() throws InterruptedException {
        shadowOf(host.app).denyPermissions(Manifest.permission.READ_CALENDAR);
        // Setting the static flag directly makes the activity start as not yet allowed, whatever
        // an earlier test left in it.
        ReflectionHelpers.setStaticField(PickupActivity.class, "ACCESS_READ_CALENDAR", false);
        long now = System.currentTimeMillis();
        Host.addEvent(2, "Lunch", now + HOUR, now + 2 * HOUR, 0, null, null, 0xFF2E7D32);
        Activity pickup = openPickup();
        assertEquals(View.VISIBLE, pickup.findViewById(R.id.schedule_not_available).getVisibility());

        pickup.findViewById(R.id.pickup_schedule_container).performClick();
        host.follow();
        // Without the permission, the click requests READ_CALENDAR instead of opening the
        // schedule, so PickupActivity stays on top.
        assertTrue(host.top() instanceof PickupActivity);
        ShadowActivity.PermissionsRequest request = shadowOf(pickup).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_CALENDAR, request.requestedPermissions[0]);
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_CALENDAR);
        // new int[1] holds a single 0, which is PackageManager.PERMISSION_GRANTED. The shadow
        // grant just before it makes later permission checks agree.
        pickup.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[1]);
        assertEquals("Lunch", text(pickup, R.id.pickup_next_event));

        // Once allowed, the same click now opens WeekScheduleActivity.
        pickup.findViewById(R.id.pickup_schedule_container).performClick();
        host.follow();
        assertTrue(host.top() instanceof WeekScheduleActivity);
    }

    @Test
    public void newsRowOpensTheItem() throws InterruptedException {
        TableLayout news = (TableLayout) openPickup().findViewById(R.id.news_container);
        news.getChildAt(0).performClick();
        host.follow();
        Activity item = host.top();
        assertTrue(item instanceof NewsActivity);
        assertEquals("Local park opens a new garden", text(item, R.id.news_title));
        assertEquals("What happened, in a few lines…", text(item, R.id.news_description));
        assertEquals("Example News", text(item, R.id.news_source));
        item.findViewById(R.id.original_site_link).performClick();
        host.follow();
        // The link click leaves the app, and host.outside records the resulting intent as its last
        // entry.
        assertEquals("https://news.example/0", host.outside.get(host.outside.size() - 1).getDataString());
    }

    @Test
    public void newsItemWithoutImagesOpensTheArticleOnlyOnce() throws InterruptedException {
        // Seeds the news cache with a single item named Plain that has a link, so row 0 is that
        // item.
        AlarmPreference.setNewsCache(host.app, "{\"value\":[{\"name\":\"Plain\",\"url\":\"https://news.example/p\","
                + "\"description\":\"d\",\"image\":{\"thumbnail\":{\"contentUrl\":\"\"}}}]}");
        TableLayout news = (TableLayout) openPickup().findViewById(R.id.news_container);
        // Only intents added after this count are checked.
        int opened = host.outside.size();
        news.getChildAt(0).performClick();
        host.follow();
        assertTrue(host.top() instanceof NewsActivity);
        // A pause and resume of NewsActivity must not open the article a second time, so exactly
        // one intent is added.
        host.stack.get(host.stack.size() - 1).pause().resume();
        assertEquals(opened + 1, host.outside.size());
        assertEquals("https://news.example/p", host.outside.get(opened).getDataString());

        // A NewsActivity given only a title extra and no link opens nothing.
        host.start(new Intent(host.app, NewsActivity.class).putExtra("news_title", "No link"));
        assertEquals("No link", text(host.top(), R.id.news_title));
        assertEquals(opened + 1, host.outside.size());
    }

    @Test
    public void weekScheduleClosesEveryCalendarCursor() throws InterruptedException {
        // NotingCalendar is registered before any event is added, so the events land in the
        // provider that answers the queries and each answered cursor is noted.
        Robolectric.setupContentProvider(NotingCalendar.class, CalendarContract.AUTHORITY);
        NotingCalendar.answered.clear();
        // An all-day event covers exactly tomorrow, and a timed event falls the day after, from
        // 15:00 to 16:00.
        Host.addEvent(40, "Holiday", midnight(1), midnight(2), 1, null, null, 0xFF2E7D32);
        Host.addEvent(41, "Dentist", midnight(2) + 15 * HOUR, midnight(2) + 16 * HOUR, 0, null, null, 0xFF2E7D32);
        openPickup().findViewById(R.id.pickup_schedule_container).performClick();
        host.follow();
        assertTrue(host.top() instanceof WeekScheduleActivity);
        // More than 10 answered queries shows the schedule queried many times, and every one of
        // those cursors must be closed.
        assertTrue(NotingCalendar.answered.size() > 10);
        for (Cursor cursor : NotingCalendar.answered) {
            assertTrue(cursor.isClosed());
        }
    }

    @Test
    public void weekScheduleDaysKeepToMidnightAcrossADaylightSavingChange() throws InterruptedException {
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 3);
        Calendar end = Calendar.getInstance();
        end.add(Calendar.DAY_OF_MONTH, 180);
        // The zone keeps the current raw offset but adds daylight saving, starting at 02:00 three
        // days from now and ending 180 days from now. Day 8 therefore lies after a shift.
        TimeZone.setDefault(new SimpleTimeZone(TimeZone.getDefault().getRawOffset(), "DST test",
                start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH), 0, (int) (2 * HOUR),
                end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH), 0, (int) (2 * HOUR)));
        // The event runs from 00:15 to 00:45 on day 8. If days were stepped in fixed 24-hour
        // blocks from today, a one-hour forward shift would move day 8's boundary to 01:00 and
        // list the event under day 7.
        Host.addEvent(70, "Late show", midnight(8) + HOUR / 4, midnight(8) + HOUR * 3 / 4, 0, null, null, 0xFF2E7D32);
        openPickup().findViewById(R.id.pickup_schedule_container).performClick();
        host.follow();
        LinearLayout root = (LinearLayout) host.top().findViewById(R.id.schedule_root_container);

        List<String> days = new ArrayList<>();
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            // Visible LinearLayout children are day sections, and the first text of each one's
            // date column is the day of month.
            if (child instanceof LinearLayout && child.getVisibility() == View.VISIBLE) {
                days.add(((TextView) ((LinearLayout) ((LinearLayout) child).getChildAt(0)).getChildAt(0)).getText().toString());
            }
        }
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(midnight(8));
        // Exactly one day is listed, the day of month of midnight(8).
        assertEquals(List.of(String.valueOf(day.get(Calendar.DAY_OF_MONTH))), days);
    }

    @Test
    public void weekScheduleListsEventsUnderTheirDaysWithMonthDividers() throws InterruptedException {
        List<String> expected = new ArrayList<>();
        // Ten events, ids 10 to 19, run from 15:00 to 16:00 on today and the next nine days. A
        // month divider is expected just before any day that is the 1st.
        for (int d = 0; d < 10; d++) {
            long start = midnight(d) + 15 * HOUR;
            Host.addEvent(10 + d, "Event " + d, start, start + HOUR, 0, null, null, 0xFF2E7D32);
            Calendar day = Calendar.getInstance();
            day.setTimeInMillis(start);
            if (day.get(Calendar.DAY_OF_MONTH) == 1) {
                expected.add(new SimpleDateFormat(DateFormat.getBestDateTimePattern(Locale.getDefault(), "MMMyyyy"),
                        Locale.getDefault()).format(day.getTime()));
            }
            expected.add(day.get(Calendar.DAY_OF_MONTH) + " " + AlarmCommonDefs.getDayOfWeekStr(host.app, day)
                    + " Event " + d + " 15:00～16:00");
        }
        openPickup().findViewById(R.id.pickup_schedule_container).performClick();
        host.follow();
        LinearLayout root = (LinearLayout) host.top().findViewById(R.id.schedule_root_container);

        List<String> shown = new ArrayList<>();
        TableRow row = null;
        // The last child of root is left out and is not read as a divider or a day section.
        for (int i = 0; i < root.getChildCount() - 1; i++) {
            View child = root.getChildAt(i);
            // A bare TextView child is a month divider, so its text is taken whole.
            if (child instanceof TextView) {
                shown.add(((TextView) child).getText().toString());
                continue;
            }
            // A day section holds a date column (day number, weekday) as child 0 and a table as
            // child 1, whose first row holds the title and time texts.
            LinearLayout date = (LinearLayout) ((LinearLayout) child).getChildAt(0);
            row = (TableRow) ((TableLayout) ((LinearLayout) child).getChildAt(1)).getChildAt(0);
            LinearLayout texts = (LinearLayout) row.getChildAt(0);
            shown.add(((TextView) date.getChildAt(0)).getText() + " " + ((TextView) date.getChildAt(1)).getText()
                    + " " + ((TextView) texts.getChildAt(0)).getText() + " " + ((TextView) texts.getChildAt(1)).getText());
            // The row background takes the colour passed to addEvent.
            assertEquals(0xFF2E7D32, ((GradientDrawable) row.getBackground()).getColor().getDefaultColor());
        }
        assertEquals(expected, shown);

        // After the loop, row belongs to the last day, event 10 + 9 = 19, so its click opens
        // events/19.
        row.performClick();
        host.follow();
        assertEquals("content://com.android.calendar/events/19", host.outside.get(host.outside.size() - 1).getDataString());
    }

    /**
     * row is {event id, dtstart, dtend}, and baseDate chooses the day the Schedule is fitted to.
     */
    private Schedule schedule(long[] row, int allDay, String rrule, String duration, long baseDate) {
        Calendar base = Calendar.getInstance();
        base.setTimeInMillis(baseDate);
        return new Schedule(row[0], 1, "t", null, null, 0, 0, row[1], row[2], duration, "UTC", null, allDay, rrule, null,
                base, host.app);
    }

    @Test
    public void allDayEventSpanningDaysIsListedOnItsFirstDayOnly() {
        // In UTC, midnight(0) + n * DAY is a true midnight.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        long day = midnight(0);
        Host.addEvent(50, "Holiday", day, day + 2 * DAY, 1, null, null, 0xFF2E7D32);
        Schedule first = schedule(new long[]{50, day, day + 2 * DAY}, 1, null, null, day + 1);
        assertTrue(first.isValid);
        assertEquals(day, first.dtStart);
        // The end is clipped to one second before the first day's end: day + 86,400,000 - 1000.
        assertEquals(day + DAY - 1000, first.dtEnd);
        // With tomorrow as the base, the same two-day event is not valid, so it is listed on its
        // first day only.
        assertFalse(schedule(new long[]{50, day, day + 2 * DAY}, 1, null, null, day + DAY + 1).isValid);
    }

    @Test
    public void repeatingEventAcrossMidnightStartsOnItsOwnDay() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        long day = midnight(0);
        // dtstart is a week earlier at 22:00 and dtend is 0, so the instance below and the
        // duration give the times.
        long[] row = {60, day - 7 * DAY + 22 * HOUR, 0};
        ContentValues v = new ContentValues();
        v.put(CalendarContract.Instances.EVENT_ID, 60);
        v.put(CalendarContract.Instances.BEGIN, day + 22 * HOUR);
        // The instance runs from 22:00 today to 02:00 tomorrow (day + 26 h), which is four hours
        // and matches P14400S (14,400 s).
        v.put(CalendarContract.Instances.END, day + 26 * HOUR);
        host.app.getContentResolver().insert(CalendarContract.Instances.CONTENT_URI, v);

        Schedule sameDay = schedule(row, 0, "FREQ=WEEKLY", "P14400S", day + 1);
        // Taking tomorrow as the base still gives the instance that began today at 22:00.
        Schedule nextDay = schedule(row, 0, "FREQ=WEEKLY", "P14400S", day + DAY + 1);
        assertTrue(sameDay.isValid && nextDay.isValid);
        assertEquals(day + 22 * HOUR, sameDay.dtStart);
        assertEquals(day + 22 * HOUR, nextDay.dtStart);
        assertEquals(day + 26 * HOUR, nextDay.dtEnd);
        assertEquals(0, new ScheduleComparator().compare(sameDay, nextDay));
        // The same repeating row without a duration is not valid.
        assertFalse(schedule(row, 0, "FREQ=WEEKLY", null, day + 1).isValid);
    }
}
