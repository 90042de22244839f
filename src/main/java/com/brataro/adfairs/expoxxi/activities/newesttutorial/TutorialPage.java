/*
 * Holds the resource ids for one tutorial page: the main image, an optional small icon, the
 * description and its bold part.
 */
package com.brataro.adfairs.expoxxi.activities.newesttutorial;

public class TutorialPage {
    public final int imageResId;
    public final int smallIcoResId;
    public final int descResId;
    public final int boldDescPartRedId;

    /**
     * Uses -1 as the small-icon id, which isIco reads as no icon.
     */
    public TutorialPage(int imageResId, int descResId, int boldDescPartRedId) {
        this(imageResId, -1, descResId, boldDescPartRedId);
    }

    public TutorialPage(int imageResId, int smallIcoResId, int descResId, int boldDescPartRedId) {
        this.imageResId = imageResId;
        this.smallIcoResId = smallIcoResId;
        this.descResId = descResId;
        this.boldDescPartRedId = boldDescPartRedId;
    }

    public boolean isIco(){
        return smallIcoResId != -1;
    }
}
