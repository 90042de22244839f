/*
 * Shows the current fair's exhibitor categories in a parallax list, with a header holding a
 * swipeable, auto-rotating gallery and its page indicator. Loading runs through ExecutorProvider
 * as a LoadCategoriesStartRunnable, which answers by posting a CategoriesStartLoadedEvent on the
 * bus. The fragment is registered on the bus only between onResume and onPause, and every resume
 * or refresh event starts a fresh full load. onActivityCreated builds the header, adapters and
 * mFairId from the list injected in onCreateView, so it must run before the first onResume.
 */
package com.brataro.adfairs.expoxxi.activities.admarket;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.BaseFragment;
import com.brataro.adfairs.expoxxi.activities.admarket.category.ExhibitorsByCategoryActivity;
import com.brataro.adfairs.expoxxi.activities.admarket.search.ExhibitorsSearchActivity;
import com.brataro.adfairs.expoxxi.activities.start.GalleryPagerAdapter;
import com.brataro.adfairs.expoxxi.model.ExhibitorCategory;
import com.brataro.adfairs.expoxxi.utils.ExecutorProvider;
import com.brataro.adfairs.expoxxi.utils.InnerSwipeViewPager;
import com.brataro.adfairs.expoxxi.utils.ParallaxPageTransformer;
import com.brataro.adfairs.expoxxi.utils.PreferenceTools;
import com.brataro.adfairs.expoxxi.utils.bus.AllExhibitorsDownloadedEvent;
import com.brataro.adfairs.expoxxi.utils.bus.BusProvider;
import com.brataro.adfairs.expoxxi.utils.bus.CategoriesRefreshEvent;
import com.brataro.adfairs.expoxxi.utils.bus.CategoriesStartLoadedEvent;
import com.brataro.adfairs.expoxxi.utils.bus.ExhibitorsLoadedEvent;
import com.brataro.adfairs.expoxxi.utils.bus.RefreshFairDetailsEvent;
import com.nirhart.parallaxscroll.views.ParallaxListView;
import com.squareup.otto.Subscribe;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

import timber.log.Timber;

public class CategoriesStartFragment extends BaseFragment implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {

	private List<ExhibitorCategory> mCategories;
	private ExhibitorsLoadedEvent mExhibitorsEvent = null;

	@InjectView(R.id.categoriesList) protected ParallaxListView mListView;
	protected InnerSwipeViewPager mGalleryPager;
	protected CirclePageIndicator mIndicator;
	/**
	 * Replaced by a new adapter whenever the loaded rotators differ from the ones it holds.
	 */
	private GalleryPagerAdapter mGalleryAdapter;

	private ShopCategoriesAdapter mAdapter;
	private View header;
	/**
	 * Stays -1 until onActivityCreated reads the stored fair id.
	 */
	private long mFairId = -1;

	public static CategoriesStartFragment newInstance() {
		CategoriesStartFragment fragment = new CategoriesStartFragment();
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.categories_start_fragment, null);
		ButterKnife.inject(this, view);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		header = LayoutInflater.from(getContext()).inflate(R.layout.categories_header_layout, mListView, false);
        mGalleryAdapter = new GalleryPagerAdapter(getChildFragmentManager(), getActivity());
		mIndicator = (CirclePageIndicator) header.findViewById(R.id.indicator);

		// Header is added before setAdapter, since older platform versions reject headers added
		// afterwards; passing false makes the header unselectable, but it still takes list
		// position 0.
		mListView.addHeaderView(header, null, false);
		mAdapter = new ShopCategoriesAdapter(getActivity());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);

		// Read here so the loadData call in the following onResume queries the right fair.
		mFairId = PreferenceTools.getFairID(getActivity());

		ParallaxPageTransformer pageTransformer = new ParallaxPageTransformer()
				.addViewToParallax(new ParallaxPageTransformer.ParallaxTransformInformation(R.id.fairImage, 2.0f, 2.0f))
				.addViewToParallax(new ParallaxPageTransformer.ParallaxTransformInformation(R.id.promotedCoverImage, 2.0f, 2.0f));

		mGalleryPager = (InnerSwipeViewPager) header.findViewById(R.id.gallery_pager);
		mGalleryPager.setPageTransformer(true, pageTransformer);
		mGalleryPager.setAdapter(mGalleryAdapter);
		// Binds the indicator dots to the pager's current page.
		mIndicator.setViewPager(mGalleryPager);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.exhibitors_search, menu);
	}

	@Override
	public void onResume() {
		Timber.d("onResume x");
		super.onResume();
		// Registration comes before loadData so that the posted result has a subscriber.
		BusProvider.getInstance().register(this);
		loadData();
    }

    @Override
	public void onPause() {
		Timber.d("onPause x");
		// Events posted while paused are not delivered here, which is why onResume always reloads.
		BusProvider.getInstance().unregister(this);
		super.onPause();
	}

	@Subscribe
	public void onCategoriesStartLoaded(CategoriesStartLoadedEvent event) {
		// Compares list references, not contents, so the adapter is refreshed whenever a different
		// list object arrives.
		if(mCategories != event.categories) {
			mCategories = event.categories;
			mAdapter.setData(mCategories);

		}
		Timber.d("CategoriesStartLoadedEvent mCategories.size(): %s", mCategories.size());

		if(mIndicator != null) {
			// INVISIBLE hides the dots but keeps their space, so the header height does not
			// change.
			if (event.rotators == null || event.rotators.size() == 0) {
				mIndicator.setVisibility(View.INVISIBLE);
			} else {
				mIndicator.setVisibility(View.VISIBLE);
			}
		}
		if(mGalleryAdapter != null) {
			// List equals compares contents; a new adapter is built only when the rotator set
			// changes, and only while the activity is alive, since it needs the child fragment
			// manager.
			if(!event.rotators.equals(mGalleryAdapter.getRotators())) {
				if(getActivity() != null && !getActivity().isFinishing()) {
					this.mGalleryAdapter = new GalleryPagerAdapter(getChildFragmentManager(), getActivity());
					this.mGalleryAdapter.setData(event.rotators);
					mGalleryPager.setAdapter(mGalleryAdapter);
				}
			}
			// Rotation is restarted on every load event, whether or not the adapter was replaced.
			mGalleryPager.startRotation();
		}
	}

	/**
	 * All three refresh events below rerun the same full load for the current fair.
	 */
	@Subscribe
	public void onCategoriesRefreshEvent(CategoriesRefreshEvent event) {
		Timber.d("onCategoriesRefreshEvent");
		loadData();
	}

	@Subscribe
	public void onFairDetailsRefresh(RefreshFairDetailsEvent event) {
		Timber.d("onFairDetailsRefresh");
		loadData();
	}

	@Subscribe
	public void onAllExhibitorsDownloadedEvent(AllExhibitorsDownloadedEvent event) {
		Timber.d("onFairDetailsRefresh");
		loadData();
	}

	private void loadData () {
		ExecutorProvider.getInstance().execute(new LoadCategoriesStartRunnable(mFairId));
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
		if(mAdapter != null && getActivity() != null) {
			// The header takes the first list position, so with one header a tap at position 1
			// opens category 0.
			int i = pos - mListView.getHeaderViewsCount();
			ExhibitorCategory category = (ExhibitorCategory) mAdapter.getItem(i);
			startActivity(ExhibitorsByCategoryActivity.getIntent(getActivity(), mFairId, category.getId(), category.name));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_search_exhibitors:
				startActivity(ExhibitorsSearchActivity.getIntent(getActivity()));
				break;
		}
		// Returns true for every item, including ones other than search.
		return true;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Starts at 0, the top of the unscrolled header, so no move happens until the list scrolls.
	 */
	private int lastTopValue;
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		Rect rect = new Rect();
		mGalleryPager.getLocalVisibleRect(rect);

		// move the gallery at half the scroll speed
		if (lastTopValue != rect.top) {
			lastTopValue = rect.top;
			mGalleryPager.setY((float) (rect.top / 2.0));
		}
	}
}
