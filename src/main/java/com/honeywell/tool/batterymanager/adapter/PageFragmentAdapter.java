/*
 * Supplies the three pages of a tabbed pager, dashboard, battery info and logger, and their tab
 * titles. getItem builds a new page fragment for a position, and getPageTitle reads the title
 * array at the same index.
 */
package com.honeywell.tool.batterymanager.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import com.honeywell.tool.batterymanager.ui.BatteryInfoFragment;
import com.honeywell.tool.batterymanager.ui.DashboardFragment;
import com.honeywell.tool.batterymanager.ui.LoggerFragment;

public class PageFragmentAdapter extends FragmentPagerAdapter {
    /**
     * Has to match the length of tabTitles, since getPageTitle indexes that array directly.
     */
    private final int PAGE_COUNT = 3;

    private String tabTitles[] = new String[] { "Dashboard", "BatteryInfo", "Logger"};
    private Context context;

    public PageFragmentAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    @Override
    public Fragment getItem(int position) {
        Log.d("getItem", "position="+position);
        // Position 0 gives the dashboard, 1 gives battery info, and any other position gives the
        // logger, which with a count of three is position 2.
        return position == 0 ?
                DashboardFragment.newInstance(position) :
                (position == 1 ? BatteryInfoFragment.newInstance(position)
                        : LoggerFragment.newInstance(position));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }
}
