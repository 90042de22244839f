/*
 * Binds the three views of a tutorial page onto a TutorialViewHolder and clears them again, as a
 * ButterKnife.Injector. inject looks up each view by id in the source and casts it into the
 * matching field, and reset nulls all three fields.
 */
package com.brataro.adfairs.expoxxi.activities.newesttutorial;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brataro.adfairs.expoxxi.R;

public class TutorialViewHolder$$ViewInjector<T extends TutorialViewHolder> implements ButterKnife.Injector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails when the id is not in the source, and the quoted field name
        // appears in that error.
        view = finder.findRequiredView(source, R.id.tutorial_main_image_iv, "field 'mainImageIv'");
        target.mainImageIv = finder.castView(view, R.id.tutorial_main_image_iv, "field 'mainImageIv'");
        view = finder.findRequiredView(source, R.id.tutorial_small_part_iv, "field 'iconSmallPartIv'");
        target.iconSmallPartIv = finder.castView(view, R.id.tutorial_small_part_iv, "field 'iconSmallPartIv'");
        view = finder.findRequiredView(source, R.id.tutorial_page_desc_tv, "field 'descTv'");
        target.descTv = finder.castView(view, R.id.tutorial_page_desc_tv, "field 'descTv'");
    }

    /**
     * Nulling the fields lets the holder stop referencing views of a layout that is no longer
     * used.
     */
    @Override public void reset(T target) {
        target.mainImageIv = null;
        target.iconSmallPartIv = null;
        target.descTv = null;
    }
}
