/*
 * Shows the current fair's rotators on the start page. Each resume registers this fragment on the
 * Otto bus and queues a StartFragmentRunnable on the shared executor with the stored fair ID. The
 * runnable's StartFragmentDataEvent comes back to onStartDataLoaded, which swaps in an adapter
 * when the rotator list differs. A RefreshFairDetailsEvent repeats the same load, but only while
 * the fragment is resumed and registered.
 */
package com.brataro.adfairs.expoxxi.activities.start;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.BaseFragment;
import com.brataro.adfairs.expoxxi.utils.ExecutorProvider;
import com.brataro.adfairs.expoxxi.utils.InnerSwipeViewPager;
import com.brataro.adfairs.expoxxi.utils.PreferenceTools;
import com.brataro.adfairs.expoxxi.utils.bus.BusProvider;
import com.brataro.adfairs.expoxxi.utils.bus.RefreshFairDetailsEvent;
import com.brataro.adfairs.expoxxi.utils.bus.StartFragmentDataEvent;
import com.squareup.otto.Subscribe;
import com.viewpagerindicator.CirclePageIndicator;

import timber.log.Timber;

/**
 * MainActivity's start page: the fair's rotators turning by themselves (GalleryPagerAdapter), or
 * the fair's cover when it has none. StartFragmentRunnable loads them off the main thread on every
 * resume and fair refresh.
 */
public class StartPageFragment extends BaseFragment {

    private InnerSwipeViewPager mGalleryPager;
    private CirclePageIndicator mIndicator;
    private GalleryPagerAdapter mGalleryAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.start_page_fragment, container, false);
        mGalleryPager = (InnerSwipeViewPager) view.findViewById(R.id.start_gallery_pager);
        mIndicator = (CirclePageIndicator) view.findViewById(R.id.start_gallery_indicator);
        mGalleryAdapter = new GalleryPagerAdapter(getChildFragmentManager(), getActivity());
        mGalleryPager.setAdapter(mGalleryAdapter);
        mIndicator.setViewPager(mGalleryPager);
        // Kept hidden until data arrives; onStartDataLoaded then shows it only for more than one
        // page.
        mIndicator.setVisibility(View.INVISIBLE);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering before loadData matters: the runnable works on another thread, and an event
        // it posts before registration would not reach this fragment.
        BusProvider.getInstance().register(this);
        loadData();
    }

    @Override
    public void onPause() {
        BusProvider.getInstance().unregister(this);
        super.onPause();
    }

    private void loadData() {
        ExecutorProvider.getInstance().execute(new StartFragmentRunnable(PreferenceTools.getFairID(getActivity())));
    }

    @Subscribe
    public void onStartDataLoaded(StartFragmentDataEvent event) {
        Timber.d("Start page: %s rotators", event.rotators.size());
        // One rotator leaves the dots hidden; three show them.
        mIndicator.setVisibility(event.rotators.size() > 1 ? View.VISIBLE : View.INVISIBLE);
        // The pages of a FragmentStatePagerAdapter are not replaced on a data change, so a new
        // rotator set gets a new adapter.
        if (!event.rotators.equals(mGalleryAdapter.getRotators()) && getActivity() != null && !getActivity().isFinishing()) {
            // A detached or finishing fragment gets no new adapter, since the adapter needs the
            // activity and the child fragment manager.
            mGalleryAdapter = new GalleryPagerAdapter(getChildFragmentManager(), getActivity());
            mGalleryAdapter.setData(event.rotators);
            mGalleryPager.setAdapter(mGalleryAdapter);
            mIndicator.notifyDataSetChanged();
        }
        // Runs for every event, even when the rotators are unchanged, so rotation restarts after
        // each resume.
        mGalleryPager.startRotation();
    }

    @Subscribe
    public void onFairDetailsRefresh(RefreshFairDetailsEvent event) {
        // Reads the fair ID again, so a fair changed in the meantime gets its own rotators.
        loadData();
    }
}
