/*
 * Binds the three views that ExhibitorsByCategoryActivity marks with @InjectView. inject looks up
 * each id in the source through the finder and casts it to the field's type; reset clears the
 * fields again.
 */
package com.brataro.adfairs.expoxxi.activities.admarket.category;

import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.views.universal.EmptySpaceView;

public class ExhibitorsByCategoryActivity$$ViewInjector<T extends ExhibitorsByCategoryActivity> implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The required lookup fails, naming the field, when the layout lacks the id, instead of
        // leaving a null field.
        view = (View) finder.findRequiredView(source, R.id.listView, "field 'mListView'");
        target.mListView = (ListView) finder.castView(view, R.id.listView, "field 'mListView'");
        view = (View) finder.findRequiredView(source, R.id.progressBar, "field 'mProgressBar'");
        target.mProgressBar = (ProgressBar) finder.castView(view, R.id.progressBar, "field 'mProgressBar'");
        view = (View) finder.findRequiredView(source, R.id.empty_space_view, "field 'mEmptySpaceView'");
        target.mEmptySpaceView = (EmptySpaceView) finder.castView(view, R.id.empty_space_view, "field 'mEmptySpaceView'");
    }

    @Override
    public void reset(T target) {
        // After reset, the activity's view fields stay null until inject runs again.
        target.mListView = null;
        target.mProgressBar = null;
        target.mEmptySpaceView = null;
    }
}
