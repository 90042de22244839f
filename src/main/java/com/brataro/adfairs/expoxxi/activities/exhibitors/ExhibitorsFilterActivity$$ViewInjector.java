/*
 * Binds the filter activity's views. inject looks each id up in source through the finder, casts
 * the view and stores it in the matching field, and reset clears those fields again. The
 * description strings name the field so the finder can report which required view was missing or
 * of the wrong type.
 */
package com.brataro.adfairs.expoxxi.activities.exhibitors;

import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brataro.adfairs.expoxxi.R;

public class ExhibitorsFilterActivity$$ViewInjector<T extends com.brataro.adfairs.expoxxi.activities.exhibitors.ExhibitorsFilterActivity> implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
        target.mListView = (ListView) finder.castView(view, R.id.list_view, "field 'mListView'");
        view = (View) finder.findRequiredView(source, R.id.checkbox, "field 'mSelectAll'");
        target.mSelectAll = (AppCompatCheckBox) finder.castView(view, R.id.checkbox, "field 'mSelectAll'");
        view = (View) finder.findRequiredView(source, R.id.category_name, "field 'mSelectAllText'");
        target.mSelectAllText = (TextView) finder.castView(view, R.id.category_name, "field 'mSelectAllText'");
        view = (View) finder.findRequiredView(source, R.id.clickable_checkbox_layout, "field 'mSelectAllLayout'");
        target.mSelectAllLayout = (LinearLayout) finder.castView(view, R.id.clickable_checkbox_layout, "field 'mSelectAllLayout'");
        view = (View) finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
        target.mToolbar = (Toolbar) finder.castView(view, R.id.toolbar, "field 'mToolbar'");
    }

    @Override
    public void reset(T target) {
        target.mListView = null;
        target.mSelectAll = null;
        target.mSelectAllText = null;
        target.mSelectAllLayout = null;
        target.mToolbar = null;
    }
}
