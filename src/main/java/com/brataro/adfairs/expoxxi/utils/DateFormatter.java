package com.brataro.adfairs.expoxxi.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Formats date ranges for fair and discount rows, e.g. "12.05.2016 - 14.05.2016", or one date
 * when a fair lasts a single day.
 */
public class DateFormatter {

    private static final String DATE_PATTERN = "dd.MM.yyyy";
    private static final String DATE_TIME_PATTERN = "dd.MM.yyyy HH:mm";

    private DateFormatter() {
    }

    public static String dateStringFromDateToData(Date from, Date to) {
        return dateStringFromDateToData(from, to, false, false);
    }

    /**
     * The flags add the time of day to the start and to the end date. A missing date leaves its
     * side out.
     */
    public static String dateStringFromDateToData(Date from, Date to, boolean showFromTime, boolean showToTime) {
        String fromText = format(from, showFromTime);
        String toText = format(to, showToTime);
        if (fromText.isEmpty() || toText.isEmpty()) {
            return fromText + toText;
        }
        if (!showFromTime && !showToTime && isSameDay(from, to)) {
            return fromText;
        }
        return fromText + " - " + toText;
    }

    private static String format(Date date, boolean withTime) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(withTime ? DATE_TIME_PATTERN : DATE_PATTERN, Locale.getDefault()).format(date);
    }

    private static boolean isSameDay(Date first, Date second) {
        Calendar a = Calendar.getInstance();
        a.setTime(first);
        Calendar b = Calendar.getInstance();
        b.setTime(second);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
