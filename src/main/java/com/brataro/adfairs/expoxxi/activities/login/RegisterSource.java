/*
 * Lists the ways a visitor can sign in. Each constant carries the name sent to the backend and
 * kept in preferences, plus the icon shown for logging out; bySourceName turns a stored name back
 * into a constant.
 */
package com.brataro.adfairs.expoxxi.activities.login;

import android.text.TextUtils;

import com.brataro.adfairs.expoxxi.R;

public enum RegisterSource {
    FACEBOOK("facebook", R.drawable.log_out_fb_menu_ic), GOOGLE("google", R.drawable.log_out_google_menu_ic), MANUAL("manual", R.drawable.log_out_menu_ic);

    public final String source;
    public final int logoutIcoResId;

    RegisterSource(String source, int logoutIcoResId) {
        this.source = source;
        this.logoutIcoResId = logoutIcoResId;
    }

    public int getLogoutIcoResId() {
        return logoutIcoResId;
    }

    /**
     * Matching is exact and case-sensitive: "google" gives GOOGLE, while "Google", empty or null
     * gives null.
     */
    public static RegisterSource bySourceName(String sourceName){
        if (!TextUtils.isEmpty(sourceName)) {
            for (RegisterSource item : values()) {
                if (item.source.equals(sourceName)) {
                    return item;
                }
            }
        }
            return null;

    }

    @Override
    public String toString() {
        return source;
    }
}
