/*
 * Stand-in for zbar's net.sourceforge.zbar.ImageScanner (ZBar Android bindings). The real class
 * calls a native library (libzbarjni) that can't load here, so this replacement decodes the frame
 * with zxing core instead. Written from the app's callers (ScanCheckinActivity,
 * QrScannerActivity): setConfig, scanImage returning the number of codes found, and getResults
 * with those codes. The luminance plane of the frame goes through PlanarYUVLuminanceSource,
 * HybridBinarizer and MultiFormatReader (QR codes and the other formats zxing reads).
 */
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.List;

public class ImageScanner {

    private final MultiFormatReader mReader = new MultiFormatReader();
    private SymbolSet mResults = new SymbolSet(new ArrayList<Symbol>());

    public ImageScanner() {
    }

    /** zxing chooses its own sampling, so the density settings change nothing. */
    public void setConfig(int symbology, int config, int value) {
    }

    /**
     * Decodes the image and returns how many codes were found (0 when none, or when the frame is
     * smaller than its stated size). The codes are then available from getResults.
     */
    public int scanImage(Image image) {
        List<Symbol> symbols = new ArrayList<Symbol>();
        byte[] data = image.getData();
        int width = image.getWidth();
        int height = image.getHeight();
        if (data != null && width > 0 && height > 0 && data.length >= width * height) {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
                    width, height, false);
            try {
                Result result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
                if (result.getText() != null) {
                    symbols.add(new Symbol(result.getText()));
                }
            } catch (NotFoundException e) {
                // no code in this frame
            } finally {
                mReader.reset();
            }
        }
        mResults = new SymbolSet(symbols);
        return symbols.size();
    }

    /** The codes found by the last scanImage call. */
    public SymbolSet getResults() {
        return mResults;
    }
}
