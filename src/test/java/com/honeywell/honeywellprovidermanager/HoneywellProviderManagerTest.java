/*
 * Checks the provider-backed key/value manager against the settings provider registered under
 * Robolectric. Unset keys give back their defaults, and stored strings and ints read back. The
 * observer hears each change as "key=value" in write order, and a manager built with another name
 * sees none of the values.
 */
package com.honeywell.honeywellprovidermanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.honeywell.tool.batterymanager.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HoneywellProviderManagerTest {

    @Test
    public void storesStringsAndIntsAndTellsTheListenerOfChanges() {
        TestDevice.registerSettingsProvider();
        HoneywellProviderManager manager = new HoneywellProviderManager(TestDevice.context(), "T");
        List<String> changes = new ArrayList<>();
        manager.registerObserver((key, value) -> changes.add(key + "=" + value));

        assertEquals("none", manager.getString("name", "none"));
        assertEquals(7, manager.getInt("count", 7));
        manager.putString("name", "a");
        // Change notices reach the observer through the main looper, so the looper is drained
        // after each put to keep the three notices in write order.
        shadowOf(Looper.getMainLooper()).idle();
        manager.putInt("count", 42);
        shadowOf(Looper.getMainLooper()).idle();
        manager.putString("name", "b");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("b", manager.getString("name", "none"));
        assertEquals(42, manager.getInt("count", 7));
        assertEquals(List.of("name=a", "count=42", "name=b"), changes);
        assertEquals("none", new HoneywellProviderManager(TestDevice.context(), "Other")
                .getString("name", "none"));
    }
}
