/*
 * Plays the device's part around the app under Robolectric: the application context, the settings
 * provider registration, a mounted primary storage volume, and broadcasts sent as the system would
 * send them. Each send drains the main looper, so the app's receivers have run by the time a
 * helper returns. showPage likewise returns only after the chosen page is attached.
 */
package com.honeywell.tool.batterymanager;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.honeywell.provider.SettingsProvider;
import com.honeywell.tool.batterymanager.ui.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;

/**
 * The device's part of the host under Robolectric, done by the tests and the start.
 */
public final class TestDevice {

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    public static void registerSettingsProvider() {
        // Registers SettingsProvider under the com.honeywell.provider authority; it must run
        // before any code reads or writes provider values.
        Robolectric.setupContentProvider(SettingsProvider.class, "com.honeywell.provider");
    }

    public static void mountStorage() {
        // Adds a mounted primary volume at this path and marks its external storage state mounted;
        // the receiver tests show that nothing is stored without it.
        File root = new File("/storage/emulated/0");
        shadowOf(context().getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("primary", root, "Internal storage",
                        Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());
        ShadowEnvironment.setExternalStorageState(root, Environment.MEDIA_MOUNTED);
    }

    /** Starts the app and shows the pager's page at position; gives that page's fragment. */
    public static <T extends Fragment> T showPage(int position, Class<T> pageClass) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(position, false);
        // Idling lets the ViewPager attach the page's fragment before the fragment list is
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (pageClass.isInstance(fragment)) {
                return pageClass.cast(fragment);
            }
        }
        throw new AssertionError(pageClass + " not shown");
    }

    /** Level 45 of 50, charging on AC, good health, 3900 mV, 25.3 degrees, Li-ion. */
    public static void sendChargingOnAc() {
        sendBatteryChanged(45, 50, BatteryManager.BATTERY_STATUS_CHARGING,
                BatteryManager.BATTERY_HEALTH_GOOD, BatteryManager.BATTERY_PLUGGED_AC, 3900, 253,
                "Li-ion");
    }

    /** Sends a broadcast as the device would and lets the main looper deliver it. */
    public static void send(Intent intent) {
        context().sendBroadcast(intent);
        // Receivers registered on the main thread run only when the looper is idled, so this makes
        // delivery finish before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Sends a battery broadcast as the device would. */
    public static void sendBatteryChanged(int level, int scale, int status, int health,
            int plugged, int voltage, int temperature, String technology) {
        // Each argument becomes the matching BatteryManager extra. Temperature is in tenths of a
        // degree and voltage in millivolts, as the receiver tests read them back.
        send(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale)
                .putExtra(BatteryManager.EXTRA_STATUS, status)
                .putExtra(BatteryManager.EXTRA_HEALTH, health)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_VOLTAGE, voltage)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature)
                .putExtra(BatteryManager.EXTRA_TECHNOLOGY, technology));
    }
}
