/*
 * Shows ten labelled battery readings for one battery serial number in a RecyclerView.
 * onCreateView builds the adapter and a receiver for the BATTERY_INFO_CHANGED broadcast. onResume
 * registers that receiver and redraws for the serial number stored in shared preferences; onPause
 * unregisters it, so broadcasts only update the list while the page is resumed. Each refresh, from
 * onResume or from a broadcast, reads the columns through Utils.getColumnBySerialNum and hands a
 * freshly built list to the adapter.
 */
package com.honeywell.tool.batterymanager.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.honeywell.tool.batterymanager.R;
import com.honeywell.tool.batterymanager.adapter.BatteryInfoListAdapter;
import com.honeywell.tool.batterymanager.model.BatteryInfoListItem;
import com.honeywell.tool.batterymanager.util.Utils;

import java.util.ArrayList;

public class BatteryInfoFragment extends Fragment {

	/**
	 * Argument key under which newInstance stores the page number; nothing in this class reads it
	 * back.
	 */
	public static final String ARG_PAGE = "ARG_PAGE";

	private static final String TAG = BatteryInfoFragment.class.getSimpleName();

	/**
	 * Activity captured in onCreate and used for inflating, receiver registration and every Utils
	 * lookup, so it must be set before onCreateView runs.
	 */
	private Context mContext;
	private BatteryInfoListAdapter mAdapter;
	private BroadcastReceiver mBatteryInfoReceiver;

	/**
	 * Empty list given to the adapter when it is created; refreshData never writes into it and
	 * passes the adapter a new list instead.
	 */
	private ArrayList<BatteryInfoListItem> mBatteryInfoList;

	public static BatteryInfoFragment newInstance(int page) {
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE, page);
		BatteryInfoFragment fragment = new BatteryInfoFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getActivity();
		mBatteryInfoList = new ArrayList<>();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_battery_info, container, false);

		RecyclerView recyclerView = view.findViewById(R.id.battery_info_list);
		LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
		recyclerView.setLayoutManager(layoutManager);
		// Tells RecyclerView that changes to the adapter's content do not change the view's own
		// size, which lets it skip some layout passes.
		recyclerView.setHasFixedSize(true);
		mAdapter = new BatteryInfoListAdapter(mContext, mBatteryInfoList);
		recyclerView.setAdapter(mAdapter);

		// Instantiates battery info receiver
		mBatteryInfoReceiver = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	            final String action = intent.getAction();
	            Log.d(TAG, "onReceive: Action=" + action);
	            // Only the battery-info action is handled, and a broadcast whose serial number is
	            // missing or empty leaves the list as it was.
	            if ("com.honeywell.tool.intent.action.BATTERY_INFO_CHANGED".equals(action)) {
	            	 // Get the battery serial number
	                String batterySerialNum = intent.getStringExtra("batterySerialNum");
	                if (!TextUtils.isEmpty(batterySerialNum)) {
	                	// Refreshes for the serial number named in the broadcast, which may differ
	                	// from the one stored in shared preferences.
	                	refreshData(mContext, batterySerialNum);
	                }
	            }
	        }
	    };

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		// Registers receiver for battery info broadcast
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.honeywell.tool.intent.action.BATTERY_INFO_CHANGED");
		// Needs the receiver created in onCreateView; because it is undone in onPause, each resume
		// registers once and each pause unregisters once.
		mContext.registerReceiver(mBatteryInfoReceiver, filter);
		// With no stored serial number the lookup runs for the literal "unknown", and the list
		// still shows ten rows with whatever the columns return for it.
		refreshData(mContext, Utils.getSharedPreferencesValue(mContext,
				"batterySerialNum", "unknown"));
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");
		mContext.unregisterReceiver(mBatteryInfoReceiver);
	}

	/**
	 * Builds the rows in a fixed order: status, power, serial number, level, scale, health,
	 * voltage, current, temperature and technology. Nine values come from the column of the same
	 * name for this serial number, except that the power row reads "plugged"; the serial row shows
	 * the argument itself. The context parameter only resolves labels, while the lookups use
	 * mContext.
	 */
	private void refreshData(Context context, String batterySerialNum) {
		Log.d(TAG, "refreshData: battery serial num=" + batterySerialNum);
		ArrayList<BatteryInfoListItem> batteryInfoList = new ArrayList<>();

		// Gets battery status
		BatteryInfoListItem batteryStatus = new BatteryInfoListItem();
		batteryStatus.setTitle(context.getString(R.string.battery_info_status_label));
		batteryStatus.setTitleValue(Utils.getColumnBySerialNum(mContext, batterySerialNum,
				"status"));
		batteryInfoList.add(batteryStatus);

		// Gets battery power
		BatteryInfoListItem batteryPlugged = new BatteryInfoListItem();
		batteryPlugged.setTitle(context.getString(R.string.battery_info_power_label));
		batteryPlugged.setTitleValue(Utils.getColumnBySerialNum(mContext, batterySerialNum,
				"plugged"));
		batteryInfoList.add(batteryPlugged);

		// Gets battery serial number
		BatteryInfoListItem batterySerial = new BatteryInfoListItem();
		batterySerial.setTitle(context.getString(R.string.battery_info_serial_number));
		batterySerial.setTitleValue(batterySerialNum);
		batteryInfoList.add(batterySerial);

		// Gets battery level
		BatteryInfoListItem batteryLevel = new BatteryInfoListItem();
		batteryLevel.setTitle(context.getString(R.string.battery_info_level_label));
		batteryLevel.setTitleValue(Utils.getColumnBySerialNum(mContext, batterySerialNum,
				"level"));
		batteryInfoList.add(batteryLevel);

		// Gets battery scale
		BatteryInfoListItem batteryScale = new BatteryInfoListItem();
		batteryScale.setTitle(context.getString(R.string.battery_info_scale_label));
		batteryScale.setTitleValue(Utils.getColumnBySerialNum(mContext, batterySerialNum,
				"scale"));
		batteryInfoList.add(batteryScale);

		// Gets battery health
		BatteryInfoListItem batteryHealth = new BatteryInfoListItem();
		batteryHealth.setTitle(context.getString(R.string.battery_info_health_label));
		batteryHealth.setTitleValue(Utils.getColumnBySerialNum(mContext, batterySerialNum,
				"health"));
		batteryInfoList.add(batteryHealth);

		// Gets battery voltage
		BatteryInfoListItem batteryVoltage = new BatteryInfoListItem();
		batteryVoltage.setTitle(context.getString(R.string.battery_info_voltage_label));
		batteryVoltage.setTitleValue(Utils.getColumnBySerialNum(mContext, batterySerialNum,
				"voltage"));
		batteryInfoList.add(batteryVoltage);

		// Gets battery current
		BatteryInfoListItem batteryCurrent = new BatteryInfoListItem();
		batteryCurrent.setTitle(context.getString(R.string.battery_info_current_label));
		batteryCurrent.setTitleValue(Utils.getColumnBySerialNum(mContext, batterySerialNum,
				"current"));
		batteryInfoList.add(batteryCurrent);

		// Gets battery temperature
		BatteryInfoListItem batteryTemperature = new BatteryInfoListItem();
		batteryTemperature.setTitle(context.getString(R.string.battery_info_temperature_label));
		batteryTemperature.setTitleValue(Utils.getColumnBySerialNum(mContext, batterySerialNum,
				"temperature"));
		batteryInfoList.add(batteryTemperature);

		// Gets battery technology
		BatteryInfoListItem batteryTechnology = new BatteryInfoListItem();
		batteryTechnology.setTitle(context.getString(R.string.battery_info_technology_label));
		batteryTechnology.setTitleValue(Utils.getColumnBySerialNum(mContext, batterySerialNum,
				"technology"));
		batteryInfoList.add(batteryTechnology);

		// The whole list is replaced on every call, so rows never pile up; mAdapter must already
		// exist, which holds because both callers run after onCreateView.
		mAdapter.setBatteryInfoList(batteryInfoList);
	}

}
