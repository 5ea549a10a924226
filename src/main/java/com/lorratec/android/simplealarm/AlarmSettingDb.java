/*
 * Stores each alarm as a row of my_map_info and converts between the row form and what the screens
 * use. insert, replace, delete and query work by id. query returns a cursor already on the row,
 * and callers read it by column position in table order, so the column order below must not
 * change. The static helpers pack and unpack the day bits and split the hour*100+minute time.
 */
package com.lorratec.android.simplealarm;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Alarm settings, one row per alarm in table my_map_info. Time is hour*100+minute and the days
 * are seven bits, bit 0 = Sunday .. bit 6 = Saturday.
 */
public class AlarmSettingDb extends SQLiteOpenHelper {
    private static final String DB_NAME = "alarm_setting.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "my_map_info";

    public AlarmSettingDb(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // values() puts none of the columns after snoozeDuration, so they keep their defaults,
        // e.g. soundDuration 10, which BellService reads at index 12 as minutes.
        db.execSQL("CREATE TABLE " + TABLE + " ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, enable INTEGER, time INTEGER, day INTEGER,"
                + " sound TEXT, soundVolume INTEGER, soundInMannerMode INTEGER,"
                + " vibration INTEGER, snooze INTEGER, snoozeDuration INTEGER,"
                + " soundFadeIn INTEGER DEFAULT 0, vibrationStrength INTEGER DEFAULT 0,"
                + " soundDuration INTEGER DEFAULT 10, stopButtonSetting INTEGER DEFAULT 0,"
                + " snoozeButtonSetting INTEGER DEFAULT 0, snoozeRepeatNum INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public int insert(boolean enable, int time, int day, String sound, int soundVolume,
            int soundInMannerMode, boolean vibration, boolean snooze, int snoozeDuration) {
        // Returns the new row id, or -1 when the insert fails.
        return (int) getWritableDatabase().insert(TABLE, null, values(enable, time, day, sound,
                soundVolume, soundInMannerMode, vibration, snooze, snoozeDuration));
    }

    public void replace(boolean enable, int id, int time, int day, String sound, int soundVolume,
            int soundInMannerMode, boolean vibration, boolean snooze, int snoozeDuration) {
        // Updates the row matching id; if no row matches, nothing is written.
        getWritableDatabase().update(TABLE, values(enable, time, day, sound, soundVolume,
                soundInMannerMode, vibration, snooze, snoozeDuration),
                "id = ?", new String[]{String.valueOf(id)});
    }

    public void delete(int id) {
        getWritableDatabase().delete(TABLE, "id = ?", new String[]{String.valueOf(id)});
    }

    /** Returns a cursor on the alarm's row, all columns in table order. */
    public Cursor query(int id) {
        // Passing no column list selects every column in table order: 0 id, 1 enable, 2 time, 3
        // day, and so on.
        Cursor c = getWritableDatabase().query(TABLE, null, "id = ?",
                new String[]{String.valueOf(id)}, null, null, null);
        // The cursor is moved onto the row so callers can read at once. When no row matches the
        // count is 0, so callers that may hit a missing row check getCount(), as AlarmActivity
        // does.
        c.moveToFirst();
        return c;
    }

    public boolean hasAlarm() {
        return DatabaseUtils.queryNumEntries(getWritableDatabase(), TABLE) > 0;
    }

    private static ContentValues values(boolean enable, int time, int day, String sound,
            int soundVolume, int soundInMannerMode, boolean vibration, boolean snooze,
            int snoozeDuration) {
        ContentValues v = new ContentValues();
        v.put("enable", enable ? 1 : 0);
        v.put("time", time);
        v.put("day", day);
        v.put("sound", sound);
        v.put("soundVolume", soundVolume);
        v.put("soundInMannerMode", soundInMannerMode);
        v.put("vibration", vibration ? 1 : 0);
        v.put("snooze", snooze ? 1 : 0);
        v.put("snoozeDuration", snoozeDuration);
        return v;
    }

    /**
     * Sets bit i for days[i]; e.g. Monday and Friday (indices 1 and 5) give 2 + 32 = 34.
     */
    public static int getDayValue(boolean[] days) {
        int value = 0;
        for (int i = 0; i < days.length; i++) {
            if (days[i]) {
                value |= 1 << i;
            }
        }
        return value;
    }

    /**
     * Reverses the packing: 34 gives true at indices 1 and 5. Only bits 0 to 6 are read.
     */
    public static boolean[] getDayValue(int value) {
        boolean[] days = new boolean[7];
        for (int i = 0; i < days.length; i++) {
            days[i] = (value & (1 << i)) != 0;
        }
        return days;
    }

    public static int getHour(int time) {
        // e.g. 705 gives hour 7, and getMin gives minute 5.
        return time / 100;
    }

    public static int getMin(int time) {
        return time % 100;
    }
}
