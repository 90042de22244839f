/*
 * Shows the current fair's exhibitors, split into regular and promoted lists, with a category
 * filter, an in-list search and a backend search. Loading runs off the UI thread through
 * LoadExhibitorsRunnable, and results arrive as bus events, so the fragment listens on the bus
 * only while resumed and reloads every time it resumes. onExhibitorsLoaded keeps two pairs of
 * lists: category-filtered ones for normal browsing and complete ones used while the search view
 * is expanded. The search flags pick which pair the adapter shows and whether typing filters
 * locally or queries the backend.
 */
package com.brataro.adfairs.expoxxi.activities.exhibitors;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.MainActivity;
import com.brataro.adfairs.expoxxi.model.Exhibitor;
import com.brataro.adfairs.expoxxi.model.FairEvent;
import com.brataro.adfairs.expoxxi.utils.BlurBehind;
import com.brataro.adfairs.expoxxi.utils.ExecutorProvider;
import com.brataro.adfairs.expoxxi.utils.FontWrapper;
import com.brataro.adfairs.expoxxi.utils.PreferenceTools;
import com.brataro.adfairs.expoxxi.utils.TrackerUtils;
import com.brataro.adfairs.expoxxi.utils.bus.BusProvider;
import com.brataro.adfairs.expoxxi.utils.bus.ExhibitorsLoadedEvent;
import com.brataro.adfairs.expoxxi.utils.bus.ExhibitorsSearchFinishedEvent;
import com.brataro.adfairs.expoxxi.utils.bus.RefreshExhibitorsEvent;
import com.brataro.adfairs.expoxxi.utils.service.DownloadUpdateService;
import com.brataro.adfairs.expoxxi.views.universal.EmptySpaceView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class ExhibitorsFragment extends ListFragment {

    private static final String TAG = "ExhibitorsFragmen TestD";

    /**
     * Minimum gap in milliseconds between refreshes triggered by RefreshExhibitorsEvent.
     */
    public static final long REFRESH_RATE = 3000;

    private EmptySpaceView mEmptySpaceView;

    private MenuItem mFilterMenuItem;
    private MenuItem mSearchMenuItem;

    private ProgressBar mProgressBar;
    private ExhibitorsAdapter mListAdapter;
    /**
     * Exhibitors passing the category filter; mAllExhibitors and mAllPromotedExhibitors hold the
     * unfiltered sets used in search mode.
     */
    private List<Exhibitor> mExhibitors = new ArrayList<Exhibitor>();
    private List<Exhibitor> mPromotedExhibitors = new ArrayList<Exhibitor>();

    private List<Exhibitor> mAllExhibitors = new ArrayList<Exhibitor>();
    private List<Exhibitor> mAllPromotedExhibitors = new ArrayList<Exhibitor>();

    /**
     * True when all categories are checked, meaning no category filter is active; it only chooses
     * the filter icon.
     */
    private boolean mShowFilter = false;

    private FairEvent mFairEvent;

    private boolean mBusRegistered = false;

    private boolean mSearchMode = false;
    /**
     * Set while searching a fair whose exhibitors are not all downloaded, so queries go to the
     * backend instead of the adapter's local filter.
     */
    private boolean mBackendSearch = false;
    /**
     * Latest query text, used to reapply the search after a reload and to ignore backend results
     * for older queries.
     */
    private String mLastSearchedText = "";

    private Handler mHandler = new Handler();
    /**
     * Time of the last immediate refresh; refreshes run later through mRefreshRunnable do not
     * update it.
     */
    private long mLastRefreshTime;

    private Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            reloadData(false);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.exhibitors_fragment, null);
        if (v != null) {
            mEmptySpaceView = (EmptySpaceView) v.findViewById(R.id.empty_space_view);
            mProgressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        }
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter is given the category-filtered lists. Its publish callback posts the
        // empty-state update to the UI thread and skips it when the fragment has no activity.
        mListAdapter = new ExhibitorsAdapter(getActivity(), mExhibitors, mPromotedExhibitors, new ExhibitorsAdapter.OnPublishListener() {
            @Override
            public void onPublish() {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showEmptySpaceView();
                        }
                    });

                }
            }
        });
        setListAdapter(mListAdapter);

        // mFairEvent is read only here; the search listeners set up in onCreateOptionsMenu read
        // its status and pass it to the backend search, so they depend on this having run.
        long fairId = PreferenceTools.getFairID(getActivity());
        mFairEvent = FairEvent.getFairEvent(fairId);

        //register tracking scroll events
        getListView().setOnScrollListener((AbsListView.OnScrollListener) getActivity());
    }

    /**
     * Returns the child view for an adapter position only when it is on screen. With first visible
     * position 10 and 5 children, positions 10 to 14 map to child indices 0 to 4, so 12 returns
     * child 2 and 15 returns null.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            return null;
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        TrackerUtils.sendScreenName(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Events are only received between onResume and onPause; the reload in onResume makes up
        // for anything posted while paused.
        BusProvider.getInstance().unregister(this);
        mBusRegistered = false;
        mHandler.removeCallbacks(mRefreshRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!mBusRegistered) {
            BusProvider.getInstance().register(this);
            mBusRegistered = true;
        }
        // The forced reload shows the progress bar every time the fragment resumes, for example
        // after returning from the filter screen.
        reloadData(true);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        Intent intent = new Intent(getActivity(), ExhibitorDetailActivity.class);
        // The detail screen receives the clicked row's id as exhibitor_id.
        intent.putExtra("exhibitor_id", id);
        startActivity(intent);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if (getActivity() != null) {
            inflater.inflate(R.menu.exhibitors, menu);

            // get corresponding items to setup correct icon states
            mFilterMenuItem = menu.findItem(R.id.action_filter);
            mSearchMenuItem = menu.findItem(R.id.action_exhibitors_search);
            // Reapplies the stored filter state to the freshly inflated filter item.
            setShowFilter(mShowFilter);

            // Expanding search stops DownloadUpdateService, shows the complete lists and, if the
            // fair's exhibitors are not all downloaded, routes queries to the backend; collapsing
            // reverses each step. Both cast the host to MainActivity to hide or show its floating
            // button.
            MenuItemCompat.setOnActionExpandListener(mSearchMenuItem, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    DownloadUpdateService.stopService(getActivity());

                    // hold new search state
                    mSearchMode = true;
                    mListAdapter.setData(mAllExhibitors, mAllPromotedExhibitors);
                    if (!mFairEvent.status.allExhibitorsDownloaded) {
                        mBackendSearch = true;
                    }
                    showEmptySpaceView();
                    ((MainActivity) getActivity()).hideFab();
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    DownloadUpdateService.startService(getActivity());

                    // hold new search state
                    mSearchMode = false;
                    mListAdapter.setData(mExhibitors, mPromotedExhibitors);
                    mBackendSearch = false;
                    showEmptySpaceView();
                    ((MainActivity) getActivity()).showFab();
                    return true;
                }
            });

            final SearchView searchView = (SearchView) MenuItemCompat.getActionView(mSearchMenuItem);
            SearchView.SearchAutoComplete searchText = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
            searchText.setBackgroundResource(R.drawable.search_background);
            searchText.setTypeface(FontWrapper.regularTypeface(getActivity()));
            searchView.setQueryHint(getResources().getString(R.string.menu_exhibitors_search));
            searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean queryTextFocused) {
                    // Collapses the search item when the query box loses focus while empty.
                    if (!queryTextFocused && "".equals(searchView.getQuery().toString()) && mSearchMenuItem != null) {
                        mSearchMenuItem.collapseActionView();
                    }
                }
            });
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    searchView.clearFocus();
                    return true;
                }

                @Override
                public boolean onQueryTextChange(String key) {
                    // hold state of last input key word
                    mLastSearchedText = key;

                    // Backend search starts only from three characters: "ab" does nothing, while
                    // "abc" shows the progress bar and queues DownloadSearchResultsRunnable. Its
                    // results are picked up in onBackendSearchFinished.
                    if (mBackendSearch) {
                        if (key.length() > 2) {
                            showProgressbar(true);
                            ExecutorProvider.getInstance().execute(new DownloadSearchResultsRunnable(mFairEvent, key));
                        }
                    } else {
                        // Locally, the adapter's filter runs over the full lists set on expand,
                        // then the empty state is refreshed.
                        Filter filter = mListAdapter.getFilter();
                        filter.filter(key);
                        showEmptySpaceView();
                    }
                    return true;
                }
            });

            // If the menu is rebuilt while mSearchMode is still set, the search item is collapsed.
            if (mSearchMode && mSearchMenuItem != null) {
                mSearchMenuItem.collapseActionView();
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_filter:
                if (getActivity() != null) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(getActivity(), ExhibitorsFilterActivity.class);
                            ExhibitorsFragment.this.startActivity(intent);
                        }
                    };
                    // The filter screen is started from inside the runnable passed to
                    // BlurBehind.execute rather than directly.
                    BlurBehind.getInstance().execute(getActivity(), runnable);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void reloadData() {
        reloadData(true);
    }

    public void reloadData(boolean enforceShowLoading) {
        // The progress bar is shown when forced or when nothing is loaded yet, so a background
        // refresh over existing data keeps the list visible.
        if (enforceShowLoading || (mAllExhibitors == null || mAllExhibitors.isEmpty())) {
            showProgressbar(true);
        }

        Activity activity = getActivity();

        // Skips loading when the fragment is detached or the activity is finishing, since the fair
        // id is read from the activity; the progress bar then stays as set above until a later
        // load completes.
        if (activity != null && !activity.isFinishing()) {
            long fairId = PreferenceTools.getFairID(activity);
            // The load runs on the shared executor with a fresh ExhibitorsLoadedEvent;
            // onExhibitorsLoaded handles events of that type from the bus.
            Runnable loadRunnable = new LoadExhibitorsRunnable(fairId, new ExhibitorsLoadedEvent());
            ExecutorProvider.getInstance().execute(loadRunnable);
        }
    }

    public boolean isShowFilter() {
        return mShowFilter;
    }

    public void setShowFilter(final boolean showFilter) {
        mShowFilter = showFilter;
        if (mFilterMenuItem != null) {
            // Plain icon when all categories are checked, active icon when some category is
            // filtered out.
            mFilterMenuItem.setIcon(mShowFilter ? R.drawable.ic_filter_white : R.drawable.ic_filter_active_white);
        }
    }

    public void showEmptySpaceView() {
        // No exhibitors outside search mode shows the no-exhibitors message. Otherwise an adapter
        // with zero rows, such as a query matching nothing, shows the no-match message, and any
        // rows hide the view.
        if (mExhibitors.isEmpty() && !mSearchMode) {
            mEmptySpaceView.setVisibility(View.VISIBLE);
            mEmptySpaceView.setTitleText(getString(R.string.exhibitors_fragment_no_exhibitors));
            mEmptySpaceView.setDescriptionText(getString(R.string.exhibitors_fragment_no_exhibitors_details));
        } else {
            if (mListAdapter.getCount() == 0) {
                mEmptySpaceView.setVisibility(View.VISIBLE);
                mEmptySpaceView.setTitleText(getString(R.string.exhibitors_fragment_no_match));
                mEmptySpaceView.setDescriptionText(getString(R.string.exhibitors_fragment_no_match_details));
            } else {
                mEmptySpaceView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Subscribe
    public void onBackendSearchFinished(ExhibitorsSearchFinishedEvent event) {
        Timber.i("onBackendSearchFinished");
        // Reloads only for the latest query while backend search is active, so results for "abc"
        // that arrive after the user typed "abcd" are ignored.
        if (mSearchMode && mBackendSearch && event.searchedPhrase.equals(mLastSearchedText)) {
            reloadData(true);
        }
    }

    @Subscribe
    public void onRefreshExhibitors(RefreshExhibitorsEvent refreshExhibitorsEvent) {
        Timber.i("RefreshExhibitorsEvent received");
        long now = System.currentTimeMillis();
        // Throttles refreshes. With the last one at t=0, an event at 4000 ms reloads at once.
        // Events at 1000 and 2000 ms each cancel the pending runnable and schedule one 3000 ms
        // later, so only a single reload runs, at 5000 ms.
        if (now - mLastRefreshTime >= REFRESH_RATE) {
            mLastRefreshTime = now;
            reloadData(false);
        } else {
            mHandler.removeCallbacks(mRefreshRunnable);
            mHandler.postDelayed(mRefreshRunnable, REFRESH_RATE);
        }
    }

    @Subscribe
    public void onExhibitorsLoaded(ExhibitorsLoadedEvent event) {
        // release previous lists and put contents
        mExhibitors.clear();
        mPromotedExhibitors.clear();
        mAllExhibitors.clear();
        mAllPromotedExhibitors.clear();

        // The lists are refilled in place, so the instances passed to the adapter and to setData
        // stay the ones in use.
        mExhibitors.addAll(event.fetchedExhibitorsFiltered);
        mPromotedExhibitors.addAll(event.promotedExhibitorsFiltered);

        mAllExhibitors.addAll(event.fetchedExhibitors);
        mAllPromotedExhibitors.addAll(event.promotedExhibitors);

        setShowFilter(event.allCategoriesChecked);

        if (mListAdapter != null) {
            // In search mode the full lists are shown and the last query reapplied; otherwise the
            // filtered lists are shown and a null constraint is passed to the filter.
            if (mSearchMode) {
                mListAdapter.setData(mAllExhibitors, mAllPromotedExhibitors);
                mListAdapter.getFilter().filter(mLastSearchedText);
            } else {
                mListAdapter.setData(mExhibitors, mPromotedExhibitors);
                mListAdapter.getFilter().filter(null);
            }
            mListAdapter.notifyDataSetChanged();
        }

        // Hiding the progress bar also shows the list again and recomputes the empty state.
        showProgressbar(false);
    }

    /**
     * The progress bar and the list are never visible together; showing the bar also hides the
     * empty-state view.
     */
    private void showProgressbar(boolean visible) {
        if (visible) {
            mProgressBar.setVisibility(View.VISIBLE);
            mEmptySpaceView.setVisibility(View.INVISIBLE);
            getListView().setVisibility(View.INVISIBLE);
        } else {
            getListView().setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.INVISIBLE);
            showEmptySpaceView();
        }
    }

}
