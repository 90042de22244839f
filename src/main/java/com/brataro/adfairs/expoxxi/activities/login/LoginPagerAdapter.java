package com.brataro.adfairs.expoxxi.activities.login;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * Each position is passed to the gallery fragment as its section number.
 */
public class LoginPagerAdapter extends FragmentPagerAdapter{
    public LoginPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // getItem is called to instantiate the fragment for the given page.
        return LoginGalleryFragment.newInstance(position);
    }

    /**
     * Only sections 0 to 2 are reachable, though the fragment also maps sections 3 and 4.
     */
    @Override
    public int getCount() {
        // Show 3 total pages.
        return 3;
    }
}
