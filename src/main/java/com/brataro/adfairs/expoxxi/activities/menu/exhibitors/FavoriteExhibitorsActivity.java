/*
 * Lists the exhibitors marked as favourite, limited to one fair when a fair id extra is given.
 * Each onResume registers this activity on the bus and runs a LoadFavouriteExhibitorsRunnable on
 * the shared executor; the runnable posts a FavouriteExhibitorsLoadedEvent that onExhibitorsLoaded
 * receives to refill the adapter. onPause unregisters, so results posted while paused do not reach
 * this screen, and every resume reloads the list. Tapping a row opens ExhibitorDetailActivity for
 * that exhibitor.
 */
package com.brataro.adfairs.expoxxi.activities.menu.exhibitors;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.exhibitors.ExhibitorDetailActivity;
import com.brataro.adfairs.expoxxi.activities.menu.BaseActivity;
import com.brataro.adfairs.expoxxi.model.Exhibitor;
import com.brataro.adfairs.expoxxi.utils.ExecutorProvider;
import com.brataro.adfairs.expoxxi.utils.FontWrapper;
import com.brataro.adfairs.expoxxi.utils.bus.BusProvider;
import com.brataro.adfairs.expoxxi.views.universal.EmptySpaceView;
import com.squareup.otto.Subscribe;

import java.util.List;

public class FavoriteExhibitorsActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Long extra naming the fair to filter by; when absent mFairId stays -1 and favourites from
     * every fair are loaded.
     */
    public static final String EXTRA_FAIR_ID = "extra_fair_id";


    private EmptySpaceView mEmptySpaceView;
    private ListView mFavoriteExhibitorsList;

    private FavoriteExhibitorsAdapter mAdapter;

    private long mFairId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorite_exhibitors_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setTitle(FontWrapper.attributedRegularString(this, getString(R.string.title_favorites_exhibitors)));

        mEmptySpaceView = (EmptySpaceView) findViewById(R.id.empty_space_view);
        mFavoriteExhibitorsList = (ListView) findViewById(R.id.favorite_exhibitors_list);

        mAdapter = new FavoriteExhibitorsAdapter(this);
        mFavoriteExhibitorsList.setAdapter(mAdapter);
        mFavoriteExhibitorsList.setOnItemClickListener(this);

        // Only read here, but used on each onResume, which always follows onCreate.
        mFairId = getIntent().getLongExtra(EXTRA_FAIR_ID,-1);



    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering before starting the load lets the event posted by the runnable reach
        // onExhibitorsLoaded.
        BusProvider.getInstance().register(this);
        ExecutorProvider.getInstance().execute(new LoadFavouriteExhibitorsRunnable(mFairId));
    }

    /**
     * Receives the sorted list posted by LoadFavouriteExhibitorsRunnable.
     */
    @Subscribe
    public void onExhibitorsLoaded(LoadFavouriteExhibitorsRunnable.FavouriteExhibitorsLoadedEvent event) {
        List<Exhibitor> exhibitors = event.list;

        // Every result replaces the rows; an empty one shows the empty view.
        mAdapter.setData(exhibitors);
        if (exhibitors.size()>0) {
            mEmptySpaceView.setVisibility(View.INVISIBLE);
        } else {
            mEmptySpaceView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * i is the row position in the adapter; the extras mark the detail screen as opened from
     * favourites with navigation turned off.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        Exhibitor exhibitor = mAdapter.getItem(i);

        Intent intent = new Intent(this,ExhibitorDetailActivity.class);
        if (exhibitor != null) {
            intent.putExtra("exhibitor_id",exhibitor.getId());
            intent.putExtra("favourite",true);
            intent.putExtra("NAVIGATION_AVAIABLE",false);

            startActivity(intent);
        }
    }
}
