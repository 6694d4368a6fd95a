/*
 * Stand-in for the platform's hidden battery-statistics helper (com.android.internal.os), which
 * the SDK 35 runtime no longer has. It holds only what DashboardFragment calls and estimates the
 * time left from the battery broadcasts it sees while the battery discharges.
 */
package com.android.internal.os;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.SystemClock;

public class BatteryStatsHelper {
    private final Context mContext;
    private final Stats mStats = new Stats();

    public BatteryStatsHelper(Context context, boolean collectBatteryBroadcast) {
        mContext = context;
    }

    public void create(Bundle icicle) {
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mStats.onBatteryChanged(intent);
            }
        }, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public Stats getStats() {
        return mStats;
    }

    public static class Stats {
        private int mLevel;
        private boolean mDischarging;
        private long mLevelSinceUs;
        private long mDischargeUs;
        private int mDroppedPercent;

        void onBatteryChanged(Intent intent) {
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            int rawLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            if (rawLevel < 0 || scale <= 0) {
                return;
            }
            int level = rawLevel * 100 / scale;
            boolean discharging = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
                    == BatteryManager.BATTERY_STATUS_DISCHARGING;
            long nowUs = SystemClock.elapsedRealtime() * 1000;
            // Only time spent discharging counts, from the moment the level reached its last value.
            if (discharging && mDischarging && level < mLevel) {
                mDischargeUs += nowUs - mLevelSinceUs;
                mDroppedPercent += mLevel - level;
            }
            if (!discharging || !mDischarging || level < mLevel) {
                mLevelSinceUs = nowUs;
            }
            mDischarging = discharging;
            mLevel = level;
        }

        /**
         * The mean time per percent dropped times the current level, in microseconds, or -1 until
         * a drop has been seen.
         */
        public long computeBatteryTimeRemaining(long elapsedRealtimeUs) {
            return mDroppedPercent == 0 ? -1 : mDischargeUs / mDroppedPercent * mLevel;
        }
    }
}
