/*
 * Runs the battery service against a temporary log folder and checks the CSV event log it keeps.
 * The log has a fixed twelve-column header, one row per received event in arrival order, and a
 * timed row per interval, and each row is announced by an ACTION_BATTERY_INFO_CHANGED broadcast.
 * startService writes the log status and location to the provider before the service is created.
 * Other cases cover logging switched off, events deselected on the logger page, a rescheduled
 * interval, the register dump and moving expired files.
 */
package com.honeywell.tool.batterymanager.service;

import static com.honeywell.tool.batterymanager.TestDevice.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v14.preference.MultiSelectListPreference;

import com.honeywell.tool.batterymanager.TestDevice;
import com.honeywell.tool.batterymanager.logger.CSVUtil;
import com.honeywell.tool.batterymanager.logger.Logger;
import com.honeywell.tool.batterymanager.ui.LoggerFragment;
import com.honeywell.tool.batterymanager.util.Const;
import com.honeywell.tool.batterymanager.util.Utils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class BatteryManagerServiceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File serialFolder() {
        return new File(folder.getRoot(), Const.DEFAULT_BATTERY_SERIAL_NUM);
    }

    private String logPath() {
        return new File(serialFolder(), Const.BATTERY_LOG_FILE_NAME).getPath();
    }

    private void startService(String logStatus) {
        TestDevice.registerSettingsProvider();
        TestDevice.mountStorage();
        // The provider values are written first, so they are in place when the service is created.
        Utils.putHoneywellProviderString(context(), Const.KEY_LOG_STATUS, logStatus);
        Utils.putHoneywellProviderString(context(), Const.KEY_LOG_LOCATION,
                folder.getRoot().getPath());
        Robolectric.buildService(BatteryManagerService.class).create();
    }

    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private List<String> events() {
        List<String> events = new ArrayList<>();
        List<String[]> rows = CSVUtil.readCSVFile(logPath());
        // Row 0 is the header, so only the event name in the first cell of each later row is kept.
        // This fails if the log file is absent, since readCSVFile then gives null.
        for (String[] row : rows.subList(1, rows.size())) {
            events.add(row[0]);
        }
        return events;
    }

    private static int batteryInfoChangedCount() {
        int count = 0;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Only broadcasts for serial "unknown" count; the shadow application keeps every
            // broadcast sent during the test.
            if (Const.ACTION_BATTERY_INFO_CHANGED.equals(intent.getAction())
                    && "unknown".equals(intent.getStringExtra("batterySerialNum"))) {
                count++;
            }
        }
        return count;
    }

    /** Waits for the register dumps that earlier timed logs write on threads of their own. */
    private static void awaitRegisterDumps() throws InterruptedException {
        // Joins every live thread that has a frame in a class nested in Logger, so that a dump
        // started by an earlier test cannot write into the file after it is deleted.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().startsWith(Logger.class.getName() + "$")) {
                    thread.join();
                    break;
                }
            }
        }
    }

    @Test
    public void eachEventAppendsARowUnderTheHeaderAndAnnouncesIt() {
        startService(Const.STATUS_ON);
        TestDevice.sendChargingOnAc();
        TestDevice.send(new Intent(Intent.ACTION_BATTERY_LOW));
        TestDevice.send(new Intent(Intent.ACTION_POWER_CONNECTED));
        TestDevice.send(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        // Thirty seconds is enough for the timed log to add exactly one row after the four event
        // rows.
        idleFor(30);

        List<String[]> rows = CSVUtil.readCSVFile(logPath());
        assertEquals(List.of("Event", "Time", "Serial number", "Status", "Power", "Level", "Scale",
                "Health", "Voltage", "Current", "Temperature", "Technology"),
                Arrays.asList(rows.get(0)));
        assertEquals(List.of(Const.TYPE_BATTERY_CHANGE, Const.TYPE_LOW_BATTERY,
                Const.TYPE_CHARGE_START, Const.TYPE_DISCHARGE_START, Const.TYPE_TIME_LOG),
                events());
        // Columns 2 to 11 of the first data row; level 45 of 50 is logged as 90, and Current is
        // Unknown.
        assertEquals(List.of("unknown", "Charging", "AC", "90", "50", "Good", "3900 mV",
                "Unknown", "25.3\u00B0C", "Li-ion"), Arrays.asList(rows.get(1)).subList(2, 12));
        for (String[] row : rows) {
            assertEquals(12, row.length);
        }
        // One broadcast per row written: four events and one timed log.
        assertEquals(5, batteryInfoChangedCount());
    }

    @Test
    public void nothingIsLoggedWhenLoggingIsOff() {
        startService(Const.STATUS_OFF);
        TestDevice.sendChargingOnAc();
        TestDevice.send(new Intent(Intent.ACTION_BATTERY_LOW));
        idleFor(30);
        assertFalse(new File(logPath()).exists());
        assertEquals(0, batteryInfoChangedCount());
    }

    @Test
    public void eventsUnselectedOnTheLoggerPageAreNotLogged() {
        startService(Const.STATUS_ON);
        ((MultiSelectListPreference) TestDevice.showPage(2, LoggerFragment.class)
                .findPreference("event_log")).setValues(Set.of(Const.TYPE_BATTERY_CHANGE));
        TestDevice.sendChargingOnAc();
        idleFor(30);
        assertEquals(List.of(Const.TYPE_BATTERY_CHANGE), events());
    }

    @Test
    public void timedLogWritesTheRegisterDumpUnderItsHeaderEachInterval() throws Exception {
        // The register log sits under the default location, not the temporary folder, so a file
        // left by an earlier run is deleted first.
        String registerLog = Const.DEFAULT_LOG_LOCATION + "/unknown/"
                + Const.BATTERY_REGISTER_LOG_FILE_NAME;
        awaitRegisterDumps();
        new File(registerLog).delete();
        startService(Const.STATUS_ON);
        // Each 30-second step adds one dump row under the header, so the row count goes to 2 and
        // then to 3.
        for (int rows = 2; rows <= 3; rows++) {
            idleFor(30);
            // The dump row is written on a thread of its own.
            for (int i = 0; i < 200 && CSVUtil.getCSVFileRowsCount(registerLog) < rows; i++) {
                Thread.sleep(50);
            }
            assertEquals(rows, CSVUtil.getCSVFileRowsCount(registerLog));
        }
        String[] header = CSVUtil.readCSVFile(registerLog, 0);
        // The header is Time plus 512 register columns, 0x0 through 0x1ff; the test expects each
        // dump row to hold a single cell here.
        assertEquals(513, header.length);
        assertEquals(List.of("Time", "0x0", "0x1"), Arrays.asList(header).subList(0, 3));
        assertEquals("0x1ff", header[512]);
        assertEquals(1, CSVUtil.readCSVFile(registerLog, 2).length);
        assertEquals(List.of(Const.TYPE_TIME_LOG, Const.TYPE_TIME_LOG), events());
    }

    @Test
    public void newIntervalFromTheProviderReschedulesTheTimedLog() {
        startService(Const.STATUS_ON);
        // An interval of 120 replaces the running schedule: nothing is logged by 100 seconds, and
        // one timed row appears by 120.
        Utils.putHoneywellProviderString(context(), Const.KEY_LOG_INTERVAL, "120");
        idleFor(100);
        assertFalse(new File(logPath()).exists());
        idleFor(20);
        assertEquals(List.of(Const.TYPE_TIME_LOG), events());
    }

    @Test
    public void firstLogAfterTheEndDayMovesTheFilesToExpired() throws Exception {
        // A start date one day ago makes the first log of this run treat the existing file as
        // expired.
        Utils.setSharedPreferencesValue(context(), Const.KEY_LOG_START_DATE,
                Utils.getDateAfter(Utils.getSystemDate(), -1));
        serialFolder().mkdirs();
        File expired = new File(serialFolder(), "expired/" + Const.BATTERY_LOG_FILE_NAME);
        Files.writeString(new File(logPath()).toPath(), "old\n");
        startService(Const.STATUS_ON);

        TestDevice.send(new Intent(Intent.ACTION_BATTERY_LOW));
        // The old file is moved unchanged into expired/, and a fresh log with its header is
        // started for the event.
        assertEquals("old\n", Files.readString(expired.toPath()));
        assertEquals("Event", CSVUtil.readCSVFile(logPath(), 0, 0));
        assertEquals(List.of(Const.TYPE_LOW_BATTERY), events());

        TestDevice.send(new Intent(Intent.ACTION_POWER_CONNECTED));
        // The second event does not move the new log again: expired/ still holds the old content,
        // and both events share one log.
        assertEquals("old\n", Files.readString(expired.toPath()));
        assertEquals(List.of(Const.TYPE_LOW_BATTERY, Const.TYPE_CHARGE_START), events());
    }
}
