/*
 * Runs a text search over the current fair's exhibitors and lists the matches. Tapping a match
 * opens its details, or, when the screen was started with LOCATION_FLAG, returns the chosen
 * exhibitor to the caller. Each text change of two or more characters goes to
 * ExhibitorsSearchPresenter, which searches in the background and calls back through
 * ExhibitorsSearchView with results and loading state. mLastSearchedText and mWaitingForLocation
 * together decide which hint or empty message showEmptyIfNeeded displays. The presenter listens
 * for results only between onResume and onPause.
 */
package com.brataro.adfairs.expoxxi.activities.admarket.search;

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
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.exhibitors.ExhibitorDetailActivity;
import com.brataro.adfairs.expoxxi.activities.exhibitors.ExhibitorsAdapter;
import com.brataro.adfairs.expoxxi.activities.menu.BaseActivity;
import com.brataro.adfairs.expoxxi.model.Exhibitor;
import com.brataro.adfairs.expoxxi.utils.PreferenceTools;
import com.brataro.adfairs.expoxxi.views.universal.EmptySpaceView;

import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class ExhibitorsSearchActivity extends BaseActivity implements View.OnClickListener, ExhibitorsSearchView, AdapterView.OnItemClickListener {

    public static final String LOCATION_FLAG = "search location flag";
    public static final String REQUEST_CODE = "search request code";
    /**
     * Minimum query length: one character only clears the results and shows the start-limit hint,
     * while "ab" starts a search.
     */
    private static final int START_SEARCH_NUMBER = 2;

    @SuppressWarnings("unused")
    @InjectView(R.id.list_view)
    protected ListView mListView;
    @SuppressWarnings("unused")
    @InjectView(R.id.progressBar)
    protected ProgressBar mLoadingView;
    @SuppressWarnings("unused")
    @InjectView(R.id.cancel_button)
    protected ImageButton mCancelBtn;
    @SuppressWarnings("unused")
    @InjectView(R.id.search_edit_text)
    protected EditText mSearchView;
    @SuppressWarnings("unused")
    @InjectView(R.id.empty_space_view)
    protected EmptySpaceView mEmptyView;
    private ExhibitorsSearchPresenter mPresenter;
    private ExhibitorsAdapter mAdapter;
    /**
     * Mirrors the field's text on every change; showEmptyIfNeeded reads it to choose which message
     * to show.
     */
    private String mLastSearchedText = "";
    /**
     * Set from LOCATION_FLAG; when true, a tapped row is returned as a result instead of opening
     * details.
     */
    private boolean mWaitingForLocation = false;
    /**
     * REQUEST_CODE extra, -1 when absent, later passed to setResult as the result code.
     */
    private int mRequestCode;
    private long mFairId;

    public static Intent getIntent(Context context) {
        return new Intent(context, ExhibitorsSearchActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.exhibitors_search_activity);

        // Must run right after setContentView so the injected views exist before the listeners and
        // adapter below use them.
        ButterKnife.inject(this);

        //----preparation----//
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upIcon = getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        // mutate gives this drawable its own state, so the grey tint does not spread to other
        // users of the same resource.
        upIcon.mutate().setColorFilter(getResources().getColor(android.R.color.darker_gray), PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(upIcon);

        mCancelBtn.getDrawable().mutate().setColorFilter(getResources().getColor(android.R.color.darker_gray), PorterDuff.Mode.SRC_ATOP);
        mCancelBtn.setOnClickListener(this);

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            mWaitingForLocation = bundle.getBoolean(LOCATION_FLAG, false);
            mRequestCode = bundle.getInt(REQUEST_CODE, -1);

        }
        // The fair id comes from stored preferences, not the intent, and scopes every search the
        // presenter runs.
        mFairId = PreferenceTools.getFairID(this);

        mPresenter = new ExhibitorsSearchPresenter(ExhibitorsSearchActivity.this, this, mFairId);


        //----adapters----//
        mAdapter = new ExhibitorsAdapter(this, Collections.EMPTY_LIST, Collections.EMPTY_LIST, null);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mSearchView.setHint(R.string.map_search);
        mSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recorded before the length check so showEmptyIfNeeded also sees short and
                // cleared text.
                mLastSearchedText = s.toString();

                // Short text clears the list locally without running a query.
                if (s == null || s.length() < START_SEARCH_NUMBER) {
                    showViewAnim(mCancelBtn, false);
                    setExhibitors(Collections.EMPTY_LIST);
                    showEmptyIfNeeded();
                } else {

                    //show cancel
                    if (mLoadingView.getVisibility() != View.VISIBLE) {
                        // The cancel button fades in only while the progress bar is not showing,
                        // so the two never appear together; hideLoading brings the button back
                        // after a search.
                        showViewAnim(mCancelBtn, true);
                    } else {
                        showViewAnim(mCancelBtn, false);
                    }

                    mPresenter.searchExhibitors(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers the presenter for result events before the empty view is refreshed.
        mPresenter.onResume();
        showEmptyIfNeeded();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPresenter.onPause();
    }

    @Override
    public void onClick(View view) {
        Timber.d("onClick");

        switch (view.getId()) {
            case R.id.cancel_button:
                // Clearing the text fires onTextChanged with an empty string, which hides this
                // button and empties the list.
                mSearchView.setText("");
                break;
            default:
                break;
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_search_exhibitors:
                startActivity(ExhibitorsSearchActivity.getIntent(ExhibitorsSearchActivity.this));
                break;
        }

        // Returns true for every item, including unhandled ones, without calling the base class.
        return true;
    }

    @Override
    public void setExhibitors(List<Exhibitor> exhibitors) {
        // Results that arrive while the field is shorter than a query are not shown.
        if (mLastSearchedText.length() < START_SEARCH_NUMBER) {
            exhibitors = Collections.EMPTY_LIST;
        }
        // The guard covers calls made before onCreate has built the adapter; the empty view is
        // refreshed either way.
        if (mAdapter != null) {
            mAdapter.setData(exhibitors, Collections.EMPTY_LIST);
        }
        showEmptyIfNeeded();
    }

    private void showEmptyIfNeeded() {
        // Checked in order: no results for a query of at least two characters, then the location
        // hint for an empty field in location mode, then the start-limit hint for any shorter
        // text, otherwise the view is hidden. For example, in location mode typing "a" shows the
        // start-limit hint, because the location hint needs an empty field.
        if ((mAdapter == null || mAdapter.getCount() == 0) && mLastSearchedText.length() >= START_SEARCH_NUMBER) {//search empty
            mEmptyView.setTitleText(getString(R.string.no_matching_results));
            mEmptyView.setDescriptionText(getString(R.string.exhibitors_fragment_no_match_details));
            mEmptyView.setImageVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            if (mWaitingForLocation && mLastSearchedText.length() == 0) {
                mEmptyView.setTitleText("");
                mEmptyView.setDescriptionText(getString(R.string.qr_info_location_description));
                mEmptyView.setVisibility(View.VISIBLE);
                mEmptyView.setImageVisibility(View.GONE);
            } else if (mLastSearchedText.length() < START_SEARCH_NUMBER) {
                mEmptyView.setTitleText("");
                mEmptyView.setDescriptionText(getString(R.string.exhibitors_search_start_limit));
                mEmptyView.setVisibility(View.VISIBLE);
                mEmptyView.setImageVisibility(View.GONE);
            } else {
                // INVISIBLE rather than GONE, so the view keeps its layout space.
                mEmptyView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void showLoading() {
        // Hides the cancel button so only the spinner shows while a search runs.
        showViewAnim(mCancelBtn, false);
        showViewAnim(mLoadingView, true);
    }

    @Override
    public void hideLoading() {
        showViewAnim(mLoadingView, false);
        //show hide cancel button
        if (mSearchView.getText().length() > 0) {
            // The cancel button returns only when there is text to clear.
            showViewAnim(mCancelBtn, true);

        }

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
        if (mWaitingForLocation) {
            // Fetches the exhibitor by adapter position and returns its exhibitorID.
            final Exhibitor exhibitor = mAdapter.getItem(i);
            returnExhibitorIdAndCloseActivity(mFairId, exhibitor.exhibitorID);
        } else {
            Intent intent = new Intent(this, ExhibitorDetailActivity.class);
            // Passes the row id that the list reports for the clicked item.
            intent.putExtra("exhibitor_id", id);
            startActivity(intent);
        }
    }

    private void returnExhibitorIdAndCloseActivity(long fairID, long exhibitorID) {
        Intent intent = new Intent();
        intent.putExtra("exhibitor id", exhibitorID);
        intent.putExtra("fair id", fairID);
        // The result intent carries both ids, under "exhibitor id" and "fair id", for the caller
        // to read.
        setResult(mRequestCode, intent);
        mWaitingForLocation = false;
        finish();
    }

    /**
     * Fades a view in or out over 500 ms. Showing makes the view visible at once; hiding sets it
     * GONE only when the fade ends, so a hidden view stops taking space after the animation.
     */
    private void showViewAnim(final View view, final boolean show) {
        AlphaAnimation alpha;

        if (show) {
            alpha = new AlphaAnimation(0F, 1F);
            view.setVisibility(View.VISIBLE);
        } else {
            alpha = new AlphaAnimation(1F, 0F);
            alpha.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (!show) {
                        view.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        alpha.setDuration(500);
        view.startAnimation(alpha);
    }
}
