/*
 * Starts background exhibitor searches and passes their results to an ExhibitorsSearchView,
 * matching each result event to the search that produced it. searchExhibitors hands a fresh event
 * to a SearchExhibitorsRunnable on a shared executor. The runnable posts that event on the bus,
 * and onExhibitorsLoaded receives it while the presenter is registered between onResume and
 * onPause.
 */
package com.brataro.adfairs.expoxxi.activities.admarket.search;

import android.content.Context;

import com.brataro.adfairs.expoxxi.model.Discount;
import com.brataro.adfairs.expoxxi.model.Exhibitor;
import com.brataro.adfairs.expoxxi.model.FairEvent;
import com.brataro.adfairs.expoxxi.utils.ExecutorProvider;
import com.brataro.adfairs.expoxxi.utils.bus.BusProvider;
import com.brataro.adfairs.expoxxi.utils.bus.ExhibitorsLoadedEvent;
import com.brataro.adfairs.expoxxi.utils.notifications.DiscountNoti;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.List;

public class ExhibitorsSearchPresenter {

	private WeakReference<Context> mContext;
	private ExhibitorsSearchView mView;
	private ExhibitorsLoadedEvent mEvent;
	private String mSearchStr;
	private long mFairId;

	public ExhibitorsSearchPresenter(Context ctx, ExhibitorsSearchView view, long fairID) {
		mContext = new WeakReference<>(ctx);
		mView = view;
		mFairId = fairID;
	}

	public void searchExhibitors(CharSequence text) {
		mSearchStr = text.toString();
		mEvent = new ExhibitorsLoadedEvent();
		showLoading();
		// Passes false, so results come back sorted by title alone.
		ExecutorProvider.getInstance().execute(new SearchExhibitorsRunnable(mEvent, mSearchStr, mFairId, false));
	}

	public void onResume() {
		BusProvider.getInstance().register(this);
		if (mEvent != null && mEvent.fetchedExhibitors != null) {
			onExhibitorsLoaded(mEvent);
		}
	}

	public void onPause() {
		BusProvider.getInstance().unregister(this);
	}

	@Subscribe
	public void onExhibitorsLoaded(ExhibitorsLoadedEvent e) {
		// Identity check: each search makes a new event, so results from an older, slower search
		// are ignored and only the latest query updates the view.
		if (e == mEvent) { // my event
			if (mView != null) {
				mView.setExhibitors(mEvent.fetchedExhibitors);
				hideLoading();
			}
		}
	}

	private void showLoading() {
		if (mView != null) {
			mView.showLoading();
		}
	}

	private void hideLoading() {
		if (mView != null) {
			mView.hideLoading();
		}
	}

	public void onExhibitorLongClicked(Exhibitor item) {
		// Toggles and saves the favourite flag, then hands the exhibitor's active discounts to
		// DiscountNoti; that step is skipped once the weakly held context is gone.
		item.isFavourite = !item.isFavourite;
		item.save();
		List<Discount> discounts = Discount.getActiveByExhibitor(item.fairID, item.getId());
		FairEvent event = FairEvent.getFairEvent(mFairId);
		if (mContext.get() != null) {
			DiscountNoti.handleNotifications(mContext.get(), discounts, item, event);
		}
	}
}
