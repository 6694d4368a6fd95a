/*
 * Exposes one SQLite table of battery readings through the ContentProvider interface. Every
 * operation ignores the URI's path and works on the whole battery_info table, narrowed only by the
 * caller's selection. The nested helper owns the database file and creates the table on first
 * open. The provider asks it for a readable or writable database on each call rather than holding
 * one open.
 */
package com.honeywell.tool.batterymanager.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.honeywell.tool.batterymanager.db.BatteryDBInfo.BatteryColumn;

/**
 * Serves the battery_info table at BatteryDBInfo.AUTHORITY.
 */
public class BatteryProvider extends ContentProvider {
    /**
     * Set in onCreate; the database file is not opened until the first query or write asks the
     * helper for it.
     */
    private DatabaseHelper mDatabaseHelper;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, BatteryDBInfo.DATABASE_NAME, null, BatteryDBInfo.DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs once, when the database file is first created. Every column but _ID is TEXT, so
            // readings are kept as display strings such as "3900 mV" rather than as numbers.
            db.execSQL("CREATE TABLE " + BatteryDBInfo.BATTERY_TABLE_NAME + " ("
                    + BatteryColumn._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + BatteryColumn.COLUMN_STATUS + " TEXT,"
                    + BatteryColumn.COLUMN_PLUGGED + " TEXT,"
                    + BatteryColumn.COLUMN_SERIAL_NUM + " TEXT,"
                    + BatteryColumn.COLUMN_LEVEL + " TEXT,"
                    + BatteryColumn.COLUMN_SCALE + " TEXT,"
                    + BatteryColumn.COLUMN_HEALTH + " TEXT,"
                    + BatteryColumn.COLUMN_VOLTAGE + " TEXT,"
                    + BatteryColumn.COLUMN_CURRENT + " TEXT,"
                    + BatteryColumn.COLUMN_TEMPERATURE + " TEXT,"
                    + BatteryColumn.COLUMN_TECHNOLOGY + " TEXT,"
                    + BatteryColumn.COLUMN_CHARGE_CURRENT + " TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        mDatabaseHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Group-by and having are passed as null, and the caller owns the returned cursor and must
        // close it.
        return mDatabaseHelper.getReadableDatabase().query(BatteryDBInfo.BATTERY_TABLE_NAME,
                projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mDatabaseHelper.getWritableDatabase()
                .insert(BatteryDBInfo.BATTERY_TABLE_NAME, null, values);
        // The new row id is appended to the caller's URI. SQLiteDatabase.insert gives -1 when the
        // row cannot be written, and that value is appended as is.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mDatabaseHelper.getWritableDatabase()
                .delete(BatteryDBInfo.BATTERY_TABLE_NAME, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mDatabaseHelper.getWritableDatabase()
                .update(BatteryDBInfo.BATTERY_TABLE_NAME, values, selection, selectionArgs);
    }
}
