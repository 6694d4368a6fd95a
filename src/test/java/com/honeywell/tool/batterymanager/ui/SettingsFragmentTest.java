/*
 * Robolectric tests for the low and critical battery thresholds on the settings screen, each
 * stored as an int in the settings provider. Low accepts values up to 100 and is raised to the
 * critical value when set below it. Critical accepts 1 to 100. A bad entry stores the default (15
 * for low, 5 for critical), puts the default back into the field, and shows a toast naming the
 * field.
 */
package com.honeywell.tool.batterymanager.ui;

import static com.honeywell.tool.batterymanager.TestDevice.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.honeywell.tool.batterymanager.TestDevice;
import com.honeywell.tool.batterymanager.util.Const;
import com.honeywell.tool.batterymanager.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    private EditTextPreference low;
    private EditTextPreference critical;

    @Before
    public void openThresholdsScreen() {
        TestDevice.registerSettingsProvider();
        PreferenceFragmentCompat screen = (PreferenceFragmentCompat) Robolectric
                .buildActivity(SettingsActivity.class).setup().get()
                .getSupportFragmentManager().findFragmentById(android.R.id.content);
        low = (EditTextPreference) screen.findPreference("low_battery");
        critical = (EditTextPreference) screen.findPreference("critical_battery");
    }

    private static int stored(String key) {
        // -1 marks a key that has never been written.
        return Utils.getHoneywellProviderInt(context(), key, -1);
    }

    /** Enters a bad value after a good one: the default is stored and a toast tells why. */
    private static void assertRejected(EditTextPreference preference, String value, String key,
            int defaultValue, String toast) {
        // A valid value first, so the default seen afterwards was written by the rejected input.
        preference.setText("50");
        ShadowToast.reset();
        preference.setText(value);
        assertEquals(defaultValue, stored(key));
        assertEquals(String.valueOf(defaultValue), preference.getText());
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lowBatteryIsStoredInRangeAndNotUnderCritical() {
        low.setText("20");
        assertEquals(20, stored(Const.KEY_LOW_BATTERY));
        assertNull(ShadowToast.getTextOfLatestToast());

        assertRejected(low, "101", Const.KEY_LOW_BATTERY, 15, "Invalid low battery value");
        assertRejected(low, "x", Const.KEY_LOW_BATTERY, 15, "Invalid low battery value");

        // Critical is set first; low's lower bound then follows it. Low 8 is raised to 10, while
        // low 10, equal to critical, is kept.
        critical.setText("10");
        low.setText("8");
        assertEquals(10, stored(Const.KEY_LOW_BATTERY));
        low.setText("10");
        assertEquals(10, stored(Const.KEY_LOW_BATTERY));
    }

    @Test
    public void criticalBatteryOutsideOneToHundredGivesTheDefault() {
        // 1 is the smallest accepted critical value. 0, just below it, is rejected in the next
        // line.
        critical.setText("1");
        assertEquals(1, stored(Const.KEY_CRITICAL_BATTERY));
        assertRejected(critical, "0", Const.KEY_CRITICAL_BATTERY, 5, "Invalid critical battery value");
        assertRejected(critical, "101", Const.KEY_CRITICAL_BATTERY, 5, "Invalid critical battery value");
    }
}
