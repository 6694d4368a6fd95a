/*
 * Presents the logger settings screen and mirrors each edit into the provider and
 * shared-preference values accessed through Utils. onCreatePreferences loads the screen from XML.
 * It seeds the status switch, interval and location from provider strings, and the event-log
 * selections from one shared-preference entry per event. While the fragment is started,
 * onSharedPreferenceChanged writes each change back the same way, normalizing the interval and
 * location first. Because the listener is registered in onStart and removed in onStop, changes
 * made while the fragment is stopped are not copied.
 */
package com.honeywell.tool.batterymanager.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v14.preference.MultiSelectListPreference;
import android.support.v14.preference.SwitchPreference;
import android.support.v7.preference.EditTextPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.preference.PreferenceScreen;
import android.text.TextUtils;
import android.util.Log;

import com.honeywell.tool.batterymanager.R;
import com.honeywell.tool.batterymanager.util.Const;
import com.honeywell.tool.batterymanager.util.Utils;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

public class LoggerFragment extends PreferenceFragmentCompat
		implements SharedPreferences.OnSharedPreferenceChangeListener {

	public static final String ARG_PAGE = "ARG_PAGE";

	private static final String TAG = LoggerFragment.class.getSimpleName();

	/**
	 * Preference keys used by the XML screen; they differ from the names under which the values
	 * are stored, for example the interval is stored as "logInterval".
	 */
	private static final String KEY_STATUS_SWITCH = "status_switch";
	private static final String KEY_LOG_INTERVAL = "interval";
	private static final String KEY_LOG_LOCATION = "location";
	private static final String KEY_EVENT_LOG_SWITCH = "event_log_switch";
	private static final String KEY_EVENT_LOG = "event_log";

	private Context mContext;

	public static LoggerFragment newInstance(int page) {
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE, page);
		LoggerFragment fragment = new LoggerFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Set up a listener whenever a key changes
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Unregister the key change listener
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
		addPreferencesFromResource(R.xml.logger_preferences);
		mContext = getActivity();
		PreferenceScreen prefScreen = getPreferenceScreen();
		final int count = prefScreen.getPreferenceCount();
		// Go through all preferences and set each up
		for (int i = 0; i < count; i++) {
			final Preference preference = prefScreen.getPreference(i);
			final String key = preference.getKey();
			if (preference instanceof SwitchPreference) {
				SwitchPreference switchPreference = (SwitchPreference) preference;
				if (KEY_STATUS_SWITCH.equals(key)) {
					String status = Utils.getHoneywellProviderString(mContext,
							"logStatus", "Off");
					Log.d(TAG, "Log status=" + status);
					// Any stored value other than exactly "On", including the "Off" default,
					// leaves the switch unchecked.
					if ("On".equals(status)) {
						switchPreference.setChecked(true);
					} else {
						switchPreference.setChecked(false);
					}
				}
			} else if (preference instanceof EditTextPreference) {
				EditTextPreference editTextPreference = (EditTextPreference) preference;
				if (KEY_LOG_INTERVAL.equals(key)) {
					String logInterval = Utils.getHoneywellProviderString(mContext,
							"logInterval", Const.DEFAULT_LOG_INTERVAL);
					// The summary is the value followed by the unit string, the same form
					// onSharedPreferenceChanged writes after an edit.
					editTextPreference.setSummary(logInterval
							+ " " + mContext.getString(R.string.log_interval_unit));
					editTextPreference.setText(logInterval);
				} else if (KEY_LOG_LOCATION.equals(key)) {
					String logLocation = Utils.getHoneywellProviderString(mContext,
							"logLocation", Const.DEFAULT_LOG_LOCATION);
					editTextPreference.setSummary(logLocation);
					editTextPreference.setText(logLocation);
				}
			} else if (preference instanceof MultiSelectListPreference) {
				MultiSelectListPreference multiSelectListPreference =
						(MultiSelectListPreference) preference;
				if (KEY_EVENT_LOG.equals(key)) {
					// Built fresh, so the selection holds only the entries whose stored value
					// equals ENABLED_VALUE; an entry stored as anything else starts unselected.
					Set<String> defValues = new HashSet<>();
					for (CharSequence item : multiSelectListPreference.getEntryValues()) {
						String eventKey = item.toString();
						// An event missing from the shared preferences defaults to "1" and so
						// starts selected.
						String eventValue = Utils.getSharedPreferencesValue(mContext, eventKey,
								Const.ENABLED_VALUE);
						if (Const.ENABLED_VALUE.equals(eventValue)) {
							defValues.add(eventKey);
						}
					}
					multiSelectListPreference.setValues(defValues);
				}
			}
		}
	}

	@Override
	public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {
		// Keys with no matching preference on this screen are ignored.
		Preference preference = findPreference(key);
		if (null != preference) {
			if (preference instanceof SwitchPreference) {
				if (KEY_STATUS_SWITCH.equals(key)) {
					// Read with a default of true, so a missing key counts as on and stores "On".
					boolean enable = sharedPreferences.getBoolean(key, true);
					Log.d(TAG, "Log status=" + enable);
					if (enable) {
						Utils.putHoneywellProviderString(mContext, "logStatus", "On");
					} else {
						Utils.putHoneywellProviderString(mContext, "logStatus", "Off");
					}
				}
			} else if (preference instanceof EditTextPreference) {
				EditTextPreference editTextPreference = (EditTextPreference) preference;
				String value = sharedPreferences.getString(key, null);
				Log.d(TAG, "Key=" + key + ", Value=" + value);
				if (KEY_LOG_INTERVAL.equals(key)) {
					// An emptied field becomes DEFAULT_LOG_INTERVAL before it is parsed.
					if (TextUtils.isEmpty(value)) {
						value = Const.DEFAULT_LOG_INTERVAL;
					}
					try {
						// Above MAX_LOG_INTERVAL the value is rejected with a toast and replaced
						// by DEFAULT_LOG_INTERVAL, not by the maximum; below MIN_LOG_INTERVAL it
						// is quietly raised to the minimum. The final value is then written to the
						// field, its summary and the provider.
						long interval = Integer.parseInt(value);
						if (interval > Const.MAX_LOG_INTERVAL) {
							Utils.showToast(mContext, "Invalid log interval value");
							interval = Integer.parseInt(Const.DEFAULT_LOG_INTERVAL);
						} else if (interval < Const.MIN_LOG_INTERVAL) {
							interval = Const.MIN_LOG_INTERVAL;
						}
						editTextPreference.setSummary(String.valueOf(interval)
								+ " " + mContext.getString(R.string.log_interval_unit));
						editTextPreference.setText(String.valueOf(interval));
						Utils.putHoneywellProviderString(mContext, "logInterval", String.valueOf(interval));
					} catch (NumberFormatException e) {
						e.printStackTrace();
						Utils.showToast(mContext, "Invalid log interval value");
						editTextPreference.setSummary(Const.DEFAULT_LOG_INTERVAL
								+ " " + mContext.getString(R.string.log_interval_unit));
						editTextPreference.setText(Const.DEFAULT_LOG_INTERVAL);
						Utils.putHoneywellProviderString(mContext,
								"logInterval", Const.DEFAULT_LOG_INTERVAL);
					}
				} else if (KEY_LOG_LOCATION.equals(key)) {
					if (TextUtils.isEmpty(value)) {
						value = Const.DEFAULT_LOG_LOCATION;
					}
					// Location gets no check beyond the empty test; the text is stored as entered.
					editTextPreference.setText(value);
					editTextPreference.setSummary(value);
					Utils.putHoneywellProviderString(mContext, "logLocation", value);
				}
			} else if (preference instanceof MultiSelectListPreference) {
				MultiSelectListPreference multiSelectListPreference = (MultiSelectListPreference) preference;
				// Starts with every entry value, and whatever is still here after the selected
				// values are removed is marked disabled. Example: entries A, B and C with only B
				// selected write ENABLED_VALUE for B and DISABLE_VALUE for A and C.
				LinkedList<String> remainValues = new LinkedList<>();
				for (CharSequence entryValue : multiSelectListPreference.getEntryValues()) {
					remainValues.add(entryValue.toString());
				}
				Set<String> selectedValues = multiSelectListPreference.getValues();
				for (String selectedValue : selectedValues) {
					Log.i(TAG, "Selected value=" + selectedValue);
					Utils.setSharedPreferencesValue(mContext, selectedValue, Const.ENABLED_VALUE);
					// Removal is by string equality; a selected value that is not an entry is
					// still enabled but has nothing to remove.
					if (remainValues.contains(selectedValue)) {
						remainValues.remove(selectedValue);
					}
				}
				for (String remainValue : remainValues) {
					Log.i(TAG, "Unselected value=" + remainValue);
					Utils.setSharedPreferencesValue(mContext, remainValue, Const.DISABLE_VALUE);
				}
			}
		}
	}

}
