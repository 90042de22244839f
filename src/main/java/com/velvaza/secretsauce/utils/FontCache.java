package com.velvaza.secretsauce.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

/**
 * Loads typefaces from the app's assets once and keeps them, since each createFromAsset call
 * would load the font file again.
 */
public class FontCache {

    private static final Map<String, Typeface> sCache = new HashMap<>();

    private FontCache() {
    }

    /**
     * Returns the typeface of the given asset font file, or null when it cannot be loaded (the
     * view then keeps the default font).
     */
    public static Typeface get(String assetName, Context context) {
        synchronized (sCache) {
            Typeface typeface = sCache.get(assetName);
            if (typeface == null && context != null) {
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), assetName);
                    sCache.put(assetName, typeface);
                } catch (RuntimeException e) {
                    Timber.e(e, "Could not load font %s", assetName);
                }
            }
            return typeface;
        }
    }
}
