/*
 * Lists locally stored fairs, refreshes them in the background and opens the chosen fair. On
 * resume it registers on the bus, starts an UpdateFairsListRunnable on the shared executor and
 * shows local data at once. When a FairsUpdatedEvent arrives, it reloads the list or reports a
 * connection problem. Picking an enabled row records that the fair was opened, saves its id and
 * replaces this screen with MainActivity.
 */
package com.brataro.adfairs.expoxxi.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.menu.StartListActivity;
import com.brataro.adfairs.expoxxi.model.FairEvent;
import com.brataro.adfairs.expoxxi.utils.AppUtils;
import com.brataro.adfairs.expoxxi.utils.ExecutorProvider;
import com.brataro.adfairs.expoxxi.utils.PreferenceTools;
import com.brataro.adfairs.expoxxi.utils.bus.BusProvider;
import com.brataro.adfairs.expoxxi.utils.bus.FairsUpdatedEvent;
import com.brataro.adfairs.expoxxi.utils.service.DownloadUpdateService;
import com.brataro.adfairs.expoxxi.utils.updates.UpdateFairsListRunnable;
import com.brataro.adfairs.expoxxi.views.universal.EmptySpaceView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class FairsActivity extends StartListActivity {
    public final static String TAG = "FairsActivity testD";

    /**
     * Set when a fair row is clicked; it is static, so it remains after this activity finishes.
     */
    static long startTime;

    private FairsAdapter adapter;
    private EmptySpaceView emptySpaceView;
    private Context mContext;

    private List<FairEvent> currentFairEvents = new ArrayList<FairEvent>();
    private List<FairEvent> fairEvents = new ArrayList<FairEvent>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppUtils.startAppEntryActivity(this, false);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // FairsAdapter disables the rows of locked fairs, so clicks on them are ignored here.
        if (v.isEnabled()) {
            startTime = System.currentTimeMillis();

            super.onListItemClick(l, v, position, id);
            FairsAdapter adapter = (FairsAdapter) getListAdapter();
            FairEvent fairEvent = adapter.getItem(position);
            Toast.makeText(getApplicationContext(), getString(R.string.fair_opened_without_new_data), Toast.LENGTH_SHORT).show();

            // Saves the status only the first time the fair is opened.
            if (!fairEvent.status.wasOpened) {
                fairEvent.status.wasOpened = true;
                fairEvent.status.save();
            }

            openFair(fairEvent.fairEventID);
        }

    }

    private void fetchFairs() {
        ExecutorProvider.getInstance().execute(new UpdateFairsListRunnable(this));
    }

    private void reloadData() {

        // The lists are cleared and refilled in place rather than replaced, so an adapter holding
        // these same list objects sees the new contents on notifyDataSetChanged.
        currentFairEvents.clear();
        fairEvents.clear();

        currentFairEvents.addAll(FairEvent.getCurrentEvents());
        fairEvents.addAll(FairEvent.getAllValid());

        adapter.notifyDataSetChanged();
        getListView().setEnabled(true);
        // The empty view shows only when both lists are empty.
        emptySpaceView.setVisibility(fairEvents.size() + currentFairEvents.size() > 0 ? View.INVISIBLE : View.VISIBLE);
    }

    private void openFair(long fairID) {
        PreferenceTools.setFairID(this, fairID);
        Intent i = new Intent(this, MainActivity.class);
        i.putExtra("fair_id", fairID);
        // Together with finish() below, this keeps the list from staying beneath MainActivity.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);

        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);

        DownloadUpdateService.stopService(this);

        Timber.d("Registering");

        // Local data is shown at once while the background refresh runs; onFairsUpdated reloads
        // again if a refresh succeeds.
        fetchFairs();
        reloadData();
    }

    @Override
    protected void onPause() {
        Timber.d("Unregistering");
        // Unregistering here means update events posted while paused do not reach this activity.
        BusProvider.getInstance().unregister(this);
        super.onPause();
    }

    @Subscribe
    public void onFairsUpdated(FairsUpdatedEvent event) {
        if (event.success) {
            Toast.makeText(getApplicationContext(), getString(R.string.new_fairs_downloaded), Toast.LENGTH_SHORT).show();
            reloadData();
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.connection_problem), Toast.LENGTH_SHORT).show();
        }
    }

    protected void showConnectionProblem() {
        Toast.makeText(this, getResources().getString(R.string.connection_problem), Toast.LENGTH_SHORT).show();
    }

    private static long mBackPressedTime;

    @Override
    public void onBackPressed() {
        // Back finishes only when pressed within 2000 ms of the previous press: with presses at
        // 10000 and 11500, 10000 + 2000 > 11500, so it finishes. The field is static, so the time
        // is kept across instances.
        if (mBackPressedTime + 2000 > System.currentTimeMillis())
            finish();
        else
            Toast.makeText(getBaseContext(), R.string.close_back_twice, Toast.LENGTH_SHORT)
                    .show();

        mBackPressedTime = System.currentTimeMillis();
    }
}
