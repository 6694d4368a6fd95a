/*
 * Holds one app's package name, display name, icon, uid and a power-usage text as a serializable
 * value object. Callers build it with or without an icon and fill the other fields later through
 * setters; no method computes or checks any value.
 */
package com.honeywell.tool.batterymanager.model;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

/**
 * App received battery information bean
 */
public class AppInfo implements Serializable {

    /**
     * Application package name
     */
    private String mAppPkgName;
    /**
     * Application name
     */
    private String mAppName;
    /**
     * Application icon
     */
    private Drawable mAppIcon;
    /**
     * Application power usage
     */
    private String mAppPowerUsage;
    /**
     * App Uid
     */
    private int mAppUid;


    public AppInfo(String aPkgName, String aAppName, Drawable aAppIcon, int aAppUid) {
        this.mAppPkgName = aPkgName;
        this.mAppName = aAppName;
        this.mAppIcon = aAppIcon;
        this.mAppUid = aAppUid;
    }

    /**
     * Same as the four-argument constructor, except the icon stays null until setAppIcon is
     * called.
     */
    public AppInfo(String aPkgName, String aAppName, int aAppUid) {
        this.mAppPkgName = aPkgName;
        this.mAppName = aAppName;
        this.mAppUid = aAppUid;
    }

    public String getAppPkgName() {
        return mAppPkgName;
    }

    public String getAppName() {
        return mAppName;
    }

    public Drawable getAppIcon() {
        return mAppIcon;
    }

    public void setAppIcon(Drawable mAppIcon) {
        this.mAppIcon = mAppIcon;
    }

    public void setAppName(String mAppName) {
        this.mAppName = mAppName;
    }

    public void setAppPkgName(String mAppPkgName) {
        this.mAppPkgName = mAppPkgName;
    }

    /**
     * Stays null until setAppPowerUsage is called, because neither constructor sets it; the value
     * is kept as display text rather than a number.
     */
    public String getAppPowerUsage() {
        return mAppPowerUsage;
    }

    public void setAppPowerUsage(String mAppPowerUsage) {
        this.mAppPowerUsage = mAppPowerUsage;
    }

    public int getAppUid() {
        return mAppUid;
    }

    public void setAppUid(int mAppUid) {
        this.mAppUid = mAppUid;
    }
}
