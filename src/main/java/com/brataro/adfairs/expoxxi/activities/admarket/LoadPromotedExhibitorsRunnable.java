/*
 * Fills the caller's event with the fair's promoted exhibitors and posts that same event object on
 * the bus, so the event is changed in place and not copied.
 */
package com.brataro.adfairs.expoxxi.activities.admarket;

import com.brataro.adfairs.expoxxi.model.Exhibitor;
import com.brataro.adfairs.expoxxi.utils.bus.BusProvider;
import com.brataro.adfairs.expoxxi.utils.bus.ExhibitorsLoadedEvent;

public class LoadPromotedExhibitorsRunnable implements Runnable {
	private long mFairId;
	private ExhibitorsLoadedEvent mEvent;

	public LoadPromotedExhibitorsRunnable(long fairId, ExhibitorsLoadedEvent event) {
		mFairId = fairId;
		mEvent = event;
	}

	@Override
	public void run() {
		mEvent.promotedExhibitors = Exhibitor.getAllPromotedByFairId(mFairId);
		BusProvider.getInstance().post(mEvent);
	}
}
