/*
 * Binds GalleryFragment's four view fields to views in an inflated layout and clears them again.
 * inject looks up each id in source through the finder and casts the view to the field's type.
 * reset sets the same four fields back to null so the fragment stops holding its views.
 */
package com.brataro.adfairs.expoxxi.activities.start;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.views.universal.CircleLogoView;

public class GalleryFragment$$ViewInjector<T extends com.brataro.adfairs.expoxxi.activities.start.GalleryFragment> implements ButterKnife.Injector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws an exception that names the quoted field when the id is absent,
        // so the layout must contain all four ids.
        view = finder.findRequiredView(source, R.id.promotedLogoImageView, "field 'mCircleLogoView'");
        target.mCircleLogoView = (CircleLogoView) finder.castView(view, R.id.promotedLogoImageView, "field 'mCircleLogoView'");
        view = finder.findRequiredView(source, R.id.promotedCoverImage, "field 'mCoverImage'");
        target.mCoverImage = (ImageView) finder.castView(view, R.id.promotedCoverImage, "field 'mCoverImage'");
        view = finder.findRequiredView(source, R.id.promotedTitleTextView, "field 'mTitleTextView'");
        target.mTitleTextView = (TextView) finder.castView(view, R.id.promotedTitleTextView, "field 'mTitleTextView'");
        view = finder.findRequiredView(source, R.id.promotedLocationTextView, "field 'mContentTextView'");
        target.mContentTextView = (TextView) finder.castView(view, R.id.promotedLocationTextView, "field 'mContentTextView'");
    }

    @Override public void reset(T target) {
        target.mCircleLogoView = null;
        target.mCoverImage = null;
        target.mTitleTextView = null;
        target.mContentTextView = null;
    }
}
