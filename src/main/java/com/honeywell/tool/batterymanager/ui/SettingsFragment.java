/*
 * Shows two editable battery thresholds, low and critical, and keeps their real values in the
 * Honeywell provider store through Utils rather than in the preference file. onCreatePreferences
 * loads both numbers from the provider into the EditTextPreference fields. The listener registered
 * in onStart and removed in onStop then checks each edit, clamps it against the other stored
 * level, writes the result to the provider and shows it. The on-screen preference keys differ from
 * the provider keys in Const, so the screen's shared preferences only carry the typed text.
 */
package com.honeywell.tool.batterymanager.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;
import android.text.TextUtils;

import com.honeywell.tool.batterymanager.R;
import com.honeywell.tool.batterymanager.util.Const;
import com.honeywell.tool.batterymanager.util.Utils;

public class SettingsFragment extends PreferenceFragmentCompat implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String TAG = SettingsFragment.class.getSimpleName();
    /**
     * Keys as returned by getKey and looked up by findPreference, not the provider keys
     * Const.KEY_LOW_BATTERY and Const.KEY_CRITICAL_BATTERY.
     */
    private static final String KEY_LOW_BATTERY = "low_battery";
    private static final String KEY_CRITICAL_BATTERY = "critical_battery";

    /**
     * Set to the hosting activity in onCreatePreferences and used for every provider read,
     * provider write and toast; it is null before that call.
     */
    private Context mContext;

    public static final String ARG_PAGE = "ARG_PAGE";

    /**
     * Stores the page number in the fragment arguments under ARG_PAGE, so it survives re-creation
     * of the fragment by the framework.
     */
    public static SettingsFragment newInstance(int page) {
        Bundle args = new Bundle();
        args.putInt(ARG_PAGE, page);
        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering here limits validation to the time the fragment is started, so the setText
        // calls made earlier in onCreatePreferences do not reach the listener.
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Must come first, because getPreferenceScreen only returns the inflated screen after this
        // call.
        addPreferencesFromResource(R.xml.settings_preferences);
        mContext = getActivity();

        PreferenceScreen prefScreen = getPreferenceScreen();
        // Only direct children of the screen are scanned; a preference nested inside a category
        // would not be found by this loop.
        int count = prefScreen.getPreferenceCount();
        for (int i = 0; i < count; i++) {
            Preference preference = prefScreen.getPreference(i);
            String key = preference.getKey();
            if (preference instanceof EditTextPreference) {
                EditTextPreference editTextPreference = (EditTextPreference) preference;

                if (KEY_LOW_BATTERY.equals(key)) {
                    // The provider value overrides any text left in the preference file; with
                    // nothing stored, 15 (DEFAULT_LOW_BATTERY) is shown.
                    int lowBattery = Utils.getHoneywellProviderInt(mContext, Const.KEY_LOW_BATTERY,
                            Const.DEFAULT_LOW_BATTERY);
                    editTextPreference.setText(String.valueOf(lowBattery));
                    editTextPreference.setSummary(String.valueOf(lowBattery));
                } else if (KEY_CRITICAL_BATTERY.equals(key)) {
                    int criticalBattery = Utils.getHoneywellProviderInt(mContext,
                            Const.KEY_CRITICAL_BATTERY, Const.DEFAULT_CRITICAL_BATTERY);
                    editTextPreference.setText(String.valueOf(criticalBattery));
                    editTextPreference.setSummary(String.valueOf(criticalBattery));
                }
            }
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Changes to keys that have no matching preference on this screen are ignored.
        Preference preference = findPreference(key);
        if (null == preference) {
            return;
        }

        if (preference instanceof EditTextPreference) {
            EditTextPreference editTextPreference = (EditTextPreference) preference;
            // EditTextPreference keeps its text as a string; null or empty text falls back to the
            // default below before parsing.
            String value = sharedPreferences.getString(key, null);
            if (KEY_LOW_BATTERY.equals(key)) {
                if (TextUtils.isEmpty(value)) {
                    value = String.valueOf(Const.DEFAULT_LOW_BATTERY);
                }

                try {
                    int lowBattery = Integer.parseInt(value);
                    // Only the upper bound is checked for the low level; 0 or a negative number
                    // passes here and is then raised to the critical level below.
                    if (lowBattery > Const.MAX_BATTERY_LEVEL) {
                        // Out-of-range input is not written to the provider here; resetting the
                        // text to 15 changes the stored text, so the listener can run again and
                        // store 15 on that pass.
                        editTextPreference.setText(String.valueOf(Const.DEFAULT_LOW_BATTERY));
                        editTextPreference.setSummary(String.valueOf(Const.DEFAULT_LOW_BATTERY));
                        Utils.showToast(mContext, "Invalid low battery value");
                    } else {
                        int criticalBattery = Utils.getHoneywellProviderInt(mContext,
                                Const.KEY_CRITICAL_BATTERY, Const.DEFAULT_CRITICAL_BATTERY);
                        // Low battery level may not go below the critical level
                        if (lowBattery <= criticalBattery) {
                            // Example: critical is stored as 5 and the user enters 3, so 5 is
                            // written to the provider.
                            lowBattery = criticalBattery;
                        }
                        Utils.putHoneywellProviderInt(mContext, Const.KEY_LOW_BATTERY, lowBattery);
                        // The summary shows the typed text while the field gets the clamped value;
                        // setText stores that value in the same shared preferences, so a changed
                        // value calls this listener again, and that pass sets summary and text to
                        // the same number (3 typed, both end as 5).
                        editTextPreference.setSummary(value);
                        editTextPreference.setText(String.valueOf(lowBattery));
                    }
                } catch (NumberFormatException e) {
                    // Reached for text that is not an integer, such as letters or a number beyond
                    // int range; the field is reset to the default, not to the value in the
                    // provider.
                    e.printStackTrace();

                    Utils.showToast(mContext, "Invalid low battery value");
                    editTextPreference.setText(String.valueOf(Const.DEFAULT_LOW_BATTERY));
                    editTextPreference.setSummary(String.valueOf(Const.DEFAULT_LOW_BATTERY));
                }
            } else if (KEY_CRITICAL_BATTERY.equals(key)) {
                if (TextUtils.isEmpty(value)) {
                    value = String.valueOf(Const.DEFAULT_CRITICAL_BATTERY);
                }
                try {
                    int criticalBattery = Integer.parseInt(value);
                    // The valid range is 1 to 100. A critical level above the stored low level
                    // is lowered to it below.
                    if (criticalBattery < Const.MIN_BATTERY_LEVEL
                            || criticalBattery > Const.MAX_BATTERY_LEVEL) {
                        editTextPreference
                                .setText(String.valueOf(Const.DEFAULT_CRITICAL_BATTERY));
                        editTextPreference
                                .setSummary(String.valueOf(Const.DEFAULT_CRITICAL_BATTERY));
                        Utils.showToast(mContext, "Invalid critical battery value");
                    } else {
                        // The low level comes from the provider, not from the low preference text,
                        // so the check uses the last value actually stored.
                        int lowBattery = Utils.getHoneywellProviderInt(mContext,
                                Const.KEY_LOW_BATTERY, Const.DEFAULT_LOW_BATTERY);
                        // Critical battery level may not go above the low level
                        if (criticalBattery > lowBattery) {
                            // Example: low is stored as 15 and the user enters 20, so 15 is
                            // written and the field holds 15, while the summary first shows the
                            // typed 20.
                            criticalBattery = lowBattery;
                        }
                        Utils.putHoneywellProviderInt(mContext, Const.KEY_CRITICAL_BATTERY,
                                criticalBattery);
                        editTextPreference.setSummary(value);
                        editTextPreference.setText(String.valueOf(criticalBattery));
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    // Same recovery as for the low level: a toast, then the field is reset to the
                    // default of 5.
                    Utils.showToast(mContext, "Invalid critical battery value");
                    editTextPreference.setText(String.valueOf(Const.DEFAULT_CRITICAL_BATTERY));
                    editTextPreference.setSummary(String.valueOf(Const.DEFAULT_CRITICAL_BATTERY));
                }
            }
        }
    }
}
