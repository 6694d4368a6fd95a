/*
 * Feeds a RecyclerView with two-text rows, a title and a value, from a list of battery info items.
 * Each row is inflated from the item layout, its ViewHolder looks up the child views once, and
 * onBindViewHolder fills the title and value from the item at that position. setBatteryInfoList
 * swaps in a new list and redraws every row, and a null list shows no rows.
 */
package com.honeywell.tool.batterymanager.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.honeywell.tool.batterymanager.R;
import com.honeywell.tool.batterymanager.model.BatteryInfoListItem;

import java.util.ArrayList;

public class BatteryInfoListAdapter extends RecyclerView.Adapter<BatteryInfoListAdapter.ViewHolder> {
    private ArrayList<BatteryInfoListItem> mBatteryInfoList;
    private Context mContext;

    public BatteryInfoListAdapter(Context context, ArrayList<BatteryInfoListItem> batteryInfoList) {
        this.mBatteryInfoList = batteryInfoList;
        this.mContext = context;
    }

    @Override
    public BatteryInfoListAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Passing false leaves adding the view to RecyclerView; the parent only supplies layout
        // parameters.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_battery_info_list, viewGroup, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        // The tag holds the position at this bind and is not refreshed unless the row is bound
        // again.
        viewHolder.itemView.setTag(position);
        BatteryInfoListItem item = mBatteryInfoList.get(position);

        viewHolder.mTitle.setText(item.getTitle());
        viewHolder.mTitleValue.setText(item.getTitleValue());
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so nothing is bound before a list is supplied.
        return mBatteryInfoList != null ? mBatteryInfoList.size() : 0;
    }

    /**
     * Keeps the caller's list reference, and notifyDataSetChanged rebinds all visible rows because
     * no finer change is reported.
     */
    public void setBatteryInfoList(ArrayList<BatteryInfoListItem> batteryInfoList) {
        this.mBatteryInfoList = batteryInfoList;
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mTitle;
        private TextView mTitleValue;
        private View mLineSeparate;

        public ViewHolder(View view) {
            super(view);
            mTitle = view.findViewById(R.id.battery_title);
            mTitleValue = view.findViewById(R.id.battery_title_value);
            mLineSeparate = view.findViewById(R.id.line_separate);

        }
    }
}
