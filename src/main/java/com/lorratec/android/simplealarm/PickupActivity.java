/*
 * Builds a "today" summary screen with three sections: the next alarm time, the first calendar
 * event left today, and a news list. Each resume runs setupUI, which fills these sections in that
 * order. Calendar data is read only once READ_CALENDAR is granted, and the static
 * ACCESS_READ_CALENDAR flag records this for the whole process. The news JSON is taken from the
 * AlarmPreference cache, or downloaded on a worker thread and then cached. Its rows are built back
 * on the UI thread and inserted before a spacer row that clearNewsElement leaves as the
 * container's only child.
 */
package com.lorratec.android.simplealarm;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.CalendarContract;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Formatter;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class PickupActivity extends Activity {
    /**
     * Returned by getSupportedLocaleIndex when no entry matches; setupNewsUI then returns before
     * touching the news container.
     */
    private static final int
        NEWS_SUPPORTED_LOCALE_INVALID_INDEX = -1;
    /**
     * Each entry is compared with the default locale's "language-country" string, and the matching
     * index also picks which JSON file is downloaded.
     */
    private static final String[]
        NEWS_SUPPORTED_LOCALES = {"ja-JP", "ko-KR", "zh-TW", "en-US"};

    /**
     * Multiplies the title's current pixel text size in setNewsUiSize, e.g. 40 px becomes 32 px.
     */
    private static final float
        NEWS_TITLE_TEXT_SIZE_RATIO = 0.8f;
    /**
     * Fraction of the display width given to each news title, e.g. a 1080 px wide display gives
     * (int)(712.8) = 712 px.
     */
    private static final float
        NEWS_TITLE_TEXT_WIDTH_RATIO = 0.66f;
    private static final int
        NEWS_AD_POS_1ST = 6;
    private static final int
        NEWS_AD_POS_2ND = 12;
    private static final float
        THUMBNAIL_CORNER_RATIO = 0.13f;

    private int mId = 0;
    private AlarmSettingDb mDb;
    /**
     * Static, so one reference is shared by every instance of this activity; it is assigned only
     * in the keyguard-exit callback and released in reenableWakeLockAndKeyguard.
     */
    static private PowerManager.WakeLock mWakeLock;

    private static final int REQUEST_MULTI_PERMISSIONS = 102;
    /**
     * Static and shared across instances; it only ever becomes true here, on a granted check or
     * permission result, and gates acquireTodaySchedule and the tap on the schedule row.
     */
    private static boolean ACCESS_READ_CALENDAR = false;

    /**
     * 86,400,000 ms, a fixed day length used to step the debug dump windows.
     */
    private static final long DAY_MS = 24*60*60*1000L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built from the application context and created once per activity instance;
        // setupNextAlarmUI reads the next alarm from it on each resume.
        mDb = new AlarmSettingDb(getApplicationContext());

        setContentView(R.layout.pickup);

        AdManager ad = new AdManager(this, this);
        // The banner goes into the ad_view_container frame using this screen's own ad unit string.
        ad.loadAdBanner((FrameLayout)findViewById(R.id.ad_view_container),
                            getString(R.string.adUnitId_todays_pickup_banner));

        AlarmCommonDefs.setStatusBarColor(this, getWindow());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs before the sections are filled, so setupUI still runs after it returns.
        AlarmCommonDefs.startAlarmActivityIfAlarming(this);
        setupUI();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void setupUI()
    {
        // setupUI runs on every resume, so each listener here is set again and replaces the
        // earlier one on the same view.
        ImageButton closeButton = (ImageButton)findViewById(R.id.pickup_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setupNextAlarmUI();
        setupScheduleUI();
        // Any exception escaping setupNewsUI is swallowed, so the alarm and schedule sections stay
        // shown even if news setup fails.
        try {
            setupNewsUI();
        } catch(Exception e) {
        }
    }

    /**
     * If there is no next alarm, the time view is hidden and the "none" label shown. Otherwise the
     * time view is shown and the label hidden, and it reads as the day string plus zero-padded
     * hours and minutes, e.g. 7:05 becomes "07:05".
     */
    private void setupNextAlarmUI()
    {
        Calendar timing = AlarmCommonDefs.getNextAlarmTiming(mDb);
        TextView nextAlarm = (TextView)findViewById(R.id.pickup_next_time);

        if(null == timing){
            nextAlarm.setVisibility(View.GONE);
            ((TextView)findViewById(R.id.pickup_next_alarm_none)).setVisibility(View.VISIBLE);
        }
        else {
            nextAlarm.setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.pickup_next_alarm_none)).setVisibility(View.GONE);
            nextAlarm.setText(AlarmCommonDefs.getDayOfWeekStr(this, timing)
                            + " " + String.format("%02d", timing.get(Calendar.HOUR_OF_DAY))
                            + ":" + String.format("%02d", timing.get(Calendar.MINUTE))
            );
        }

        TableRow nextAlarmRow = (TableRow)findViewById(R.id.pickup_next_alarm_container);
        // Tapping the next-alarm row opens the alarm list whether or not an alarm is set.
        nextAlarmRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startAlarmListActivity();
            }
        });
    }

    private void setupScheduleUI()
    {
        TableRow todayContainer = (TableRow)findViewById(R.id.pickup_schedule_container);
        todayContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the permission the first tap only asks for it; a grant rebuilds this
                // section through checkPermissions or onRequestPermissionsResult, and a later tap
                // opens the week view.
                if(ACCESS_READ_CALENDAR == false){
                    checkPermissions();
                    return;
                }

                startWeekScheduleActivity();
            }
        });

        TextView icon = (TextView)findViewById(R.id.schedule_icon_date);
        Calendar now = Calendar.getInstance();
        // Shows today's day of the month unpadded, e.g. the 9th shows "9".
        icon.setText(String.valueOf(now.get(Calendar.DATE)));

        boolean nextEventShown = false;
        Schedule next = null;
        if(PackageManager.PERMISSION_GRANTED ==
                ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR))
        {
            // Kept in step with the live permission, so permission granted in system settings is
            // also picked up here on resume.
            ACCESS_READ_CALENDAR = true;

            // Never null here, because the flag was just set; an empty list means no events remain
            // today.
            ArrayList<Schedule> schedules = acquireTodaySchedule();

            // acquireTodaySchedule keeps only valid entries and sorts them with ScheduleComparator,
            // so this picks the first entry in that order.
            for(int i=0; i<schedules.size();i++){
                if(schedules.get(i).isValid) {
                    next = schedules.get(i);
                    break;
                }
            }

            // Returning here skips the setNextEventVisibility call at the end, which is why the
            // "not available" state is set first.
            if(next == null) {
                setNextEventVisibility(false);
                return;
            }
            else{
                TextView title = (TextView)findViewById(R.id.pickup_next_event);
                TextView time = (TextView)findViewById(R.id.pickup_next_event_time);

                String tempTitle = next.title.length() != 0 ?
                                        next.title : getString(R.string.no_title);
                title.setText(tempTitle);

                // getStartOfDayMillis and getEndOfDayMillis both reset nowTmp to midnight, so a
                // fresh Calendar is used and `now` is left alone.
                Calendar nowTmp = Calendar.getInstance();
                long startDayMs = getStartOfDayMillis(nowTmp);
                long endDayMs = getEndOfDayMillis(nowTmp)
                                + 1; // Start of the next day.
                String startTime = "";
                String endTime = "";
                // An event that began before today's midnight gets no start time, e.g. 23:00
                // yesterday to 01:00 today shows "～01:00".
                if(startDayMs <= next.dtStart){
                    Calendar startTmp = Calendar.getInstance();
                    startTmp.setTimeInMillis(next.dtStart);
                    startTime = DateFormat.format("kk:mm", startTmp).toString();
                }
                // An event ending after the next midnight gets no end time, e.g. 22:00 to 02:00
                // tomorrow shows "22:00～".
                if(endDayMs >= next.dtEnd){
                    Calendar endTmp = Calendar.getInstance();
                    endTmp.setTimeInMillis(next.dtEnd);
                    endTime = DateFormat.format("kk:mm", endTmp).toString();
                }

                // && binds tighter than ||, so the time line is hidden either when both times are
                // empty or when the event is all-day.
                if(startTime.length() == 0 && endTime.length() == 0 || (next.allDay == 1))
                {
                    time.setVisibility(View.GONE);
                }
                else{
                    time.setVisibility(View.VISIBLE);
                    // Joins the two "kk:mm" strings with a full-width wave dash, e.g.
                    // "09:30～10:15".
                    String strBuf = String.format("%s～%s", startTime, endTime);
                    time.setText(strBuf);
                }

                nextEventShown = true;
            }
        }

        // Reached only when permission is missing (false) or when an event was shown (true).
        setNextEventVisibility(nextEventShown);
    }

    private void setupNewsUI() throws IOException
    {
        // Only an exact "language-country" match gets news; e.g. en-GB, or a locale with no
        // country, gives the invalid index.
        final int localeIndex = getSupportedLocaleIndex();

        if(localeIndex == NEWS_SUPPORTED_LOCALE_INVALID_INDEX) {
            return;
        }

        // This must run before the worker thread starts. It leaves only the spacer row, which
        // addNewsToContainer relies on. The rows are cleared again just before they are added, so
        // fetches from two resumes do not double them.
        clearNewsElement();

        // The download runs off the UI thread because Android forbids network I/O on the main
        // thread; every view change is posted back through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url;
                    InputStream inputStream;
                    // A non-empty cached string is used as is, with no network request.
                    String newsJson = getNewsCache();

                    if(newsJson.equals("")) {
                        url = new URL("https://news-hosting-common.web.app/news_"
                                + NEWS_SUPPORTED_LOCALES[localeIndex] + ".json");
                        // The connection uses the default GET request, and the body is read fully
                        // before caching.
                        inputStream = ((HttpURLConnection) url.openConnection()).getInputStream();
                        newsJson = inputStreamToString(inputStream);
                        // The raw body is cached before it is parsed, so a body that fails parsing
                        // is reused on later resumes as well.
                        setNewsCache(newsJson);
                    }

                    final String finalNewsJson = newsJson;

                    // View work must happen on the UI thread, so parsing and row creation are
                    // posted there.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            // A fetch from an earlier resume may have filled the list since.
                            clearNewsElement();
                            TableLayout newsContainer =
                                    (TableLayout)findViewById(R.id.news_container);

                            try{
                                JSONObject jsonObject = new JSONObject(finalNewsJson);
                                // The JSON must be an object whose "value" array holds the news
                                // items, in the order they are shown.
                                JSONArray newsArray = jsonObject.getJSONArray("value");

                                for(int i=0; i<newsArray.length(); i++) {
                                    final JSONObject news = newsArray.getJSONObject(i);
                                    TableRow newsElement = setupNewsElementUI(news, newsContainer);

                                    // Items without a "name" give null and are skipped; the news
                                    // section is shown once the first row is accepted.
                                    if(newsElement != null) {
                                        TableRow container =
                                                findViewById(R.id.pickup_news_container);
                                        container.setVisibility(View.VISIBLE);
                                        addNewsToContainer(newsElement, newsContainer);
                                    }
                                }
                            }catch(Exception e){
                                // A parse error stops the loop, but rows already inserted stay in
                                // the list.
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (Exception e) {
                    // Network or read errors leave the list with only its spacer row.
                    System.out.println(e);
                }
            }
        }).start();


    }

    private String getNewsCache()
    {
        // Returns the cached JSON string, which the caller compares with "" to decide on a
        // download.
        return AlarmPreference.getNewsCache(this);
    }

    private void setNewsCache(String json)
    {
        AlarmPreference.setNewsCache(this, json);
    }

    private void addNewsToContainer(TableRow newsElement, TableLayout newsContainer)
    {
        // After clearNewsElement the container holds only the spacer, so the count is at least 1
        // when rows are added.
        int size = newsContainer.getChildCount();
        // Insert before the trailing spacer row.
        if(0 < size){
            // Inserting at size-1 keeps the spacer last and the rows in JSON order, e.g. with two
            // rows and the spacer (size 3) the third row goes to index 2.
            newsContainer.addView(newsElement, size-1);
        }
    }

    private static String inputStreamToString(InputStream is) throws IOException {
        // Uses the platform default charset, which is UTF-8 on Android.
        BufferedReader br = new BufferedReader(new InputStreamReader(is));
        StringBuilder stringBuilder = new StringBuilder();
        String line;
        while ((line = br.readLine()) != null) {
            // Lines are joined without separators; JSON treats newlines as whitespace, so parsing
            // is unaffected.
            stringBuilder.append(line);
        }
        br.close();
        return stringBuilder.toString();
    }

    private TableRow setupNewsElementUI(JSONObject news, TableLayout container)
    {
        // Inflated with attachToRoot false, so the row is not yet in the container;
        // addNewsToContainer adds it.
        TableRow newsRow = (TableRow)getLayoutInflater()
                                .inflate(R.layout.pickup_news_element, container, false);
        TextView newsTitle = (TextView)newsRow.findViewById(R.id.pickup_news_title);
        TextView newsSource = (TextView)newsRow.findViewById(R.id.pickup_news_source);
        ImageView newsThumbnail = (ImageView)newsRow.findViewById(R.id.pickup_news_thumbnail);

        try{
            // "name" is required: if it is missing, the outer catch returns null and the item is
            // dropped.
            newsTitle.setText(news.getString("name"));
            try {
                // The source is optional and is taken from the first provider's "name", or left
                // blank.
                newsSource.setText(news.getJSONArray("provider")
                        .getJSONObject(0).getString("name"));
            }catch(Exception e){
                newsSource.setText("");
            }
            try {
                // Thumbnail URL path: image → thumbnail → contentUrl; a missing or bad URL shows
                // the bundled placeholder at once.
                URL url = new URL(news.getJSONObject("image").getJSONObject("thumbnail")
                                .getString("contentUrl"));
                loadThumbnail(url, newsThumbnail);
            }catch(Exception e){
                newsThumbnail.setImageResource(R.drawable.news_thumbnail);
            }

            // Applied once per row; each row is freshly inflated, so the 0.8 text scaling does not
            // compound.
            setNewsUiSize(newsRow);
            newsRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // NewsActivity gets all extras only if url, name, description and the
                        // thumbnail URL exist; the provider fields fall back to empty strings.
                        Intent intent = new Intent(PickupActivity.this, NewsActivity.class);
                        try {
                            intent.putExtra("news_source_thumbnail", news.getJSONArray
                                    ("provider").getJSONObject(0).getJSONObject("image")
                                    .getJSONObject("thumbnail").getString("contentUrl"));
                            intent.putExtra("news_source", news.getJSONArray
                                    ("provider").getJSONObject(0).getString("name"));
                        }catch(Exception e){
                            intent.putExtra("news_source_thumbnail", "");
                            intent.putExtra("news_source", "");
                        }
                        intent.putExtra("news_url", news.getString("url"));
                        intent.putExtra("news_title", news.getString("name"));
                        intent.putExtra("news_description", news.getString("description"));
                        intent.putExtra("news_thumbnail", news.getJSONObject("image")
                                .getJSONObject("thumbnail").getString("contentUrl"));
                        startActivity(intent);
                    } catch(Exception e) {
                        try{
                            // Fallback when any required field is missing: the article URL is
                            // opened in whatever app handles ACTION_VIEW; without a "url" only a
                            // stack trace is printed.
                            String url = news.getString("url");
                            Uri uri = Uri.parse(url);
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        } catch(Exception e2){
                            e2.printStackTrace();
                        }
                    }
                }
            });

            return newsRow;
        } catch(Exception e) {
            e.printStackTrace();
        }

        // Reached only when "name" is missing or another error occurs outside the inner try
        // blocks.
        return null;
    }

    private void loadThumbnail(URL url, final ImageView newsThumbnail)
    {
        // One thread per thumbnail, so images arrive in any order and each one sets only its own
        // row's ImageView.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InputStream is = url.openStream();
                    // decodeStream returns null for data it cannot decode, which the UI step turns
                    // into the placeholder.
                    final Bitmap bitmap = BitmapFactory.decodeStream(is);
                    is.close();

                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Decoded images get rounded corners using THUMBNAIL_CORNER_RATIO.
                            if(null != bitmap){
                                newsThumbnail.setImageBitmap(AlarmCommonDefs.roundCornerImage(
                                        bitmap, THUMBNAIL_CORNER_RATIO));
                            }
                            else{
                                newsThumbnail.setImageResource(R.drawable.news_thumbnail);
                            }
                        }
                    });
                } catch (Exception e) {
                    // On a download error the ImageView keeps whatever the layout gave it, since
                    // nothing is posted to the UI thread.
                    System.out.println(e);
                }
            }
        }).start();


    }

    private void setNewsUiSize(TableRow newsRow)
    {
        TextView newsTitle = (TextView)newsRow.findViewById(R.id.pickup_news_title);
        Point point = new Point();
        // The width comes from the full display size, not the row, so it is the same for every
        // row.
        getWindowManager().getDefaultDisplay().getSize(point);
        newsTitle.setWidth((int)(point.x * NEWS_TITLE_TEXT_WIDTH_RATIO));
        newsTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                newsTitle.getTextSize() * NEWS_TITLE_TEXT_SIZE_RATIO);
    }

    private void setNextEventVisibility(boolean show)
    {
        // The two layouts are exclusive: exactly one of them is visible after each call.
        LinearLayout available = (LinearLayout)findViewById(R.id.schedule_available);
        LinearLayout notAvailable = (LinearLayout)findViewById(R.id.schedule_not_available);

        if(!show){
            available.setVisibility(View.GONE);
            notAvailable.setVisibility(View.VISIBLE);
        } else {
            available.setVisibility(View.VISIBLE);
            notAvailable.setVisibility(View.GONE);
        }
    }

    private void startWeekScheduleActivity()
    {
        Intent intent = new Intent(this, WeekScheduleActivity.class);
        startActivity(intent);
    }

    private void disableWakeLockAndKeyguard()
    {
        // Adds window flags so the activity shows above the lock screen, then asks the system to
        // leave the keyguard.
        KeyguardManager keyguardManager =
                (KeyguardManager) this.getSystemService(KEYGUARD_SERVICE);
        final Window window = this.getWindow();
        window.addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
        );
        // The callback acquires the wake lock whatever the success value is.
        keyguardManager.exitKeyguardSecurely(new KeyguardManager.OnKeyguardExitResult(){
            @Override
            public void onKeyguardExitResult(boolean success){
                PowerManager powerManager =
                        (PowerManager) PickupActivity.this
                                .getSystemService(Context.POWER_SERVICE);
                // FULL_WAKE_LOCK keeps the screen bright, ACQUIRE_CAUSES_WAKEUP turns it on, and
                // ON_AFTER_RELEASE restarts the user-activity timer when the lock is released.
                mWakeLock = powerManager.newWakeLock(
                        PowerManager.FULL_WAKE_LOCK
                                | PowerManager.ACQUIRE_CAUSES_WAKEUP
                                | PowerManager.ON_AFTER_RELEASE, "FindMyPhone");
                // No timeout is given, so the lock stays held until reenableWakeLockAndKeyguard
                // releases it.
                mWakeLock.acquire();

            }
        });
    }

    private void reenableWakeLockAndKeyguard()
    {
        // Releasing a wake lock that is not held throws, hence the isHeld check.
        if(mWakeLock != null && mWakeLock.isHeld()){
            mWakeLock.release();
        }
        // Clears the same two window flags that disableWakeLockAndKeyguard added.
        getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
        );
    }

    private void startAlarmListActivity()
    {
        Intent in = new Intent(this, AlarmListActivity.class);
        // CLEAR_TOP finishes the activities above an AlarmListActivity already in the task;
        // CLEAR_WHEN_TASK_RESET marks this point so a task reset clears it.
        in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

        // The extra is read by AlarmListActivity; its meaning is defined there.
        in.putExtra("after_alarming_flag", 1);

        startActivity(in);
    }

    /**
     * Formats one instant as date, time and year in zone tzId; start and end are the same, so
     * formatDateRange gives a single point in time rather than a range.
     */
    private static String getDateTimeText(Context context, String tzId, long time) {
        Calendar calendar = GregorianCalendar.getInstance(TimeZone.getTimeZone(tzId));
        calendar.setTimeInMillis(time);
        int fullFlags = DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_SHOW_YEAR;
        return DateUtils.formatDateRange(context, new Formatter(),
                calendar.getTimeInMillis(), calendar.getTimeInMillis(),
                fullFlags, tzId).toString();
    }

    private void checkPermissions()
    {
        ArrayList<String> requestPermissionList = new ArrayList<>();

        // The list holds at most one permission; it stays empty when READ_CALENDAR is already
        // granted.
        int permissionCheck = ContextCompat.checkSelfPermission(
                this, Manifest.permission.READ_CALENDAR);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            requestPermissionList.add(Manifest.permission.READ_CALENDAR);
        }
        else{
            // Already granted, so the section is rebuilt right away with no dialog.
            ACCESS_READ_CALENDAR = true;
            setupScheduleUI();
        }
        if(!requestPermissionList.isEmpty()) {
            // The answer comes back in onRequestPermissionsResult with the same request code.
            ActivityCompat.requestPermissions(this,
                    requestPermissionList.toArray(new String[0]), REQUEST_MULTI_PERMISSIONS );
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(requestCode == REQUEST_MULTI_PERMISSIONS){
            // grantResults is empty when the request is interrupted, and then nothing changes.
            if(grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++) {
                    Log.d("lorratec", "permission=" + permissions[i] +
                            "   result=" + grantResults[i] + "(0 is GRANTED)");
                    // Only READ_CALENDAR is handled; a denial leaves the flag false, so the next
                    // tap asks again.
                    switch(permissions[i])
                    {
                        case Manifest.permission.READ_CALENDAR:
                            if(grantResults[i] == PackageManager.PERMISSION_GRANTED){
                                ACCESS_READ_CALENDAR = true;
                                setupScheduleUI();
                            }
                            break;
                    }
                }
            }
        }
    }

    private ArrayList<Schedule> acquireTodaySchedule()
    {
        ArrayList<Schedule> schedules = null;
        // When the flag is false the method returns null, not an empty list.
        if(ACCESS_READ_CALENDAR)
        {
            Calendar now = Calendar.getInstance();
            // Read before getEndOfDayMillis resets `now` to midnight, so the query starts at the
            // current time and already finished events drop out.
            long startMillis = now.getTimeInMillis();
            long endMillis = getEndOfDayMillis(now);
            schedules = new ArrayList<Schedule>();

            ContentResolver cr = getContentResolver();

            Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
            // Instances URIs take the begin and end of the window as two path segments, in that
            // order.
            ContentUris.appendId(builder, startMillis);
            ContentUris.appendId(builder, endMillis);

            Cursor cursor = cr.query(builder.build(), Schedule.EVENT_PROJECTION,
                    null, null, null);
            // A device without a calendar provider answers null.
            if(cursor == null) {
                return schedules;
            }
            while (cursor.moveToNext()) {
                // Column positions 0 to 14 must follow the order of Schedule.EVENT_PROJECTION;
                // `now` has already been reset to today's midnight when it is passed in.
                final Schedule sched = new Schedule(
                        cursor.getLong(0),
                        cursor.getLong(1),
                        cursor.getString(2),
                        cursor.getString(3),
                        cursor.getString(4),
                        cursor.getInt(5),
                        cursor.getInt(6),
                        cursor.getLong(7),
                        cursor.getLong(8),
                        cursor.getString(9),
                        cursor.getString(10),
                        cursor.getString(11),
                        cursor.getInt(12),
                        cursor.getString(13),
                        cursor.getString(14),
                        now,
                        this
                );

                // Filtered here, so every entry in the returned list has isValid set.
                if(sched.isValid) {
                    schedules.add(sched);
                }
            }

            // Sorted after filtering; setupScheduleUI takes the first entry of this order.
            Collections.sort(schedules, new ScheduleComparator());

            cursor.close();
        }

        return schedules;
    }

    private void dumpWeekSchedule()
    {
        Log.d("lorratec", " ●●●　DUMP WEEKLY SCHEDULE ●●●");
        if(ACCESS_READ_CALENDAR)
        {
            Calendar now = Calendar.getInstance();
            // As in acquireTodaySchedule, startMillis must be taken before `now` is reset to
            // midnight.
            long startMillis = now.getTimeInMillis();
            long startDayMs = getStartOfDayMillis(now);
            long endDayMs = getEndOfDayMillis(now);

            // Eight windows: window 0 runs from now to the end of today, and windows 1 to 7 cover
            // the following days from midnight to 23:59:59.999.
            for(int i=0; i<8; i++)
            {
                ArrayList<Schedule> schedules = new ArrayList<Schedule>();
                ContentResolver cr = getContentResolver();

                Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
                if(i == 0) {
                    ContentUris.appendId(builder, startMillis);
                }
                else{
                    ContentUris.appendId(builder, startDayMs + DAY_MS*i);
                }
                // Windows are stepped by the fixed DAY_MS, e.g. window 3 ends at endDayMs +
                // 259,200,000.
                ContentUris.appendId(builder, endDayMs + DAY_MS*i);

                Cursor cursor = cr.query(builder.build(), Schedule.EVENT_PROJECTION,
                        null, null, null);

                while (cursor.moveToNext()) {
                    Calendar tmp = Calendar.getInstance();
                    // Each Schedule gets the midnight of its own window's day, as
                    // acquireTodaySchedule passes today's midnight.
                    tmp.setTimeInMillis(startDayMs + DAY_MS*i);

                    final Schedule sched = new Schedule(
                            cursor.getLong(0),
                            cursor.getLong(1),
                            cursor.getString(2),
                            cursor.getString(3),
                            cursor.getString(4),
                            cursor.getInt(5),
                            cursor.getInt(6),
                            cursor.getLong(7),
                            cursor.getLong(8),
                            cursor.getString(9),
                            cursor.getString(10),
                            cursor.getString(11),
                            cursor.getInt(12),
                            cursor.getString(13),
                            cursor.getString(14),
                            tmp,
                            this
                    );

                    if(sched.isValid) {
                        schedules.add(sched);
                    }
                }

                Collections.sort(schedules, new ScheduleComparator());

                Calendar debug = Calendar.getInstance();
                debug.setTimeInMillis(startDayMs + DAY_MS*i);
                // Calendar.MONTH is zero-based, hence the +1, e.g. March logs as 3.
                Log.d("lorratec", "***************** "
                        + debug.get(Calendar.YEAR) + "."
                        + (debug.get(Calendar.MONTH)+1) + "."
                        + debug.get(Calendar.DAY_OF_MONTH) + " *********************"
                );
                for(int j=0;j < schedules.size(); j++){
                    schedules.get(j).dump();
                }

                cursor.close();
            }
        }
    }

    private void dumpWeekRawSchedule()
    {
        Log.d("lorratec", " ★★★ DUMP WEEKLY RAW SCHEDULE ★★★");
        if(ACCESS_READ_CALENDAR)
        {
            Calendar now = Calendar.getInstance();
            long startMillis = now.getTimeInMillis();
            long startDayMs = getStartOfDayMillis(now);
            long endDayMs = getEndOfDayMillis(now);

            for(int i=0; i<8; i++)
            {
                ArrayList<Schedule> schedules = new ArrayList<Schedule>();
                ContentResolver cr = getContentResolver();

                Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
                if(i == 0) {
                    ContentUris.appendId(builder, startMillis);
                }
                else{
                    ContentUris.appendId(builder, startDayMs + DAY_MS*i);
                }
                ContentUris.appendId(builder, endDayMs + DAY_MS*i);

                Cursor cursor = cr.query(builder.build(), Schedule.EVENT_PROJECTION,
                        null, null, null);

                Calendar debug = Calendar.getInstance();
                debug.setTimeInMillis(startDayMs + DAY_MS*i);
                Log.d("lorratec", "******** "
                        + debug.get(Calendar.YEAR) + "."
                        + (debug.get(Calendar.MONTH)+1) + "."
                        + debug.get(Calendar.DAY_OF_MONTH) + " ***************"
                );
                // The raw rows are logged in provider order, with no Schedule filtering or
                // sorting.
                while (cursor.moveToNext()) {
                    Calendar dbg_st = Calendar.getInstance();
                    Calendar dbg_end = Calendar.getInstance();
                    dbg_st.setTimeInMillis(cursor.getLong(7));
                    dbg_end.setTimeInMillis(cursor.getLong(8));


                    // Columns 7 and 8 are printed as year.month.day hour:minute with no zero
                    // padding, e.g. 9:05 prints as "9:5".
                    Log.d("lorratec", "["
                            + cursor.getLong(0) + ","
                            + cursor.getLong(1) + ","
                            + cursor.getString(2) + ","
                            + cursor.getString(3) + ","
                            + cursor.getString(4) + ","
                            + cursor.getInt(5) + ","
                            + cursor.getInt(6) + ","
                            + "("
                                + dbg_st.get(Calendar.YEAR) + "."
                                + (dbg_st.get(Calendar.MONTH)+1) + "."
                                + dbg_st.get(Calendar.DAY_OF_MONTH) + " "
                                + dbg_st.get(Calendar.HOUR_OF_DAY)
                                + ":"
                                + dbg_st.get(Calendar.MINUTE)
                            + "),"
                            + "("
                                + dbg_end.get(Calendar.YEAR) + "."
                                + (dbg_end.get(Calendar.MONTH)+1) + "."
                                + dbg_end.get(Calendar.DAY_OF_MONTH) + " "
                                + dbg_end.get(Calendar.HOUR_OF_DAY)
                                + ":"
                                + dbg_end.get(Calendar.MINUTE)
                            + "),"
                            + cursor.getString(9) + ","
                            + cursor.getString(10) + ","
                            + cursor.getString(11) + ","
                            + cursor.getInt(12) + ","
                            + cursor.getString(13) + ","
                            + cursor.getString(14)
                    );
                }

                cursor.close();
            }
        }
    }

    private long getStartOfDayMillis(Calendar cal)
    {
        // Resets the caller's Calendar in place to 00:00:00.000 and returns that instant.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * Also resets the given Calendar to midnight. The return value is the next day's midnight - 1
     * ms, 23:59:59.999, also on a daylight-saving change.
     */
    private long getEndOfDayMillis(Calendar cal)
    {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        Calendar next = (Calendar)cal.clone();
        next.add(Calendar.DAY_OF_MONTH, 1);
        return next.getTimeInMillis() - 1; //HH:mm:ss.SSS=23:59:59.999
    }

    private void clearNewsElement()
    {
        // Leaves the spacer as the only child, which addNewsToContainer relies on when it inserts
        // rows.
        TableLayout container = findViewById(R.id.news_container);
        container.removeAllViews();
        TableRow spacer = (TableRow)getLayoutInflater().inflate(
                R.layout.alarmlist_element_spacer, container, false);
        container.addView(spacer);
    }

    private int getSupportedLocaleIndex()
    {
        final Locale locale = Locale.getDefault();

        for(int i=0; i<NEWS_SUPPORTED_LOCALES.length; i++){
            // Locale language codes are lowercase and country codes uppercase, so "ja" and "JP"
            // become "ja-JP", which matches index 0.
            if(NEWS_SUPPORTED_LOCALES[i].equals(locale.getLanguage() + "-" + locale.getCountry())){
                return i;
            }
        }

        return NEWS_SUPPORTED_LOCALE_INVALID_INDEX; // Invalid index.
    }
}
