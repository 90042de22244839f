package com.brataro.adfairs.expoxxi.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;

import com.brataro.adfairs.expoxxi.activities.Application;
import com.velvaza.secretsauce.utils.CustomTypefaceSpan;
import com.velvaza.secretsauce.utils.FontCache;

/**
 * The app's Lato typefaces from assets, and strings spanned with them for places that take text
 * but no typeface, such as action bar titles.
 */
public class FontWrapper {

    private static final String REGULAR_FONT = "latoregular.ttf";
    private static final String BOLD_FONT = "latobold.ttf";

    private FontWrapper() {
    }

    public static Typeface lightTypeface(Context context) {
        return FontCache.get(Application.LIGHT_FONT, context);
    }

    public static Typeface regularTypeface(Context context) {
        return FontCache.get(REGULAR_FONT, context);
    }

    public static Typeface boldTypeface(Context context) {
        return FontCache.get(BOLD_FONT, context);
    }

    public static CharSequence attributedLightString(Context context, String text) {
        return attributedString(lightTypeface(context), text);
    }

    public static CharSequence attributedRegularString(Context context, String text) {
        return attributedString(regularTypeface(context), text);
    }

    public static CharSequence attributedBoldString(Context context, String text) {
        return attributedString(boldTypeface(context), text);
    }

    private static CharSequence attributedString(Typeface typeface, String text) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        spannable.setSpan(new CustomTypefaceSpan(typeface), 0, spannable.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
