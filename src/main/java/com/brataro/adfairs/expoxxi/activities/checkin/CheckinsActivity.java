/*
 * Shows the check-ins of the current fair in a list, with a header that opens all attachments and
 * a floating button that opens the scanner. On each resume the activity registers with the event
 * bus and starts a background load; the result arrives in onCheckinsLoaded, which switches between
 * list and empty view and passes the data to the adapter. When a later load brings more check-ins
 * than before, the first row is expanded and the list scrolls to the top. A CheckinDeletedEvent
 * triggers a fresh load, and scrolling down hides the button while scrolling up shows it.
 */
package com.brataro.adfairs.expoxxi.activities.checkin;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.checkin.attachments.AttachmentsActivity;
import com.brataro.adfairs.expoxxi.activities.menu.BaseActivity;
import com.brataro.adfairs.expoxxi.model.Checkin;
import com.brataro.adfairs.expoxxi.utils.AlertTools;
import com.brataro.adfairs.expoxxi.utils.AppConst;
import com.brataro.adfairs.expoxxi.utils.ExecutorProvider;
import com.brataro.adfairs.expoxxi.utils.FabHelper;
import com.brataro.adfairs.expoxxi.utils.FontWrapper;
import com.brataro.adfairs.expoxxi.utils.bus.CheckinDeletedEvent;
import com.brataro.adfairs.expoxxi.utils.bus.CheckinsLoadedEvent;
import com.brataro.adfairs.expoxxi.views.universal.EmptySpaceView;
import com.squareup.otto.Subscribe;

import java.util.List;

public class CheckinsActivity extends BaseActivity implements AbsListView.OnScrollListener {

    public static final String EXTRA_FAIR_ID = "extra_fair_id";
    public static final int FIRST_ITEM_POS = 0;

    private EmptySpaceView mEmptySpaceView;
    private ListView mCheckinsList;
    private FloatingActionButton mFab;
    private CheckinsAdapter mAdapter;
    private FabHelper mFabHelper;

    private Handler mHandler = new Handler();

    private List<Checkin> mCheckins;
    private int mListFirstVisibleItem = -1;

    private boolean mCheckinsWereLoaded;

    public static void startActivity(Context context, long fairId) {
        // A null context or the id -1 starts nothing.
        if (context == null || fairId == -1) return;

        Intent i = new Intent(context, CheckinsActivity.class);
        i.putExtra(EXTRA_FAIR_ID, fairId);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.checkins_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar sab = getSupportActionBar();
        sab.setDisplayHomeAsUpEnabled(true);
        sab.setHomeButtonEnabled(true);
        sab.setTitle(FontWrapper.attributedRegularString(this, getString(R.string.title_favorites_exhibitors)));

        mEmptySpaceView = (EmptySpaceView) findViewById(R.id.empty_space_view);
        mCheckinsList = (ListView) findViewById(R.id.checkins_list);
        // The adapter starts empty and is only filled in onCheckinsLoaded.
        mAdapter = new CheckinsAdapter(this, null);

        View header = getLayoutInflater().inflate(R.layout.checkins_all_attachments_header, mCheckinsList, false);
        TextView allAttachments = (TextView) header.findViewById(R.id.all_attachments_text);
        allAttachments.setTypeface(FontWrapper.lightTypeface(this));
        // The header is added before setAdapter, which older platform versions require for header
        // views; it takes list position 0 ahead of the adapter's rows.
        mCheckinsList.addHeaderView(header);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the attachments of the whole fair, not of a single check-in.
                AttachmentsActivity.startAll(CheckinsActivity.this, mFairEvent.fairEventID);
            }
        });
        mCheckinsList.setAdapter(mAdapter);

        mFab = (FloatingActionButton) findViewById(R.id.fab);
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startScannerActivity();
            }
        });
        mCheckinsList.setOnScrollListener(this);
        mFabHelper = new FabHelper(mFab);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home closes the screen; the item is still passed to the superclass.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the register call in onResume, so bus events posted while paused do not
        // reach this activity.
        bus.unregister(this);


    }

    @Override
    protected void onResume() {
        super.onResume();

        bus.register(this);
        // Reloads on every resume, so check-ins changed while the activity was in the background
        // appear on return.
        loadAllCheckins();
    }

    private void loadAllCheckins() {
        // The load runs on an executor, and its result comes back as a CheckinsLoadedEvent, not as
        // a return value.
        ExecutorProvider.getInstance().execute(new LoadCheckinsRunnable(mFairEvent.fairEventID));
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // -1 means no earlier scroll callback, so the first call only records the position; e.g.
        // going from 3 to 5 hides the button, 5 to 4 shows it, and an unchanged position does
        // nothing.
        if (mListFirstVisibleItem != -1) {
            if (firstVisibleItem > mListFirstVisibleItem) {
                mFabHelper.hide();
            } else if (firstVisibleItem < mListFirstVisibleItem) {
                mFabHelper.show();
            }
        }

        mListFirstVisibleItem = firstVisibleItem;
    }


    public void onLongCheckinClicked(final Checkin checkin) {
        AlertTools.showDeleteCheckinDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (checkin != null) {
                    // The deletion is keyed by the check-in's exhibitor, not by the check-in
                    // itself.
                    deleteCheckinFromServer(checkin.getExhibitor());
                }
            }
        });
    }

    @Subscribe
    public void onCheckinsLoaded(CheckinsLoadedEvent event) {
        boolean shouldExpand = false;
        // Expansion is only considered on a reload after the first one, which also keeps mCheckins
        // from being read while still null; e.g. 4 check-ins followed by 5 sets shouldExpand.
        if (mCheckinsWereLoaded && mCheckins.size() < event.checkins.size()) {
            shouldExpand = true;
        }

        mCheckins = event.checkins;

        // An empty result shows the placeholder and removes the list, header included, from the
        // layout.
        if (mCheckins.size() > 0) {
            mEmptySpaceView.setVisibility(View.INVISIBLE);
            mCheckinsList.setVisibility(View.VISIBLE);
        } else {
            mEmptySpaceView.setVisibility(View.VISIBLE);
            mCheckinsList.setVisibility(View.GONE);
        }
        mAdapter.setData(mCheckins);
        if (shouldExpand) {

            // Posted to run later on the main thread, after setData has returned and the list has
            // had a chance to lay out the new rows.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The row is only clicked when the top of the list is on screen, but the first
                    // adapter item is recorded as expanded in every case before scrolling to the
                    // top.
                    if (mCheckinsList.getFirstVisiblePosition() == FIRST_ITEM_POS) {
                        mAdapter.performFirstClicked();
                    }
                    mAdapter.addExpandedItem(mAdapter.getItem(FIRST_ITEM_POS).getExhibitor().exhibitorID);
                    mCheckinsList.smoothScrollToPosition(0);
                }
            }, AppConst.DEFAULT_HANDLER_DELAY);
        }

        // Set after the comparison so the very first load never triggers expansion.
        mCheckinsWereLoaded = true;
    }

    @Subscribe
    public void onCheckinDeleted(CheckinDeletedEvent event) {

        // The whole list is loaded again instead of only removing the deleted entry.
        loadAllCheckins();
    }

}
