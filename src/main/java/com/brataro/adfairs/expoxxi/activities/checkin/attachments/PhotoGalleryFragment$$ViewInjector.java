/*
 * Binds PhotoGalleryFragment.mImageView to the R.id.imageView view during injection and clears
 * that reference on reset.
 */
package com.brataro.adfairs.expoxxi.activities.checkin.attachments;

import android.view.View;

import butterknife.ButterKnife;

import com.brataro.adfairs.expoxxi.R;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

/**
 * Generated injector for PhotoGalleryFragment.
 */
public class PhotoGalleryFragment$$ViewInjector<T extends PhotoGalleryFragment> implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails if the layout lacks the view, using the quoted field name in its
        // message.
        view = (View)finder.findRequiredView(source, R.id.imageView, "field 'mImageView'");
        target.mImageView = (SubsamplingScaleImageView) finder.castView(view, R.id.imageView, "field 'mImageView'");
    }

    @Override
    public void reset(T target) {
        // Dropping the reference lets the fragment release the destroyed view.
        target.mImageView = null;
    }
}
