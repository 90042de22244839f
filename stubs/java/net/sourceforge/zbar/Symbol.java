/*
 * Stand-in for zbar's net.sourceforge.zbar.Symbol (ZBar Android bindings), whose native library
 * can't load here. Written from the app's callers (ScanCheckinActivity, QrScannerActivity): one
 * decoded code and its text.
 */
package net.sourceforge.zbar;

public class Symbol {

    private final String mData;

    Symbol(String data) {
        mData = data;
    }

    /** The decoded text of the code. */
    public String getData() {
        return mData;
    }
}
