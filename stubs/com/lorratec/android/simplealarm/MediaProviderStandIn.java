/*
 * Stand-in for the device's media provider (authority "media"), which holds the ringtones. It
 * keeps a few ringtone rows in an in-memory SQLite table and answers audio queries from it, so
 * that RingtoneManager finds a valid ringtone and a ringtone's title can be read. It is not in the
 * app's manifest: the README's start and the tests register it where a device would have its own.
 */
package com.lorratec.android.simplealarm;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class MediaProviderStandIn extends ContentProvider {
    private static final String[] RINGTONES = {"Morning Bell", "Chimes"};

    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY, title TEXT, title_key TEXT,"
                + " is_ringtone INTEGER, is_alarm INTEGER, is_notification INTEGER)");
        for (String title : RINGTONES) {
            ContentValues v = new ContentValues();
            v.put("title", title);
            v.put("title_key", title.toLowerCase());
            v.put("is_ringtone", 1);
            v.put("is_alarm", 1);
            v.put("is_notification", 0);
            mDb.insert("audio", null, v);
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        String last = uri.getLastPathSegment();
        if (last != null && last.matches("\\d+")) {
            selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
            selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs,
                    new String[]{String.valueOf(ContentUris.parseId(uri))});
        }
        return mDb.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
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
