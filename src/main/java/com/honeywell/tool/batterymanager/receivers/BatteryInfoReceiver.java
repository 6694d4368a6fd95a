/*
 * Turns battery broadcasts into readable strings and passes them to the owning service. Every
 * broadcast first re-reads the battery serial number and stores it in shared preferences under
 * "batterySerialNum", which the service's log methods read later. A BATTERY_CHANGED broadcast for
 * a present battery does most of the work: it computes a percentage, formats temperature and
 * voltage, and maps the status, health and plug codes to localized labels. It then stores a
 * snapshot through insertBatteryInfo and logs a "Battery Change" event. The low-battery and power
 * connect/disconnect actions only log an event label; the logger action only writes to logcat.
 */
package com.honeywell.tool.batterymanager.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.util.Log;

import com.honeywell.tool.batterymanager.R;
import com.honeywell.tool.batterymanager.service.BatteryManagerService;
import com.honeywell.tool.batterymanager.util.Const;
import com.honeywell.tool.batterymanager.util.Utils;

/**
 * Battery broadcast receiver. This receiver is used to receive all battery related broadcast and save battery information to database.
 */
public class BatteryInfoReceiver extends BroadcastReceiver {
    private static final String TAG = BatteryInfoReceiver.class.getSimpleName();

    /**
     * The service that registered this receiver; onReceive calls it without a null check, so it
     * must be passed in non-null.
     */
    private BatteryManagerService service = null;

    public BatteryInfoReceiver(BatteryManagerService service) {
        super();
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "Action=" + action);
        // Runs before the action check, so the stored serial number is current before saveLog
        // reads it for any event.
        String serialNum = Utils.getBatterySerialNumber(context);
        Utils.setSharedPreferencesValue(context, "batterySerialNum", serialNum);

        if ("android.intent.action.BATTERY_CHANGED".equals(action)) {
            // A missing extra counts as present, so the battery is only skipped when the broadcast
            // explicitly reports it absent.
            boolean present = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, true);
            if (present) {
                final int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
                final int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);
                final int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
                int rawLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                int level = 0;
                int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                // Guards the division: if level or scale is missing (-1 or 0), level stays 0.
                // Example: rawLevel 45 with scale 50 gives 4500 / 50 = 90.
                if (rawLevel >= 0 && scale > 0) {
                    level = (rawLevel * 100) / scale;
                }
                String levelStr = String.valueOf(level);
                // Temperature is reported in tenths of a degree
                final String temperature = tenthsToFixedString(intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0)) + context.getString(R.string.battery_info_temperature_units);

                // The raw integer extra, followed by a space and the units string; a missing extra
                // gives "0 ".
                final String voltage = intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0) + " " + context.getString(R.string.battery_info_voltage_units);

                // Null when the broadcast carries no technology extra, and it is passed on to the
                // database as is.
                final String technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);

                String current = Utils.getBatteryCurrent(context);

                // Each label starts as "unknown", and any code not matched by a case below keeps
                // it; the same pattern is used for health and plug type.
                String statusString = context.getString(R.string.battery_info_status_unknown);
                switch (status) {
                    case BatteryManager.BATTERY_STATUS_CHARGING:
                        statusString = context.getString(R.string.battery_info_status_charging);
                        break;
                    case BatteryManager.BATTERY_STATUS_DISCHARGING:
                        statusString = context.getString(R.string.battery_info_status_discharging);
                        break;
                    case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                        statusString = context.getString(R.string.battery_info_status_not_charging);
                        break;
                    case BatteryManager.BATTERY_STATUS_FULL:
                        statusString = context.getString(R.string.battery_info_status_full);
                        break;
                }
                String healthString = context.getString(R.string.battery_info_health_unknown);
                switch (health) {
                    case BatteryManager.BATTERY_HEALTH_COLD:
                        healthString = context.getString(R.string.battery_info_health_cold);
                        break;
                    case BatteryManager.BATTERY_HEALTH_DEAD:
                        healthString = context.getString(R.string.battery_info_health_dead);
                        break;
                    case BatteryManager.BATTERY_HEALTH_GOOD:
                        healthString = context.getString(R.string.battery_info_health_good);
                        break;
                    case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                        healthString = context.getString(R.string.battery_info_health_overheat);
                        break;
                    case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                        healthString = context.getString(R.string.battery_info_health_over_voltage);
                        break;
                    case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                        healthString = context.getString(R.string.battery_info_health_unspecified_failure);
                        break;
                }

                // A missing extra (-1) and any plug value not listed below keep the unknown label.
                String pluggedType = context.getString(R.string.battery_info_power_unknown);
                switch (plugged) {
                    case Const.BATTERY_UNPLUGGED:
                        pluggedType = context.getString(R.string.battery_info_power_unplugged);
                        break;
                    case BatteryManager.BATTERY_PLUGGED_AC:
                        pluggedType = context.getString(R.string.battery_info_power_ac);
                        break;
                    case BatteryManager.BATTERY_PLUGGED_USB:
                        pluggedType = context.getString(R.string.battery_info_power_usb);
                        break;
                    case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                        pluggedType = context.getString(R.string.battery_info_power_wireless);
                        break;
                    case 7:
                        pluggedType = context.getString(R.string.battery_info_power_ac_usb_wireless);
                        break;
                }

                Log.d(TAG, "Battery level=" + levelStr + ", serialNum=" + serialNum + ", Current=" + current + ", Plugged=" + plugged);
                // Arguments are positional and all strings, so their order must match the
                // insertBatteryInfo parameter list; scale is sent as its raw number, not as a
                // percentage.
                service.insertBatteryInfo(serialNum, pluggedType, healthString, statusString, String.valueOf(scale), levelStr, temperature, voltage, technology, current);
                service.saveLog("Battery Change");
            }
        } else if ("com.honeywell.tool.intent.action.LOGGER".equals(action)) {
            // Only logged to logcat; this broadcast triggers no database write and no event log.
            Log.d(TAG, "Action=" + action);
        } else if ("android.intent.action.BATTERY_LOW".equals(action)) {
            // The event label is also the shared-preference key that saveLog checks to decide
            // whether this event type is disabled, so these literals must match the keys used for
            // those settings.
            service.saveLog("Low Battery");
        } else if ("android.intent.action.ACTION_POWER_CONNECTED".equals(action)) {
            service.saveLog("Charge Start");
        } else if ("android.intent.action.ACTION_POWER_DISCONNECTED".equals(action)) {
            service.saveLog("Discharge Start");
        }

    }

    /**
     * Formats a value given in tenths with one decimal, using truncating integer division.
     * Example: 253 gives tens 25 and remainder 3, so "25.3"; -25 gives tens -2 and |-25 + 20| = 5,
     * so "-2.5"; -5 gives tens 0, so the sign is added by hand as "-0.5".
     */
    private String tenthsToFixedString(int x) {
        int tens = x / 10;
        // From -9 to -1 tens is 0, which has no sign of its own.
        return (x < 0 && tens == 0 ? "-" : "") + Integer.toString(tens) + "." + Math.abs(x - tens * 10);
    }
}
