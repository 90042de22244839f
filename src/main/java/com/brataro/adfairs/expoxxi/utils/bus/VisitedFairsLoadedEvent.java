/*
 * Carries a list of fairs; the field stays null until assigned.
 */
package com.brataro.adfairs.expoxxi.utils.bus;

import com.brataro.adfairs.expoxxi.model.FairEvent;

import java.util.List;

public class VisitedFairsLoadedEvent {

	public List<FairEvent> list;

}
