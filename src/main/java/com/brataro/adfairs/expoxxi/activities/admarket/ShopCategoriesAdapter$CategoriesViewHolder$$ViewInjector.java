/*
 * Finds the row's category_text and category_number views and stores them in the holder, failing
 * if either view is missing or is not a TextView. reset nulls both fields, so the holder no longer
 * points at that row's views.
 */
package com.brataro.adfairs.expoxxi.activities.admarket;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brataro.adfairs.expoxxi.R;

public class ShopCategoriesAdapter$CategoriesViewHolder$$ViewInjector<T extends ShopCategoriesAdapter.CategoriesViewHolder> implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, T target, Object source) {
        View view;
        // The field name string is passed so that a failed lookup or cast can report which field
        // it was binding.
        view = finder.findRequiredView(source, R.id.category_text, "field 'categoryNameTv'");
        target.categoryNameTv = (TextView) finder.castView(view, R.id.category_text, "field 'categoryNameTv'");
        view = finder.findRequiredView(source, R.id.category_number, "field 'categoryNumberTv'");
        target.categoryNumberTv = (TextView) finder.castView(view, R.id.category_number, "field 'categoryNumberTv'");
    }

    @Override
    public void reset(T target) {
        target.categoryNameTv = null;
        target.categoryNumberTv = null;
    }
}
