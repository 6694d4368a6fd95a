/*
 * Sets up the pager from a fragment adapter on each creation. It asks for the service to be
 * started by action, but only when the service's static flag says it is not running. In the
 * options menu, the settings item opens SettingsActivity and every other item is left to the
 * superclass.
 */
package com.honeywell.tool.batterymanager.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.honeywell.tool.batterymanager.R;
import com.honeywell.tool.batterymanager.adapter.PageFragmentAdapter;
import com.honeywell.tool.batterymanager.service.BatteryManagerService;
import com.honeywell.tool.batterymanager.util.Const;
import com.honeywell.tool.batterymanager.util.Utils;

/**
 * Launcher activity: the Dashboard, BatteryInfo and Logger pages, and the battery service started.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ViewPager viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(new PageFragmentAdapter(getSupportFragmentManager(), this));
        // The start goes by action through Utils rather than by class, so code that needs the
        // service class must resolve it from the started intent.
        if (!BatteryManagerService.isServiceStarted) {
            Utils.startServiceByAction(this, Const.ACTION_BATTERY_MANAGER_SERVICE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
