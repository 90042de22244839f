package com.brataro.adfairs.expoxxi.activities.discounts;

import com.brataro.adfairs.expoxxi.model.Discount;
import com.brataro.adfairs.expoxxi.utils.bus.BusProvider;
import com.brataro.adfairs.expoxxi.utils.bus.DiscountsLoadedEvent;

/**
 *  Worker thread that loads Discounts and sends
 *  back loaded current and future Discounts in {@link DiscountsLoadedEvent}
 */
public class DiscountsLoaderThread extends Thread {

    int mFairId;

    public DiscountsLoaderThread(int mFairId) {
        this.mFairId = mFairId;
    }

    @Override
    public void run() {
        super.run();
        // Both lists are read on this worker thread, and the event is posted from it, so
        // subscribers get it off the main thread unless the bus hands it over.
        DiscountsLoadedEvent busEvent = new DiscountsLoadedEvent();
        busEvent.current = Discount.getCurrentDiscounts(mFairId);
        busEvent.future = Discount.getFutureDiscounts(mFairId);
        // A single event carries both lists, and it is posted even if either list is empty.
        BusProvider.getInstance().post(busEvent);
    }
}
