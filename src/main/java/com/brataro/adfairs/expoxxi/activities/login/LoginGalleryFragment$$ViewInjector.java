/*
 * Binds the login gallery page's title text view and gallery image view from the inflated layout
 * into its fields. findRequiredView fails at bind time if either id is absent from the layout,
 * rather than on first use.
 */
package com.brataro.adfairs.expoxxi.activities.login;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brataro.adfairs.expoxxi.R;

public class LoginGalleryFragment$$ViewInjector<T extends com.brataro.adfairs.expoxxi.activities.login.LoginGalleryFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.text, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.gallery_image, "field 'mImage'");
    target.mImage = finder.castView(view, R.id.gallery_image, "field 'mImage'");
  }

  /**
   * Drops both view references so the fragment no longer holds views it has released.
   */
  @Override public void reset(T target) {
    target.mTitle = null;
    target.mImage = null;
  }
}
