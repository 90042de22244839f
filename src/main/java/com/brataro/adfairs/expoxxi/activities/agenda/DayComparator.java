/*
 * Orders Day objects chronologically by their stored start instant.
 */
package com.brataro.adfairs.expoxxi.activities.agenda;

import java.util.Comparator;

public class DayComparator implements Comparator<Day> {

    @Override
    public int compare(Day lhs, Day rhs) {
        return lhs.date.compareTo(rhs.date);
    }
}
