/*
 * A License for the licenses dialog whose name and URL are set in the constructor and whose text
 * comes from a raw resource. Both the summary and the full text read the same resource through
 * getContent, so the dialog shows the full text in both places.
 */
package com.brataro.adfairs.expoxxi.utils;

import android.content.Context;

import de.psdev.licensesdialog.licenses.License;

public class CustomLicense extends License{

    String customName;
    String customUrl;
    /**
     * Raw resource id holding the license text.
     */
    int resID;

    public CustomLicense(String name, String url, int resID) {
        this.customName = name;
        this.customUrl = url;
        this.resID = resID;
    }

    @Override
    public String getName() {
        return customName;
    }

    @Override
    public String readSummaryTextFromResources(Context context) {
        return getContent(context, resID);
    }

    @Override
    public String readFullTextFromResources(Context context) {
        return getContent(context, resID);
    }

    @Override
    public String getVersion() {
        // No version is tracked, so an empty string is returned.
        return "";
    }

    @Override
    public String getUrl() {
        return customUrl;
    }
}
