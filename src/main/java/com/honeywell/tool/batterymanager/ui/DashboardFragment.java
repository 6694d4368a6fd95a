/*
 * Shows the dashboard page: an animated battery-percent gauge, a health label and a time-left
 * text. The battery is the one whose serial number is stored in shared preferences or named in a
 * BATTERY_INFO_CHANGED broadcast. onResume and the receiver both read the level, health and status
 * columns through Utils.getColumnBySerialNum. A new level only sets a target, and levelUpdater,
 * posted on mHandler, walks the gauge one percent at a time toward it. The receiver lives from
 * onCreateView to onDestroyView, and onDestroyView also cancels any pending animation step.
 */
package com.honeywell.tool.batterymanager.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.internal.os.BatteryStatsHelper;
import com.honeywell.tool.batterymanager.R;
import com.honeywell.tool.batterymanager.util.Utils;
import com.honeywell.tool.batterymanager.view.PercentView;

import java.lang.ref.WeakReference;

public class DashboardFragment extends Fragment {

	public static final String ARG_PAGE = "ARG_PAGE";

	private static final String TAG = DashboardFragment.class.getSimpleName();

	private Context mContext;
	private MyHandler mHandler;
	private BroadcastReceiver mDashboardReceiver;
	/**
	 * Statistics source used only when the battery is neither charging nor full, to estimate the
	 * remaining drain time.
	 */
	private BatteryStatsHelper mStatsHelper;

	private TextView mBatteryHealth;
	private PercentView mBatteryPercentView;
	
	/**
	 * Scratch copy of the percent last read from the gauge; targetLevel is where the animation
	 * stops.
	 */
	private int level;
	private int targetLevel = 0;

	public static DashboardFragment newInstance(int page) {
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE, page);
		DashboardFragment fragment = new DashboardFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created in onCreate on the main thread, so the handler uses the main looper and every
		// levelUpdater step runs on the UI thread.
		mHandler = new MyHandler(this);
		mContext = getActivity();
		mDashboardReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				final String action = intent.getAction();
				Log.d(TAG, "onReceive: Action=" + action);
				if ("com.honeywell.tool.intent.action.BATTERY_INFO_CHANGED".equals(action)) {
					// Get the battery serial number
					String batterySerialNum = intent.getStringExtra("batterySerialNum");
					if (!TextUtils.isEmpty(batterySerialNum)) {
						// Gets battery level info
						String levelStr = Utils.getColumnBySerialNum(context,
								batterySerialNum, "level");
						if (!TextUtils.isEmpty(levelStr)) {
							// The level column is parsed as a whole percent and becomes the
							// animation target.
							updateBatteryLevel(Integer.parseInt(levelStr));
						}
						// Gets battery health info
						String health = Utils.getColumnBySerialNum(context,
								batterySerialNum, "health");
						if (!TextUtils.isEmpty(health)) {
							updateBatteryHealth(health);
						}
						updateTimeLeft(batterySerialNum);
					}
				}
			}
		};
		
		// Creates BatteryStatsHelper instance for calculating time left
		mStatsHelper = new BatteryStatsHelper(mContext, true);
		mStatsHelper.create(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
		// Init view
		mBatteryHealth = view.findViewById(R.id.battery_health);
		mBatteryPercentView = view.findViewById(R.id.battery_percent_view);
		// Register receiver for battery info broadcast
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.honeywell.tool.intent.action.BATTERY_INFO_CHANGED");
		// Registered here and unregistered in onDestroyView, so updates keep arriving while the
		// page is paused.
		mContext.registerReceiver(mDashboardReceiver, filter);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		refreshData();
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mContext.unregisterReceiver(mDashboardReceiver);
		// Drops any pending animation step so none runs against the gauge after the view is gone.
		mHandler.removeCallbacks(levelUpdater);
	}

	@Override  
	public void onDestroy() {  
	    super.onDestroy();  
	    Log.d(TAG, "onDestroy");
	}

	private void refreshData() {
		String serialNum = Utils.getSharedPreferencesValue(mContext,
				"batterySerialNum", "unknown");
		// The stored value falls back to "unknown" when absent, so this check only skips a stored
		// value that is empty.
		if (!TextUtils.isEmpty(serialNum)) {
			// Gets battery level info
			String levelStr = Utils.getColumnBySerialNum(mContext,
					serialNum, "level");
			if (!TextUtils.isEmpty(levelStr)) {
				updateBatteryLevel(Integer.parseInt(levelStr));
			}
			// Gets battery health info
			String health = Utils.getColumnBySerialNum(mContext,
					serialNum, "health");
			if (!TextUtils.isEmpty(health)) {
				updateBatteryHealth(health);
			}
			updateTimeLeft(serialNum);
		}
	}
	
	/**
	 * Each run moves the gauge one percent toward targetLevel and reposts itself after 10 ms,
	 * stopping once they match. Example: gauge at 40, target 43: the runs at 500, 510 and 520 ms
	 * show 41, 42 and 43, and the run at 530 ms finds them equal and posts nothing. It starts from
	 * the gauge's shown value, so a new target set mid-animation continues from where the gauge
	 * is.
	 */
	protected Runnable levelUpdater = new Runnable() {
		@Override
		public void run() {
			// Starts the animated battery level
			level = mBatteryPercentView.getPercent();
			if (level < targetLevel) {
				level++;
				mBatteryPercentView.setPercent(level);
				mHandler.postDelayed(levelUpdater, 10);
			} else if (level > targetLevel) {
				level--;
				mBatteryPercentView.setPercent(level);
				mHandler.postDelayed(levelUpdater, 10);
			}
		}
	};

	/**
	 * Handler for main thread
	 */
	private static class MyHandler extends Handler {
		private WeakReference<DashboardFragment> mFragmentReference;
		private DashboardFragment mFragment;

		public MyHandler(DashboardFragment fragment) {
			mFragmentReference = new WeakReference<>(fragment);
			mFragment = mFragmentReference.get();
		}

		@Override
		public void handleMessage(Message msg) {
			// Message code 0 is accepted and ignored, and other codes go to the base Handler; the
			// animation uses posted Runnables, not messages.
			switch (msg.what) {
			case 0:
				break;
			default:
				super.handleMessage(msg);
			}
		}
	}

	private void updateTimeLeft(String serialNum) {
		// Charging and full are detected by comparing the status column with the localized status
		// strings, so the stored status must match those resources exactly; in either case that
		// text replaces a time estimate.
		if (getString(R.string.battery_info_status_charging)
				.equals(Utils.getColumnBySerialNum(mContext, serialNum, "status"))) {
			mBatteryPercentView.setTimeLeft(getString(R.string.battery_info_status_charging));
		} else if (getString(R.string.battery_info_status_full)
				.equals(Utils.getColumnBySerialNum(mContext, serialNum, "status"))) {
			mBatteryPercentView.setTimeLeft(getString(R.string.battery_info_status_full));
		} else {
			// elapsedRealtime returns milliseconds; times 1000 gives the microseconds that
			// computeBatteryTimeRemaining takes.
			final long elapsedRealtimeUs = SystemClock.elapsedRealtime() * 1000;
			// Remaining time in microseconds, or -1 while there is no estimate yet
			long remainingUs = mStatsHelper.getStats().computeBatteryTimeRemaining(elapsedRealtimeUs);
			// converted to minutes
			long drainTime = remainingUs / 60000000;
			// Example: 5,400,000,000 µs is 90 minutes, which is shown as "1 h 30 m".
			long h = drainTime / 60;
			long m = drainTime % 60;
			mBatteryPercentView.setTimeLeft(remainingUs < 0
					? getString(R.string.battery_info_status_unknown) : String.format("%d h %d m", h, m));
		}
	}

	/**
	 * Update battery level UI
	 */
	private void updateBatteryLevel(int level) {
		targetLevel = level;
		// The first animation step waits 500 ms. A chain still pending is dropped, so only one runs.
		mHandler.removeCallbacks(levelUpdater);
		mHandler.postDelayed(levelUpdater, 500);
	}
	
	/**
	 * Update battery health UI
	 */
	private void updateBatteryHealth(String health) {
		mBatteryHealth.setText(health);
	}

}
