/*
 * Holds the constants shared across the app: provider keys with their defaults, battery level
 * bounds, logging settings and file names, sysfs paths for battery data, intent actions,
 * storage-path markers and the battery table's column list. Almost all are fixed literals.
 * PRIVATE_STORAGE_ROOT and DEFAULT_LOG_LOCATION are computed once from the external storage
 * directory when the class is first loaded.
 */
package com.honeywell.tool.batterymanager.util;

import android.os.Environment;

public class Const {

    public static final boolean LOG_ON = true;
    public static final String APP_NAME = "BatteryManager";

    /**
     * Android's fixed UIDs for the system, Bluetooth and Wi-Fi processes.
     */
    public static final int SYSTEM_APP_UID = 1000;
    public static final int BLUETOOTH_UID = 1002;
    public static final int WIFI_UID = 1010;

    public static final String IPSM = "IPSM";
    public static final String EMULATED = "emulated";

    /**
     * Lowercase substrings that Utils.getStorageRoot looks for in each volume path, tested in the
     * order sdcard1, ipsm, emulated/0.
     */
    public static final String FLAG_PRIVATE_STORAGE = "emulated/0";
    public static final String FLAG_IPSM_STORAGE = "ipsm";
    public static final String FLAG_SDCARD_STORAGE = "sdcard1";
    /**
     * Selectors passed to Utils.getStorageRoot and isStorageMounted; any other number makes
     * getStorageRoot return null.
     */
    public static final int FLAG_SDCARD = 0;
    public static final int FLAG_INTERNAL_STORAGE = 1;
    public static final int FLAG_IPSM = 2;

    /**
     * Evaluated once at class load; DEFAULT_LOG_LOCATION below appends its folder to this path.
     */
    public static final String PRIVATE_STORAGE_ROOT = Environment.getExternalStorageDirectory()
            .getPath();

    public static final String ACTION_POWER_OFF = "com.honeywell.tool.intent.action.POWER_OFF";
    public static final String ACTION_LOGGER = "com.honeywell.tool.intent.action.LOGGER";
    public static final String ACTION_BATTERY_MANAGER_SERVICE
            = "com.honeywell.tool.intent.action.BATTERY_MANAGER_SERVICE";

    public static final String ACTION_BATTERY_INFO_CHANGED
            = "com.honeywell.tool.intent.action.BATTERY_INFO_CHANGED";

    /**
     * Equals 0, the plugged value Android's battery status reports when no charger is connected.
     */
    public static final int BATTERY_UNPLUGGED = 0;

    public static final long INTERVAL_ONE_SECOND = 1000;

    public static final String TYPE_BATTERY_CHANGE = "Battery Change";
    public static final String TYPE_LOW_BATTERY = "Low Battery";
    public static final String TYPE_TIME_LOG = "Time Log";
    public static final String TYPE_CHARGE_START = "Charge Start";
    public static final String TYPE_DISCHARGE_START = "Discharge Start";
    public static final String FILE_TYPE_CSV = ".csv";
    public static final String BATTERY_LOG_FILE_NAME = "BatteryLogFile" + FILE_TYPE_CSV;

    /**
     * SettingsFragment accepts a critical level from 1 to 100 and rejects a low level above 100;
     * the defaults keep critical (5) below low (15), the order SettingsFragment enforces.
     */
    public static final int MIN_BATTERY_LEVEL = 1;
    public static final int MAX_BATTERY_LEVEL = 100;
    public static final int DEFAULT_CRITICAL_BATTERY = 5;
    public static final int DEFAULT_LOW_BATTERY = 15;

    /**
     * Keys in the Honeywell provider store, distinct from the on-screen preference keys
     * low_battery and critical_battery.
     */
    public static final String KEY_LOW_BATTERY = "lowBattery";
    public static final String KEY_CRITICAL_BATTERY = "criticalBattery";
    public static final String KEY_LOG_LOCATION = "logLocation";
    public static final String KEY_LOG_INTERVAL = "logInterval";
    public static final String KEY_LOG_STATUS = "logStatus";
    public static final String KEY_LOG_START_DATE = "logStartDate";

    public static final String KEY_BATTERY_SERIAL_NUM = "batterySerialNum";

    /**
     * The interval is held as a string; 30 matches MIN_LOG_INTERVAL in seconds.
     */
    public static final String DEFAULT_LOG_INTERVAL = String.valueOf(30);
    public static final String DEFAULT_LOG_LOCATION = PRIVATE_STORAGE_ROOT
            + "/honeywell/logger/BatteryManager";

    public static final String DEFAULT_LOG_DURATION = "1";

    public static final long MIN_LOG_INTERVAL = 30; // 30 seconds
    /**
     * 24 * 60 * 60 = 86,400 seconds.
     */
    public static final long MAX_LOG_INTERVAL = 24 * 60 * 60; // 1 day

    public static final String ENABLED_VALUE = "1";
    public static final String DISABLE_VALUE = "0";

    public static final String TYPE_SERIAL_NUMBER = "serial_number";
    public static final String BATTERY_FOLDER = "/sys/class/power_supply/";
    /**
     * Resolves to /sys/class/power_supply/smart_battery/serial_number, which
     * Utils.getBatterySerialNumber reads; BATTERY_CURRENT_PATH below is built the same way with
     * current_now.
     */
    public static final String BATTERY_SERIAL_NUM_PATH = BATTERY_FOLDER + "smart_battery/" + TYPE_SERIAL_NUMBER;

    public static final String TYPE_CURRENT_NOW = "current_now";
    public static final String BATTERY_CURRENT_PATH = BATTERY_FOLDER + "smart_battery/" + TYPE_CURRENT_NOW;

    public static final String CN70_BATTERY_SERIAL_NUMBER_FILE =
            Const.BATTERY_FOLDER + "bq27000-battery/serial_number";
    public static final String CN80_BATTERY_SERIAL_NUMBER_FILE =
            Const.BATTERY_FOLDER + "max1720x_battery/serial_number";

    /**
     * Columns requested by the battery-table queries in Utils; getColumnBySerialNum can only
     * return a column named in this array.
     */
    public static final String[] BATTERY_TABLE_PROJECTION = new String[] {
            "_id",
            "status",
            "plugged",
            "serialNum",
            "level",
            "scale",
            "health",
            "voltage",
            "current",
            "temperature",
            "technology",
            "chargeCurrent"
    };

    public static final String BATTERY_REGISTER_LOG_FILE_NAME = "battery_register_log" + FILE_TYPE_CSV;

    public static final String STATUS_ON = "On";
    public static final String STATUS_OFF = "Off";
    public static final String DEFAULT_LOG_STATUS = STATUS_OFF;

    public static final String EXPIRED_LOG_FOLDER_NAME = "expired";
    public static final String DEFAULT_LOG_FILE_NUM = "1";

    /**
     * Comma as field separator, matching the .csv log file names.
     */
    public static final char DEFAULT_SEPARATOR = ',';
    public static final char LOG_FILE_NAME_SEPARATOR = '_';

    /**
     * Returned by Utils.getBatterySerialNumber when the sysfs file is missing or cannot be read.
     */
    public static final String DEFAULT_BATTERY_SERIAL_NUM = "unknown";
}
