/*
 * Binds VipMessageActivity's spinner, title and content fields to their views by resource id when
 * ButterKnife.inject runs in onCreate; reset nulls them again.
 */
package com.brataro.adfairs.expoxxi.activities.exhibitors;

import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.brataro.adfairs.expoxxi.R;

// Generated code from Butter Knife. Do not modify!
public class VipMessageActivity$$ViewInjector<T extends com.brataro.adfairs.expoxxi.activities.exhibitors.VipMessageActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each view is looked up as required and then cast to the field's declared type; the string
    // names the field in the error raised when the view is missing.
    view = finder.findRequiredView(source, R.id.vip_name_spinner, "field 'mSpinner'");
    target.mSpinner = finder.castView(view, R.id.vip_name_spinner, "field 'mSpinner'");
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = finder.castView(view, R.id.title, "field 'mTitle'");
    view = finder.findRequiredView(source, R.id.content, "field 'mContent'");
    target.mContent = finder.castView(view, R.id.content, "field 'mContent'");
  }

  @Override public void reset(T target) {
    target.mSpinner = null;
    target.mTitle = null;
    target.mContent = null;
  }
}
