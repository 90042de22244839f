/*
 * Loads one category's exhibitors off the main thread and pushes them to an
 * ExhibitorsByCategoryView. Each onResume registers on the Otto bus and starts a
 * LoadExhibitorsRunnable on the shared executor with a fresh event object. onExhibitorsLoaded
 * accepts only that same object, and onPause unregisters, so no results arrive while paused. Long
 * clicks toggle an exhibitor's favourite flag and refresh its discount notifications.
 */
package com.brataro.adfairs.expoxxi.activities.admarket.category;

import com.brataro.adfairs.expoxxi.activities.exhibitors.LoadExhibitorsRunnable;
import com.brataro.adfairs.expoxxi.model.Discount;
import com.brataro.adfairs.expoxxi.model.Exhibitor;
import com.brataro.adfairs.expoxxi.model.FairEvent;
import com.brataro.adfairs.expoxxi.utils.ExecutorProvider;
import com.brataro.adfairs.expoxxi.utils.bus.BusProvider;
import com.brataro.adfairs.expoxxi.utils.bus.ExhibitorsLoadedEvent;
import com.brataro.adfairs.expoxxi.utils.notifications.DiscountNoti;
import com.squareup.otto.Subscribe;

import java.util.List;

public class ExhibitorsByCategoryPresenter {

    private ExhibitorsByCategoryView mView;
    private List<Exhibitor> mExhibitors;
    private List<Exhibitor> mPromotedExhibitors;
    private ExhibitorsLoadedEvent mEvent;
    private long mCategoryId;
    private long mFairId;

    public ExhibitorsByCategoryPresenter(ExhibitorsByCategoryView view, long fairId, long categoryId) {
        mView = view;
        mCategoryId = categoryId;
        mFairId = fairId;
    }

    public void onResume() {
        BusProvider.getInstance().register(this);
        // A new instance per resume means that results from an earlier load, for example one still
        // running when the screen paused, fail the identity check in onExhibitorsLoaded.
        mEvent = new ExhibitorsLoadedEvent();
        ExecutorProvider.getInstance().execute(new LoadExhibitorsRunnable(mFairId, mEvent, mCategoryId));

        // The loading indicator appears only when nothing is cached, so a resume after data has
        // arrived refreshes the list in place.
        if (mExhibitors == null || mExhibitors.size() == 0)
            mView.showLoading();
    }

    public void onPause() {
        BusProvider.getInstance().unregister(this);
    }

    @Subscribe
    public void onExhibitorsLoaded(ExhibitorsLoadedEvent event) {
        if (mEvent == event) {
            mExhibitors = event.fetchedExhibitors;
            mPromotedExhibitors = event.promotedExhibitors;

            mView.hideLoading();
            if (mView != null)
                mView.setExhibitors(mExhibitors, mPromotedExhibitors);
        }
    }

    public void onExhibitorLongClicked(Exhibitor exhibitor) {
        // The flag is flipped and saved first, so DiscountNoti receives the exhibitor in its new
        // favourite state.
        exhibitor.isFavourite = !exhibitor.isFavourite;
        exhibitor.save();

        List<Discount> discounts = Discount.getActiveByExhibitor(exhibitor.fairID, exhibitor.getId());
        FairEvent fair = FairEvent.getFairEvent(mFairId);
        DiscountNoti.handleNotifications(mView.getContext(), discounts, exhibitor, fair);
    }
}
