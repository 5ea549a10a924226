/*
 * Stand-in for the device's calendar provider (authority com.android.calendar). It holds event
 * instances, inserted with the Instances columns (begin and end default to dtstart and dtend), in
 * an in-memory SQLite table, and answers CalendarContract.Instances queries
 * (instances/when/BEGIN/END) with the instances that overlap that window, in the projection's
 * column order. It is not in the app's manifest: the README's start and the tests register it.
 */
package com.lorratec.android.simplealarm;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;

import java.util.List;

public class CalendarProviderStandIn extends ContentProvider {
    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE instances (event_id INTEGER, calendar_id INTEGER, title TEXT,"
                + " description TEXT, eventLocation TEXT, eventColor INTEGER, displayColor INTEGER,"
                + " dtstart INTEGER, dtend INTEGER, duration TEXT, eventTimezone TEXT,"
                + " eventEndTimezone TEXT, allDay INTEGER, rrule TEXT, rdate TEXT,"
                + " inst_begin INTEGER, inst_end INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        List<String> segments = uri.getPathSegments();
        String begin = segments.get(2);
        String end = segments.get(3);
        return mDb.query("instances", projection, "inst_begin <= ? AND inst_end >= ?",
                new String[]{end, begin}, null, null, "inst_begin");
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.remove(CalendarContract.Instances.BEGIN);
        row.remove(CalendarContract.Instances.END);
        Long begin = values.getAsLong(CalendarContract.Instances.BEGIN);
        Long end = values.getAsLong(CalendarContract.Instances.END);
        row.put("inst_begin", begin != null ? begin : values.getAsLong(CalendarContract.Instances.DTSTART));
        row.put("inst_end", end != null ? end : values.getAsLong(CalendarContract.Instances.DTEND));
        return ContentUris.withAppendedId(uri, mDb.insert("instances", null, row));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
