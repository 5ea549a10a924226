/*
 * Keeps a list of ActivityControllers as the app's back stack and drives their lifecycles itself.
 * start pushes an activity, pausing and stopping the one below, and remove drops one, resuming the
 * activity it uncovers. follow repeatedly drains what Robolectric queued on the application
 * (started activities, started and stopped services) and removes finishing activities until a pass
 * changes nothing, so callers run it after each action. The static methods prepare providers,
 * media and preferences before launch.
 */
package com.lorratec.android.simplealarm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CalendarContract;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * The host's part under Robolectric, for the start and the tests: it registers the stand-ins of
 * stubs/ where a device has its own providers, starts the launcher activity from the manifest, and
 * follows what the app starts and finishes (activities, BellService, due alarms) the way the
 * system would. Intents for other apps are only recorded.
 */
public class Host {
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * The last entry is the top activity; top returns null once the list is empty.
     */
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    public final List<Intent> outside = new ArrayList<>();
    /**
     * Null while BellService is not running; one controller receives every start command until the
     * service stops.
     */
    public ServiceController<BellService> service;

    public static void installStandIns() {
        // The system clock of the framework's classes starts at the real time, as on a device.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Robolectric.setupContentProvider(MediaProviderStandIn.class, "media");
        Robolectric.setupContentProvider(CalendarProviderStandIn.class, CalendarContract.AUTHORITY);
        // Every media source reports a duration of 3600000 ms, one hour, and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        cacheNews("Local park opens a new garden", "Rain expected this weekend");
    }

    /** News already in the app's cache, so that nothing is fetched. */
    public static void cacheNews(String... titles) {
        // Thumbnails point at a drawable of the project as a file URI; each title becomes one item
        // of the value array, with its index at the end of its url.
        String image = new File("src/main/res/drawable-nodpi/news_thumbnail.png").toURI().toString();
        StringBuilder news = new StringBuilder("{\"value\":[");
        for (int i = 0; i < titles.length; i++) {
            news.append(i == 0 ? "" : ",").append("{\"name\":\"").append(titles[i])
                    .append("\",\"url\":\"https://news.example/").append(i)
                    .append("\",\"description\":\"What happened, in a few lines\",")
                    .append("\"provider\":[{\"name\":\"Example News\",\"image\":{\"thumbnail\":{\"contentUrl\":\"")
                    .append(image).append("\"}}}],\"image\":{\"thumbnail\":{\"contentUrl\":\"")
                    .append(image).append("\"}}}");
        }
        AlarmPreference.setNewsCache(RuntimeEnvironment.getApplication(), news.append("]}").toString());
    }

    /** An event instance in the calendar stand-in. */
    public static void addEvent(long id, String title, long begin, long end, int allDay, String rrule,
            String duration, int color) {
        ContentValues v = new ContentValues();
        v.put(CalendarContract.Instances.EVENT_ID, id);
        v.put(CalendarContract.Instances.TITLE, title);
        v.put(CalendarContract.Instances.DTSTART, begin);
        v.put(CalendarContract.Instances.DTEND, end);
        v.put(CalendarContract.Instances.ALL_DAY, allDay);
        v.put(CalendarContract.Instances.RRULE, rrule);
        v.put(CalendarContract.Instances.DURATION, duration);
        v.put(CalendarContract.Instances.EVENT_TIMEZONE, "UTC");
        v.put(CalendarContract.Instances.DISPLAY_COLOR, color);
        RuntimeEnvironment.getApplication().getContentResolver().insert(CalendarContract.Instances.CONTENT_URI, v);
    }

    /** Moves the default time zone so that the local hour is now hour (the minutes stay). */
    public static void setLocalHour(int hour) {
        // The UTC hour of now, then the shift that turns it into hour; offsets past +14 or under
        // -11 wrap by a day, e.g. wanting 23 at UTC 0 gives 23, wrapped to -1, GMT-01:00.
        int offset = hour - (int) (System.currentTimeMillis() / 3600000L % 24);
        offset = offset > 14 ? offset - 24 : offset < -11 ? offset + 24 : offset;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    public Activity launch() {
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        follow();
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs what is due on the main thread and follows the app until nothing changes. */
    public void follow() {
        // Each pass idles the main looper so queued messages run, then applies service stops,
        // activity and service starts and finishes. Any of these can queue more work, so passes
        // repeat until one changes nothing.
        boolean changed = true;
        while (changed) {
            shadowOf(Looper.getMainLooper()).idle();
            changed = false;
            boolean stopped = shadowOf(app).getNextStoppedService() != null;
            // The service is destroyed when the application asked to stop it or it stopped itself.
            if (service != null && (stopped || shadowOf(service.get()).isStoppedBySelf())) {
                service.destroy();
                service = null;
                changed = true;
            }
            Intent intent;
            while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
                start(intent);
                changed = true;
            }
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                // The first start creates the service; later starts reuse it, each delivered with
                // flags 0 and start id 1.
                if (service == null) {
                    service = Robolectric.buildService(BellService.class, intent).create();
                }
                service.withIntent(intent).startCommand(0, 1);
                changed = true;
            }
            // Walking down from the top keeps lower indexes valid while finishing entries are
            // removed.
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    remove(i);
                    changed = true;
                }
            }
        }
    }

    /** The system's clock reaches the soonest scheduled alarm. */
    public boolean fireAlarm() {
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        // With no alarm scheduled, nothing changes and false is returned; otherwise the alarm
        // fires and follow applies what it starts.
        if (next == null) {
            return false;
        }
        alarms.fireAlarm(next);
        follow();
        return true;
    }

    public void start(Intent intent) {
        // Intents without a component, or aimed at another package, are recorded instead of
        // started.
        if (intent.getComponent() == null
                || !app.getPackageName().equals(intent.getComponent().getPackageName())) {
            outside.add(intent);
            return;
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            // With FLAG_ACTIVITY_CLEAR_TOP, entries are removed from the top while an activity of
            // that class remains, the match included, and a new instance is built. E.g. with the
            // list under the setting screen, starting the list removes both and builds a fresh
            // list.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                for (int i = stack.size() - 1; i >= 0 && hasType(type); i--) {
                    remove(i);
                }
            }
            // The covered activity is paused before the new one is set up and stopped afterwards,
            // the order a device uses.
            ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (below != null) {
                below.pause();
            }
            stack.add(Robolectric.buildActivity(type, intent).setup());
            if (below != null) {
                below.stop();
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Only an exact class match counts; subclasses do not.
     */
    private boolean hasType(Class<? extends Activity> type) {
        for (ActivityController<? extends Activity> c : stack) {
            if (c.get().getClass() == type) {
                return true;
            }
        }
        return false;
    }

    private void remove(int index) {
        ActivityController<? extends Activity> c = stack.remove(index);
        // When the removed entry was the top, it is paused, the one below is restarted and
        // resumed, and only then is it stopped. Lower entries are destroyed directly.
        if (index == stack.size()) {
            c.pause();
            if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).restart().resume();
            }
            c.stop();
        }
        c.destroy();
    }
}
