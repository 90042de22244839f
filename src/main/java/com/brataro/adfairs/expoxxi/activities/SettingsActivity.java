package com.brataro.adfairs.expoxxi.activities;

import android.support.v4.app.Fragment;

import com.brataro.adfairs.expoxxi.R;

/**
 * Hosts SettingsFragment (push notifications, licences, terms) under a toolbar with a back button.
 */
public class SettingsActivity extends ContainerActivity {

    @Override
    protected int getTitleId() {
        return R.string.main_menu_settings;
    }

    @Override
    protected Fragment createFragment() {
        return new SettingsFragment();
    }
}
