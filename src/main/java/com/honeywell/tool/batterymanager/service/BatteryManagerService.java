/*
 * Runs as a sticky background service that collects battery data and writes periodic CSV logs. On
 * creation it fixes the current logging window from a stored start date, registers the battery
 * receiver and starts a handler loop. Each cycle logs a "Time Log" event and a register log, then
 * reschedules itself after logInterval seconds. A provider observer restarts the loop when
 * logInterval changes. saveLog checks per-event and global switches, rolls over to a new window by
 * moving old CSVs into an "expired" folder, and appends to a per-serial-number CSV.
 * insertBatteryInfo keeps one database row per battery serial number, updating it in place.
 */
package com.honeywell.tool.batterymanager.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.UserHandle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.honeywell.honeywellprovidermanager.HoneywellProviderManager;
import com.honeywell.tool.batterymanager.db.BatteryDBInfo;
import com.honeywell.tool.batterymanager.logger.Logger;
import com.honeywell.tool.batterymanager.receivers.BatteryInfoReceiver;
import com.honeywell.tool.batterymanager.util.Const;
import com.honeywell.tool.batterymanager.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Service for collecting battery information.
 */
public class BatteryManagerService extends Service {
    private static final String TAG = BatteryManagerService.class.getSimpleName();
    /**
     * Set true in onCreate and public static, so other code can check whether the service has been
     * created.
     */
    public static boolean isServiceStarted;
    /**
     * Built at field initialization with this service as its target; it is registered in onCreate
     * and unregistered in onDestroy.
     */
    private BatteryInfoReceiver mBatteryReceiver = new BatteryInfoReceiver(this);
    private HoneywellProviderManager mProviderManager;
    private String logFileNumStr = Const.DEFAULT_LOG_FILE_NUM;
    private String logInterval = Const.DEFAULT_LOG_INTERVAL;
    /**
     * Parsed as a day count by setStartAndEndLogDay; a non-numeric value would throw
     * NumberFormatException.
     */
    private String logDuration = Const.DEFAULT_LOG_DURATION;
    private String logStartDay;
    private String logEndDay;
    private String[] logFileNames;
    private PendingIntent pendingIntent;

    private static final int MSG_SAVE_LOG = 0;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only used in started mode.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG, "Start service for collecting battery statistics");
        isServiceStarted = true;

        // Must come before startLogging and the provider observer, because both post to mHandler.
        mHandler = new MyHandler(this);

        // Runs before the receiver is registered: registering for the sticky BATTERY_CHANGED
        // broadcast can deliver it at once, which leads to saveLog reading logEndDay.
        setStartAndEndLogDay();
        registerBatteryReceiver();

        // Used only by stopLogging to cancel any alarm that uses this intent.
        pendingIntent = getLogIntent();

        String serialNum = Utils.getBatterySerialNumber(getApplicationContext());
        Log.d(TAG, "BatterySerialNum=" + serialNum);
        Utils.setSharedPreferencesValue(getApplicationContext(), "batterySerialNum", serialNum);

        // Read before startLogging, which converts this seconds value with Long.parseLong.
        logInterval = Utils.getHoneywellProviderString(getApplicationContext(), "logInterval", Const.DEFAULT_LOG_INTERVAL);
        startLogging();

        mProviderManager = new HoneywellProviderManager(getApplicationContext(), "BatteryManager");
        mProviderManager.registerObserver(new HoneywellProviderManager.OnProviderListener() {
            @Override
            public void onProviderChanged(String key, String value) {
                Log.d(TAG, "Update: key=" + key + ", value=" + value);
                if ("logInterval".equals(key)) {
                    // Reschedules only on a real change. Removing pending messages first keeps a
                    // single save loop instead of adding a second chain; a non-numeric value
                    // throws in parseLong.
                    if (!logInterval.equals(value)) {
                        logInterval = value;
                        mHandler.removeMessages(MSG_SAVE_LOG);
                        mHandler.sendEmptyMessageDelayed(MSG_SAVE_LOG,
                                Long.parseLong(logInterval) * Const.INTERVAL_ONE_SECOND);
                    }
                }
            }
        });
    }

    /**
     * The start date is written to preferences only the first time, so the window survives
     * restarts. The window is inclusive: with a duration of 7, the end day is 6 days after the
     * start, and a duration of 1 makes the start and end the same day.
     */
    private void setStartAndEndLogDay() {
        if (Utils.getSharedPreferencesValue(getApplicationContext(), "logStartDate", null) == null) {
            Utils.setSharedPreferencesValue(getApplicationContext(), "logStartDate", Utils.getSystemDate());
        }
        logStartDay = Utils.getSharedPreferencesValue(getApplicationContext(), "logStartDate", null);
        int duration = Integer.parseInt(logDuration);
        if (duration == 1) {
            logEndDay = logStartDay;
        } else {
            logEndDay = Utils.getDateAfter(logStartDay, duration - 1);
        }
    }

    /**
     * Posts one delayed message; MyHandler calls this again after each save, which keeps the loop
     * going.
     */
    private void startLogging() {
        long interval = Long.parseLong(logInterval) * Const.INTERVAL_ONE_SECOND;
        Log.d(TAG, "logInterval=" + interval);
        mHandler.sendEmptyMessageDelayed(MSG_SAVE_LOG, interval);

    }

    /**
     * Broadcast intent for the logger action, with request code 0 and no flags, so the same
     * pending intent is returned on each call.
     */
    private PendingIntent getLogIntent(){
        Intent intent = new Intent("com.honeywell.tool.intent.action.LOGGER");
        return PendingIntent.getBroadcast(
                getApplicationContext(), 0, intent, 0
        );

    }

    /**
     * Cancels any alarm using the logger intent and drops queued save messages, which ends the
     * handler loop.
     */
    private void stopLogging() {
        if (pendingIntent != null) {
            AlarmManager amgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            amgr.cancel(pendingIntent);
        }
        mHandler.removeMessages(MSG_SAVE_LOG);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startid) {
        // If service is dead, just restart it.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        // mProviderManager is set in onCreate, so this teardown assumes onCreate has run.
        unregisterReceiver(mBatteryReceiver);
        mProviderManager.unregisterObserver();
        stopLogging();
    }

    /**
     * Register battery receiver
     */
    private void registerBatteryReceiver() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.BATTERY_CHANGED");
        filter.addAction("android.intent.action.BATTERY_LOW");
        filter.addAction("android.intent.action.ACTION_POWER_CONNECTED");
        filter.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
        // The custom logger action is registered alongside the system battery actions so that
        // broadcasts from getLogIntent reach the same receiver.
        filter.addAction("com.honeywell.tool.intent.action.LOGGER");
        registerReceiver(mBatteryReceiver, filter);
    }

    /**
     * Keeps one row per battery serial number: it updates the row when it exists and inserts one
     * otherwise. Nothing is written when the serial number is empty or internal storage is not
     * mounted. Both branches write the same columns, and chargeCurrent always gets the same value
     * as current.
     */
    public void insertBatteryInfo(String batterySerialNum, String pluggedType, String health, String status, String scale, String level, String temperature, String voltage, String technology, String current) {
        if (TextUtils.isEmpty(batterySerialNum)) {
            return;
        }
        if (!Utils.isStorageMounted(getApplicationContext(), Const.FLAG_INTERNAL_STORAGE)) {
            return;
        }
        if (Utils.isExistInDB(getApplicationContext(), "serialNum", batterySerialNum)) {
            String where = "serialNum=?";
            String[] selectionArgs = {batterySerialNum};
            ContentValues values = new ContentValues();
            values.put("plugged", pluggedType);
            values.put("health", health);
            values.put("status", status);
            values.put("level", level);
            values.put("scale", scale);
            values.put("voltage", voltage);
            values.put("current", current);
            values.put("temperature", temperature);
            values.put("technology", technology);
            values.put("chargeCurrent", current);
            getContentResolver().update(BatteryDBInfo.BatteryColumn.DICT_CONTENT_URI, values, where, selectionArgs);
        } else {
            ContentValues values = new ContentValues();
            values.put("serialNum", batterySerialNum);
            values.put("plugged", pluggedType);
            values.put("health", health);
            values.put("status", status);
            values.put("level", level);
            values.put("scale", scale);
            values.put("voltage", voltage);
            values.put("current", current);
            values.put("temperature", temperature);
            values.put("technology", technology);
            values.put("chargeCurrent", current);
            getContentResolver().insert(BatteryDBInfo.BatteryColumn.DICT_CONTENT_URI, values);
        }

    }

    /**
     * Updates one column of the row for the given serial number; if no row matches, nothing
     * changes.
     */
    public void updateBatteryInfo(String batterySerialNum, String column, String value) {
        String where = "serialNum=?";
        String[] selectionArgs = {batterySerialNum};
        ContentValues values = new ContentValues();
        values.put(column, value);
        getContentResolver().update(BatteryDBInfo.BatteryColumn.DICT_CONTENT_URI, values, where, selectionArgs);

    }

    /**
     * Broadcasts the serial number to the current user. UserHandle.CURRENT is read by reflection;
     * if the class or field can't be found or read, the exception is printed and no broadcast is
     * sent.
     */
    public void sendUpdateBatteryInfoBroadcast(String batterySerialNum) {
        Log.d(TAG, "sendUpdateBatteryInfoBroadcast: sendBroadcastAsUser");
        Intent intent = new Intent("com.honeywell.tool.intent.action.BATTERY_INFO_CHANGED");
        intent.putExtra("batterySerialNum", batterySerialNum);

        try {
            Class<?> clazz = Class.forName("android.os.UserHandle");
            Field field = clazz.getDeclaredField("CURRENT");
            UserHandle user = (UserHandle) field.get(clazz);
            sendBroadcastAsUser(intent, user);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    public void saveLog(String eventIdentifier) {
        Log.d(TAG, "Start save log");
        // The event label doubles as a preference key; an event is skipped only when its stored
        // value equals the disabled marker, and missing keys count as enabled.
        if (Const.DISABLE_VALUE.equals(Utils.getSharedPreferencesValue(getApplicationContext(),
                eventIdentifier, Const.ENABLED_VALUE))) {
            Log.d(TAG, eventIdentifier + " is not logged");
            return;
        }

        // Logging is off unless the provider value is exactly "On"; the default is "Off".
        if ("On".equals(Utils.getHoneywellProviderString(getApplicationContext(), "logStatus", "Off"))) {// log enabled
            String currentDay = Utils.getSystemDate();
            Log.d(TAG, "Log end day=" + logEndDay + ", current day=" + currentDay);
            // Once today is past the window's end, existing CSVs are moved to "expired" first and
            // only then is the start date reset to today and the window recomputed, so the old
            // files are archived before the new window begins.
            if (Utils.compareDate(currentDay, logEndDay) > 0) {
                combineLogFiles();
                Utils.setSharedPreferencesValue(getApplicationContext(), "logStartDate", currentDay);
                setStartAndEndLogDay();
            }

            String location = Utils.getHoneywellProviderString(getApplicationContext(), "logLocation", Const.DEFAULT_LOG_LOCATION);
            // An empty provider value falls back to the default location, just as a missing one
            // does.
            if (TextUtils.isEmpty(location)) {
                location = Const.DEFAULT_LOG_LOCATION;
            }

            // Falls back to "unknown" when no serial number has been stored, so logs then go into
            // a folder with that name.
            String batterySerialNum = Utils.getSharedPreferencesValue(getApplicationContext(), "batterySerialNum", "unknown");
            String logFolder = location + File.separator + batterySerialNum;
            File fileFolder = new File(logFolder);
            if (!fileFolder.exists()) {
                fileFolder.mkdirs();
            }
            String logFilePath = logFolder + File.separator + "BatteryLogFile.csv";
            File logFile = new File(logFilePath);
            Logger logger = new Logger();
            // A new file gets a header through saveLogWithHeader; later calls append through
            // saveLog.
            if (logFile.exists()) {
                logger.saveLog(getApplicationContext(), eventIdentifier, batterySerialNum, logFolder, "BatteryLogFile.csv");
            } else {
                Log.d(TAG, "Save log with header");
                logger.saveLogWithHeader(getApplicationContext(), eventIdentifier, batterySerialNum, logFolder, "BatteryLogFile.csv");
            }

            // Sent after every logged event, even when the write went through the header path.
            sendUpdateBatteryInfoBroadcast(batterySerialNum);
        } else {
            Log.d(TAG, "Log is disabled");
        }

    }

    /**
     * Writes the register log whenever logging is on. Unlike saveLog, it always uses the default
     * location rather than the configured one and has no per-event switch. When the file is absent
     * it calls the header variant instead of the plain save.
     */
    public void saveBatteryRegisterLog(Context context) {
        if ("On".equals(Utils.getHoneywellProviderString(getApplicationContext(), "logStatus", "Off"))) {// log enabled
            String batterySerialNum = Utils.getSharedPreferencesValue(getApplicationContext(), "batterySerialNum", "unknown");
            String logFolder = Const.DEFAULT_LOG_LOCATION + File.separator + batterySerialNum;
            File fileFolder = new File(logFolder);
            if (!fileFolder.exists()) {
                fileFolder.mkdirs();
            }
            String logFilePath = logFolder + File.separator + "battery_register_log.csv";
            File logFile = new File(logFilePath);
            Logger logger = new Logger();
            if (logFile.exists()) {
                Log.d(TAG, "Save battery register log");
                logger.saveBatteryRegisterLog(context, logFolder, "battery_register_log.csv");
            } else {
                Log.d(TAG, "Save battery register log with header");
                logger.addBatteryRegisterLogHeader(context, logFolder, "battery_register_log.csv");
            }

        } else {
            Log.d(TAG, "Log is disabled");
        }
    }

    private void setCSVFileNames(String logDuration, int fileNumber) {
        int duration = Integer.parseInt(logDuration);
        int includeDays = duration / fileNumber;
        logFileNames = new String[fileNumber];
        String startDate;
        String endDate;
        for (int i = 0; i < fileNumber; i++) {
            if (i == 0) {
                endDate = Utils.getDateAfter(logStartDay, includeDays - 1);
                logFileNames[i] = Utils.getSystemDate() + "_" + endDate + ".csv";
            } else if (i == fileNumber - 1) {
                startDate = Utils.getDateAfter(logStartDay, i * includeDays);
                logFileNames[i] = startDate + "_" + logEndDay + ".csv";
            } else {
                startDate = Utils.getDateAfter(logStartDay, i * includeDays);
                endDate = Utils.getDateAfter(logStartDay, (i + 1) * includeDays - 1);
                logFileNames[i] = startDate + "_" + endDate + ".csv";
            }
            Log.d(TAG, "File name=" + logFileNames[i]);
        }
    }

    /**
     * Returns the names of plain files ending in ".csv" directly inside the folder, sorted
     * alphabetically; subfolders such as "expired" are skipped. It returns null when the folder
     * can't be listed or is empty.
     */
    private ArrayList<String> shortCSVFile(File folder) {
        File[] files = folder.listFiles();
        if (files == null || files.length == 0) {
            Log.d(TAG, "NO file in folder");
            return null;
        } else {
            String shortName;
            ArrayList<String> list = new ArrayList<String>();
            for (File f : files) {
                // If it is directory, skip it.
                if (!f.isDirectory()) {
                    shortName = f.getName();
                    Log.d(TAG, "File name=" + shortName);
                    if (shortName.endsWith(".csv")) {
                        list.add(shortName);
                    }
                }
            }
            Collections.sort(list);
            return list;
        }
    }

    /**
     * Archives each top-level CSV in the current battery's log folder into its "expired" subfolder
     * by copying it and then deleting the source. The serial number defaults to "unknown", so the
     * empty check only matters if an empty value was stored.
     */
    private void combineLogFiles() {
        String location = Utils.getHoneywellProviderString(getApplicationContext(), "logLocation", Const.DEFAULT_LOG_LOCATION);
        if (TextUtils.isEmpty(location)) {
            location = Const.DEFAULT_LOG_LOCATION;
        }
        String batterySerialNum = Utils.getSharedPreferencesValue(getApplicationContext(), "batterySerialNum", "unknown");
        if (!TextUtils.isEmpty(batterySerialNum)) {
            String logFolder = location + File.separator + batterySerialNum;
            File fileFolder = new File(logFolder);
            ArrayList<String> fileNameList = shortCSVFile(fileFolder);
            if (fileNameList != null && fileNameList.size() > 0) {
                // If CSV file exists, move it to folder "expired".
                for (String name : fileNameList) {
                    String sourceFilePath = logFolder + File.separator + name;
                    String destFolder = logFolder + File.separator + "expired";
                    copyFile(getApplicationContext(), sourceFilePath, destFolder, name);
                    File sourceFile = new File(sourceFilePath);
                    sourceFile.delete();
                }
            }
        }
    }

    /**
     * Copies one file into destFolder, creating the folder if needed and replacing any file of the
     * same name, using a 1 KB buffer. It then asks the media scanner to index the copy. Any
     * exception is printed, not thrown, and both streams are closed in finally.
     */
    private void copyFile(Context context, String sourceFilePath, String destFolder, String fileName) {
        String destFilePath = destFolder + File.separator + fileName;
        Log.d(TAG, "From name=" + sourceFilePath + ", To name=" + fileName);
        InputStream in = null;
        OutputStream out = null;
        try {
            File destFolderFile = new File(destFolder);
            if (!destFolderFile.exists()) {
                destFolderFile.mkdirs();
            }
            File destFile = new File(destFilePath);
            // FileOutputStream creates or truncates the target either way, so this branch only
            // makes sure no old file remains.
            if(destFile.exists()){
                destFile.delete();
            }else{
                destFile.createNewFile();
            }
            in = new FileInputStream(sourceFilePath);
            out = new FileOutputStream(destFilePath);
            byte[] bt = new byte[1024];
            int c;
            // read returns -1 at end of stream, which ends the loop; a 0 return would also stop
            // it.
            while ((c = in.read(bt)) > 0) {
                out.write(bt, 0, c);
            }
            MediaScannerConnection.scanFile(context, new String[]{destFilePath}, null, null);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Assigned in onCreate; the provider observer and startLogging post to it, and stopLogging
     * clears it.
     */
    private MyHandler mHandler;

    /**
     * Runs the save cycle on the thread whose looper it was created on, which is the service's
     * creating thread.
     */
    private static class MyHandler extends Handler {
        private WeakReference<BatteryManagerService> mServiceReference;
        private BatteryManagerService mService;

        public MyHandler(BatteryManagerService service) {
            mServiceReference = new WeakReference<BatteryManagerService>(service);
            mService = mServiceReference.get();
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SAVE_LOG:
                    // Each cycle logs a "Time Log" event and the register log, then reschedules
                    // through startLogging. The next cycle is therefore timed from the end of this
                    // one, and the loop runs until stopLogging or an interval change removes the
                    // message.
                    mService.saveLog("Time Log");
                    mService.saveBatteryRegisterLog(mService.getApplicationContext());
                    mService.startLogging();
                    break;
                default:
                    super.handleMessage(msg);
                    break;

            }
        }
    }
}
