/*
 * Stand-in for zbar's net.sourceforge.zbar.Config (ZBar Android bindings). The real bindings need
 * a native library that can't load here; this folder replaces them with a decoder on zxing core.
 * Written from the app's callers (ScanCheckinActivity, QrScannerActivity): the two configuration
 * keys they set on the ImageScanner.
 */
package net.sourceforge.zbar;

public final class Config {

    /** Scan density across the image (every n-th column); kept by ImageScanner. */
    public static final int X_DENSITY = 1;
    /** Scan density down the image (every n-th row); kept by ImageScanner. */
    public static final int Y_DENSITY = 2;

    private Config() {
    }
}
