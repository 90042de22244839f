/*
 * Queries one fair's exhibitors (passing "title" as the last argument), its promoted exhibitors
 * and its rooms on whichever thread runs it. It puts all three results into one MapDataLoadedEvent
 * and posts that event on the shared bus.
 */
package com.brataro.adfairs.expoxxi.activities.map;

import com.brataro.adfairs.expoxxi.model.Exhibitor;
import com.brataro.adfairs.expoxxi.model.Room;
import com.brataro.adfairs.expoxxi.utils.bus.BusProvider;
import com.brataro.adfairs.expoxxi.utils.bus.MapDataLoadedEvent;

public class LoadMapDataRunnable implements Runnable {

    long mFairId;

    public LoadMapDataRunnable(long fairId) {
        mFairId = fairId;
    }

    @Override
    public void run() {
        MapDataLoadedEvent event = new MapDataLoadedEvent();
        event.fetchedExhibitors = Exhibitor.getAllByFairId(mFairId, null, "title");
        event.promotedExhibitors = Exhibitor.getAllPromotedByFairId(mFairId);
        event.rooms = Room.getAllByFairId(mFairId);
        BusProvider.getInstance().post(event);
    }
}
