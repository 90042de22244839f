/*
 * Queries every check-in of one fair on the thread that runs it and posts the list to bus
 * subscribers as a CheckinsLoadedEvent.
 */
package com.brataro.adfairs.expoxxi.activities.checkin;

import com.brataro.adfairs.expoxxi.model.Checkin;
import com.brataro.adfairs.expoxxi.utils.bus.BusProvider;
import com.brataro.adfairs.expoxxi.utils.bus.CheckinsLoadedEvent;

public class LoadCheckinsRunnable implements Runnable {

    private long mFairId;

    public LoadCheckinsRunnable(long fairId) {
        mFairId = fairId;
    }

    @Override
    public void run() {
        CheckinsLoadedEvent checkinsLoadedEvent = new CheckinsLoadedEvent();
        checkinsLoadedEvent.checkins = Checkin.getAllByFairId(mFairId);
        BusProvider.getInstance().post(checkinsLoadedEvent);
    }
}
