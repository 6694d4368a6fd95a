/*
 * Static helpers used across the app, holding no state of their own. They wrap two key-value
 * stores, HoneywellProviderManager under the APP_NAME namespace and the private SharedPreferences
 * file of the same name. They also query the battery table through the content resolver, read
 * battery values from sysfs, do yyyy-MM-dd date arithmetic and find storage volumes.
 * isStorageMounted relies on getStorageRoot, which sorts the paths returned by getStoragePaths.
 * Most failures are logged and turned into a default, null, zero or false result instead of an
 * exception.
 */
package com.honeywell.tool.batterymanager.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.honeywell.honeywellprovidermanager.HoneywellProviderManager;
import com.honeywell.tool.batterymanager.R;
import com.honeywell.tool.batterymanager.db.BatteryDBInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.InvocationTargetException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Utils {
    private static final String TAG = Utils.class.getSimpleName();

    public static void startServiceByAction(Context context, String action) {
        Intent intent = new Intent(action);
        // Naming this app's package makes the intent explicit, which Android requires for
        // startService.
        intent.setPackage(context.getPackageName());
        context.startService(intent);
    }

    public static String getHoneywellProviderString(Context context, String key, String defValue) {
        // A new manager is built on every call; these provider values are a separate store from
        // the SharedPreferences helpers below, even though both use APP_NAME.
        return new HoneywellProviderManager(context, Const.APP_NAME).getString(key, defValue);
    }

    public static void putHoneywellProviderString(Context context, String key, String value) {
        new HoneywellProviderManager(context, Const.APP_NAME).putString(key, value);
    }

    public static int getHoneywellProviderInt(Context context, String key, int defValue) {
        return new HoneywellProviderManager(context, Const.APP_NAME).getInt(key, defValue);
    }

    public static void putHoneywellProviderInt(Context context, String key, int value) {
        new HoneywellProviderManager(context, Const.APP_NAME).putInt(key, value);
    }

    public static void setSharedPreferencesValue(Context context, String key, String value) {
        SharedPreferences settings = context.getSharedPreferences(Const.APP_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        // apply writes to disk in the background but updates the in-memory copy at once, so
        // getSharedPreferencesValue sees the new value immediately.
        editor.apply();
    }

    public static String getSharedPreferencesValue(Context context, String key, String defValue) {
        SharedPreferences settings = context.getSharedPreferences(Const.APP_NAME,
                Context.MODE_PRIVATE);
        return settings.getString(key, defValue);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static boolean isExistInDB(Context context, String column, String columnValue) {
        boolean isExisted = false;
        // The column name is pasted into the selection, so it must be a real column name; only the
        // value is bound as an argument.
        String selection = column + "=?";
        String[] selectionArgs = new String[] { columnValue };
        Cursor cur = context.getContentResolver()
                .query(BatteryDBInfo.BatteryColumn.DICT_CONTENT_URI,
                Const.BATTERY_TABLE_PROJECTION, selection, selectionArgs, null);
        // A null cursor from the resolver yields false; the cursor is closed before its count is
        // tested.
        if (null != cur) {
            int dbCount = cur.getCount();
            cur.close();
            if (dbCount > 0) {
                isExisted = true;
            }
        }

        return isExisted;
    }

    public static String getColumnBySerialNum(Context context, String serialNum, String column) {
        String columnValue = null;
        String selection = "serialNum=?";
        String[] selectionArgs = new String[] { serialNum };
        Cursor cur = context.getContentResolver()
                .query(BatteryDBInfo.BatteryColumn.DICT_CONTENT_URI,
                        Const.BATTERY_TABLE_PROJECTION, selection, selectionArgs, null);
        if (null != cur) {
            int dbCount = cur.getCount();
            if (dbCount > 0) {
                cur.moveToFirst();
                // Takes the first matching row only; column must be one of the
                // BATTERY_TABLE_PROJECTION names for getColumnIndex to find it.
                columnValue = cur.getString(cur.getColumnIndex(column));
            }
            cur.close();
        }
        // Null when the cursor is null or no row has this serial number.
        return columnValue;
    }

    public static void sendBroadcast(Context context, String action) {
        Log.d("sendBroadcast", "action=" + action);

        Intent intent = new Intent(action);
        // FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in stopped apps get the broadcast, and
        // FLAG_RECEIVER_FOREGROUND gives receivers foreground priority; no package is set, so any
        // matching receiver can get it.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES
                | Intent.FLAG_RECEIVER_FOREGROUND);
        context.sendBroadcast(intent);
    }

    public static String getBatterySerialNumber(Context context) {
        try {
            File batterySerialNumFile = new File(Const.BATTERY_SERIAL_NUM_PATH);
            if (batterySerialNumFile.exists()) {
                BufferedReader reader = new BufferedReader(new FileReader(batterySerialNumFile));
                // Only the first line is used; for an empty file readLine returns null, trim then
                // throws, and the catch leads to the default.
                String serialNum = reader.readLine();
                reader.close();

                return serialNum.trim();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Const.DEFAULT_BATTERY_SERIAL_NUM;
    }

    public static String getBatteryCurrent(Context context) {
        try {
            File batteryCurrentFile = new File(Const.BATTERY_CURRENT_PATH);
            if (batteryCurrentFile.exists()) {
                BufferedReader reader = new BufferedReader(new FileReader(batteryCurrentFile));
                // The file holds microamps; integer division truncates toward zero, so 1,500 uA
                // gives 1 mA and -999 uA gives 0 mA.
                int curr_uA = Integer.parseInt(reader.readLine());
                int curr_mA = curr_uA / 1000;

                reader.close();

                return curr_mA + " " + context.getString(R.string.battery_info_current_units);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return context.getString(R.string.battery_info_power_unknown);
    }

    // Reads the comma-separated list of supported batteries for this model
    public static List<String> getBatteryTypeList(Context context) {
        String model = Build.MODEL;

        // The lookup key is battery. followed by Build.MODEL.
        String property = "battery." + model;
        String value = PropertyUtil.getProperty(context, property);
        Log.d("getBatteryTypeList", "Property=" + property + ", value=" + value);
        // A missing or empty value gives null rather than an empty list; split does not trim, so a
        // space after a comma stays in the next entry, and the list has a fixed size.
        return (TextUtils.isEmpty(value)) ? null : Arrays.asList(value.split(","));
    }

    public static String getSystemTime() {
        long time = System.currentTimeMillis();
        // 24-hour clock with seconds, in the default locale and time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date(time);
        return format.format(date);
    }

    public static String getSystemDate() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        return format.format(calendar.getTime());
    }

    public static String getDateAfter(String specifiedDay, int afterDays) {
        Calendar calendar = Calendar.getInstance();
        // If specifiedDay fails to parse, date keeps the current time, so the offset is counted
        // from now.
        Date date = new Date();
        try {
            date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(specifiedDay);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        calendar.setTime(date);
        // Calendar.add carries across month and year ends, and a negative afterDays moves back in
        // time.
        calendar.add(Calendar.DATE, afterDays);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return format.format(calendar.getTime());
    }

    /**
     * Whole days from startDate to endDate, negative if endDate is earlier. The gap is rounded to
     * whole days, so a daylight-saving change of an hour in between loses no day. A date that
     * fails to parse leaves its time at 0.
     */
    public static int daysBetween(String startDate, String endDate) {
        SimpleDateFormat sdf =  new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Calendar cal = Calendar.getInstance();
        long time1 = 0;
        long time2 = 0;

        try {
            // startDate is parsed first; if it fails, endDate is never parsed, both times stay 0
            // and the result is 0, whereas a bad endDate alone leaves time2 at 0 and gives a large
            // negative count.
            cal.setTime(sdf.parse(startDate));
            time1 = cal.getTimeInMillis();
            cal.setTime(sdf.parse(endDate));
            time2 = cal.getTimeInMillis();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 1000 * 3600 * 24 = 86,400,000 ms per day.
        long between_days = Math.round((time2 - time1) / (1000.0 * 3600 * 24));

        // Math.round gives a long, which is turned into an int by way of its decimal string.
        return Integer.parseInt(String.valueOf(between_days));
    }

    public static int compareDate(String date1, String date2) {
        int i = 0;
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            Date dt1 = df.parse(date1);
            Date dt2 = df.parse(date2);
            // Both dates parse to local midnight, so this compares whole days: 1 when date1 is
            // later, -1 when it is earlier, and 0 when they are equal or when either fails to
            // parse.
            if (dt1.getTime() > dt2.getTime()) {
                i = 1;
            } else if (dt1.getTime() < dt2.getTime()) {
                i = -1;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return i;
    }

    public static boolean isStorageMounted(Context context, int storageFlag) {
        String storageRoot = getStorageRoot(context, storageFlag);

        boolean isMounted = false;
        // A null or empty root, which an unknown storageFlag also produces, counts as not mounted.
        if (storageRoot != null && storageRoot.length() > 0) {
            String storageState = Environment.getExternalStorageState(new File(storageRoot));
            Log.d(TAG, "Storage state=" + storageState);
            // Only MEDIA_MOUNTED counts; a read-only mount gives false.
            if(storageState.equals(Environment.MEDIA_MOUNTED)) {
                isMounted = true;
            }
        }

        return isMounted;
    }

    public static String getStorageRoot(Context context, int type) {
        String sdcardRoot = null;
        String privateStorageRoot = null;
        String ipsmRoot = null;

        String[] storagePaths = getStoragePaths(context);
        if (storagePaths != null) {
            // Paths are classified by the tests below in order, and a later path overwrites an
            // earlier one of the same kind; for example /storage/emulated/0 becomes the internal
            // root.
            for (String path : storagePaths) {
                if (path.toLowerCase(Locale.getDefault()).contains(Const.FLAG_SDCARD_STORAGE)) {
                    sdcardRoot = path;
                } else if (path.toLowerCase(Locale.getDefault()).contains(Const.FLAG_IPSM_STORAGE)) {
                    ipsmRoot = path;
                } else if (path.toLowerCase(Locale.getDefault()).contains(Const.FLAG_PRIVATE_STORAGE)) {
                    privateStorageRoot = path;
                } else if (!path.contains(Const.IPSM) && !path.contains(Const.EMULATED)) {
                    sdcardRoot = path;
                }
            }
        }

        // sdcardRoot doubles as the return value: it keeps the SD card path for FLAG_SDCARD and is
        // replaced for every other type.
        switch (type) {
            case Const.FLAG_SDCARD:
                Log.d(TAG, "Sdcard root=" + sdcardRoot);
                break;

            case Const.FLAG_INTERNAL_STORAGE:
                sdcardRoot = privateStorageRoot;
                Log.d(TAG, "Internal storage root=" + sdcardRoot);
                break;

            case Const.FLAG_IPSM:
                sdcardRoot = ipsmRoot;
                Log.d(TAG, "IPSM root=" + sdcardRoot);
                break;

            default:
                sdcardRoot = null;
                break;
        }
        return sdcardRoot;
    }

    public static String[] getStoragePaths(Context context) {
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);

        // getVolumePaths is hidden, so it is called through reflection
        String[] ss = null;
        try {
            ss = (String[]) sm.getClass().getMethod("getVolumePaths").invoke(sm);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        // Null when the reflective call fails; getStorageRoot then finds no paths and returns null
        // for every type.
        return ss;
    }

}
