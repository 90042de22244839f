/*
 * Reads the opened fairs and all valid fairs from local storage off the main thread. It posts both
 * in one FairsLoadedEvent on the bus, where SearchPresenter.onFairsLoaded receives them.
 */
package com.brataro.adfairs.expoxxi.adfairs.search;

import com.brataro.adfairs.expoxxi.model.FairEvent;
import com.brataro.adfairs.expoxxi.utils.bus.BusProvider;

public class LoadFairsRunnable implements Runnable {

    @Override
    public void run() {
        FairsLoadedEvent event = new FairsLoadedEvent();
        event.visitedFairs = FairEvent.getAllOpened();
        event.allFairs = FairEvent.getAllValid(false);
        BusProvider.getInstance().post(event);
    }
}
