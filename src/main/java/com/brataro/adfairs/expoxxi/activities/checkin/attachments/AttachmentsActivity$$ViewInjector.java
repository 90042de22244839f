/*
 * Binds the tab strip and the pager from the inflated layout into the activity's fields and clears
 * them again on reset. findRequiredView fails if the id is absent, and castView checks that the
 * view has the expected type.
 */
package com.brataro.adfairs.expoxxi.activities.checkin.attachments;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.brataro.adfairs.expoxxi.R;

public class AttachmentsActivity$$ViewInjector<T extends AttachmentsActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The field description is used only in the error message if lookup or cast fails.
    view = (View) finder.findRequiredView(source, R.id.tabs, "field 'mTabs'");
    target.mTabs = (TabLayout) finder.castView(view, R.id.tabs, "field 'mTabs'");
    view = (View) finder.findRequiredView(source, R.id.pager, "field 'mViewPager'");
    target.mViewPager = (ViewPager) finder.castView(view, R.id.pager, "field 'mViewPager'");
  }

  /**
   * Nulls both fields so the activity holds no view references after unbinding.
   */
  @Override public void reset(T target) {
    target.mTabs = null;
    target.mViewPager = null;
  }
}
