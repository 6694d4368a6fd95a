/*
 * Builds battery log rows and hands them to CSVUtil to append to a CSV file. One log has a header
 * of twelve localized labels and rows of event id, time, serial number and nine values looked up
 * by battery serial number. The other log has a time column plus one column per register address
 * from 0x0 to 0x1FF, read through RegisterRead on a background thread. Each header method writes
 * the header and then a first data row, so it belongs on a new file, and the plain save methods
 * are for later rows. Labels and values must be added in the same order so each value sits under
 * its own column.
 */
package com.honeywell.tool.batterymanager.logger;

import android.content.Context;
import android.util.Log;

import com.honeywell.tool.batterymanager.R;
import com.honeywell.tool.batterymanager.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class Logger {

    private static final int MAX_TOP_APPS = 10;
    /**
     * Highest register address logged; both loops run from 0 to this value inclusive, giving 512
     * register columns after the time column.
     */
    private static final int MAX_BATTERY_REGISTER_DATA_COLUMN = 0x1FF;

    public void saveLogWithHeader(Context context, String eventIdentifier, String batterySerialNum, String fileFolder, String fileName) {
        List<String> columnNameList = new ArrayList<String>();

        columnNameList.add(context.getString(R.string.event_identifier_label));
        columnNameList.add(context.getString(R.string.log_time_label));
        columnNameList.add(context.getString(R.string.battery_info_serial_number));
        columnNameList.add(context.getString(R.string.battery_info_status_label));
        columnNameList.add(context.getString(R.string.battery_info_power_label));
        columnNameList.add(context.getString(R.string.battery_info_level_label));
        columnNameList.add(context.getString(R.string.battery_info_scale_label));
        columnNameList.add(context.getString(R.string.battery_info_health_label));
        columnNameList.add(context.getString(R.string.battery_info_voltage_label));
        columnNameList.add(context.getString(R.string.battery_info_current_label));
        columnNameList.add(context.getString(R.string.battery_info_temperature_label));
        columnNameList.add(context.getString(R.string.battery_info_technology_label));

        // The header goes in alone (values null), then saveLog appends the first data row to the
        // same file.
        CSVUtil.CSVWrite(context, fileFolder, fileName, columnNameList, null);
        saveLog(context, eventIdentifier, batterySerialNum, fileFolder, fileName);
    }

    public void saveLog(Context context, String eventIdentifier, String batterySerialNum, String fileFolder, String fileName) {
        Log.d("Logger", "saveLog");
        List<String> infoList = new ArrayList<String>();

        infoList.add(eventIdentifier);
        infoList.add(Utils.getSystemTime());
        infoList.add(batterySerialNum);

        // The "plugged" value goes under the power label; each key must keep the same position as
        // its label in saveLogWithHeader.
        infoList.add(Utils.getColumnBySerialNum(context, batterySerialNum, "status"));
        infoList.add(Utils.getColumnBySerialNum(context, batterySerialNum, "plugged"));
        infoList.add(Utils.getColumnBySerialNum(context, batterySerialNum, "level"));
        infoList.add(Utils.getColumnBySerialNum(context, batterySerialNum, "scale"));
        infoList.add(Utils.getColumnBySerialNum(context, batterySerialNum, "health"));
        infoList.add(Utils.getColumnBySerialNum(context, batterySerialNum, "voltage"));
        infoList.add(Utils.getColumnBySerialNum(context, batterySerialNum, "current"));
        infoList.add(Utils.getColumnBySerialNum(context, batterySerialNum, "temperature"));
        infoList.add(Utils.getColumnBySerialNum(context, batterySerialNum, "technology"));

        CSVUtil.CSVWrite(context, fileFolder, fileName, null, infoList);
    }

    public void readLog(Context context, String logFile) {
        // Row 1, column 0 is the first column of the first row after the header; in a register log
        // that column holds the time. Null if the file or cell is missing.
        String startTime = CSVUtil.readCSVFile(logFile, 1, 0);
        Log.d("Logger", "Log start time=" + startTime);
    }

    public void saveBatteryRegisterLog(Context context, String fileFolder, String fileName) {
        // Reading 512 registers needs three sysfs writes and one read each, so the dump runs on
        // its own thread and this method returns before the row is written. A header written just
        // before by addBatteryRegisterLogHeader is already in the file, because CSVWrite returns
        // only after closing its stream.
        Thread dumpThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("saveBatteryRegisterLog", "time start=" + Utils.getSystemTime());
                List<String> infoList = new ArrayList<String>();
                // The time is taken once, before the loop, so it marks when the dump started.
                infoList.add(Utils.getSystemTime());
                for (int j = 0; j <= MAX_BATTERY_REGISTER_DATA_COLUMN; j++) {
                    // readRegister returns null when the address can't be set or the data node
                    // can't be read.
                    String data = RegisterRead.readRegister(j);
                    if (data != null) {
                        infoList.add(data);
                    } else {
                        // An empty field keeps the later values under their own headers.
                        infoList.add("");
                    }
                }
                CSVUtil.CSVWrite(context, fileFolder, fileName, null, infoList);
                Log.d("saveBatteryRegisterLog", "time end=" + Utils.getSystemTime());
            }
        });
        dumpThread.start();
    }

    public void addBatteryRegisterLogHeader(Context context, String fileFolder, String fileName) {
        List<String> columnNameList = new ArrayList<String>();

        columnNameList.add(context.getString(R.string.log_time_label));
        for (int i = 0; i <= MAX_BATTERY_REGISTER_DATA_COLUMN; i++) {
            // Headers are lowercase hex without padding, e.g. 10 becomes 0xa and 511 becomes
            // 0x1ff.
            columnNameList.add("0x" + Integer.toHexString(i));
        }

        CSVUtil.CSVWrite(context, fileFolder, fileName, columnNameList, null);
        saveBatteryRegisterLog(context, fileFolder, fileName);
    }
}
