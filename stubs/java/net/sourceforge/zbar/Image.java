/*
 * Stand-in for zbar's net.sourceforge.zbar.Image (ZBar Android bindings), whose native library
 * can't load here. Written from the app's callers (ScanCheckinActivity, QrScannerActivity): a
 * camera frame of the given size and format ("Y800" grey, or a YUV frame such as NV21 whose first
 * width * height bytes are the luminance plane) that ImageScanner decodes.
 */
package net.sourceforge.zbar;

public class Image {

    private final int mWidth;
    private final int mHeight;
    private byte[] mData;

    /**
     * The format only names the frame's layout; every format the app passes starts with the
     * luminance plane, which is all the scanner reads.
     */
    public Image(int width, int height, String format) {
        mWidth = width;
        mHeight = height;
    }

    public void setData(byte[] data) {
        mData = data;
    }

    int getWidth() {
        return mWidth;
    }

    int getHeight() {
        return mHeight;
    }

    byte[] getData() {
        return mData;
    }
}
