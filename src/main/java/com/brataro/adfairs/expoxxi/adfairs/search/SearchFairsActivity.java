/*
 * Search screen for fairs that passes every edit of the search field to SearchPresenter and
 * renders whatever the presenter sends back through SearchFairViewInterface. onResume and onPause
 * are forwarded to the presenter, which registers on the bus and loads fairs while the screen is
 * visible. Results go into SearchFairsAdapter below a header that holds the recently viewed label
 * and a button to the viewed-fairs screen. Choosing a row asks the presenter to mark the fair
 * opened, and then openFair launches MainActivity for it and closes this screen.
 */
package com.brataro.adfairs.expoxxi.adfairs.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.MainActivity;
import com.brataro.adfairs.expoxxi.activities.menu.BaseActivity;
import com.brataro.adfairs.expoxxi.adfairs.visited_fairs.ViewedFairsActivity;
import com.brataro.adfairs.expoxxi.model.FairEvent;
import com.brataro.adfairs.expoxxi.utils.BlurBehind;
import com.brataro.adfairs.expoxxi.utils.FontWrapper;
import com.brataro.adfairs.expoxxi.utils.PreferenceTools;
import com.brataro.adfairs.expoxxi.views.universal.EmptySpaceView;

import java.util.List;

import timber.log.Timber;

public class SearchFairsActivity extends BaseActivity implements SearchFairViewInterface, AdapterView.OnItemClickListener, View.OnClickListener {
    private static final String TAG = "SearchFairsActiv TestD";

    private ListView mListView;
    private SearchFairsAdapter mAdapter;
    private SearchPresenter mPresenter;
    private EmptySpaceView mEmptySpaceView;
    private EditText mSearchView;
    private Toolbar mToolbar;
    private LinearLayout mHeaderLayout;

    private ProgressBar mLoadingView;
    private ImageButton mCancelBtn;
    private TextView mRecentlyViewed;
    private ImageButton mAdfairsAllBtn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored instance is closed at once rather than rebuilt. Returning before
        // setContentView means none of the views or the presenter below are created for it.
        if (savedInstanceState != null) {
            Timber.d("finishing to avoid problematic state restoration");
            finish();
            return;
        }

        setContentView(R.layout.adfairs_search_activity);

        // Fade transition on entry, matching the fade used by closeActivity.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

        // Uses a blurred background at full alpha with a semi-transparent white filter laid over
        // it.
        BlurBehind.getInstance().withAlpha(255).withFilterColor(getResources().getColor(R.color.whiteSemiTransparent)).setBackground(this);

        mPresenter = new SearchPresenter(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // mutate() gives this drawable its own state, so the gray tint does not spread to other
        // users of the same resource.
        Drawable upIcon = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upIcon.mutate().setColorFilter(getResources().getColor(android.R.color.darker_gray), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(upIcon);


        // The header is inflated without a parent and added to the list below. It takes list
        // position 0, which onItemClick accounts for.
        mHeaderLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.adfairs_search_header, null);
        mAdfairsAllBtn = (ImageButton) mHeaderLayout.findViewById(R.id.adfairs_all_button);
        mRecentlyViewed = (TextView) mHeaderLayout.findViewById(R.id.adfairs_recently_viewed);
        mRecentlyViewed.setTypeface(FontWrapper.lightTypeface(this));

        mAdapter = new SearchFairsAdapter(this);
        mListView = (ListView) findViewById(R.id.list_view);
        // Added ahead of setAdapter, as older ListView versions require.
        mListView.addHeaderView(mHeaderLayout);
        mListView.setAdapter(mAdapter);
        mSearchView = (EditText) toolbar.findViewById(R.id.search_edit_text);
        mSearchView.setHint(R.string.adfairs_enter_fair_name);
        mEmptySpaceView = (EmptySpaceView) findViewById(R.id.empty_space_view);
        // The loading spinner and the cancel button both sit in the toolbar beside the search
        // field and share one slot. The cancel button shows only while the spinner is hidden.
        mLoadingView = (ProgressBar) toolbar.findViewById(R.id.progressBar);
        mCancelBtn = (ImageButton) toolbar.findViewById(R.id.cancel_button);

        mListView.setOnItemClickListener(this);
        mAdfairsAllBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);

        mCancelBtn.getDrawable().mutate().setColorFilter(getResources().getColor(android.R.color.darker_gray), PorterDuff.Mode.SRC_ATOP);

        mAdfairsAllBtn.getDrawable().mutate().setColorFilter(getResources().getColor(R.color.adfairsLightGrayText), PorterDuff.Mode.SRC_ATOP);


        mSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // The cancel button appears only for two or more characters and only while no
                // search is loading. For example, "a" hides it, and "ab" shows it unless the
                // spinner is visible.
                if (s != null && s.length() > 1) {
                    if (mLoadingView.getVisibility() != View.VISIBLE) {
                        mCancelBtn.setVisibility(View.VISIBLE);
                    } else {
                        mCancelBtn.setVisibility(View.GONE);
                    }
                } else {
                    mCancelBtn.setVisibility(View.GONE);
                }

                // The recently viewed label stays for zero or one character and is hidden, with
                // its space kept, from two characters on. This matches the point where the
                // presenter moves from local filtering to a remote search.
                if (s == null || s.length() < 2) {
                    mRecentlyViewed.setVisibility(View.VISIBLE);
                } else if (s != null) {
                    mRecentlyViewed.setVisibility(View.INVISIBLE);
                }

                // Every keystroke goes to the presenter, which either filters in memory or starts
                // a new remote search.
                mPresenter.filterFairs(s);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Bus registration and the initial load happen in the presenter each time the screen becomes
     * visible.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mPresenter.onResume();
    }

    /**
     * Unregistering here means results that arrive while the screen is paused are not delivered to
     * it.
     */
    @Override
    protected void onPause() {
        super.onPause();
        mPresenter.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow closes this screen with the fade transition, and the call still
            // falls through to the superclass.
            case android.R.id.home:
                closeActivity();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a fixed no-matching-results title with an empty description, or hides the view while
     * keeping its space.
     */
    private void showEmptySpaceView(boolean show) {
        if (show) {
            mEmptySpaceView.setTitleText(getResources().getString(R.string.no_matching_results));
            mEmptySpaceView.setDescriptionText("");
            mEmptySpaceView.setVisibility(View.VISIBLE);
        } else {
            mEmptySpaceView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showEmpty() {
        showEmptySpaceView(true);

    }

    /**
     * The spinner takes the cancel button's place while loading.
     */
    @Override
    public void showLoading() {
        mCancelBtn.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        mLoadingView.setVisibility(View.GONE);
        // Any non-empty text brings the cancel button back, including a single character, which
        // the text watcher on its own would keep hidden.
        if (mSearchView.getText().length() > 0) {
            mCancelBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void displayFairs(List<FairEvent> fairEvents) {

        // Both null and an empty list show the empty view, and the adapter treats null as empty
        // too.
        if (fairEvents != null && fairEvents.size() > 0) {
            showEmptySpaceView(false);
        } else {
            showEmptySpaceView(true);
        }

        mAdapter.setData(fairEvents);
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    /**
     * Back and the up arrow both end here, so the exit fade is the same either way.
     */
    private void closeActivity() {
        finish();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Timber.d("onItemClick");

        // The keyboard is dismissed before leaving for the chosen fair.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);

        // A tap on the header row gives position 0, so getItem(-1) returns null, which
        // onFairClicked ignores.
        if (mPresenter != null) {

            // the list has one header view, so shift the position back by one
            FairEvent fair = mAdapter.getItem(position - 1);

            mPresenter.onFairClicked(this, fair);
        }
    }

    /**
     * Stores the chosen id in preferences and passes it as the fair_id extra. NEW_TASK with
     * CLEAR_TOP reuses a running MainActivity by closing the activities above it, and this screen
     * finishes after the slide transition is set.
     */
    @Override
    public void openFair(long fairID) {
        PreferenceTools.setFairID(this, fairID);
        Intent i = new Intent(this, MainActivity.class);
        i.putExtra("fair_id", fairID);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        finish();
    }

    @Override
    public void showConnectionError() {
        Toast.makeText(this, getString(R.string.connection_problem), Toast.LENGTH_SHORT).show();
    }

    /**
     * Cancel clears the field, which fires the text watcher with empty text so the presenter shows
     * the unfiltered list. The other button opens the viewed-fairs screen and closes this one.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_button:
                mSearchView.setText("");
                break;
            case R.id.adfairs_all_button:
                Intent intent = new Intent(SearchFairsActivity.this, ViewedFairsActivity.class);
                startActivity(intent);
                finish();
                break;
        }
    }
}
