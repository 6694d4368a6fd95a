package com.honeywell.tool.batterymanager.model;

/**
 * One row of the battery info list: a title and its value.
 */
public class BatteryInfoListItem {
    private String mTitle;
    private String mTitleValue;

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getTitleValue() {
        return mTitleValue;
    }

    public void setTitleValue(String mTitleValue) {
        this.mTitleValue = mTitleValue;
    }
}
