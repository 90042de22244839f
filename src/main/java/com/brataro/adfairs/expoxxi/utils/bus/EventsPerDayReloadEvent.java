/*
 * Wraps a map from each Day to its list of Event objects. The constructor stores the map by
 * reference and does not copy it.
 */
package com.brataro.adfairs.expoxxi.utils.bus;

import com.brataro.adfairs.expoxxi.activities.agenda.Day;
import com.brataro.adfairs.expoxxi.model.Event;

import java.util.ArrayList;
import java.util.HashMap;

public class EventsPerDayReloadEvent {

	public HashMap<Day, ArrayList<Event>> eventsPerDay;

	public EventsPerDayReloadEvent(HashMap<Day, ArrayList<Event>> eventsPerDay) {
		this.eventsPerDay = eventsPerDay;
	}

}
