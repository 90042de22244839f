/*
 * Orders exhibitors by title, ignoring case by lowercasing both titles with the default locale
 * before comparing; a null title throws.
 */
package com.brataro.adfairs.expoxxi.activities.exhibitors;

import com.brataro.adfairs.expoxxi.model.Exhibitor;

import java.util.Comparator;

public class ExhibitorComparator implements Comparator<Exhibitor> {
    public ExhibitorComparator() {
    }

    @Override
    public int compare(Exhibitor lhs, Exhibitor rhs) {
        return lhs.title.toLowerCase().compareTo(rhs.title.toLowerCase());
    }
}
