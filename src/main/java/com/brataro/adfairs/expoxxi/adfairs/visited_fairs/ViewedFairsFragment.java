/*
 * Shows the visited fairs in a list with a search box in the toolbar. Each onResume registers with
 * the event bus and runs ViewedFairsRunnable on an executor. The runnable posts a
 * VisitedFairsLoadedEvent, which onFairsLoaded receives while registered, stores and hands to the
 * adapter. Search text drives the adapter's filter, and the adapter's publish callback shows or
 * hides the empty-space view. The message in that view depends on whether a query is typed.
 * Unregistering in onPause means loads that finish after pausing are not delivered here.
 */
package com.brataro.adfairs.expoxxi.adfairs.visited_fairs;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.model.FairEvent;
import com.brataro.adfairs.expoxxi.utils.ExecutorProvider;
import com.brataro.adfairs.expoxxi.utils.FontWrapper;
import com.brataro.adfairs.expoxxi.utils.bus.BusProvider;
import com.brataro.adfairs.expoxxi.utils.bus.VisitedFairsLoadedEvent;
import com.brataro.adfairs.expoxxi.views.universal.EmptySpaceView;
import com.squareup.otto.Subscribe;

import java.util.List;

import timber.log.Timber;

public class ViewedFairsFragment extends ListFragment implements ViewedFairsAdapter.OnPublishListener {
    private final String TAG = "ViewedFairsFrag TestD";
    private Activity mActivity;
    private ViewedFairsAdapter mAdapter;
    private SearchView mSearchView;
    private EmptySpaceView mEmptySpaceView;
    /**
     * The last loaded list, kept so a recreated view can be refilled in onCreateView before a new
     * load arrives.
     */
    private List<FairEvent> mFairList;
    private MenuItem mSearchItem;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu, which builds the search view, would not
        // be called.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.visited_fairs_list_fragment, null);
        if (mActivity != null && rootView != null) {
            mAdapter = new ViewedFairsAdapter(mActivity);

            // Must be assigned before setNewAdapterData, which writes to this view through
            // showEmptySpaceView.
            mEmptySpaceView = (EmptySpaceView) rootView.findViewById(R.id.empty_space_view);
            setNewAdapterData(mFairList);
            setListAdapter(mAdapter);
            mAdapter.setOnPublishListener(this);
        }
        return rootView;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The host activity must implement OnFairClickedListener, or this cast throws.
        OnFairClickedListener listener = (OnFairClickedListener) getActivity();
        if (listener != null) {
            // The position indexes the filtered list, so the fair passed on is the one shown in
            // the clicked row.
            FairEvent event = mAdapter.getItem(position);
            listener.onFairClicked(event);
        }
    }

    public interface OnFairClickedListener {
        void onFairClicked(FairEvent fairEvent);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if (getActivity() == null) return;
        inflater.inflate(R.menu.fair_list_menu, menu);
        mSearchItem = menu.findItem(R.id.action_discounts_search);
        mSearchView = (SearchView) MenuItemCompat.getActionView(mSearchItem);
        SearchView.SearchAutoComplete searchText = (SearchView.SearchAutoComplete) mSearchView.findViewById(R.id.search_src_text);
        searchText.setBackgroundResource(R.drawable.search_background);
        searchText.setTypeface(FontWrapper.regularTypeface(getActivity()));

        mSearchView.setQueryHint(getResources().getString(R.string.adfairs_enter_fair_name));
        // Clearing the query when focus is lost goes through the text listener with an empty
        // string, so the full list comes back.
        mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (!hasFocus && mSearchView != null) {
                    mSearchView.setQuery("", false);
                }
            }
        });

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                String searchedText = newText;
                // Text that changes while the search view lacks focus is filtered as empty, which
                // shows every fair.
                if (!mSearchView.hasFocus()) {
                    searchedText = "";
                }
                mAdapter.getFilter().filter(searchedText);
                return true;
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        Timber.i("onResume");
        BusProvider.getInstance().register(this);
        // A fresh load runs on every resume, so the list picks up fairs opened while the fragment
        // was away.
        ExecutorProvider.getInstance().execute(new ViewedFairsRunnable());
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Runs after each filter publish, so the count here is the filtered count rather than the full
     * list size.
     */
    @Override
    public void onPublish() {
        if (mAdapter.getCount() == 0) {
            showEmptySpaceView(true);
        } else {
            showEmptySpaceView(false);
        }
    }

    private void showEmptySpaceView(boolean show) {
        String searchText = null;
        if (mSearchView != null) {
            searchText = mSearchView.getQuery().toString();
        }

        if (show) {
            // A typed query with no hits gets a no-matching-results title and an empty
            // description; otherwise the general no-fairs title and description are used.
            if (searchText != null && searchText.length() > 0) {
                mEmptySpaceView.setTitleText(getResources().getString(R.string.no_matching_results));
                mEmptySpaceView.setDescriptionText("");

            } else {
                mEmptySpaceView.setTitleText(getResources().getString(R.string.fairs_list_no_fairs));
                mEmptySpaceView.setDescriptionText(getResources().getString(R.string.fair_list_no_fairs_description));
            }

            mEmptySpaceView.setVisibility(View.VISIBLE);
        } else {
            mEmptySpaceView.setVisibility(View.INVISIBLE);
        }
    }

    @Subscribe
    public void onFairsLoaded(VisitedFairsLoadedEvent e) {
        Timber.i("onFairsLoaded e");
        mFairList = e.list;
        setNewAdapterData(mFairList);
    }

    /**
     * The empty view is first set from the unfiltered list; when a filter is started below,
     * onPublish corrects it once the filtered count is known.
     */
    private void setNewAdapterData(List<FairEvent> list) {
        if (list == null) {
            showEmptySpaceView(true);
        } else if (list.size() == 0) {
            showEmptySpaceView(true);
        }
        else {
            showEmptySpaceView(false);
        }

        // While the user is searching, the data is stored without notifying and the current query
        // is run again, so the rows jump straight from the old filtered list to the new one.
        if (mSearchView != null && mSearchView.hasFocus()) {
            mAdapter.setData(list, false);
            mAdapter.getFilter().filter(mSearchView.getQuery());
        } else {
            mAdapter.setData(list, true);
        }
    }
}
