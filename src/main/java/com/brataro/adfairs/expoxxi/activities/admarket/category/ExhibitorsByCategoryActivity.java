/*
 * Shows the exhibitors of one category in one fair as a list with an action-bar search, and acts
 * as the view for ExhibitorsByCategoryPresenter. onCreate reads the fair and category ids from the
 * launching intent and builds the presenter. onResume and onPause pass the lifecycle to the
 * presenter, which later calls setExhibitors, showLoading and hideLoading. The search box filters
 * the adapter on every keystroke, and mSearchMode with mLastSearchedText lets a newer data set be
 * filtered the same way. The empty-space view shows only while searching yields no rows.
 */
package com.brataro.adfairs.expoxxi.activities.admarket.category;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.exhibitors.ExhibitorDetailActivity;
import com.brataro.adfairs.expoxxi.activities.exhibitors.ExhibitorsAdapter;
import com.brataro.adfairs.expoxxi.activities.menu.BaseActivity;
import com.brataro.adfairs.expoxxi.model.Exhibitor;
import com.brataro.adfairs.expoxxi.model.ExhibitorCategory;
import com.brataro.adfairs.expoxxi.utils.FontWrapper;
import com.brataro.adfairs.expoxxi.views.universal.EmptySpaceView;

import java.util.List;

public class ExhibitorsByCategoryActivity extends BaseActivity implements ExhibitorsByCategoryView, AdapterView.OnItemClickListener,
        ExhibitorsAdapter.OnPublishListener {

    /**
     * Keys read back in onCreate. The fair and category ids are required there; the name is
     * stored, but onCreate takes the title from the category record instead.
     */
    public static final String EXTRA_FAIR = "fair_key";
    public static final String EXTRA_CATEGORY = "category_key";
    public static final String EXTRA_CATEGORY_NAME = "category_name_key";

    @InjectView(R.id.listView) protected ListView mListView;
    @InjectView(R.id.progressBar) protected ProgressBar mProgressBar;
    @InjectView(R.id.empty_space_view) protected EmptySpaceView mEmptySpaceView;

    private ExhibitorsAdapter mAdapter;
    private MenuItem mSearchMenuItem;
    private ExhibitorsByCategoryPresenter mPresenter;
    private String mLastSearchedText;
    private boolean mSearchMode;
    private long mCategoryId;
    private long mFairId;

    public static Intent getIntent(Context context, long fairId, long categoryId, String categoryName) {
        Intent intent = new Intent(context, ExhibitorsByCategoryActivity.class);

        intent.putExtra(EXTRA_FAIR, fairId);
        intent.putExtra(EXTRA_CATEGORY, categoryId);
        intent.putExtra(EXTRA_CATEGORY_NAME, categoryName);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.exhibitors_by_category_activity);
        ButterKnife.inject(this);

        Bundle bundle = getIntent().getExtras();
        // Without both ids nothing can be queried, so the screen closes at once. A missing name
        // extra does not matter.
        if (bundle == null || !bundle.containsKey(EXTRA_FAIR) || !bundle.containsKey(EXTRA_CATEGORY)) {
            finish();
        } else {
            mCategoryId = bundle.getLong(EXTRA_CATEGORY);
            mFairId = bundle.getLong(EXTRA_FAIR);
            mPresenter = new ExhibitorsByCategoryPresenter(this, mFairId, mCategoryId);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);

            // A category id that no longer resolves in this fair also closes the screen, even
            // though the presenter was already created.
            ExhibitorCategory category = ExhibitorCategory.getCategoryById(mFairId, mCategoryId);
            if (category == null) {
                finish();
            } else {
                // When the category's noCategory flag is set, a string resource gives the title
                // instead of the category's own name.
                String title = category.noCategory ? getString(R.string.exhibitors_filter_no_category) : category.name;
                actionBar.setTitle(FontWrapper.attributedRegularString(this, title));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPresenter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPresenter.onPause();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.exhibitors_simple, menu);

        mSearchMenuItem = menu.findItem(R.id.action_exhibitors_search);
        // Expanding the search item turns search mode on. Collapsing turns it off and re-checks
        // the empty view, so the view hides once the search closes.
        MenuItemCompat.setOnActionExpandListener(mSearchMenuItem, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                mSearchMode = true;
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                mSearchMode = false;
                showEmptySpaceView();
                return true;
            }
        });
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(mSearchMenuItem);
        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        searchAutoComplete.setBackgroundResource(R.drawable.search_background);
        searchAutoComplete.setTypeface(FontWrapper.regularTypeface(this));
        searchView.setQueryHint(getResources().getString(R.string.menu_exhibitors_search));
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocused) {
                // When focus leaves an empty search box, the search item collapses, which ends
                // search mode through the collapse listener.
                if (!isFocused && "".equals(searchView.getQuery().toString()) && mSearchMenuItem != null)
                    mSearchMenuItem.collapseActionView();
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String text) {
                // Submitting only drops focus, because filtering already ran on each text change.
                searchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                // The text is remembered so setExhibitors can reapply the same query when newer
                // data arrives.
                mLastSearchedText = text;
                if (mAdapter != null)
                    mAdapter.getFilter().filter(text);
                return true;
            }
        });

        // If the menu is built again while search mode is still set, the item is collapsed, and
        // the collapse listener resets mSearchMode to false.
        if (mSearchMode && mSearchMenuItem != null)
            mSearchMenuItem.collapseActionView();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        return true;
    }

    @Override
    public void setExhibitors(List<Exhibitor> fetchedExhibitors, List<Exhibitor> promotedExhibitors) {
        // The first result creates the adapter and attaches the click listener. Later results
        // replace the adapter's data on the existing list.
        if (mAdapter == null) {
            mAdapter = new ExhibitorsAdapter(this, fetchedExhibitors, promotedExhibitors, this);
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(this);
        } else {
            mAdapter.setData(fetchedExhibitors, promotedExhibitors);

            // Reapplies the user's query to the new data. For example, with "abc" typed, a refresh
            // filters again by "abc"; outside search mode, null is passed.
            if (mSearchMode)
                mAdapter.getFilter().filter(mLastSearchedText);
            else
                mAdapter.getFilter().filter(null);
        }

        // Android's Filter runs asynchronously, so this count may come before the filtered rows.
        // onPublish repeats the check when the adapter reports.
        showEmptySpaceView();
    }

    /**
     * Visible only when searching yields zero rows. An empty list outside search mode keeps the
     * view invisible, and INVISIBLE keeps its layout space.
     */
    private void showEmptySpaceView() {
        if (mSearchMode && mAdapter.getCount() == 0)
            mEmptySpaceView.setVisibility(View.VISIBLE);
        else
            mEmptySpaceView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void showLoading() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        mProgressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        Intent intent = new Intent(this, ExhibitorDetailActivity.class);
        // The row id supplied by the adapter is forwarded as the exhibitor id extra.
        intent.putExtra("exhibitor_id", id);
        startActivity(intent);
    }

    @Override
    public void onPublish() {
        showEmptySpaceView();
    }
}
