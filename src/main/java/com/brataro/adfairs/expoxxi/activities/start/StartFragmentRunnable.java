/*
 * Loads the fair with the given id through an ActiveAndroid query. It gathers the fair's favourite
 * exhibitor and event counts and its rotators sorted by Rotator.mComparator, then posts them
 * together as one StartFragmentDataEvent on the bus. When no fair matches the id, nothing is
 * posted.
 */
package com.brataro.adfairs.expoxxi.activities.start;

import com.activeandroid.query.Select;
import com.brataro.adfairs.expoxxi.model.FairEvent;
import com.brataro.adfairs.expoxxi.model.Rotator;
import com.brataro.adfairs.expoxxi.utils.bus.BusProvider;
import com.brataro.adfairs.expoxxi.utils.bus.StartFragmentDataEvent;

import java.util.Collections;

public class StartFragmentRunnable implements Runnable {
    long mFairId;

    public StartFragmentRunnable(long id) {
        mFairId = id;
    }

    @Override
    public void run() {
        StartFragmentDataEvent event = new StartFragmentDataEvent();
        FairEvent fairEvent = new Select().from(FairEvent.class).where("fairEventID=?", mFairId).executeSingle();
        if (fairEvent != null) {
            event.favouritesCount = fairEvent.favouriteExhibitorsCount();
            event.remindersCount = fairEvent.favouriteEventsCount();
            event.rotators = Rotator.getRotatorsByFairId(mFairId);
            // Sorts the list in place before posting, so subscribers receive the rotators already
            // ordered.
            Collections.sort(event.rotators, Rotator.mComparator);
            BusProvider.getInstance().post(event);
        }
    }
}
