/*
 * Shows a live camera preview and decodes each frame with ZBar. A URL QR code containing "/goto/"
 * that names an exhibitor of the current fair pauses the preview and lists all exhibitors on that
 * exhibitor's stand. The toolbar search action is a second route: while expanded, it pauses the
 * preview and lists exhibitors matched by ExhibitorsSearchPresenter. Tapping a listed
 * non-favourite calls performCheckin, and a CheckinPerformedEvent arriving on the bus finishes the
 * activity with that checkin. mPreviewStopped is shared by setPreview and the frame callback, and
 * mTimestamp throttles how often frames are scanned.
 */
package com.brataro.adfairs.expoxxi.activities.checkin.add;

import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.admarket.search.ExhibitorsSearchPresenter;
import com.brataro.adfairs.expoxxi.activities.admarket.search.ExhibitorsSearchView;
import com.brataro.adfairs.expoxxi.activities.exhibitors.ExhibitorsAdapter;
import com.brataro.adfairs.expoxxi.activities.menu.BaseActivity;
import com.brataro.adfairs.expoxxi.model.Exhibitor;
import com.brataro.adfairs.expoxxi.parsers.QrCodeParser;
import com.brataro.adfairs.expoxxi.utils.CameraProvider;
import com.brataro.adfairs.expoxxi.utils.FontWrapper;
import com.brataro.adfairs.expoxxi.utils.PreferenceTools;
import com.brataro.adfairs.expoxxi.utils.QrScannerUtils;
import com.brataro.adfairs.expoxxi.utils.bus.CheckinPerformedEvent;
import com.brataro.adfairs.expoxxi.views.qrscanner.CameraPreview;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sourceforge.zbar.Config;
import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

import timber.log.Timber;

public class ScanCheckinActivity extends BaseActivity implements SurfaceHolder.Callback, ExhibitorsSearchView {
	static {
		// Runs once at class initialisation, so the native iconv library is loaded before onCreate
		// builds the ImageScanner.
		System.loadLibrary("iconv");
	}

	/**
	 * Time of the last handled scan, null until the first one, and passed to
	 * QrScannerUtils.canPerformScan to throttle scanning.
	 */
	private Date mTimestamp;
	@InjectView(R.id.camera_preview) protected CameraPreview mCameraPreview;
	@InjectView(R.id.checkin_scan_info_text) protected TextView mInfoText;
	@InjectView(R.id.listview_layout) protected LinearLayout mListviewLayout;
	@InjectView(R.id.results_listview) protected ListView mListview;
	/**
	 * True while setPreview has stopped the camera preview; onPreviewFrame also ignores scan
	 * results while it is set.
	 */
	boolean mPreviewStopped = false;
	private CameraProvider mCameraProvider;
	private ImageScanner mImageScanner;
	/**
	 * True while the search action is expanded; setExhibitors shows results only in this mode.
	 */
	private boolean mSearchMode = false;
	private MenuItem mSearchMenuItem;
	private ExhibitorsAdapter mAdapter;
	private long mFairId;
	private ExhibitorsSearchPresenter mSearchPresenter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_checkin_activity);
		ButterKnife.inject(this);
		// Created before the surface callbacks, since autofocus cycles post to this handler.
		mAutoFocusHandler = new Handler();
		// Ties opening and closing the camera to the preview surface's lifecycle through the
		// SurfaceHolder.Callback methods below.
		mCameraPreview.surfaceHolder.addCallback(this);
		mCameraProvider = new CameraProvider();
		mImageScanner = new ImageScanner();
		// Symbology 0 applies the setting to all symbol types; a density of 3 scans every third
		// pixel row and column, trading detection for speed.
		mImageScanner.setConfig(0, Config.X_DENSITY, 3);
		mImageScanner.setConfig(0, Config.Y_DENSITY, 3);
		mInfoText.setTypeface(FontWrapper.lightTypeface(this));
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setTitle(FontWrapper.attributedRegularString(this, getString(R.string.checkins_scan_title)));
		// Read once for the search presenter; onPreviewFrame re-reads the fair id on each match.
		mFairId = PreferenceTools.getFairID(this);
		mSearchPresenter = new ExhibitorsSearchPresenter(this, this, mFairId);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showIfNeededDialogForShareFbData(position);
			}
		});
		// Starts empty; scan matches and search results replace its data.
		mAdapter = new ExhibitorsAdapter(ScanCheckinActivity.this, new ArrayList<>(), new ArrayList<>(), null);
		mAdapter.setShowHeaders(false);
		mListview.setAdapter(mAdapter);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.zoom_in, R.anim.trans_bottom_out);
	}

	private void showIfNeededDialogForShareFbData(int position) {
		Exhibitor exhibitor = (Exhibitor) mListview.getAdapter().getItem(position);
		// Favourites end the screen without a new checkin; other exhibitors go through
		// performCheckin.
		if (!exhibitor.isFavourite) {
			performCheckin(mAdapter.getItem(position));
		} else {
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered only while resumed, so onCheckinPerformed fires only in the foreground.
		bus.register(this);
		mSearchPresenter.onResume();
	}

	@Override
	protected void onPause() {
		bus.unregister(this);
		mSearchPresenter.onPause();
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.checkin_scan, menu);

		mSearchMenuItem = menu.findItem(R.id.action_exhibitors_search);
		// Expanding search pauses the camera and collapsing resumes it, so frames are not scanned
		// under the result list.
		MenuItemCompat.setOnActionExpandListener(mSearchMenuItem, new MenuItemCompat.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionExpand(MenuItem menuItem) {
				mSearchMode = true;
				setPreview(false);
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem menuItem) {
				mSearchMode = false;
				setPreview(true);
				return true;
			}
		});
		final SearchView searchView = (SearchView) MenuItemCompat.getActionView(mSearchMenuItem);
		SearchView.SearchAutoComplete editText = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
		editText.setBackgroundResource(R.drawable.search_background);
		editText.setTypeface((FontWrapper.regularTypeface(this)));
		searchView.setQueryHint(getResources().getString(R.string.menu_exhibitors_search));
		searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean focus) {
				// Losing focus with an empty query collapses the search, which also restarts the
				// preview.
				if (!focus && "".equals(searchView.getQuery().toString()) && mSearchMenuItem != null) {
					mSearchMenuItem.collapseActionView();
				}
			}
		});
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				searchView.clearFocus();
				return true;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// An empty query hides and clears the list instead of searching for an empty
				// string.
				if (newText.length() > 0) {
					mSearchPresenter.searchExhibitors(newText);
				} else {
					animateListView(false);
					mAdapter.setData(new ArrayList<>(), new ArrayList<>());
				}
				return true;
			}
		});

		// If the menu is rebuilt while search mode is still flagged, collapsing triggers the
		// collapse listener, which resets the flag and preview.
		if (mSearchMode && mSearchMenuItem != null) {
			mSearchMenuItem.collapseActionView();
		}

		mListview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Drops the keyboard on the first touch; returning false leaves scrolling and item
				// clicks to the list.
				if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					searchView.clearFocus();
				}
				return false;
			}
		});
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		if (menuItem.getItemId() == android.R.id.home) {
			finish();
			overridePendingTransition(R.anim.zoom_in, R.anim.trans_bottom_out);
		}
		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	public void onBackPressed() {
		// A first back press dismisses the result list and resumes scanning; only a back press
		// with no list shown leaves.
		if (mListviewLayout.getVisibility() == View.VISIBLE) {
			animateListView(false);
			setPreview(true);
		} else {
			finish();
			overridePendingTransition(R.anim.zoom_in, R.anim.trans_bottom_out);
		}
	}

	private void animateListView(boolean show) {
		// Visibility guards make repeated calls no-ops, so a visible list is not faded in again;
		// the fade-out sets GONE only once the animation ends.
		if (show && mListviewLayout.getVisibility() == View.GONE) {
			mListviewLayout.setVisibility(View.VISIBLE);
			mListviewLayout.startAnimation(getFadeInAnim());
		} else if (!show && mListviewLayout.getVisibility() == View.VISIBLE) {
			AlphaAnimation alphaAnimation = getFadeOutAnim();
			alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					mListviewLayout.setVisibility(View.GONE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			mListviewLayout.startAnimation(alphaAnimation);
		}
	}

	private void setPreview(boolean preview) {
		// Does nothing before the camera is opened or after it is closed; the flag avoids
		// redundant start or stop calls on the camera.
		if (mCameraProvider != null && mCameraProvider.camera != null) {
			if (preview && mPreviewStopped) {
				mCameraProvider.camera.startPreview();
				mPreviewStopped = false;
			} else if (!preview && !mPreviewStopped) {
				mCameraProvider.camera.stopPreview();
				mPreviewStopped = true;
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		preparePreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (mCameraProvider.camera != null) {
			try {
				// Cleared because the preview is being started again with the view's measured
				// size.
				mPreviewStopped = false;
				mCameraProvider.startPreview(mCameraProvider.camera, mCameraPreview.getMeasuredWidth(), mCameraPreview.getMeasuredHeight());
			} catch (Exception e) {
				Toast.makeText(this, R.string.qr_camera_not_avaiable, Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Releases the camera with the surface; surfaceCreated reopens it through preparePreview.
		mCameraProvider.closeCamera();
	}

	private void preparePreview() {
		try {
			mCameraProvider.openCamera();
			mCameraProvider.camera.setPreviewDisplay(mCameraPreview.surfaceHolder);
			mCameraProvider.camera.setPreviewCallback(mPreviewCallback);
			Camera.Parameters parameters = mCameraProvider.camera.getParameters();
			List<String> focusModes = parameters.getSupportedFocusModes();
			// Prefers continuous picture focus, then continuous video, then plain auto. Only auto
			// needs explicit autoFocus calls, which then repeat through mAutoFocusCallback and
			// mPerformAutoFocus.
			if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			} else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			} else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				mCameraProvider.camera.autoFocus(mAutoFocusCallback);
			}
			mCameraProvider.camera.setParameters(parameters);
		} catch (Exception e) {
			Toast.makeText(this, R.string.qr_camera_not_avaiable, Toast.LENGTH_LONG).show();
			Timber.e("Camera error: %s", e.getMessage());
		}
	}

	private Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			// Frames arrive continuously; work is skipped until canPerformScan allows it for the
			// last mTimestamp.
			if (QrScannerUtils.canPerformScan(mTimestamp)) {
				Camera.Parameters parameters = camera.getParameters();
				Camera.Size size = parameters.getPreviewSize();
				// Y800 is 8-bit greyscale, so ZBar reads the leading luminance plane of the
				// preview buffer.
				Image barcode = new Image(size.width, size.height, "Y800");
				barcode.setData(data);
				int result = mImageScanner.scanImage(barcode);
				// A result of 0 means no symbol was found; matches are ignored while the preview
				// is stopped, so a shown list is not replaced.
				if (result != 0 && !mPreviewStopped) {
					SymbolSet syms = mImageScanner.getResults();
					for (Symbol sym : syms) {
						QrCodeParser.QrType qrType = QrCodeParser.getQrType(sym.getData());
						switch (qrType) {
							case QR_TYPE_UNKNOWN:
								// Updating the timestamp on unusable codes makes the throttle
								// delay the next scan instead of rescanning the same code every
								// frame.
								mTimestamp = new Date();
								break;
							case QR_TYPE_VCARD:
								mTimestamp = new Date();
								break;
							case QR_TYPE_URL:
								if (sym.getData().contains("/goto/")) {
									QrScannerUtils.FairExhibitorScan fairAndExhibitorScan = QrScannerUtils.parseUrl(sym.getData());
									if (fairAndExhibitorScan.correctInstance) {
										long currentFairId = PreferenceTools.getFairID(ScanCheckinActivity.this);
										// Only a code carrying an exhibitor of the currently
										// selected fair is acted on; any other code resumes the
										// preview and hides the list.
										if (fairAndExhibitorScan.hasExhibitor && currentFairId == fairAndExhibitorScan.fairId) {
											setPreview(false);
											long exhibitorId = fairAndExhibitorScan.exhibitorId;
											Exhibitor exhibitor = Exhibitor.getByExhibitorId(exhibitorId, currentFairId);
											if (exhibitor != null) {
												long standId = exhibitor.standId;
												// Every exhibitor sharing the scanned exhibitor's
												// stand is listed, so the user picks which one to
												// check in to.
												List<Exhibitor> exhibitorsList = Exhibitor.getByStandId(currentFairId, standId);
												mAdapter.setData(exhibitorsList, new ArrayList<>());
												animateListView(true);
											} else {
												// An exhibitor id unknown locally resumes scanning
												// rather than leaving the camera paused with no
												// list.
												setPreview(true);
											}
										} else {
											setPreview(true);
											animateListView(false);
										}
										mTimestamp = new Date();
									} else {
										mTimestamp = new Date();
									}
								} else {
									mTimestamp = new Date();
								}
								break;
							// Other types leave mTimestamp unchanged, so the next allowed frame is
							// scanned again.
							default:
								break;
						}
					}
				}
			}
		}
	};
	Camera.AutoFocusCallback mAutoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			// Waits one second before starting the next focus cycle, so plain auto-focus keeps
			// repeating while the camera is open.
			mAutoFocusHandler.postDelayed(mPerformAutoFocus, 1000);
		}
	};

	private Handler mAutoFocusHandler;

	private Runnable mPerformAutoFocus = new Runnable() {
		@Override
		public void run() {
			// The camera can be closed between posting and running, so the cycle stops once it is
			// gone.
			if (mCameraProvider.camera != null) {
				try {
					mCameraProvider.camera.autoFocus(mAutoFocusCallback);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	private AlphaAnimation getFadeInAnim() {
		AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
		fadeIn.setDuration(500);
		fadeIn.setInterpolator(new AccelerateDecelerateInterpolator());
		// fillAfter keeps the final alpha after the 500 ms animation ends.
		fadeIn.setFillAfter(true);
		return fadeIn;
	}

	private AlphaAnimation getFadeOutAnim() {
		AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
		fadeOut.setDuration(500);
		fadeOut.setFillAfter(true);
		fadeOut.setInterpolator(new AccelerateDecelerateInterpolator());
		return fadeOut;
	}

	@Override
	public void setExhibitors(List<Exhibitor> exhibitors) {
		// Results arriving after search has collapsed are dropped, so they cannot cover the
		// resumed camera preview.
		if (mSearchMode) {
			mAdapter.setData(exhibitors, new ArrayList<>());
			animateListView(true);
			setPreview(false);
		}
	}

	@Override
	public void showLoading() {

	}

	@Override
	public void hideLoading() {

	}

	@Subscribe
	public void onCheckinPerformed(CheckinPerformedEvent checkinPerformedEvent) {
		// Events without a checkin are ignored and the screen stays open.
		if (checkinPerformedEvent.checkin != null) finishActivityWithResult(checkinPerformedEvent.checkin);
	}
}
