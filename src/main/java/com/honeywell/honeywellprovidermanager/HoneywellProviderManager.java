/*
 * Stores and reads string key/value pairs through a content provider at the fixed URI head plus a
 * table name, addressing each key as the last path segment of that table URI. putString queries
 * first and inserts when no row matches, otherwise it updates; getString returns the value column
 * of the first row or the caller's default. The int helpers store and parse decimal text over the
 * same calls. registerObserver watches the table URI and its descendants, and on each change the
 * shared observer re-queries the changed URI and hands its last segment and value to the listener
 * that unregisterObserver clears.
 */
package com.honeywell.honeywellprovidermanager;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

public class HoneywellProviderManager
{

    private String mTableName;
    private static final String URI_HEAD = "content://com.honeywell.provider/";
    private static final String ID = "_id";
    private static final String NAME = "name";
    private static final String VALUE = "value";
    private static final String TAG = "HoneywellProvider";

    private Context           mContext;


    private OnProviderListener mListener;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this manager, so that
	 * thread needs one, and onChange runs there.
	 */
	private ContentObserver mObserver = new ContentObserver(new Handler())
	{
		@Override
		public void onChange(boolean selfChange, Uri uri)
		{
			super.onChange(selfChange, uri);
			Cursor cursor = mContext.getContentResolver().query(uri, null,null,null, ID);
            // For a notification on the table URI itself, the key reported is the table name.
            String key = uri.getLastPathSegment();
			if(cursor!=null)
			{
				// Only the first row is read; the count check keeps an empty result from reaching
				// getString.
				cursor.moveToFirst();

				if (cursor.getCount()>0)
				{
					String value = cursor.getString(cursor.getColumnIndex(VALUE));
					Log.d(TAG,"value = "+value);
					if (mListener!=null)
						mListener.onProviderChanged(key,value);
				}
				cursor.close();
			}
			
		}
	};


    public HoneywellProviderManager(Context context, String tableName)
    {
        mContext = context;
        mTableName = tableName;
    }

    public void registerObserver(OnProviderListener listener)
    {
        // Descendant notification is on so that changes to per-key URIs such as table/key also
        // reach the observer.
        mContext.getContentResolver().registerContentObserver(Uri.parse(URI_HEAD+mTableName), true, mObserver);
        mListener = listener;

    }
    public void unregisterObserver(OnProviderListener listener)
    {
        // The listener argument is ignored; this behaves exactly like the no-argument form.
        unregisterObserver();
    }
    public void unregisterObserver()
    {
        mContext.getContentResolver().unregisterContentObserver(mObserver);
        mListener = null;
    }


    public void putString(String key, String value)
    {
        ContentResolver r = mContext.getContentResolver();
        Uri uri = Uri.parse(URI_HEAD+mTableName+"/"+key);
        // The existence check filters by the name column as well as using the per-key URI.
        Cursor cursor =  r.query(uri,null,NAME+"=?",new String[]{key}, ID);
        ContentValues values = new ContentValues();
        values.put(NAME,key);
        values.put(VALUE,value);
        if(cursor==null || cursor.getCount()==0)
        {
            Log.d(TAG,"cursor is null");
            if (cursor!=null)
                cursor.close();
            r.insert(uri, values);
        }
        else
        {
            // No selection is passed, so the provider decides from the per-key URI which rows are
            // updated.
            r.update(uri,values,null,null);
            cursor.close();
        }


    }
    public String getString(String key, String defaultValue)
    {
        ContentResolver r = mContext.getContentResolver();
        Uri uri = Uri.parse(URI_HEAD+mTableName+"/"+key);
        Cursor cursor =  r.query(uri,null,null,null, ID);
        String value = defaultValue;
        if(cursor!=null)
        {
            cursor.moveToFirst();
            if (cursor.getCount()!= 0)
            {
                value = cursor.getString(cursor.getColumnIndex(VALUE));
            }
            cursor.close();
        }
        return value;

    }
    public void putInt(String key, int value)
    {
        putString(key,""+value);
    }
    public int getInt(String key, int defaultValue)
    {
        // The default is turned into text so both paths share one parse: getInt("x", 5) with no
        // row parses "5" and returns 5, while a stored non-numeric value makes parseInt throw
        // NumberFormatException.
        return Integer.parseInt(getString(key,""+defaultValue));
    }


    public interface OnProviderListener
    {
        public void onProviderChanged(String key,String value);
    }

}
