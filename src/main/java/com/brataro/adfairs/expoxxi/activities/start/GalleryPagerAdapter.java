/*
 * Supplies ViewPager pages from a list of rotators. Each rotator gets one cover-only
 * GalleryFragment, and an empty list gets a single FairCoverFragment. setData replaces the list
 * and notifies the pager, which then rebuilds every page.
 */
package com.brataro.adfairs.expoxxi.activities.start;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.brataro.adfairs.expoxxi.model.Rotator;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class GalleryPagerAdapter extends FragmentStatePagerAdapter {

    private List<Rotator> mRotators = new ArrayList<Rotator>();

    private WeakReference<Context> mContext;

    public GalleryPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = new WeakReference<Context>(context);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        if (mRotators.size() == 0) {
            fragment = new FairCoverFragment();
        } else {
            fragment = new GalleryFragment();
            Rotator rotator = mRotators.get(position);
            Bundle bundle = GalleryFragment.getBundle(rotator.url, rotator.exhibitor_id);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // For example, 3 rotators give 3 pages, and none gives 1 page showing the fair cover.
        return mRotators.size() == 0 ? 1 : mRotators.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager drop every existing page on notifyDataSetChanged and
        // request it again from getItem, so new data always shows.
        return POSITION_NONE;
    }

    public List<Rotator> getRotators() {
        // Returns the adapter's own list, not a copy. Changes made through it reach the pager only
        // after notifyDataSetChanged.
        return mRotators;
    }

    public void setData(List<Rotator> rotators) {
        // Copies the rotators into the adapter's own list. A null argument leaves the list empty,
        // which shows the fair cover.
        mRotators.clear();
        if (rotators != null)
            mRotators.addAll(rotators);
        notifyDataSetChanged();
    }


    @Override
    public Parcelable saveState() {
        // No page state is saved, so after a restore the pages are built anew from getItem.
        return null;
    }
}
