/*
 * Supplies icon bitmaps for POI types in a selected and a deselected variant, decoding each from
 * drawable resources on first use. Each decoded bitmap is remembered in one of two static caches
 * keyed by type. getPoiBitmap checks the cache matching the requested state; when the weakly held
 * bitmap has been collected or recycled, it calls loadBitmap and stores a fresh weak reference.
 * Because the references are weak, a bitmap stays cached only while something else still holds it.
 */
package com.brataro.adfairs.expoxxi.activities.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.model.POI;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

/**
 * Helper class to deliver bitmap for given POI type
 */
public class PoiIconHelper {
    // static caches for selected and deselected bitmaps
    private static final Hashtable<POI.POITYPE, WeakReference<Bitmap>> selectedBitmapsCache = new Hashtable<POI.POITYPE, WeakReference<Bitmap>>();
    /**
     * Kept separate from the selected cache because each type maps to a different drawable per
     * state, so one type can have an entry in both maps.
     */
    private static final Hashtable<POI.POITYPE, WeakReference<Bitmap>> deselectedBitmapsCache = new Hashtable<POI.POITYPE, WeakReference<Bitmap>>();

    /**
     * Returns null for a null type or for a type loadBitmap has no drawable for. In the second
     * case a weak reference to null is stored, so every later call for that type tries to load it
     * again.
     */
    public static Bitmap getPoiBitmap(Context context, POI.POITYPE type, boolean selected) {
        Bitmap bitmap = null;

        if (type == null) {
            // handle null
            bitmap = null;

        } else {

            if (selected) {
                // for valid POI type, try to get bitmap from cache
                if (selectedBitmapsCache.containsKey(type)) {
                    // get() yields null once the garbage collector has cleared the bitmap, which
                    // sends control to the reload below.
                    bitmap = selectedBitmapsCache.get(type).get();
                }

            } else {
                // for valid POI type, try to get bitmap from cache
                if (deselectedBitmapsCache.containsKey(type)) {
                    bitmap = deselectedBitmapsCache.get(type).get();
                }
            }

            // cached object is null - load from resources
            if (bitmap == null || bitmap.isRecycled()) {
                // A recycled bitmap can no longer be drawn, so it is treated like a cleared entry
                // and replaced.
                bitmap = loadBitmap(context, type, selected);

                if (selected) {
                    // put replaces any stale reference stored earlier for this type.
                    selectedBitmapsCache.put(type, new WeakReference<Bitmap>(bitmap));

                } else {
                    deselectedBitmapsCache.put(type, new WeakReference<Bitmap>(bitmap));
                }
            }
        }

        return bitmap;
    }

    /**
     * Maps the type and state to a drawable id and decodes that resource. drawableID stays -1 for
     * any type without a case below, which makes the method return null without touching
     * resources.
     */
    private static Bitmap loadBitmap(Context context, POI.POITYPE type, boolean selected) {
        int drawableID = -1;

        // map existing POI types to proper resource
        switch (type) {
            // Each case picks one drawable for the selected state and one for the deselected
            // state. The break after each block keeps control from falling into the next case.
            case POI_TYPE_TOILET: {
                if (selected) {
                    drawableID = R.drawable.icon_poi_wc;
                } else {
                    drawableID = R.drawable.icon_poi_wc_deselected;
                }
            }
            break;
            case POI_TYPE_CLOAKROOM: {
                if (selected) {
                    drawableID = R.drawable.icon_poi_cloakroom;
                } else {
                    drawableID = R.drawable.icon_poi_coakroom_deselected;
                }
            }
            break;
            case POI_TYPE_FOOD: {
                if (selected) {
                    drawableID = R.drawable.icon_poi_food;
                } else {
                    drawableID = R.drawable.icon_poi_food_deselected;
                }
            }
            break;
            case POI_TYPE_MEDIC: {
                if (selected) {
                    drawableID = R.drawable.icon_poi_medic;
                } else {
                    drawableID = R.drawable.icon_poi_medic_deselected;
                }
            }
            break;
            case POI_TYPE_PRESS: {
                if (selected) {
                    drawableID = R.drawable.icon_poi_press;
                } else {
                    drawableID = R.drawable.icon_poi_press_deselected;
                }
            }
            break;
            case POI_TYPE_REGISTER: {
                if (selected) {
                    drawableID = R.drawable.icon_poi_register;
                } else {
                    // Both states of this type use the same drawable, so its two cache entries
                    // hold separately decoded copies of one image.
                    drawableID = R.drawable.icon_poi_register;
                }
            }
            break;
            case POI_TYPE_SHOP: {
                if (selected) {
                    drawableID = R.drawable.icon_poi_shop;
                } else {
                    drawableID = R.drawable.icon_poi_shop_deselected;
                }
            }
            break;
            case POI_TYPE_EVENTSPOT: {
                if (selected) {
                    drawableID = R.drawable.icon_poi_event_spot;
                } else {
                    drawableID = R.drawable.icon_poi_event_spot_deselected;
                }
            }
            break;
        }

        // if proper drawable not found - return null
        if (drawableID == -1) return null;

        // finally - decode resource and return result
        return BitmapFactory.decodeResource(context.getResources(), drawableID);
    }
}
