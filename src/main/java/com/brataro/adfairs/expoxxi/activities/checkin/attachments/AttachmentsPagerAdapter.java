/*
 * Supplies a view pager with a fixed set of pages, each an AttachmentsFragment created from its
 * page index.
 */
package com.brataro.adfairs.expoxxi.activities.checkin.attachments;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class AttachmentsPagerAdapter extends FragmentPagerAdapter {
    public AttachmentsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return AttachmentsFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        // The count is fixed, so indices 0 to 3 are the only ones passed to getItem.
        return 4;
    }
}
