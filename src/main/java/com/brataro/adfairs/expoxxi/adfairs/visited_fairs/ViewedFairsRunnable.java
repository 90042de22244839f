/*
 * Loads the opened fairs through FairEvent.getAllOpened on whatever thread runs it, and posts them
 * on the shared bus as a VisitedFairsLoadedEvent.
 */
package com.brataro.adfairs.expoxxi.adfairs.visited_fairs;

import com.brataro.adfairs.expoxxi.model.FairEvent;
import com.brataro.adfairs.expoxxi.utils.bus.BusProvider;
import com.brataro.adfairs.expoxxi.utils.bus.VisitedFairsLoadedEvent;

public class ViewedFairsRunnable implements Runnable {
    @Override
    public void run() {
        VisitedFairsLoadedEvent event = new VisitedFairsLoadedEvent();
        event.list = FairEvent.getAllOpened();
        BusProvider.getInstance().post(event);
    }
}
