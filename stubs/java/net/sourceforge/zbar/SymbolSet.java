/*
 * Stand-in for zbar's net.sourceforge.zbar.SymbolSet (ZBar Android bindings), whose native library
 * can't load here. Written from the app's callers (ScanCheckinActivity, QrScannerActivity): the
 * codes found in the last scanned image, iterated with for-each.
 */
package net.sourceforge.zbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SymbolSet implements Iterable<Symbol> {

    private final List<Symbol> mSymbols;

    SymbolSet(List<Symbol> symbols) {
        mSymbols = Collections.unmodifiableList(new ArrayList<Symbol>(symbols));
    }

    @Override
    public Iterator<Symbol> iterator() {
        return mSymbols.iterator();
    }
}
