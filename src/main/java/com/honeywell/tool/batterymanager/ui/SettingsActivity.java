/*
 * Puts the settings fragment in the window's content area on first creation only.
 */
package com.honeywell.tool.batterymanager.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Shows the battery threshold settings.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After a recreation the fragment manager restores the fragment itself, so a second
        // replace is not needed.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, SettingsFragment.newInstance(0)).commit();
        }
    }
}
