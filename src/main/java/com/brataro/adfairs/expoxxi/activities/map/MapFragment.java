/*
 * Shows the indoor map for the current fair, with room tabs, exhibitor search, a venue detail
 * panel, a location marker and multi-room routes. reloadData starts a LoadMapDataRunnable on a
 * shared executor, and onMapDataLoaded fills the rooms and exhibitor lists from the bus event
 * before starting a MapTask. That task hands the current room to MapManager in the background and
 * draws on the UI thread. MapManager reports taps back through the MapListener callbacks, which
 * drive the pin, the detail list and route display. The route field is shared: navigate builds it
 * and displayRouteForRoom shows the slice for one room. Bus registration and the compass sensor
 * follow onResume and onPause.
 */
package com.brataro.adfairs.expoxxi.activities.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.BaseFragment;
import com.brataro.adfairs.expoxxi.activities.MainActivity;
import com.brataro.adfairs.expoxxi.activities.exhibitors.ExhibitorDetailActivity;
import com.brataro.adfairs.expoxxi.activities.exhibitors.ExhibitorsAdapter;
import com.brataro.adfairs.expoxxi.activities.map.routing.MapNode;
import com.brataro.adfairs.expoxxi.activities.map.routing.NodeFactory;
import com.brataro.adfairs.expoxxi.activities.map.routing.Router;
import com.brataro.adfairs.expoxxi.model.Exhibitor;
import com.brataro.adfairs.expoxxi.model.Room;
import com.brataro.adfairs.expoxxi.model.Venue;
import com.brataro.adfairs.expoxxi.utils.ExecutorProvider;
import com.brataro.adfairs.expoxxi.utils.FontWrapper;
import com.brataro.adfairs.expoxxi.utils.PreferenceTools;
import com.brataro.adfairs.expoxxi.utils.bus.BusProvider;
import com.brataro.adfairs.expoxxi.utils.bus.HideMapEvent;
import com.brataro.adfairs.expoxxi.utils.bus.MapDataLoadedEvent;
import com.brataro.adfairs.expoxxi.utils.bus.MapRefreshEvent;
import com.brataro.adfairs.expoxxi.views.map.CompassButton;
import com.brataro.adfairs.expoxxi.views.map.LocationView;
import com.brataro.adfairs.expoxxi.widgets.FakeTitlePageIndicator;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import timber.log.Timber;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * The fragment is its own listener for both list views, map callbacks, button clicks, the
 * orientation sensor and photo view matrix changes. onClick tells sources apart by view id and
 * onItemClick by adapter view.
 */
public class MapFragment extends BaseFragment implements AdapterView.OnItemClickListener, MapManager.MapListener,
		View.OnClickListener, SensorEventListener, PhotoViewAttacher.OnMatrixChangedListener {

	/**
	 * Venue shown in the bottom panel. Hiding the pin sets it to null, and updatePinViewPosition
	 * only moves the pin while it is non-null.
	 */
	private Venue selectedVenue;
	private PhotoView mapImageView;
	private ImageView pinView;
	private LocationView locationView;
	private Sensor digitalCompass;
	private SensorManager sensorManager;
	private Button exhibitorNavigateButton;
	private RelativeLayout mapRelative, bottomRelative;
	private ListView selectionListView;
	MapVenuesAdapter selectionAdapter;
	private ProgressBar progressBar;
	/**
	 * Map coordinates of the location marker, or null when the marker is hidden.
	 * setLocationViewVisibility(false) always nulls it.
	 */
	private PointF locationPoint;
	/**
	 * Full route across all rooms as returned by Router, or null when there is none. An empty list
	 * is reset to null by displayRouteForRoom.
	 */
	private ArrayList<MapNode> route;
	/**
	 * Keeps onResume from registering on the bus twice.
	 */
	private boolean busRegistered = false;
	private ListView searchListView;
	ExhibitorsAdapter searchAdapter;
	private SearchView searchView;
	/**
	 * True while the search action view is expanded. It keeps the FAB hidden and makes a rebuilt
	 * menu collapse the search.
	 */
	private boolean mSearchMode = false;
	private String mLastSearchText;
	private MenuItem mSearchMenuItem;
	/**
	 * Cleared by HideMapEvent. While it is false, updateMapAsync starts no task and a running
	 * MapTask cancels itself.
	 */
	private boolean mShouldShowMap = true;
	/**
	 * Destination of the last navigate call. Selecting any other venue drops the route.
	 */
	private Venue routeGoalVenue;
	/**
	 * Replaced as a whole by onMapDataLoaded. currentRoom is an index into this list, not a room
	 * id, so each access first checks size > currentRoom.
	 */
	List<Room> rooms = new ArrayList<Room>();
	int currentRoom = 0;
	private FakeTitlePageIndicator titlePageIndicator;
	private FragmentPagerAdapter adapter;
	private long fairId;
	List<Exhibitor> exhibitors = new ArrayList<Exhibitor>(), promotedExhibitors = new ArrayList<Exhibitor>();
	/**
	 * Venue id from the launching intent, or -1 when absent. It is read as an int and widened.
	 */
	private long intentStandAAID;
	private boolean shouldShowVenueDetail;
	private boolean shouldNavigateToVenue;
	MapManager mapManager;
	private MapTask mapTask;
	/**
	 * Exhibitor whose stand should get the location marker after the next successful draw.
	 * invalidateLocation clears it when no route is active.
	 */
	Exhibitor shouldCenterOnExhibitor = null;
	/**
	 * Set by invalidateLocation while a route exists, so hiding the marker waits until the route
	 * is cleared.
	 */
	private boolean locationShouldInvalidate = false;
	private CompassButton centerButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
		// Null on devices without an orientation sensor. onResume only registers the listener when
		// it is non-null.
		digitalCompass = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
	}

	public MapFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.map_fragment, null);
		mapImageView = (PhotoView) v.findViewById(R.id.map);
		searchListView = (ListView) v.findViewById(R.id.searchListView);
		mapRelative = (RelativeLayout) v.findViewById(R.id.mapRelative);
		bottomRelative = (RelativeLayout) v.findViewById(R.id.bottomRelative);
		pinView = (ImageView) v.findViewById(R.id.pinView);
		locationView = (LocationView) v.findViewById(R.id.locationView);
		exhibitorNavigateButton = (Button) v.findViewById(R.id.naviButton);
		centerButton = (CompassButton) v.findViewById(R.id.location_button);
		progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
		titlePageIndicator = (FakeTitlePageIndicator) v.findViewById(R.id.indicator);
		titlePageIndicator.setTypeface(FontWrapper.regularTypeface(getActivity()));
		selectionListView = (ListView) v.findViewById(R.id.listView);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		this.fairId = PreferenceTools.getFairID(getActivity());
		// selectedVenue is normally still null here. showVenueDetail later writes the adapter's
		// selectedVenue field directly.
		selectionAdapter = new MapVenuesAdapter(getActivity(), selectedVenue);
		selectionListView.setAdapter(selectionAdapter);
		selectionListView.setOnItemClickListener(this);

		// The adapter gets the same list objects that onMapDataLoaded later refills with clear and
		// addAll, instead of new lists.
		searchAdapter = new ExhibitorsAdapter(getActivity(), exhibitors, promotedExhibitors, null,
				getString(R.string.header_all_all_exhibitors));
		searchListView.setAdapter(searchAdapter);
		searchListView.setOnItemClickListener(this);

		// MapManager receives photo and view taps directly and reports what was hit through the
		// MapListener callbacks below.
		mapManager = new MapManager(getActivity(), mapImageView);
		mapManager.setMapListener(this);
		mapImageView.setOnPhotoTapListener(mapManager);
		mapImageView.setOnViewTapListener(mapManager);
		mapImageView.setOnMatrixChangeListener(this);
		exhibitorNavigateButton.setOnClickListener(this);

		hideVenueDetail();
		titlePageIndicator.setOnPageChangedAdapter(new FakeTitlePageIndicator.OnPageChangedAdapter() {

			@Override
			public void onPageChanged(int pos) {
				// A tab change switches room by index and redraws with no follow-up listener.
				MapFragment.this.currentRoom = pos;
				cancelMapTask();
				updateMapAsync(null);
				titlePageIndicator.setCurrentItem(currentRoom);
			}
		});

		// The adapter only supplies titles and a count to the indicator. getItem returns null
		// because no fragments are paged, and getItemPosition(null) reports currentRoom.
		titlePageIndicator.setPagerAdapter(new FragmentPagerAdapter(null) {

			@Override
			public Fragment getItem(int i) {
				return null;
			}

			@Override
			public int getCount() {
				// A single room shows no tabs. For example, 1 room gives 0 pages and 3 rooms give
				// 3 pages.
				return MapFragment.this.rooms.size() > 1 ? MapFragment.this.rooms.size() : 0;
			}

			@Override
			public int getItemPosition(Object object) {
				return (object == null ? currentRoom : super.getItemPosition(object));
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return MapFragment.this.rooms.get(position).name;
			}
		});

		centerButton.setOnClickListener(this);
		hideVenueDetail();
		setLocationViewVisibility(false);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!busRegistered) {
			BusProvider.getInstance().register(this);
			busRegistered = true;
		}

		// The extra is removed after reading, so a later resume reads -1 and does not reselect the
		// venue. The navigate and showMap flags only act while this id is not -1.
		intentStandAAID = getActivity().getIntent().getIntExtra("venueID", -1);
		getActivity().getIntent().removeExtra("venueID");
		shouldNavigateToVenue = getActivity().getIntent().getBooleanExtra("navigate", false);
		shouldShowVenueDetail = getActivity().getIntent().getBooleanExtra("showMap", false);

		// A draw in flight is cancelled before reloading, because the room list is about to be
		// replaced.
		cancelMapTask();
		reloadData();
		if (digitalCompass != null) {
			sensorManager.registerListener(this, digitalCompass, SensorManager.SENSOR_DELAY_UI);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		BusProvider.getInstance().unregister(this);
		busRegistered = false;

		// Drawing stops and the compass mode is reset, since sensor updates end here.
		cancelMapTask();
		mapManager.clearMemory();
		sensorManager.unregisterListener(this);
		showCompass(false);
	}

	@Subscribe
	public void onMapRefresh(MapRefreshEvent event) {
		Timber.d("onMapRefresh");
		mShouldShowMap = true;
		reloadData();
	}

	@Subscribe
	public void onHideMap(HideMapEvent event) {
		Timber.d("onHideMap");
		// Blanks the map. Later updateMapAsync calls do nothing until a MapRefreshEvent sets
		// mShouldShowMap again.
		mShouldShowMap = false;
		cancelMapTask();
		mapImageView.setImageBitmap(null);
		titlePageIndicator.setVisibility(View.GONE);
	}

	private void reloadData() {
		// Reads the fair id from preferences each time instead of using the field, so a change of
		// fair is picked up on reload.
		long fairId = PreferenceTools.getFairID(getActivity());
		Runnable runnable = new LoadMapDataRunnable(fairId);
		ExecutorProvider.getInstance().execute(runnable);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.map, menu);
		// Without an attached activity, the whole search and FAB setup is skipped.
		if (getActivity() != null) {
			MainActivity activity = (MainActivity) getActivity();
			activity.centerFab();
			// The FAB stays hidden while searching or while the venue panel is open.
			if (mSearchMode || bottomRelative.getVisibility() == View.VISIBLE) {
				activity.hideFab();
			} else {
				activity.showFab();
			}

			this.mSearchMenuItem = menu.findItem(R.id.action_search_map);
			this.searchView = (SearchView) MenuItemCompat.getActionView(this.mSearchMenuItem);
			this.searchView.setQueryHint(getResources().getString(R.string.map_search));

			SearchView.SearchAutoComplete searchText = (SearchView.SearchAutoComplete) this.searchView
					.findViewById(R.id.search_src_text);
			searchText.setTypeface(FontWrapper.regularTypeface(getActivity()));
			searchText.setBackgroundResource(R.drawable.search_background);

			this.searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// Losing focus with an empty query closes search. With text entered, the
					// results stay on screen.
					if (!hasFocus && "".equals(MapFragment.this.searchView.getQuery().toString())
							&& mSearchMenuItem != null) {
						setSearchViewVisible(false);
						mSearchMenuItem.collapseActionView();
					} else if (hasFocus) {
						setSearchViewVisible(true);
					}
				}
			});

			this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

				@Override
				public boolean onQueryTextSubmit(String query) {
					// Submitting only dismisses the keyboard; filtering already happens on every
					// text change.
					searchView.clearFocus();
					return true;
				}

				@Override
				public boolean onQueryTextChange(String newText) {
					mLastSearchText = newText;
					searchAdapter.getFilter().filter(newText);
					return true;
				}
			});

			MenuItemCompat.setOnActionExpandListener(mSearchMenuItem,
					new MenuItemCompat.OnActionExpandListener() {
						@Override
						public boolean onMenuItemActionExpand(MenuItem item) {
							mSearchMode = true;
							setSearchViewVisible(true);
							searchAdapter.notifyDataSetChanged();
							((MainActivity) getActivity()).hideFab();
							return true;
						}

						@Override
						public boolean onMenuItemActionCollapse(MenuItem item) {
							mSearchMode = false;
							mLastSearchText = "";
							setSearchViewVisible(false);
							searchAdapter.notifyDataSetChanged();
							((MainActivity) getActivity()).showFab();
							return true;
						}
					});

			// When the menu is rebuilt during search, collapsing runs onMenuItemActionCollapse,
			// which resets mSearchMode and shows the map again.
			if (mSearchMenuItem != null && mSearchMode) {
				mSearchMenuItem.collapseActionView();
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_search_map:
			searchAdapter.getFilter().filter(null);
			setSearchViewVisible(true);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * A cancelled AsyncTask runs onCancelled instead of onPostExecute, so it never draws or calls
	 * its finish listener. Nulling the field lets updateMapAsync start a new task.
	 */
	public void cancelMapTask() {
		if (mapTask != null) {
			mapTask.cancel(true);
			mapTask = null;
		}
	}

	/**
	 * A new task starts unless one is running that carries a listener. That callback, such as
	 * selecting a venue after a room switch, is never replaced. For example,
	 * setRoomByRoomId(roomB, listener) starts a task, and an updateMapAsync(null) from
	 * onMapDataLoaded during that task is simply dropped.
	 */
	public void updateMapAsync(OnMapTaskFinnishedListener onMapTaskFinnishedListener) {
		if (mapTask == null || !mapTask.getStatus().equals(AsyncTask.Status.RUNNING)
				|| mapTask.onMapTaskFinnishedListener == null) {
			if (mShouldShowMap) {
				Timber.d("ShouldShow Map: %b", mShouldShowMap);
				// The marker's coordinates belong to the old drawing, so it is hidden before
				// redrawing.
				setLocationViewVisibility(false);
				cancelMapTask();
				mapImageView.setImageBitmap(null);
				mapTask = new MapTask();
				mapTask.setOnMapTaskFinnishedListener(onMapTaskFinnishedListener);
				mapTask.execute();
			}
		}
	}

	public static interface OnMapTaskFinnishedListener {
		public void onMapTaskFinnished();
	}

	/**
	 * Only MapManager.setRoom runs on the background thread. All view work and drawing happens in
	 * onPostExecute on the UI thread.
	 */
	private class MapTask extends AsyncTask<Void, Void, Void> {

		private OnMapTaskFinnishedListener onMapTaskFinnishedListener;

		public void setOnMapTaskFinnishedListener(OnMapTaskFinnishedListener onMapTaskFinnishedListener) {
			this.onMapTaskFinnishedListener = onMapTaskFinnishedListener;
		}

		public boolean cancellable = true;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mapImageView.setImageDrawable(null);
			if (progressBar != null) {
				progressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// With no valid room index or the map hidden, the task cancels itself, so
			// onPostExecute never draws.
			if (rooms == null || rooms.isEmpty() || rooms.size() <= currentRoom || !mShouldShowMap) {
				cancel(true);
			} else {
				mapManager.setRoom(rooms.get(currentRoom));
			}
			return null;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			// The progress bar stays visible while there are no rooms, showing that data is still
			// awaited.
			if (progressBar != null && rooms != null && rooms.size() != 0) {
				progressBar.setVisibility(View.GONE);
			}
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			if (progressBar != null && rooms != null && rooms.size() != 0) {
				progressBar.setVisibility(View.GONE);
			}
			if (!isCancelled()) {
				mapManager.draw();
				mapImageView.setImageDrawable(mapManager.getDrawable());
				mapImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				// Redrawing discards the path, so the current room's part of the route is shown
				// again.
				if (route != null && rooms != null && !rooms.isEmpty()
						&& rooms.size() > currentRoom) {
					displayRouteForRoom(rooms.get(currentRoom).roomID);
				}
				mapImageView.invalidate();
				// The listener runs after drawing, so selectVenue can find the new room's map
				// objects.
				if (onMapTaskFinnishedListener != null) {
					onMapTaskFinnishedListener.onMapTaskFinnished();
				}
				// Intent requests are checked after every successful draw and consume their flags
				// on first use.
				updateMapBasedOnIntents();

				if (shouldCenterOnExhibitor != null) {
					showLocationViewOnExhibitor(shouldCenterOnExhibitor);
				}
			}
		}
	}

	/**
	 * Linear search by room id. An unknown id changes nothing and its listener is never called.
	 */
	public void setRoomByRoomId(long roomId, OnMapTaskFinnishedListener onMapTaskFinnishedListener) {
		for (Room room : rooms) {
			if (room.roomID == roomId) {
				currentRoom = rooms.indexOf(room);
				updateMapAsync(onMapTaskFinnishedListener);
				break;
			}
		}
	}

	/**
	 * Both lists use this handler, and id is always treated as an exhibitor id. An exhibitor
	 * without a stand is ignored in both lists.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int pos, final long id) {

		if (mSearchMenuItem != null) {
			mSearchMenuItem.collapseActionView();
			setSearchViewVisible(false);
		}
		final Exhibitor ex;
		ex = Exhibitor.getById(id);
		if (ex == null || ex.getStand() == null) {
			return;
		}

		// Rows in the detail panel open the exhibitor screen. Search results select the stand on
		// the map.
		if (adapterView.equals(selectionListView)) {
			if (adapterView.getItemAtPosition(pos) instanceof Exhibitor) {
				Intent i = new Intent(getActivity(), ExhibitorDetailActivity.class);
				i.putExtra("exhibitor_id", id);
				startActivity(i);
			}
		} else if (rooms != null && rooms.size() > currentRoom
				&& !rooms.get(currentRoom).getId().equals(ex.getStand().room.getId())) {
			// The stand is in another room, so selection waits until that room has been drawn.
			setRoomByRoomId(ex.getStand().room.roomID, new OnMapTaskFinnishedListener() {

				@Override
				public void onMapTaskFinnished() {
					mapManager.selectVenue(ex.getStand());
				}
			});
		} else {
			mapManager.selectVenue(ex.getStand());
		}
	}

	@Override
	public void onEmptySpaceTap() {
		// Tapping empty map space drops the route completely, not only the drawn path.
		route = null;
		mapManager.clearPath();
	}

	/**
	 * Tapping an exit on the route moves to the room of the next route node, or else the previous
	 * one. For example, with nodes in rooms 1,1,2 where node 1 has this exit and room 1 is shown,
	 * node 2 is in room 2, so room 2 opens. The same tap there finds node 1 in room 1 and goes
	 * back.
	 */
	@Override
	public void onMapExitSelected(long exitId) {
		if (route != null && !route.isEmpty()) {
			for (int i = 0; i < route.size(); i++) {
				if (route.get(i).exitId == exitId) {
					if (i + 1 < route.size()
							&& route.get(i + 1).roomId != rooms.get(currentRoom).roomID) {
						setRoomByRoomId(route.get(i + 1).roomId, null);
					} else if (i > 0 && route.get(i - 1).roomId != rooms.get(currentRoom).roomID) {
						setRoomByRoomId(route.get(i - 1).roomId, null);
					}
				}
			}
		}
	}

	@Override
	public void onMapObjectSelected(long venueId) {
		final Venue v;
		v = Venue.getByVenueId(venueId);
		// Assigned before the null check, so a failed lookup also clears the selection.
		selectedVenue = v;
		if (mapManager == null) {
			return;
		}
		if (v == null) {
			Toast.makeText(getActivity(), R.string.map_no_data, Toast.LENGTH_LONG).show();
			mapManager.deselectSelectedMapObject(true);
		}
		// The details are shown only if MapManager still holds a selection after any deselect
		// above.
		if (mapManager.selectedMapObject != null) {
			centerMapOnMapPoint(mapManager.selectedMapObject.getCenterPoint());
			showVenueDetail(v);
			// Choosing a venue other than the route goal discards the route.
			if (routeGoalVenue != null && routeGoalVenue.venueID != venueId) {
				route = null;
				// Path and marker changes are posted to the UI thread.
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (locationShouldInvalidate) invalidateLocation();
						mapManager.clearPath();
					}
				});
			}
		}
	}

	@Override
	public void onMapObjectDeselected(boolean shouldRedraw) {
		// The route survives a deselection without redraw, but the drawn path is cleared either
		// way.
		selectedVenue = null;
		if (shouldRedraw) {
			route = null;
		}
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mapManager.clearPath();
				if (locationShouldInvalidate) invalidateLocation();
				hideVenueDetail();
			}
		});
	}

	/**
	 * After MapManager switches rooms, this swaps in the new drawable and resets centering. It
	 * redraws this room's part of any route, reselects the goal and syncs the tab.
	 */
	@Override
	public void onMapRoomChanged(final long roomId) {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {

				mapImageView.setImageDrawable(mapManager.getDrawable());
				mapImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				mapImageView.clearCenter();
				if (route != null) {
					displayRouteForRoom(roomId);
					mapManager.selectVenue(routeGoalVenue);
				}

				mapImageView.invalidate();
				titlePageIndicator.setCurrentItem(currentRoom);
				showCompass(false);
			}
		});
	}

	/**
	 * Hiding search brings the map back but not the bottom panel, which stays gone until
	 * showVenueDetail.
	 */
	private void setSearchViewVisible(boolean visible) {
		if (visible) {
			mapRelative.setVisibility(View.GONE);
			bottomRelative.setVisibility(View.GONE);
			searchListView.setVisibility(View.VISIBLE);
		} else {
			mapRelative.setVisibility(View.VISIBLE);
			searchListView.setVisibility(View.GONE);
		}
	}

	/**
	 * Through setPinViewVisibility(false), this also clears selectedVenue.
	 */
	private void hideVenueDetail() {
		setPinViewVisibility(false);
		bottomRelative.setVisibility(View.GONE);
		((MainActivity) getActivity()).showFab();
	}

	/**
	 * Panel height is the list's content height plus 10dp, clamped to 70–200dp. At density 2 a
	 * 500px list gives 520px and is capped at 400px, while a 60px list gives 80px and is raised to
	 * 140px.
	 */
	private void showVenueDetail(Venue v) {
		((MainActivity) getActivity()).hideFab();
		setSearchViewVisible(false);
		bottomRelative.setVisibility(View.VISIBLE);
		setPinViewVisibility(true);
		selectionAdapter.selectedVenue = selectedVenue;
		selectionAdapter.notifyDataSetChanged();
		int height = getTotalHeightofListView(selectionListView);
		int pixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
		int pixelsMax = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getResources().getDisplayMetrics());
		int pixelsMin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, getResources().getDisplayMetrics());
		height = height + pixels;
		height = Math.min(height, pixelsMax);
		height = Math.max(height, pixelsMin);
		ViewGroup.LayoutParams params = bottomRelative.getLayoutParams();
		params.height = height;
		bottomRelative.setLayoutParams(params);
		bottomRelative.requestLayout();
	}

	/**
	 * Builds and measures a fresh view for every row with no height limit, then sums the heights.
	 * Each call inflates all rows, and an unlaid-out list measures with width 0.
	 */
	public int getTotalHeightofListView(ListView listView) {
		ListAdapter mAdapter = listView.getAdapter();
		int totalHeight = 0;
		int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(listView.getWidth(),
				View.MeasureSpec.AT_MOST);
		if (listView.getWidth() == 0) {
			widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		}
		for (int i = 0; i < mAdapter.getCount(); i++) {
			View mView = mAdapter.getView(i, null, listView);
			mView.measure(widthMeasureSpec,
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += mView.getMeasuredHeight();
		}
		return totalHeight;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.naviButton) {
			navigateToSelectedVenue();
		} else if (view.getId() == R.id.location_button) {
			// If the compass is on, the button only turns it off. Otherwise it asks MainActivity
			// to find the user.
			if (centerButton.isCompass()) {
				showCompass(false);
			} else {
				((MainActivity) getActivity()).getExhibitorLocation(false,
						new MainActivity.FindLocationListener() {

							@Override
							public void onLocationFound(boolean success, final long exhibitorID, final boolean instantly) {
								if (success) {
									// A location found instantly turns on compass mode.
									if (instantly) {
										showCompass(true);
									} else {
										showCompass(false);
									}
									getActivity().runOnUiThread(new Runnable() {

										@Override
										public void run() {
											final Exhibitor exhibitor = Exhibitor.getByExhibitorId(
													exhibitorID, fairId);
											if (exhibitor != null && exhibitor.getStand() != null && rooms != null && rooms.size() > currentRoom) {
												if (rooms.get(currentRoom).roomID != exhibitor.getStand().room.roomID) {
													// Stored first, so the marker is still placed by
													// MapTask.onPostExecute if the room switch draw
													// succeeds without this listener.
													shouldCenterOnExhibitor = exhibitor;
													setRoomByRoomId(exhibitor.getStand().room.roomID,
															new OnMapTaskFinnishedListener() {

																@Override
																public void onMapTaskFinnished() {
																	showLocationViewOnExhibitor(exhibitor);
																	showCompass(instantly);
																}
															});
												} else {
													showLocationViewOnExhibitor(exhibitor);
												}
											}
										}
									});
								}
							}

						});
			}
		}
	}

	private void showLocationViewOnExhibitor(Exhibitor exhibitor) {
		// Recorded even when it fails, so later draws try again. Nothing happens if the current
		// drawing has no object for the stand.
		shouldCenterOnExhibitor = exhibitor;
		if (exhibitor == null || exhibitor.getStand() == null) {
			Toast.makeText(getActivity(), R.string.map_exhibitor_not_found, Toast.LENGTH_SHORT).show();
			return;
		}
		MapObject mapObject = mapManager.getMapObjectForVenueId(exhibitor.getStand().venueID);
		if (mapObject != null) {
			locationPoint = NodeFactory.expectedNavigationPointForVenue(exhibitor.getStand());
			setLocationViewVisibility(locationPoint != null);
			if (locationPoint == null) {
				Toast.makeText(getActivity(), R.string.map_exhibitor_not_found,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void navigateToSelectedVenue() {
		Room r = rooms.get(currentRoom);
		r.venues();
		// Captured before the async location lookup, so a later deselection does not change the
		// target.
		final Venue goalVenue = selectedVenue;
		if (goalVenue == null) return;
		((MainActivity) getActivity()).getExhibitorLocation(true, new MainActivity.FindLocationListener() {

			@Override
			public void onLocationFound(boolean success, final long exhibitorID, boolean instantly) {
				if (success) {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The user's position is the stand of the exhibitor found by the
							// activity; it becomes the route start.
							Exhibitor exhibitor = Exhibitor.getByExhibitorId(exhibitorID, fairId);
							if (exhibitor != null && exhibitor.getStand() != null) {
								navigate(exhibitor.getStand(), goalVenue);
							} else {
								Toast.makeText(getActivity(),
										R.string.map_error_could_not_get_start_pos,
										Toast.LENGTH_LONG).show();
							}
						}
					});
				} else {
					Toast.makeText(getActivity(), R.string.map_error_could_not_get_start_pos,
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	/**
	 * Builds a node graph over all rooms between the two venues and lets Router find the path.
	 * routeGoalVenue is set even when no route is found.
	 */
	public void navigate(Venue startVenue, Venue goalVenue) {
		MapNode startNode = new MapNode(startVenue);
		MapNode goalNode = new MapNode(goalVenue);
		this.routeGoalVenue = goalVenue;
		HashSet<MapNode> graph = NodeFactory.generateNodeGraph(rooms, startNode, goalNode,
				startVenue, goalVenue);
		if (graph == null) {
			Toast.makeText(getActivity(), R.string.map_error_route_not_found, Toast.LENGTH_LONG).show();
			return;
		}
		route = Router.route(startNode, goalNode);
		if (route == null) {
			Toast.makeText(getActivity(), R.string.map_error_route_not_found, Toast.LENGTH_LONG).show();
		} else {
			// If the route starts in another room, that room is drawn first and
			// MapTask.onPostExecute displays the route. Otherwise it is shown now.
			if (rooms.get(currentRoom).roomID != startVenue.room.roomID) {
				setRoomByRoomId(startVenue.room.roomID, null);
			} else {
				displayRouteForRoom(rooms.get(currentRoom).roomID);
			}
		}
	}

	/**
	 * Keeps the route nodes in roomId in their original order. When the first node, the start, is
	 * in this room, the marker is placed on it, since MapNode is used as a PointF.
	 */
	public void displayRouteForRoom(long roomId) {
		if (route != null) {
			if (route.isEmpty()) {
				route = null;
				if (locationShouldInvalidate) invalidateLocation();
			} else {
				ArrayList<MapNode> routeToDisplay = new ArrayList<MapNode>();
				for (int i = 0; i < route.size(); i++) {
					if (route.get(i).roomId == roomId) {
						routeToDisplay.add(route.get(i));
						if (i == 0) {
							locationPoint = route.get(i);
							setLocationViewVisibility(true);
						}
					}
				}
				mapManager.displayPath(routeToDisplay);
			}
		}
	}

	public void centerMapOnMapPoint(PointF mappoint) {
		try {
			// Centers on the point while keeping the current zoom.
			mapImageView.centerOnPoint(mappoint, mapImageView.getScale());
		} catch (Exception e) {
		}
	}

	@Override
	public void onMatrixChanged(RectF rect) {
		// Panning or zooming moves both overlays to follow the map, without bounce.
		updatePinViewPosition();
		updateLocationViewPosition(false);
	}

	/**
	 * Showing needs locationPoint set beforehand; the map is centered on it and the marker bounces
	 * in. Hiding nulls the point, so later matrix changes leave the marker alone.
	 */
	private void setLocationViewVisibility(boolean isVisible) {
		if (isVisible) {
			locationView.setVisibility(View.VISIBLE);
			centerMapOnMapPoint(locationPoint);
			updateLocationViewPosition(true);
		} else {
			locationView.clearAnimation();
			locationView.setVisibility(View.INVISIBLE);
			locationPoint = null;
		}
	}

	private void setPinViewVisibility(boolean isVisible) {
		// The photo view's centering mode is on only while a pin is shown.
		mapImageView.setCentering(isVisible);
		if (isVisible) {
			pinView.setVisibility(View.VISIBLE);
			updatePinViewPosition();
		} else {
			pinView.clearAnimation();
			pinView.setVisibility(View.INVISIBLE);
			selectedVenue = null;
		}
	}

	private void updateLocationViewPosition(boolean shouldBounce) {
		if (locationPoint != null) {
			updateViewPositionBasedOnMapCoords(locationPoint.x, locationPoint.y, locationView,
					shouldBounce);
		}
	}

	private void updatePinViewPosition() {
		if (selectedVenue != null) {
			// Relies on MapManager having a selected object whenever selectedVenue is set.
			updateViewPositionBasedOnMapCoords(mapManager.selectedMapObject.getBounds().centerX(),
					mapManager.selectedMapObject.getBounds().centerY(), pinView, false);
		}
	}

	/**
	 * Turns map coordinates into view coordinates with the display matrix, then shifts the view so
	 * the bottom-centre of an ImageView's drawable sits on the point. Other views are centred
	 * vertically on it. For example, a point mapping to (300,400) with a 40x60 drawable gives
	 * x=280 and y=340.
	 */
	private void updateViewPositionBasedOnMapCoords(float mapX, float mapY, final View view,
			boolean shouldBounce) {
		float[] coordsForTransformation = new float[] { mapX, mapY };
		mapImageView.getDisplayMatrix().mapPoints(coordsForTransformation);
		int height = view.getHeight() / 2;
		int width = view.getWidth();
		if (view instanceof ImageView) {
			height = ((ImageView) view).getDrawable().getBounds().height();
			width = ((ImageView) view).getDrawable().getBounds().width();
		}
		final int x = (int) (coordsForTransformation[0] - width / 2);
		final int y = (int) (coordsForTransformation[1] - height);
		// A zero-length fill-after translation moves only where the view draws; its layout
		// position is unchanged.
		TranslateAnimation translateAnimation = new TranslateAnimation(x, x, y, y);
		translateAnimation.setDuration(0);
		translateAnimation.setFillAfter(true);
		if (shouldBounce) {
			// Scales from 2x to 1x around the view's centre over 500ms with a bounce interpolator,
			// translated to the same x and y. At interpolated time 0.5 the scale is 1.5.
			Animation moveAndBounceAnimation = new Animation() {

				private int mPivotXType = Animation.RELATIVE_TO_SELF;
				private int mPivotYType = Animation.RELATIVE_TO_SELF;
				private float mPivotXValue = 0.5f;
				private float mPivotYValue = 0.5f;

				private float mPivotX;
				private float mPivotY;

				@Override
				protected void applyTransformation(float interpolatedTime, Transformation t) {
					float fromScale = 2.0f;
					float toScale = 1.0f;
					float sx = fromScale + ((toScale - fromScale) * interpolatedTime);
					t.getMatrix().preScale(sx, sx, mPivotX, mPivotY);
					t.getMatrix().postTranslate(x, y);
				}

				@Override
				public void initialize(int width, int height, int parentWidth, int parentHeight) {
					super.initialize(width, height, parentWidth, parentHeight);
					// Pivots resolve to half the view's own width and height.
					mPivotX = resolveSize(mPivotXType, mPivotXValue, width, parentWidth);
					mPivotY = resolveSize(mPivotYType, mPivotYValue, height, parentHeight);
				}
			};
			moveAndBounceAnimation.setInterpolator(new BounceInterpolator());
			moveAndBounceAnimation.setDuration(500);
			moveAndBounceAnimation.setFillAfter(true);
			moveAndBounceAnimation.setFillBefore(true);
			view.startAnimation(moveAndBounceAnimation);
		} else {
			view.startAnimation(translateAnimation);
		}
	}

	@Override
	public void onSensorChanged(SensorEvent sensorEvent) {
		if (sensorEvent.sensor.getType() == Sensor.TYPE_ORIENTATION
				&& sensorEvent.values.length > 0 && rooms.size() > currentRoom) {
			// Adds the azimuth in values[0] to the room's angle, turning it into a course relative
			// to the map.
			centerButton.setCourse(rooms.get(currentRoom).angle + sensorEvent.values[0]);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int i) {
		if (sensor.getType() == Sensor.TYPE_ORIENTATION) {
			centerButton.setAccuracy(i);
		}
	}

	/**
	 * If the venue is in another room, this switches rooms and returns. The finish listener
	 * selects the venue, and this method runs again after that draw. shouldNavigateToVenue is
	 * still set then, so the venue is selected again in the now-current room and navigation
	 * starts.
	 */
	private void updateMapBasedOnIntents() {
		if (intentStandAAID != -1) {
			if (shouldShowVenueDetail || shouldNavigateToVenue) {
				shouldShowVenueDetail = false;
				final Venue venue = Venue.getByVenueId(intentStandAAID);
				if (venue == null || rooms == null || rooms.size() <= currentRoom) {
					return;
				}
				if (rooms.get(currentRoom).roomID != venue.room.roomID) {
					setRoomByRoomId(venue.room.roomID, new OnMapTaskFinnishedListener() {

						@Override
						public void onMapTaskFinnished() {
							if (!mapManager.selectVenue(venue)) {
								Toast.makeText(getActivity(), R.string.map_exhibitor_not_found,
										Toast.LENGTH_SHORT).show();
							}
						}
					});
					return;
				} else if (!mapManager.selectVenue(venue)) {
					Toast.makeText(getActivity(), R.string.map_exhibitor_not_found, Toast.LENGTH_SHORT).show();
				}
			}
			if (shouldNavigateToVenue) {
				shouldNavigateToVenue = false;
				navigateToSelectedVenue();
			}
		}
	}

	public void showCompass(boolean show) {
		centerButton.setCompass(show);
	}

	/**
	 * With a route active, this only sets a flag that route-clearing paths check. Otherwise it
	 * clears the pending exhibitor, the compass and the marker.
	 */
	public void invalidateLocation() {
		if (route != null) {
			locationShouldInvalidate = true;
		} else {
			locationShouldInvalidate = false;
			shouldCenterOnExhibitor = null;
			showCompass(false);
			setLocationViewVisibility(false);
		}
	}

	@Subscribe
	public void onMapDataLoaded(MapDataLoadedEvent event) {
		exhibitors.clear();
		promotedExhibitors.clear();
		exhibitors.addAll(event.fetchedExhibitors);
		promotedExhibitors.addAll(event.promotedExhibitors);
		// The old list is cleared and replaced by the event's list. currentRoom is kept, so a
		// shorter new list makes MapTask cancel itself.
		if (rooms != null) rooms.clear();
		rooms = event.rooms;
		titlePageIndicator.setVisibility(rooms.size() > 1 ? View.VISIBLE : View.GONE);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		titlePageIndicator.invalidate();
		updateMapAsync(null);
		// The progress bar stays up while no rooms are loaded.
		if (rooms == null || rooms.size() == 0) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.GONE);
		}
	}

}
