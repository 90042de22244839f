package com.brataro.adfairs.expoxxi.views.universal;

import java.util.Arrays;
import java.util.List;

/**
 * Picks a colour from a palette by a key's hash, so the same key always gets the same colour.
 */
public class ColorGenerator {

    public static final ColorGenerator MATERIAL = new ColorGenerator(Arrays.asList(
            0xffe57373, 0xfff06292, 0xffba68c8, 0xff9575cd, 0xff7986cb, 0xff64b5f6,
            0xff4fc3f7, 0xff4dd0e1, 0xff4db6ac, 0xff81c784, 0xffaed581, 0xffff8a65,
            0xffd4e157, 0xffffd54f, 0xffffb74d, 0xffa1887f, 0xff90a4ae));

    private final List<Integer> mColors;

    private ColorGenerator(List<Integer> colors) {
        mColors = colors;
    }

    /**
     * A null key gets the first colour.
     */
    public int getRandomColor(String key) {
        int hash = key == null ? 0 : key.hashCode();
        int size = mColors.size();
        return mColors.get(((hash % size) + size) % size);
    }
}
