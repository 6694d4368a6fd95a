package com.honeywell.tool.batterymanager.util;

import android.content.Context;
import android.os.SystemProperties;

public class PropertyUtil {

    /**
     * Returns the system property's value, or "" when it is unset.
     */
    public static String getProperty(Context context, String key) {
        return SystemProperties.get(key, "");
    }
}
