package com.brataro.adfairs.expoxxi.activities;

import android.support.v4.app.Fragment;

import com.brataro.adfairs.expoxxi.utils.TrackerUtils;

/**
 * The app's fragment base: reports its screen to the tracker when started, as BaseActivity does
 * for activities.
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public void onStart() {
        super.onStart();
        TrackerUtils.sendScreenName(this);
    }
}
