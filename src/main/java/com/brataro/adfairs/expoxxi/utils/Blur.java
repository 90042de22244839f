package com.brataro.adfairs.expoxxi.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A plain box blur in Java: three horizontal and vertical passes of a running average, which
 * come close to a Gaussian blur. The source bitmap is left as it is.
 */
public class Blur {

    private static final int PASSES = 3;

    /**
     * Returns a new, blurred copy of src; a radius below 1 gives an unblurred copy.
     */
    public static Bitmap fastblur(Context context, Bitmap src, int radius) {
        Bitmap bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (radius < 1 || width == 0 || height == 0) {
            return bitmap;
        }

        int[] pixels = new int[width * height];
        int[] buffer = new int[Math.max(width, height)];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int pass = 0; pass < PASSES; pass++) {
            for (int y = 0; y < height; y++) {
                blurLine(pixels, buffer, y * width, 1, width, radius);
            }
            for (int x = 0; x < width; x++) {
                blurLine(pixels, buffer, x, width, height, radius);
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Replaces each of the length pixels from start (step apart) by the average of the pixels
     * within radius of it along the line; pixels past the ends count as the end pixel.
     */
    private static void blurLine(int[] pixels, int[] buffer, int start, int step, int length, int radius) {
        for (int i = 0; i < length; i++) {
            buffer[i] = pixels[start + i * step];
        }
        int window = 2 * radius + 1;
        long a = 0;
        long r = 0;
        long g = 0;
        long b = 0;
        for (int i = -radius; i <= radius; i++) {
            int color = buffer[clamp(i, length)];
            a += color >>> 24;
            r += (color >> 16) & 0xff;
            g += (color >> 8) & 0xff;
            b += color & 0xff;
        }
        for (int i = 0; i < length; i++) {
            pixels[start + i * step] = (int) ((a / window) << 24 | (r / window) << 16 | (g / window) << 8 | (b / window));
            int out = buffer[clamp(i - radius, length)];
            int in = buffer[clamp(i + radius + 1, length)];
            a += (in >>> 24) - (out >>> 24);
            r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
            g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
            b += (in & 0xff) - (out & 0xff);
        }
    }

    private static int clamp(int index, int length) {
        return index < 0 ? 0 : (index >= length ? length - 1 : index);
    }
}
