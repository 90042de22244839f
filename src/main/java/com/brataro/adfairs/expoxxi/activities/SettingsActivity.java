package com.brataro.adfairs.expoxxi.activities;

import android.os.Bundle;
import android.view.MenuItem;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.menu.BaseActivity;

/**
 * Hosts SettingsFragment (push notifications, licences, terms) under a toolbar with a back button.
 */
public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        setUpToolbarForBackBtn(R.string.main_menu_settings);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settings_fragment_container, new SettingsFragment())
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
