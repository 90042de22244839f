/*
 * Binds the settings layout to a SettingsFragment: inject looks up each required view by id, casts
 * it into the matching fragment field, and attaches a debouncing click listener on the terms view
 * that calls showTermsOfService. reset clears the view fields again.
 */
package com.brataro.adfairs.expoxxi.activities;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.views.universal.BetterSwitch;

public class SettingsFragment$$ViewInjector<T extends SettingsFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.push_layout, "field 'mSwitchLayout'");
    target.mSwitchLayout = finder.castView(view, R.id.push_layout, "field 'mSwitchLayout'");
    view = finder.findRequiredView(source, R.id.push_switch, "field 'mPushSwitch'");
    target.mPushSwitch = finder.castView(view, R.id.push_switch, "field 'mPushSwitch'");
    view = finder.findRequiredView(source, R.id.licenses, "field 'mLicenses'");
    target.mLicenses = finder.castView(view, R.id.licenses, "field 'mLicenses'");
    // The terms view is not stored in any field; it is looked up only so the click listener can be
    // attached.
    view = finder.findRequiredView(source, R.id.terms_of_service, "method 'showTermsOfService'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.showTermsOfService();
        }
      });
  }

  /**
   * Only the three view fields are cleared; the click listener set in inject stays on the terms
   * view.
   */
  @Override public void reset(T target) {
    target.mSwitchLayout = null;
    target.mPushSwitch = null;
    target.mLicenses = null;
  }
}
