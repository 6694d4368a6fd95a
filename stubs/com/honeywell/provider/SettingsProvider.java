/*
 * Stand-in for the device's settings provider at content://com.honeywell.provider/<table>/<key>,
 * a provider of the device's system that these machines lack. Each key's row (_id, name, value)
 * is kept in memory; every insert and update notifies the key's URI. The tests and the start
 * register it with Robolectric.setupContentProvider; the app's manifest does not declare it.
 */
package com.honeywell.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class SettingsProvider extends ContentProvider {
    private static final String[] COLUMNS = { "_id", "name", "value" };
    /** Rows by URI path, /<table>/<key>. */
    private final Map<String, Object[]> mRows = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The key's row; a name=? selection names the same key as the URI. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        Object[] row = mRows.get(uri.getPath());
        if (row != null) {
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        mRows.put(uri.getPath(), new Object[] { mRows.size() + 1, values.getAsString("name"),
                values.getAsString("value") });
        getContext().getContentResolver().notifyChange(uri, null);
        return uri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Object[] row = mRows.get(uri.getPath());
        if (row == null) {
            return 0;
        }
        row[2] = values.getAsString("value");
        getContext().getContentResolver().notifyChange(uri, null);
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
