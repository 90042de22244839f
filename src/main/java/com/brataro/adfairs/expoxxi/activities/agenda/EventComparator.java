/*
 * Orders events by their start date, earliest first, for sorting agenda lists.
 */
package com.brataro.adfairs.expoxxi.activities.agenda;

import com.brataro.adfairs.expoxxi.model.Event;

import java.util.Comparator;

public class EventComparator implements Comparator<Event> {

    @Override
    public int compare(Event lhs, Event rhs) {
        return lhs.fromDate.compareTo(rhs.fromDate);
    }
}
