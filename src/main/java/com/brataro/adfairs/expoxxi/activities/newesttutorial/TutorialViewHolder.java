/*
 * Holds the main image, small icon and description views of one tutorial page, which ButterKnife
 * fills in from the view passed to the constructor.
 */
package com.brataro.adfairs.expoxxi.activities.newesttutorial;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.brataro.adfairs.expoxxi.R;

public class TutorialViewHolder {
    /**
     * The fields are package-private so that the injector in the same package can assign them
     * directly.
     */
    @InjectView(R.id.tutorial_main_image_iv) ImageView mainImageIv;
    @InjectView(R.id.tutorial_small_part_iv) ImageView iconSmallPartIv;
    @InjectView(R.id.tutorial_page_desc_tv) TextView descTv;

    private final View root;

    public TutorialViewHolder(View convertView) {
        root = convertView;
        // Injection runs in the constructor, so the three fields are set before any caller can
        // read them.
        ButterKnife.inject(this, convertView);
    }
}
