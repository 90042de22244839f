/*
 * Binds the five view fields of ExhibitorsSearchActivity to their layout ids when
 * ButterKnife.inject runs, and clears them again on reset.
 */
package com.brataro.adfairs.expoxxi.activities.admarket.search;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.views.universal.EmptySpaceView;

public class ExhibitorsSearchActivity$$ViewInjector<T extends com.brataro.adfairs.expoxxi.activities.admarket.search.ExhibitorsSearchActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field name if the id is missing from the layout, so
    // injection stops rather than leaving the field null.
    view = finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
    // castView converts the found view to the field's type and names the field if the type does
    // not match.
    target.mListView = finder.castView(view, R.id.list_view, "field 'mListView'");
    view = finder.findRequiredView(source, R.id.progressBar, "field 'mLoadingView'");
    target.mLoadingView = finder.castView(view, R.id.progressBar, "field 'mLoadingView'");
    view = finder.findRequiredView(source, R.id.cancel_button, "field 'mCancelBtn'");
    target.mCancelBtn = finder.castView(view, R.id.cancel_button, "field 'mCancelBtn'");
    view = finder.findRequiredView(source, R.id.search_edit_text, "field 'mSearchView'");
    target.mSearchView = finder.castView(view, R.id.search_edit_text, "field 'mSearchView'");
    view = finder.findRequiredView(source, R.id.empty_space_view, "field 'mEmptyView'");
    target.mEmptyView = finder.castView(view, R.id.empty_space_view, "field 'mEmptyView'");
  }

  /**
   * Setting the fields to null drops the activity's references to the views.
   */
  @Override public void reset(T target) {
    target.mListView = null;
    target.mLoadingView = null;
    target.mCancelBtn = null;
    target.mSearchView = null;
    target.mEmptyView = null;
  }
}
