package com.honeywell.tool.batterymanager.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class BatteryDBInfo {
    // The authority for the battery provider
    public static final String AUTHORITY =
            "com.honeywell.tools.batterymanager.db.Provider";

    // A database name
    public static final String DATABASE_NAME = "battery_manager.db";

    // The table name offered by this provider
    public static final String BATTERY_TABLE_NAME = "battery_info";

    // The incrementing database version number
    public static final int DATABASE_VERSION = 1;

    public BatteryDBInfo() {
    }

    /**
     * Column names and URIs for battery_info. BaseColumns adds _ID, whose value "_id" equals
     * COLUMN_ID. COLUMN_CONTENT_URI appends the literal segment "serialNum", which matches
     * COLUMN_SERIAL_NUM only while both strings stay equal.
     */
    public static final class BatteryColumn implements BaseColumns {
        public BatteryColumn() {

        }

        // A content URI for the battery info table
        public static final Uri DICT_CONTENT_URI =
                Uri.parse("content://" + AUTHORITY + "/" + BATTERY_TABLE_NAME);

        // A content URI for the serial number column in the table
        public static final Uri COLUMN_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/"
                + BATTERY_TABLE_NAME + "/serialNum");

        // The column to default sort order
        public static final String COLUMN_ID = "_id";

        // The column to contain battery level
        public static final String COLUMN_LEVEL = "level";

        // The column to contain battery voltage
        public static final String COLUMN_VOLTAGE = "voltage";

        // The column to contain battery serial num
        public static final String COLUMN_SERIAL_NUM = "serialNum";

        // The column to contain battery technology
        public static final String COLUMN_TECHNOLOGY = "technology";

        // The column to contain battery temperature
        public static final String COLUMN_TEMPERATURE = "temperature";

        // The column to contain battery health
        public static final String COLUMN_HEALTH = "health";

        // The column to contain battery status
        public static final String COLUMN_STATUS = "status";

        // The column to contain battery charge status
        public static final String COLUMN_PLUGGED = "plugged";

        // The column to contain battery level scale
        public static final String COLUMN_SCALE = "scale";

        // The column to contain battery charge current
        public static final String COLUMN_CHARGE_CURRENT = "chargeCurrent";

        // The column to contain battery current
        public static final String COLUMN_CURRENT = "current";
    }
}
