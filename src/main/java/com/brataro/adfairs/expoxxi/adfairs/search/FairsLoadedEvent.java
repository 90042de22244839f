/*
 * Bus message carrying the opened fairs and all valid fairs from a background load.
 */
package com.brataro.adfairs.expoxxi.adfairs.search;

import com.brataro.adfairs.expoxxi.model.FairEvent;

import java.util.List;

public class FairsLoadedEvent {

    public List<FairEvent> visitedFairs;
    public List<FairEvent> allFairs;
}
