/*
 * Binds AgendaContainerFragment's five view fields from the inflated layout when
 * ButterKnife.inject runs, and clears them in reset. Each view is looked up by id as required and
 * then cast to the field's declared type. The quoted field name appears in the error raised when a
 * view is missing or has the wrong type.
 */
package com.brataro.adfairs.expoxxi.activities.agenda;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.views.universal.EmptySpaceView;
import com.brataro.adfairs.expoxxi.widgets.FakeTitlePageIndicator;

public class AgendaContainerFragment$$ViewInjector<T extends AgendaContainerFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails for a missing id, so the layout must contain all five views.
    view = finder.findRequiredView(source, R.id.searchListView, "field 'mSearchListView'");
    target.mSearchListView = (ListView) finder.castView(view, R.id.searchListView, "field 'mSearchListView'");
    view = finder.findRequiredView(source, R.id.indicator, "field 'mIndicator'");
    target.mIndicator = (FakeTitlePageIndicator) finder.castView(view, R.id.indicator, "field 'mIndicator'");
    view = finder.findRequiredView(source, R.id.empty_space_view, "field 'mEmptySpaceView'");
    target.mEmptySpaceView = (EmptySpaceView) finder.castView(view, R.id.empty_space_view, "field 'mEmptySpaceView'");
    view = finder.findRequiredView(source, R.id.loading_view, "field 'mLoadingView'");
    target.mLoadingView = (FrameLayout) finder.castView(view, R.id.loading_view, "field 'mLoadingView'");
    view = finder.findRequiredView(source, R.id.events_listview, "field 'mEventsListView'");
    target.mEventsListView = (ListView) finder.castView(view, R.id.events_listview, "field 'mEventsListView'");
  }

  /**
   * Nulls the same five fields so the fragment stops referring to the views it had been bound to.
   */
  @Override public void reset(T target) {
    target.mSearchListView = null;
    target.mIndicator = null;
    target.mEmptySpaceView = null;
    target.mLoadingView = null;
    target.mEventsListView = null;
  }
}
