/*
 * Binds the fragment's mListView to the view with id categoriesList during injection, failing if
 * that view is missing or is not a ParallaxListView, and clears it again on reset.
 */
package com.brataro.adfairs.expoxxi.activities.admarket;

import android.view.View;

import butterknife.ButterKnife;

import com.brataro.adfairs.expoxxi.R;
import com.nirhart.parallaxscroll.views.ParallaxListView;

public class CategoriesStartFragment$$ViewInjector<T extends CategoriesStartFragment> implements ButterKnife.Injector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.categoriesList, "field 'mListView'");
        target.mListView = (ParallaxListView) finder.castView(view, R.id.categoriesList, "field 'mListView'");
    }

    @Override public void reset(T target) {
        target.mListView = null;
    }
}
