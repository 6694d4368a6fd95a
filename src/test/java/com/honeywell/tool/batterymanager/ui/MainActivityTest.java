/*
 * One Robolectric run through MainActivity's start. It builds the activity, checks the pager's
 * three pages and their titles, checks that a service intent resolving to BatteryManagerService
 * was started, and then follows the settings menu item into SettingsActivity to find the
 * thresholds screen.
 */
package com.honeywell.tool.batterymanager.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.widget.TextView;

import com.honeywell.tool.batterymanager.R;
import com.honeywell.tool.batterymanager.TestDevice;
import com.honeywell.tool.batterymanager.service.BatteryManagerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsThreeTitledPagesAsksForServiceAndOpensSettings() {
        TestDevice.registerSettingsProvider();
        // This static flag survives across tests in the same JVM. It is cleared so the activity's
        // start leads to the service start checked below.
        BatteryManagerService.isServiceStarted = false;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        // With the middle page selected, the tab strip shows the previous, current and next
        // titles, so all three appear.
        pager.setCurrentItem(1, false);
        PagerTabStrip strip = (PagerTabStrip) pager.getChildAt(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            titles.add(((TextView) strip.getChildAt(i)).getText().toString());
        }
        assertTrue(titles.toString(), titles.containsAll(List.of("Dashboard", "BatteryInfo", "Logger")));

        // Resolving through the package manager checks that the intent reaches the declared
        // service, whatever form the intent has.
        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(BatteryManagerService.class.getName(), activity.getPackageManager()
                .resolveService(service, 0).serviceInfo.name);

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // The captured intent is used to launch the activity, so the screen is built exactly as
        // the menu requests it.
        SettingsActivity settingsActivity = Robolectric.buildActivity(SettingsActivity.class,
                settings).setup().get();
        PreferenceFragmentCompat screen = (PreferenceFragmentCompat) settingsActivity
                .getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(screen instanceof SettingsFragment);
        assertNotNull(screen.findPreference("low_battery"));
    }
}
