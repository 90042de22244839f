/*
 * Lists the news of the current fair and keeps the list refreshed. onActivityCreated reads the
 * fair id from preferences. That id is used to load stored News through a NewsLoader and to start
 * NewsUpdateService on every resume and on pull-to-refresh. The loader reloads when an
 * adfairs.refresh_news_list broadcast arrives. An adfairs.connection_error broadcast, listened for
 * only between onResume and onPause, stops the spinners and shows a toast. Tapping a row opens
 * NewsDetailActivity with the row's id. When a non-empty list arrives, the fair's
 * lastNewsOpenedDate is stamped on a background executor.
 */
package com.brataro.adfairs.expoxxi.activities.news;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.model.FairEvent;
import com.brataro.adfairs.expoxxi.model.News;
import com.brataro.adfairs.expoxxi.utils.ExecutorProvider;
import com.brataro.adfairs.expoxxi.utils.NewsUpdateService;
import com.brataro.adfairs.expoxxi.utils.PreferenceTools;
import com.brataro.adfairs.expoxxi.utils.TrackerUtils;
import com.brataro.adfairs.expoxxi.utils.service.DownloadUpdateService;
import com.brataro.adfairs.expoxxi.views.universal.EmptySpaceView;

import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class NewsListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<List<News>>, SwipeRefreshLayout.OnRefreshListener {

    private final String TAG = "NewsListFragments TestD";
    private Activity mActivity;
    private NewsAdapter mAdapter;

    private EmptySpaceView mEmptySpaceView;

    /**
     * Stays -1 until onActivityCreated reads it. The loader and every service request use the
     * value set by then.
     */
    private long mFairId = -1;

    private FairEvent mFairEvent;

    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Shown on each onStart, and hidden when data is delivered or a connection error is reported.
     */
    private FrameLayout mLoadingView;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A custom ListFragment layout must contain a ListView with the id android.R.id.list for
        // setListAdapter to find it.
        View view = inflater.inflate(R.layout.news_list_fragment, null);

        if (view != null) {

            mEmptySpaceView = (EmptySpaceView) view.findViewById(R.id.empty_space_view);
        }

        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.news_swipe_refresh_layout);

        mLoadingView = (FrameLayout) view.findViewById(R.id.loading_view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mAdapter = new NewsAdapter(getActivity());
        // The empty placeholder starts out visible; onLoadFinished hides it once rows exist.
        showEmptySpaceView(true);
        setListAdapter(mAdapter);

        if (mActivity != null) {
            mFairId = (int) PreferenceTools.getFairID(mActivity);
        }

        // If this is null, onLoadFinished skips the last-opened stamp.
        mFairEvent = FairEvent.getFairEvent(mFairId);

        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.accentColor);
        // Loader id 0 is the only loader. On a recreated fragment, initLoader reconnects to the
        // existing NewsLoader instead of building a new one, so cached data is delivered again.
        getLoaderManager().initLoader(0, null, this);

    }

    @Override
    public void onResume() {
        super.onResume();

        Timber.i("onResume");

        if (mActivity != null) {
            DownloadUpdateService.stopService(mActivity);

            // The receiver is registered here and unregistered in onPause, so connection errors
            // are only reported while the fragment is resumed.
            LocalBroadcastManager.getInstance(mActivity).registerReceiver(mBroadcastReceiver, new IntentFilter("adfairs.connection_error"));

            Intent intent = new Intent(mActivity, NewsUpdateService.class);
            // The service receives the fair id under fair_id_extra, so every resume requests a
            // fresh download for this fair.
            intent.putExtra("fair_id_extra", mFairId);
            mActivity.startService(intent);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        TrackerUtils.sendScreenName(this);
        Timber.i("onStart");
        // The overlay covers the list until onLoadFinished or a connection error hides it.
        mLoadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPause() {

        if (mActivity != null) {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(mBroadcastReceiver);
        }
        Timber.i("onPause");
        // Stops the swipe spinner so it is not still spinning when the fragment comes back.
        mSwipeRefreshLayout.setRefreshing(false);
        super.onPause();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mActivity = null;
    }

    private void showEmptySpaceView(boolean b) {

        if (b) {
            mEmptySpaceView.setVisibility(View.VISIBLE);
            mEmptySpaceView.setTitleText(getString(R.string.news_fragment_no_news));
            mEmptySpaceView.setDescriptionText(getString(R.string.news_fragment_no_news_details));
        } else {
            mEmptySpaceView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        Timber.i("OnListItemClick - position: %s; id: %s", position, id);

        if (mActivity != null) {
            Intent intent = new Intent(mActivity, NewsDetailActivity.class);
            // id comes from NewsAdapter.getItemId, the News getId value, which NewsDetailFragment
            // reads under this same key as a local primary id.
            intent.putExtra("news_primary_id", id);
            startActivity(intent);
        }


    }

    //Loader
    @Override
    public Loader<List<News>> onCreateLoader(int id, Bundle args) {

        return new NewsLoader(getActivity(), mFairId);
    }

    @Override
    public void onLoadFinished(Loader<List<News>> loader, final List<News> data) {
        Timber.i("onLoadFinished");
        // data is never null here because NewsLoader always returns a list; an empty list keeps
        // the placeholder visible.
        showEmptySpaceView(data.isEmpty());
        mLoadingView.setVisibility(View.GONE);
        mAdapter.setData(data);
        mSwipeRefreshLayout.setRefreshing(false);
        // The FairEvent status is saved off the main thread. It records that news was viewed only
        // when at least one item exists.
        ExecutorProvider.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (data != null && data.size() > 0) {

                    if (mFairEvent != null) {
                        mFairEvent.status.lastNewsOpenedDate = new Date();
                        mFairEvent.status.save();
                    }
                }
            }
        });

    }

    @Override
    public void onLoaderReset(Loader<List<News>> loader) {
        Timber.i("onLoaderReset");
        // Clears the adapter's rows so it no longer shows a list the loader has dropped.
        mAdapter.setData(null);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("adfairs.connection_error".equals(action)) {
                mSwipeRefreshLayout.setRefreshing(false);
                mLoadingView.setVisibility(View.GONE);
                Toast.makeText(getActivity(), getString(R.string.connection_problem), Toast.LENGTH_SHORT).show();
            }

        }
    };

    @Override
    public void onRefresh() {
        Timber.i("onRefresh");

        // Pull-to-refresh only asks the service to download. The spinner stops when the loader
        // delivers new data or a connection error broadcast arrives.
        Intent intent = new Intent(getActivity(), NewsUpdateService.class);
        intent.putExtra("fair_id_extra", mFairId);
        getActivity().startService(intent);
    }

}
