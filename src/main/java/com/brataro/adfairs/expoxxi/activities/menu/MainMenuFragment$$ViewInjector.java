/*
 * Binds the menu fragment's four header views to its fields by resource id, and clears them again.
 * inject looks up each view through the finder, casts it to the field's type and assigns it. reset
 * nulls the same four fields that inject set.
 */
package com.brataro.adfairs.expoxxi.activities.menu;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.views.universal.CircleImageView;

public class MainMenuFragment$$ViewInjector<T extends com.brataro.adfairs.expoxxi.activities.menu.MainMenuFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the source, so a missing view is reported
    // with the quoted field name instead of leaving the field null.
    view = finder.findRequiredView(source, R.id.fairTitleTextView, "field 'mAccountText'");
    target.mAccountText = (TextView) finder.castView(view, R.id.fairTitleTextView, "field 'mAccountText'");
    view = finder.findRequiredView(source, R.id.fairDateTextView, "field 'mDateText'");
    target.mDateText = (TextView) finder.castView(view, R.id.fairDateTextView, "field 'mDateText'");
    view = finder.findRequiredView(source, R.id.circleImage, "field 'mCircleImageView'");
    target.mCircleImageView = (CircleImageView) finder.castView(view, R.id.circleImage, "field 'mCircleImageView'");
    view = finder.findRequiredView(source, R.id.fairImage, "field 'mCover'");
    target.mCover = (ImageView) finder.castView(view, R.id.fairImage, "field 'mCover'");
  }

  /**
   * Only the fields assigned in inject are cleared here, so adding a binding above means adding
   * its null assignment here too.
   */
  @Override public void reset(T target) {
    target.mAccountText = null;
    target.mDateText = null;
    target.mCircleImageView = null;
    target.mCover = null;
  }
}
