package com.brataro.adfairs.expoxxi.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats date ranges for fair and discount rows, e.g. "12.05.2016 - 14.05.2016".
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
        return fromText + " - " + toText;
    }

    private static String format(Date date, boolean withTime) {
        if (date == null) {
            return "";
        }
        return new SimpleDateFormat(withTime ? DATE_TIME_PATTERN : DATE_PATTERN, Locale.getDefault()).format(date);
    }
}
