package com.brataro.adfairs.expoxxi.utils;

import java.util.Date;

import timber.log.Timber;

/**
 * Util class for a QR Scanner
 */
public class QrScannerUtils {

    public static final String EXHIBITOR_URL_PART = "/goto/";

    /**
     * Used to determine if 3 seconds has elapsed since the scanning results time stamp
     * @param date the time stamp from the scan results
     * @return boolean value determining if enough time has elapsed to allow for another scan
     */
    public static boolean canPerformScan(Date date) {
        // A null time stamp means no previous scan, so scanning is allowed at once.
        boolean result = true;

        if (date != null) {
            Date today = new Date();
            Date threeSecondsAheadOfLast = new Date();
            threeSecondsAheadOfLast.setTime(date.getTime() + 3000L);

            // Strictly after: a scan exactly 3000 ms after the last one is still refused.
            result = today.after(threeSecondsAheadOfLast);
        }

        return result;
    }

    /**
     * @param url full scan URL
     * @return a representation of a scan result
     */
    public static FairExhibitorScan parseUrl(String url) {
        FairExhibitorScan result = new FairExhibitorScan();
        result.fullUrl = url;
        // Only the part before the first slash is kept, so any path in the instance string is
        // ignored when matching the scanned host.
        String[] instanceUrlArr = "scan.instance.example".split("/");
        String instanceUrlSplit = "http://" + instanceUrlArr[0];
        // Split happens before the instance check; if "/goto/" appears more than once the result
        // has more than two parts and no ids are parsed.
        String[] qrParts = url.split(EXHIBITOR_URL_PART);
        // The prefix is plain http, so an https URL to the same host counts as a wrong instance.
        if (url.startsWith(instanceUrlSplit)) {
            result.correctInstance = true;
            if (qrParts.length == 2) {
                String[] targetParts = qrParts[1].split("/");
                // With exactly "fair/exhibitor" both ids are read; any other count reads only the
                // first part as the fair id. A non-numeric part makes parseLong throw
                // NumberFormatException.
                if (targetParts.length == 2) {
                    result.hasExhibitor = true;
                    result.fairId = Long.parseLong(targetParts[0]);
                    result.exhibitorId = Long.parseLong(targetParts[1]);
                } else {
                    result.hasExhibitor = false;
                    result.fairId = Long.parseLong(targetParts[0]);
                }
            }
        } else {
            Timber.w("parseUrl - wrong instance: %s", url);
        }

        // On a wrong instance or an unmatched shape the ids stay -1 and both flags stay false.
        return result;
    }

    /**
     * Class used as a simple representation of  QR scan result
     */
    public static class FairExhibitorScan {
        /**
         * Full URL scanned
         */
        public String fullUrl;
        /**
         * Extracted fair id
         */
        public long fairId = -1L;
        /**
         * Extracted exhibitor id
         */
        public long exhibitorId = -1L;
        /**
         * exhibitor id present in code
         */
        public boolean hasExhibitor = false;
        /**
         * Is code for proper instance.
         */
        public boolean correctInstance = false;
    }
}
