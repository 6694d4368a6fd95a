/*
 * Drives the whole app once under Robolectric. It registers the settings provider and storage,
 * starts MainActivity and the service the activity asks for, and feeds in one charging broadcast.
 * It then walks the three pager pages and the settings screen, printing what each screen's views
 * hold and drawing its window into a PNG; print and save serve the pages and the settings screen
 * alike. Native graphics mode makes the drawn PNGs hold real pixels, and the qualifiers fix the
 * screen size.
 */
package com.honeywell.tool.batterymanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.v14.preference.MultiSelectListPreference;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;
import android.support.v7.preference.TwoStatePreference;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.honeywell.tool.batterymanager.ui.BatteryInfoFragment;
import com.honeywell.tool.batterymanager.ui.DashboardFragment;
import com.honeywell.tool.batterymanager.ui.LoggerFragment;
import com.honeywell.tool.batterymanager.ui.MainActivity;
import com.honeywell.tool.batterymanager.ui.SettingsActivity;
import com.honeywell.tool.batterymanager.view.PercentView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start under Robolectric, its host here; not a test. The README's start command runs
 * it: it prints what each page and the settings screen show and writes a PNG of each to target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        TestDevice.registerSettingsProvider();
        TestDevice.mountStorage();
        // setup() takes the activity through create, start and resume, so its onCreate has already
        // asked for the service by the next line.
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Intent serviceIntent = shadowOf(activity).getNextStartedService();
        // The service was asked for by action, so its class is resolved through the package
        // manager before it can be built.
        String serviceClass = activity.getPackageManager().resolveService(serviceIntent, 0)
                .serviceInfo.name;
        // Robolectric only records started services, so the service is built here and given one
        // start command with flags 0 and start id 1.
        Robolectric.buildService(Class.forName(serviceClass).asSubclass(Service.class),
                serviceIntent).create().startCommand(0, 1);
        // Level 41 of 50, charging over USB, good health, 4012 mV, temperature 287 in tenths of a
        // degree, Li-ion.
        TestDevice.sendBatteryChanged(41, 50, BatteryManager.BATTERY_STATUS_CHARGING,
                BatteryManager.BATTERY_HEALTH_GOOD, BatteryManager.BATTERY_PLUGGED_USB, 4012, 287,
                "Li-ion");
        // The pages read the stored state when they resume, as when the user comes back.
        controller.pause().resume();

        ViewPager pager = activity.findViewById(R.id.view_pager);
        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page, false);
            // Two seconds on the main looper let the page's fragment attach, and let work posted
            // for it run, before the views are read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            System.out.println("== " + pager.getAdapter().getPageTitle(page));
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                // The pager keeps neighbouring pages alive, so each fragment is matched to the
                // page being shown as well as to its class.
                if (fragment instanceof DashboardFragment && page == 0) {
                    PercentView percentView = fragment.getView().findViewById(R.id.battery_percent_view);
                    // mTimeLeft has no getter, so it is read by reflection.
                    System.out.println("level " + percentView.getPercent() + " %, time left "
                            + ReflectionHelpers.getField(percentView, "mTimeLeft") + ", health "
                            + ((TextView) fragment.getView().findViewById(R.id.battery_health)).getText());
                } else if (fragment instanceof BatteryInfoFragment && page == 1) {
                    RecyclerView list = fragment.getView().findViewById(R.id.battery_info_list);
                    // Only the rows the RecyclerView has laid out are printed.
                    for (int i = 0; i < list.getChildCount(); i++) {
                        View row = list.getChildAt(i);
                        System.out.println(((TextView) row.findViewById(R.id.battery_title)).getText()
                                + ": " + ((TextView) row.findViewById(R.id.battery_title_value)).getText());
                    }
                } else if (fragment instanceof LoggerFragment && page == 2) {
                    print((PreferenceFragmentCompat) fragment);
                }
            }
            save(activity, pager.getAdapter().getPageTitle(page).toString());
        }

        // The click makes MainActivity start SettingsActivity, which Robolectric only records. The
        // recorded intent is then used to build and set up the real activity.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        System.out.println("== " + settings.getTitle());
        print((PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentById(android.R.id.content));
        save(settings, "Settings");
    }

    /**
     * Prints each top-level preference with its checked state, its selected values, or otherwise
     * its summary.
     */
    private static void print(PreferenceFragmentCompat screen) {
        PreferenceScreen preferences = screen.getPreferenceScreen();
        for (int i = 0; i < preferences.getPreferenceCount(); i++) {
            Preference preference = preferences.getPreference(i);
            System.out.println(preference.getTitle() + ": " + (preference instanceof TwoStatePreference
                    ? ((TwoStatePreference) preference).isChecked()
                    : preference instanceof MultiSelectListPreference
                    ? ((MultiSelectListPreference) preference).getValues() : preference.getSummary()));
        }
    }

    private static void save(Activity activity, String name) throws Exception {
        View view = activity.getWindow().getDecorView();
        // The window must already be laid out with a non-zero size, since the bitmap takes the
        // decor view's width and height.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream does not create
        // target/, so that directory must already exist.
        try (FileOutputStream out = new FileOutputStream("target/start-" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
