/*
 * Robolectric tests for the dashboard and battery-info pages. Each test starts from a created
 * BatteryManagerService, with the settings provider registered and storage mounted, then sends
 * battery broadcasts through TestDevice and reads back what the page shows. The info-page test
 * shows that rows keep their old values after a raw battery change and refresh once the
 * info-changed broadcast follows. The dashboard test advances the main looper's clock so the
 * time-left estimate has a measured discharge rate.
 */
package com.honeywell.tool.batterymanager.ui;

import static com.honeywell.tool.batterymanager.TestDevice.sendBatteryChanged;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.honeywell.tool.batterymanager.R;
import com.honeywell.tool.batterymanager.TestDevice;
import com.honeywell.tool.batterymanager.service.BatteryManagerService;
import com.honeywell.tool.batterymanager.util.Const;
import com.honeywell.tool.batterymanager.view.PercentView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BatteryPagesTest {

    /**
     * Runs before each test in this order, so the provider and storage exist before the service's
     * onCreate runs; buildService().create() only calls onCreate and never starts the service.
     */
    @Before
    public void startDeviceAndService() {
        TestDevice.registerSettingsProvider();
        TestDevice.mountStorage();
        Robolectric.buildService(BatteryManagerService.class).create();
    }

    /**
     * The page updates on this app broadcast, not on the raw battery change, so each
     * sendBatteryChanged below is followed by one of these before the rows are checked.
     */
    private static void sendBatteryInfoChanged() {
        TestDevice.send(new Intent(Const.ACTION_BATTERY_INFO_CHANGED)
                .putExtra("batterySerialNum", "unknown"));
    }

    /**
     * Binds every adapter position into a fresh holder of view type 0 and reads its value text.
     * Because it does not depend on laid-out children, every row is read whatever the screen size.
     * Each row's layout must contain battery_title_value.
     */
    private static List<String> shownValues(BatteryInfoFragment page) {
        RecyclerView list = page.getView().findViewById(R.id.battery_info_list);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> values = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            values.add(((TextView) holder.itemView.findViewById(R.id.battery_title_value))
                    .getText().toString());
        }
        return values;
    }

    @Test
    public void batteryInfoPageShowsTenRowsAndRefreshesOnBatteryInfoChanged() {
        TestDevice.sendChargingOnAc();
        BatteryInfoFragment page = TestDevice.showPage(1, BatteryInfoFragment.class);
        // The temperature row shows the broadcast's tenths of a degree: 253 becomes 25.3°C here,
        // and 50 becomes 5.0°C below.
        assertEquals(List.of("Charging", "AC", "unknown", "90", "50", "Good", "3900 mV",
                "Unknown", "25.3\u00B0C", "Li-ion"), shownValues(page));

        sendBatteryChanged(20, 100, BatteryManager.BATTERY_STATUS_DISCHARGING,
                BatteryManager.BATTERY_HEALTH_COLD, BatteryManager.BATTERY_PLUGGED_USB, 3600, 50,
                "Li-ion");
        // Index 3 is the level row. It still shows the old 90 because only the raw battery change
        // has arrived so far.
        assertEquals("90", shownValues(page).get(3));
        sendBatteryInfoChanged();
        assertEquals(List.of("Discharging", "USB", "unknown", "20", "100", "Cold", "3600 mV",
                "Unknown", "5.0\u00B0C", "Li-ion"), shownValues(page));
    }

    @Test
    public void dashboardShowsHealthLevelAndTimeLeft() {
        TestDevice.sendChargingOnAc();
        DashboardFragment page = TestDevice.showPage(0, DashboardFragment.class);
        PercentView percentView = page.getView().findViewById(R.id.battery_percent_view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(90, percentView.getPercent());
        assertEquals("Good", ((TextView) page.getView().findViewById(R.id.battery_health))
                .getText().toString());
        // mTimeLeft is private, so the test reads it by reflection.
        assertEquals("Charging", ReflectionHelpers.getField(percentView, "mTimeLeft"));

        sendBatteryChanged(100, 100, BatteryManager.BATTERY_STATUS_FULL,
                BatteryManager.BATTERY_HEALTH_GOOD, BatteryManager.BATTERY_PLUGGED_AC, 4200, 253,
                "Li-ion");
        sendBatteryInfoChanged();
        assertEquals("Full", ReflectionHelpers.getField(percentView, "mTimeLeft"));

        // No estimate before a drop. Then ten minutes for one percent: 79 percent last 790 minutes.
        sendBatteryChanged(80, 100, BatteryManager.BATTERY_STATUS_DISCHARGING,
                BatteryManager.BATTERY_HEALTH_GOOD, 0, 4000, 253, "Li-ion");
        sendBatteryInfoChanged();
        // The switch from Full to discharging restarts the timing, and no percent has dropped yet,
        // so no rate exists.
        assertEquals("Unknown", ReflectionHelpers.getField(percentView, "mTimeLeft"));
        // Idling also moves the fake elapsed-realtime clock. This makes the 80 to 79 drop take ten
        // minutes, which is 600,000,000 µs for one percent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        sendBatteryChanged(79, 100, BatteryManager.BATTERY_STATUS_DISCHARGING,
                BatteryManager.BATTERY_HEALTH_GOOD, 0, 4000, 253, "Li-ion");
        sendBatteryInfoChanged();
        // 79 × 10 minutes = 790 minutes, which is 13 h and 10 m.
        assertEquals("13 h 10 m", ReflectionHelpers.getField(percentView, "mTimeLeft"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(79, percentView.getPercent());
    }
}
