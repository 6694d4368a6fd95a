/*
 * Starts the battery service, sends battery broadcasts and reads back what was stored for serial
 * "unknown", both through the serial lookup helper and by counting provider rows. It checks that a
 * second broadcast updates the same row rather than adding one. It also checks that nothing is
 * stored when no storage is mounted.
 */
package com.honeywell.tool.batterymanager.receivers;

import static com.honeywell.tool.batterymanager.TestDevice.context;
import static com.honeywell.tool.batterymanager.TestDevice.sendBatteryChanged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.os.BatteryManager;

import com.honeywell.tool.batterymanager.TestDevice;
import com.honeywell.tool.batterymanager.db.BatteryDBInfo;
import com.honeywell.tool.batterymanager.service.BatteryManagerService;
import com.honeywell.tool.batterymanager.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BatteryInfoReceiverTest {

    private static String stored(String column) {
        // Looks a column up under serial "unknown", the serial the stored row carries here; it
        // gives null when no row exists.
        return Utils.getColumnBySerialNum(context(), "unknown", column);
    }

    private static int rowCount() {
        try (Cursor cursor = context().getContentResolver().query(
                BatteryDBInfo.BatteryColumn.DICT_CONTENT_URI, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void batteryChangedStoresOneRowPerSerialAndUpdatesIt() {
        TestDevice.mountStorage();
        Robolectric.buildService(BatteryManagerService.class).create();

        TestDevice.sendChargingOnAc();
        assertEquals(1, rowCount());
        // Level 45 of scale 50 is stored as the percentage 90 and temperature 253 as 25.3°C. Both
        // current columns are stored as Unknown, because the broadcast carries no current.
        assertEquals("90", stored("level"));
        assertEquals("50", stored("scale"));
        assertEquals("25.3\u00B0C", stored("temperature"));
        assertEquals("3900 mV", stored("voltage"));
        assertEquals("Charging", stored("status"));
        assertEquals("Good", stored("health"));
        assertEquals("AC", stored("plugged"));
        assertEquals("Li-ion", stored("technology"));
        assertEquals("Unknown", stored("current"));
        assertEquals("Unknown", stored("chargeCurrent"));

        sendBatteryChanged(30, 100, BatteryManager.BATTERY_STATUS_DISCHARGING,
                BatteryManager.BATTERY_HEALTH_OVERHEAT, BatteryManager.BATTERY_PLUGGED_WIRELESS,
                3700, -15, "Li-ion");
        // Still one row, because the same serial updates it; -15 tenths becomes -1.5°C.
        assertEquals(1, rowCount());
        assertEquals("30", stored("level"));
        assertEquals("-1.5\u00B0C", stored("temperature"));
        assertEquals("Discharging", stored("status"));
        assertEquals("Overheat", stored("health"));
        assertEquals("Wireless", stored("plugged"));
        assertEquals("Unknown", stored("chargeCurrent"));
    }

    @Test
    public void nothingIsStoredWithoutMountedStorage() {
        Robolectric.buildService(BatteryManagerService.class).create();

        TestDevice.sendChargingOnAc();
        // Without mountStorage no row is written, and the lookup gives null.
        assertEquals(0, rowCount());
        assertNull(stored("level"));
    }
}
