/*
 * Robolectric tests for the Logger page, which is page index 2. The on/off switch and the log
 * location are written to the settings provider as strings, and each event type is written to
 * shared preferences as "1" when selected or "0" when not. A second page built afterwards must
 * show the stored values again. The interval field accepts values in range, raises values that are
 * too small to 30 without a toast, and replaces unparsable or too-large input with the default
 * while showing a toast.
 */
package com.honeywell.tool.batterymanager.ui;

import static com.honeywell.tool.batterymanager.TestDevice.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v14.preference.MultiSelectListPreference;
import android.support.v14.preference.SwitchPreference;
import android.support.v7.preference.EditTextPreference;
import android.widget.TextView;

import com.honeywell.tool.batterymanager.TestDevice;
import com.honeywell.tool.batterymanager.util.Const;
import com.honeywell.tool.batterymanager.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LoggerFragmentTest {

    @Before
    public void registerSettingsProvider() {
        TestDevice.registerSettingsProvider();
    }

    /**
     * Returns the provider's string for the key, or null when no row was ever written.
     */
    private static String stored(String key) {
        return Utils.getHoneywellProviderString(context(), key, null);
    }

    @Test
    public void switchAndLocationAndEventsAreStoredAndShownAgain() {
        LoggerFragment page = TestDevice.showPage(2, LoggerFragment.class);
        SwitchPreference status = (SwitchPreference) page.findPreference("status_switch");
        status.setChecked(true);
        assertEquals("On", stored(Const.KEY_LOG_STATUS));
        // Lets the preference list lay out so its first row shows the new summary.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("On", ((TextView) page.getListView().getChildAt(0)
                .findViewById(android.R.id.summary)).getText().toString());
        status.setChecked(false);
        assertEquals("Off", stored(Const.KEY_LOG_STATUS));
        // Turned back on so the reopened page can be checked for a stored "On".
        status.setChecked(true);

        EditTextPreference location = (EditTextPreference) page.findPreference("location");
        // An empty location is not kept; the default path is stored in its place.
        location.setText("");
        assertEquals(Const.DEFAULT_LOG_LOCATION, stored(Const.KEY_LOG_LOCATION));
        location.setText("/storage/emulated/0/logs");
        assertEquals("/storage/emulated/0/logs", stored(Const.KEY_LOG_LOCATION));

        ((MultiSelectListPreference) page.findPreference("event_log"))
                .setValues(Set.of(Const.TYPE_LOW_BATTERY, Const.TYPE_TIME_LOG));
        // The two selected types store "1", and the other three types store "0" rather than being
        // left unset.
        assertEquals("1", Utils.getSharedPreferencesValue(context(), Const.TYPE_LOW_BATTERY, null));
        assertEquals("1", Utils.getSharedPreferencesValue(context(), Const.TYPE_TIME_LOG, null));
        assertEquals("0", Utils.getSharedPreferencesValue(context(), Const.TYPE_BATTERY_CHANGE, null));
        assertEquals("0", Utils.getSharedPreferencesValue(context(), Const.TYPE_CHARGE_START, null));
        assertEquals("0", Utils.getSharedPreferencesValue(context(), Const.TYPE_DISCHARGE_START, null));

        // A fresh fragment, so the checks below read what was stored, not the first page's
        // in-memory state.
        LoggerFragment reopened = TestDevice.showPage(2, LoggerFragment.class);
        assertTrue(((SwitchPreference) reopened.findPreference("status_switch")).isChecked());
        assertEquals("/storage/emulated/0/logs",
                ((EditTextPreference) reopened.findPreference("location")).getText());
        assertEquals(Set.of(Const.TYPE_LOW_BATTERY, Const.TYPE_TIME_LOG),
                ((MultiSelectListPreference) reopened.findPreference("event_log")).getValues());
    }

    @Test
    public void intervalIsKeptInRange() {
        EditTextPreference interval = (EditTextPreference) TestDevice.showPage(2, LoggerFragment.class)
                .findPreference("interval");
        interval.setText("120");
        assertEquals("120", stored(Const.KEY_LOG_INTERVAL));
        assertNull(ShadowToast.getTextOfLatestToast());

        // 10 is below the minimum, so 30 is written to both the store and the field. No toast
        // appears, so raising a low value is not treated as an error.
        interval.setText("10");
        assertEquals("30", stored(Const.KEY_LOG_INTERVAL));
        assertEquals("30", interval.getText());
        assertNull(ShadowToast.getTextOfLatestToast());

        for (String invalid : new String[] { "90000", "abc" }) {
            // Each bad input follows a good value, so the stored default is written by this input.
            interval.setText("120");
            // Clearing the toast makes the assertion below see only the toast from this input.
            ShadowToast.reset();
            interval.setText(invalid);
            assertEquals(Const.DEFAULT_LOG_INTERVAL, stored(Const.KEY_LOG_INTERVAL));
            assertEquals("Invalid log interval value", ShadowToast.getTextOfLatestToast());
        }
    }
}
