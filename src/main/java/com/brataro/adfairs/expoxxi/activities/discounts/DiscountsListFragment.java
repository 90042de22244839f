/*
 * Lists a fair's discounts under two tabs, current and upcoming, with a search box that filters
 * the visible tab. onAttach reads the fair id and its FairEvent. onResume registers on the bus and
 * starts a DiscountsLoaderThread. onDiscountsLoaded stores both lists, shows their counts on the
 * tabs, gives the selected tab's list to the adapter, and records when discounts were last opened.
 * setNewAdapterData is the single path for changing the shown list, and onPublish updates the
 * empty-state view after each filter pass.
 */
package com.brataro.adfairs.expoxxi.activities.discounts;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.exhibitors.ExhibitorDetailActivity;
import com.brataro.adfairs.expoxxi.model.Discount;
import com.brataro.adfairs.expoxxi.model.FairEvent;
import com.brataro.adfairs.expoxxi.utils.ExecutorProvider;
import com.brataro.adfairs.expoxxi.utils.FontWrapper;
import com.brataro.adfairs.expoxxi.utils.PreferenceTools;
import com.brataro.adfairs.expoxxi.utils.TrackerUtils;
import com.brataro.adfairs.expoxxi.utils.api.AdfairsTracker;
import com.brataro.adfairs.expoxxi.utils.bus.BusProvider;
import com.brataro.adfairs.expoxxi.utils.bus.DiscountsLoadedEvent;
import com.brataro.adfairs.expoxxi.utils.bus.DiscountsRefreshEvent;
import com.brataro.adfairs.expoxxi.views.universal.EmptySpaceView;
import com.squareup.otto.Subscribe;

import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class DiscountsListFragment extends ListFragment implements View.OnClickListener, DiscountsAdapter.OnPublishListener {
    private final String TAG = "DiscountsFragment TestD";

    private Activity mActivity;
    private DiscountsAdapter mAdapter;

    private LinearLayout mCurrentBtn;
    private LinearLayout mFutureBtn;

    private TextView mCurrentBtnText;
    private TextView mFutureBtnText;

    private EmptySpaceView mEmptySpaceView;

    private MenuItem mSearchMenuItem;
    private SearchView mSearchView;

    private List<Discount> mCurrent;
    private List<Discount> mFuture;
    private String mCurretStr;
    private String mFutureStr;

    private FairEvent mFairEvent;
    private int mFairId = -1;

    private boolean mSearchMode;

    public DiscountsListFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
        // The stored fair id is narrowed to int before it is used to load the FairEvent.
        mFairId = (int) PreferenceTools.getFairID(mActivity);
        this.mFairEvent = FairEvent.getFairEvent(mFairId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's own layout params from the XML are not applied.
        View v = inflater.inflate(R.layout.discounts_list_fragment, null);

        // The views and adapter are set up only when attached; later methods such as
        // onDiscountsLoaded use them without null checks.
        if (mActivity != null) {
            if (v != null) {
                mCurrentBtn = (LinearLayout) v.findViewById(R.id.current_btn);
                mFutureBtn = (LinearLayout) v.findViewById(R.id.future_btn);

                mCurrentBtnText = (TextView) v.findViewById(R.id.current_btn_text);
                mFutureBtnText = (TextView) v.findViewById(R.id.future_btn_text);

                mCurrentBtn.setOnClickListener(this);
                mFutureBtn.setOnClickListener(this);

                // The current tab is selected by default. onDiscountsLoaded and onClick read this
                // selection to decide which list to show.
                mCurrentBtn.setSelected(true);
                mAdapter = new DiscountsAdapter(mActivity);
                mEmptySpaceView = (EmptySpaceView) v.findViewById(R.id.empty_space_view);
                // Before the first load mCurrent is null, so the empty-state view is shown until
                // data arrives.
                setNewAdapterData(mCurrent);
                setListAdapter(mAdapter);
                mAdapter.setOnPublishListener(this);
            }

            mCurretStr = getResources().getString(R.string.current);
            mFutureStr = getResources().getString(R.string.upcoming);

            mCurrentBtnText.setText(mCurretStr);
            mFutureBtnText.setText(mFutureStr);
        }

        return v;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        Discount item = mAdapter.getItem(position);
        // Only discounts with an exhibitor open anything: the exhibitor detail screen, scrolled to
        // its discounts, and the opening is reported to the tracker.
        if (item.exhibitorObj != null) {
            Intent intent = new Intent(getActivity(), ExhibitorDetailActivity.class);
            intent.putExtra("exhibitor_id", item.exhibitorObj.getId());
            intent.putExtra("scroll_to_discounts", true);
            AdfairsTracker.getInstance().exhibitorDiscountOpened(item.fairID, item.exhibitorObj.exhibitorID, item.discountID);
            startActivity(intent);
        }
    }

    //region bus
    @Override
    public void onResume() {
        super.onResume();
        Timber.i("onResume");
        // Registering before the loader starts means a DiscountsLoadedEvent posted by it can reach
        // this fragment. Each resume reloads the data.
        BusProvider.getInstance().register(this);
        DiscountsLoaderThread thread = new DiscountsLoaderThread(mFairId);
        thread.start();
    }

    @Override
    public void onStart() {
        super.onStart();
        TrackerUtils.sendScreenName(this);
    }

    @Override
    public void onPause() {
        // Unregistering in onPause mirrors onResume, so load or refresh events posted while paused
        // are not delivered here.
        BusProvider.getInstance().unregister(this);
        super.onPause();
    }

    @Subscribe
    public void onRefreshDiscounts(DiscountsRefreshEvent event) {
        Timber.i("onRefreshDiscounts e");
        DiscountsLoaderThread thread = new DiscountsLoaderThread(mFairId);
        thread.start();
    }

    @Subscribe
    public void onDiscountsLoaded(final DiscountsLoadedEvent event) {
        Timber.i("onDiscountsLoaded e");

        // Both lists from the event must be non-null, because their sizes are read right away.
        mCurrent = event.current;
        mFuture = event.future;

        // The tab label shows the count, for example "Current (3)" for three current discounts.
        String currentDiscounts = mCurretStr + " (" + mCurrent.size() + ")";
        String futureDiscounts = mFutureStr + " (" + mFuture.size() + ")";

        mCurrentBtnText.setText(currentDiscounts);
        mFutureBtnText.setText(futureDiscounts);

        // Keeps the user's selected tab rather than jumping back to current.
        if (mFutureBtn.isSelected()) {
            setNewAdapterData(mFuture);
        } else {
            setNewAdapterData(mCurrent);
        }

        // The status save runs on the shared executor instead of in this handler.
        ExecutorProvider.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The last-opened date is updated only when at least one discount exists and the
                // FairEvent was found.
                if ((event.current.size() > 0 || event.future.size() > 0) && mFairEvent != null) {
                    // remember when the discounts were last opened
                    mFairEvent.status.lastDiscountsOpenedDate = new Date();
                    mFairEvent.status.save();
                }
            }
        });
    }
    //endregion

    private void showEmptySpaceView(boolean b) {
        if (b) {
            mEmptySpaceView.setVisibility(View.VISIBLE);
            mEmptySpaceView.setTitleText(getString(R.string.discounts_fragment_no_discounts));
            mEmptySpaceView.setDescriptionText(getString(R.string.discounts_fragment_no_discounts_details));
        } else {
            // INVISIBLE rather than GONE keeps the view's space in the layout.
            mEmptySpaceView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Null and empty lists both show the empty-state view. The adapter still receives the list,
     * and setData treats null as empty.
     */
    private void setNewAdapterData(List<Discount> data) {
        if (data == null) {
            showEmptySpaceView(true);
        } else {
            if (data.size() == 0) {
                showEmptySpaceView(true);
            } else {
                showEmptySpaceView(false);
            }
        }

        mAdapter.setData(data);
        // setData shows the full list, so an active search is reapplied, but only while the search
        // field has focus.
        if (mSearchView != null)
            if (mSearchView.hasFocus()) {
                mAdapter.getFilter().filter(mSearchView.getQuery());
            }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.discounts, menu);

        // Without an activity only the menu is inflated, and the search view is not set up.
        if (getActivity() == null) {
            return;
        }

        mSearchMenuItem = menu.findItem(R.id.action_discounts_search);
        mSearchView = (SearchView) MenuItemCompat.getActionView(mSearchMenuItem);

        // Reaches the SearchView's internal text field to give it the app's background and font.
        SearchView.SearchAutoComplete searchText = (SearchView.SearchAutoComplete) mSearchView.findViewById(R.id.search_src_text);
        searchText.setBackgroundResource(R.drawable.search_background);
        searchText.setTypeface(FontWrapper.regularTypeface(getActivity()));

        mSearchView.setQueryHint(getResources().getString(R.string.menu_discounts_search));

        // mSearchMode follows whether the search action is expanded and is checked when the menu
        // is built again.
        MenuItemCompat.setOnActionExpandListener(mSearchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                mSearchMode = true;
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                mSearchMode = false;
                return true;
            }
        });

        mSearchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Losing focus with an empty query collapses the search action; a non-empty query
                // stays visible.
                if (!hasFocus) {
                    if ("".equals(mSearchView.getQuery().toString())) {
                        if (mSearchMenuItem != null) {
                            mSearchMenuItem.collapseActionView();
                        }
                    }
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
                // Filters with the typed text only while the field has focus. Otherwise the empty
                // query restores the full list, as when the text is cleared during a collapse.
                mAdapter.getFilter().filter(mSearchView.hasFocus() == true ? newText : "");
                return true;
            }
        });

        // If the menu is rebuilt while search was expanded, the search action is collapsed.
        if (mSearchMode) {
            if (mSearchMenuItem != null) {
                mSearchMenuItem.collapseActionView();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.current_btn:
                // Each tab acts only when it is not already selected, so tapping the active tab
                // does nothing.
                if (!mCurrentBtn.isSelected()) {
                    setNewAdapterData(mCurrent);
                    mFutureBtn.setSelected(false);
                    mCurrentBtn.setSelected(true);
                }
                break;
            case R.id.future_btn:
                if (!mFutureBtn.isSelected()) {
                    setNewAdapterData(mFuture);
                    mCurrentBtn.setSelected(false);
                    mFutureBtn.setSelected(true);
                }
                break;
        }
    }

    /**
     * Called from DiscountsAdapter.publishResults after each filter pass, so the empty-state view
     * follows the filtered count rather than the full list.
     */
    public void onPublish() {
        if (mAdapter.getCount() == 0) {
            showEmptySpaceView(true);
        } else {
            showEmptySpaceView(false);
        }
    }
}
