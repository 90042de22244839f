/*
 * Binds the four views of a category row to a CategoriesViewHolder. inject looks up each required
 * id in the source view and casts the view into the matching holder field; reset nulls the same
 * fields. The holder's constructor triggers inject through ButterKnife.inject.
 */
package com.brataro.adfairs.expoxxi.activities.exhibitors;

import android.support.v7.widget.AppCompatCheckBox;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brataro.adfairs.expoxxi.R;

public class CategoriesAdapter$CategoriesViewHolder$$ViewInjector<T extends CategoriesAdapter.CategoriesViewHolder> implements ButterKnife.Injector<T> {

  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is absent from the row layout, and the quoted string names
    // the field in that error.
    view = finder.findRequiredView(source, R.id.clickable_checkbox_layout, "field 'clickableLayout'");
    target.clickableLayout = finder.castView(view, R.id.clickable_checkbox_layout, "field 'clickableLayout'");
    view = finder.findRequiredView(source, R.id.checkbox, "field 'checkbox'");
    target.checkbox = finder.castView(view, R.id.checkbox, "field 'checkbox'");
    view = finder.findRequiredView(source, R.id.category_name, "field 'categoryName'");
    target.categoryName = finder.castView(view, R.id.category_name, "field 'categoryName'");
    view = finder.findRequiredView(source, R.id.category_description, "field 'categoryDescritpion'");
    target.categoryDescritpion = finder.castView(view, R.id.category_description, "field 'categoryDescritpion'");
  }

  /**
   * Clears every field set in inject, so the holder no longer references the row's views.
   */
  @Override public void reset(T target) {
    target.clickableLayout = null;
    target.checkbox = null;
    target.categoryName = null;
    target.categoryDescritpion = null;
  }
}
