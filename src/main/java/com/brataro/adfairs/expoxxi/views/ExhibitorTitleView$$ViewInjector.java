/*
 * ButterKnife injector that finds the logo and company name views of an ExhibitorTitleView by id
 * and casts them into its fields; reset sets both fields back to null.
 */
package com.brataro.adfairs.expoxxi.views;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.views.universal.CircleLogoView;

public class ExhibitorTitleView$$ViewInjector<T extends ExhibitorTitleView> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is missing from the inflated layout, so the layout must
    // contain both ids.
    view = finder.findRequiredView(source, R.id.exhibitor_row_logo, "field 'logoView'");
    target.logoView = finder.castView(view, R.id.exhibitor_row_logo, "field 'logoView'");
    view = finder.findRequiredView(source, R.id.exhibitor_row_company_name_view, "field 'companyNameView'");
    target.companyNameView = finder.castView(view, R.id.exhibitor_row_company_name_view, "field 'companyNameView'");
  }

  @Override public void reset(T target) {
    target.logoView = null;
    target.companyNameView = null;
  }
}
