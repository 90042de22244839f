/*
 * Start screen for multi-fair mode: a five-page parallax pager of intro fragments with a circle
 * indicator, a sliding menu, and buttons for search, about, QR scanning and the demo fair. The
 * demo path runs handleDemoClicked, which fetches instance data if needed, then onDemoSelected,
 * and then either opens a fair that was already opened or queues DownloadUpdateFairRunnable. The
 * result of that download comes back on the Otto bus in onDemoDownloaded. The activity is
 * registered on the bus only between onResume and onPause, so results posted while it is paused
 * never reach it; a download still awaited at onResume is asked for again. Each onResume also
 * starts an opened-fair-list refresh, whose request id filters the matching
 * OpenedFairListUpdatedEvent.
 */
package com.brataro.adfairs.expoxxi.adfairs;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.activeandroid.query.Delete;
import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.menu.BaseStartActivity;
import com.brataro.adfairs.expoxxi.activities.menu.qrscanner.QrScannerActivity;
import com.brataro.adfairs.expoxxi.adfairs.search.SearchFairsActivity;
import com.brataro.adfairs.expoxxi.model.FairEvent;
import com.brataro.adfairs.expoxxi.model.Instance;
import com.brataro.adfairs.expoxxi.utils.AppConst;
import com.brataro.adfairs.expoxxi.utils.AppUtils;
import com.brataro.adfairs.expoxxi.utils.BlurBehind;
import com.brataro.adfairs.expoxxi.utils.ExecutorProvider;
import com.brataro.adfairs.expoxxi.utils.PreferenceTools;
import com.brataro.adfairs.expoxxi.utils.UpdateOpenedFairListRunnable;
import com.brataro.adfairs.expoxxi.utils.api.ApiClient;
import com.brataro.adfairs.expoxxi.utils.api.InstanceResponse;
import com.brataro.adfairs.expoxxi.utils.api.RetroBackendApi;
import com.brataro.adfairs.expoxxi.utils.bus.BusProvider;
import com.brataro.adfairs.expoxxi.utils.bus.FairDownloadedEvent;
import com.brataro.adfairs.expoxxi.utils.bus.OpenedFairListUpdatedEvent;
import com.brataro.adfairs.expoxxi.utils.service.DownloadUpdateService;
import com.brataro.adfairs.expoxxi.views.universal.ParallaxViewPager;
import com.squareup.otto.Subscribe;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import timber.log.Timber;

public class AdfairsActivity extends BaseStartActivity implements View.OnClickListener {

	private static final String TAG = "AdfairsActivity TestD";

	/**
	 * Intent extra key; when the launching intent carries true under it, onCreate shows the
	 * new-fairs toast at once.
	 */
	public static final String SHOW_FAIRS_UPDATED_TOAST = "show fairs updated toast";

	/**
	 * Page count returned by SectionsPagerAdapter; AdfairsStartFragment fills positions 0 to 4
	 * only, so a larger value needs a matching case there.
	 */
	private static final int FRAGMENTS_COUNT = 5;

	private ImageButton mMenuButton;
	private ImageView mSearchImg;
	private Button mAboutBtn;
	private RelativeLayout mScanBtn;
	private Button mSearchButton;
	private Button mDemoBtn;
	private ParallaxViewPager mParallaxPager;
	private SectionsPagerAdapter mSectionsPagerAdapter;
	private CirclePageIndicator mIndicator;
	/**
	 * Non-null only while a demo download is in progress; hideLoadingDialog dismisses it and
	 * clears it back to null.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Id of the refresh started by the latest onResume; replies carrying any other uuid, such as
	 * one from an earlier resume, are ignored.
	 */
	private String mRefreshListRequestId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.adfairs_activity);
		Timber.d("onCreate e");

		configureSlidingMenu(MenuType.MENU_TYPE_MULTIFAIRS);

		mMenuButton = (ImageButton) findViewById(R.id.menu_button);
		mAboutBtn = (Button) findViewById(R.id.about_button);
		mDemoBtn = (Button) findViewById(R.id.demo_button);
		mSearchImg = (ImageView) findViewById(R.id.search_image);
		mSearchButton = (Button) findViewById(R.id.search_button);
		mScanBtn = (RelativeLayout) findViewById(R.id.scan_qr_btn);

		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

		mParallaxPager = (ParallaxViewPager) findViewById(R.id.pager);
		mParallaxPager.setBackgroundResource(R.drawable.adfairs_background);
		mParallaxPager.setAdapter(mSectionsPagerAdapter);

		mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
		// The ViewPagerIndicator library installs the indicator as the pager's own page-change
		// listener in setViewPager. The parallax listener is therefore chained through the
		// indicator, and it must be set before setViewPager is called.
		mIndicator.setOnPageChangeListener(mParallaxPager.getPageChangeListener());
		mIndicator.setViewPager(mParallaxPager);

		getSlidingMenu().setTouchModeAbove(0);

		mMenuButton.getDrawable().mutate().setColorFilter(getResources().getColor(android.R.color.darker_gray), PorterDuff.Mode.MULTIPLY);
		mSearchImg.getDrawable().mutate().setColorFilter(getResources().getColor(R.color.adfairsLightGrayText), PorterDuff.Mode.MULTIPLY);

		mDemoBtn.setOnClickListener(this);
		mMenuButton.setOnClickListener(this);
		mAboutBtn.setOnClickListener(this);
		mSearchButton.setOnClickListener(this);
		mScanBtn.setOnClickListener(this);

		// The extra defaults to false, so a launch without it shows no toast.
		if (getIntent().getBooleanExtra(SHOW_FAIRS_UPDATED_TOAST, false)) {
			showUpdatedToast();
		}

		Timber.d("onCreate x");
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.search_button:
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(AdfairsActivity.this, SearchFairsActivity.class);
						startActivity(intent);
					}
				};
				// Starting SearchFairsActivity is wrapped in a Runnable and passed with this
				// activity to BlurBehind.execute, which runs it.
				BlurBehind.getInstance().execute(this, runnable);
				break;
			case R.id.menu_button:
				getSlidingMenu().toggle(true);
				break;
			case R.id.scan_qr_btn:
				Intent intent = new Intent(this, QrScannerActivity.class);
				// The extra key is a literal string, so it must match the key QrScannerActivity
				// reads.
				intent.putExtra("start scan flag", true);
				startActivity(intent);
				break;
			case R.id.about_button:
				Runnable runnableAbout = new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(AdfairsActivity.this, AboutActivity.class);
						startActivity(intent);
					}
				};
				// Same pattern as search; AboutActivity reads the shared BlurBehind instance in
				// its onCreate to set its background.
				BlurBehind.getInstance().execute(this, runnableAbout);
				break;
			case R.id.demo_button:
				handleDemoClicked();
				break;
		}
	}

	@SuppressWarnings("ConstantConditions")
	private void onDemoSelected(long fairEventID) {
		FairEvent fairEvent = FairEvent.getFairEvent(fairEventID);

		if (fairEvent != null && fairEvent.status != null && fairEvent.status.wasOpened) {
			Timber.d("Opening existing fair");
			AppUtils.openFair(this, fairEventID, AppConst.EMPYT_ID);
			this.finish();
		} else {
			Timber.d("Dowloading new fair");
			showLoadingDialog();
			ExecutorProvider.getInstance().execute(new DownloadUpdateFairRunnable(fairEventID));
		}
	}

	@SuppressWarnings("ConstantConditions")
	@Subscribe
	public void onDemoDownloaded(FairDownloadedEvent event) {
		Timber.d("onDemoDownloaded e");

		if (event.fairId != PreferenceTools.getDemoFairID(this)) { // another fair -> return
			Timber.d("onDemoDownloaded return 1");
			return;
		}

		hideLoadingDialog();

		if (!event.success) {
			Timber.d("onDemoDownloaded failure");
			showConnectionProblem();
			return;
		}

		event.fairEvent.status.wasOpened = true;
		event.fairEvent.status.save();

		AppUtils.openFair(this, event.fairId, AppConst.EMPYT_ID);
		this.finish();
		Timber.d("onDemoDownloaded x");
	}

	@Override
	protected void onPause() {
		Timber.d("onPause");
		// Unregistering here means a FairDownloadedEvent posted while paused is not delivered to
		// this activity; onResume asks for a download still awaited again.
		BusProvider.getInstance().unregister(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Timber.d("onResume");
		BusProvider.getInstance().register(this);

		// A demo download whose result may have come while paused is started again.
		if (mProgressDialog != null) {
			hideLoadingDialog();
			onDemoSelected(PreferenceTools.getDemoFairID(this));
		}

		// The download service is stopped and -1 is saved as the fair id; -1 is the same no-id
		// value tested in handleDemoClicked and DownloadUpdateFairRunnable.
		DownloadUpdateService.stopService(this);
		PreferenceTools.setFairID(this, -1L);

		UpdateOpenedFairListRunnable runnable = new UpdateOpenedFairListRunnable(this);
		// The id is read before the runnable is queued, so onOpenedListUpdated compares against
		// this run's id even if the reply comes back quickly.
		mRefreshListRequestId = runnable.getRequestId();

		ExecutorProvider.getInstance().execute(runnable);

		String currentLang = Locale.getDefault().getLanguage();
		PreferenceTools.setLastSystemLanguage(this, currentLang);
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();
		// Runs after every resume, so the screen always reappears with the sliding menu closed and
		// no animation.
		closeDrawer();
	}

	@Override
	public void closeDrawer() {
		closeDrawer(false);
	}

	public void closeDrawer(boolean withAnimation) {
		// toggle would open a closed menu, so it is called only while the menu is showing.
		if (getSlidingMenu().isMenuShowing()) {
			getSlidingMenu().toggle(withAnimation);
		}
	}

	private void handleDemoClicked() {
		// A value of -1 means no demo id has been stored yet, so the local check is skipped and
		// the instance data is fetched from the backend.
		int demoId = (int) PreferenceTools.getDemoFairID(this);
		if (demoId != -1) {
			FairEvent fairEvent = FairEvent.getFairEvent(demoId);

			if (fairEvent != null && fairEvent.status != null && fairEvent.status.wasOpened) {
				AppUtils.openFair(this, demoId, AppConst.EMPYT_ID);
				this.finish();
				return;
			}
		}

		RetroBackendApi api = ApiClient.getRetroClient();
		// Asynchronous call. On success, every stored Instance row is replaced by the received
		// one, demo_fairs is saved as the demo id, and control passes to onDemoSelected. On
		// failure there is only a toast, because no loading dialog has been shown yet at this
		// point.
		api.getInstanceData(new Callback<InstanceResponse>() {
			@Override
			public void success(InstanceResponse instance, Response response) {
				Timber.d("RetroBackendApi success");

				// Deleting before saving leaves exactly the one freshly received Instance row.
				new Delete().from(Instance.class).execute(); // delete old instance data

				instance.instance.save(); // saving instance to other active android model

				int demoId = instance.instance.demo_fairs;

				PreferenceTools.setDemoFairID(AdfairsActivity.this, demoId);

				onDemoSelected(demoId);
			}

			@Override
			public void failure(RetrofitError error) {
				Toast.makeText(getApplicationContext(), getString(R.string.connection_problem), Toast.LENGTH_SHORT).show();
				Timber.e("RetroBackendApi error message: %s", error.getLocalizedMessage());
			}
		});
	}

	@Override
	protected void showConnectionProblem() {
		Timber.d("showConnectionProblem");
		Toast.makeText(getApplicationContext(), getString(R.string.connection_problem), Toast.LENGTH_SHORT).show();
	}

	@Subscribe
	public void onOpenedListUpdated(OpenedFairListUpdatedEvent event) {

		if (!event.uuid.equals(mRefreshListRequestId)) {
			return;
		}

		Timber.d("onOpenedListUpdated");

		if (event.success) {
			// A successful refresh shows a toast only when it reports that new data arrived; a
			// failed refresh shows the error toast.
			if (event.refreshNeeded) {
				showUpdatedToast();
			}
		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.main_fair_list_refresh_error), Toast.LENGTH_SHORT).show();
		}
	}

	private void showUpdatedToast(){
		Toast.makeText(getApplicationContext(), getString(R.string.new_fairs_downloaded), Toast.LENGTH_SHORT).show();	}

	private void showLoadingDialog() {
		mProgressDialog = new ProgressDialog(this);
		// The dialog is not cancelable, so the user cannot dismiss it; it stays until
		// onDemoDownloaded calls hideLoadingDialog.
		mProgressDialog.setCancelable(false);
		mProgressDialog.setMessage(getString(R.string.api_client_fairs_downloading));
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.show();
	}

	private void hideLoadingDialog() {
		// The null check makes a second call, or a call made when no dialog was shown, do nothing.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * FragmentPagerAdapter keeps created pages in the FragmentManager and calls getItem only the
	 * first time a position is needed; each position maps straight to a section number of
	 * AdfairsStartFragment.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {
		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return AdfairsStartFragment.newInstance(position);
		}

		@Override
		public int getCount() {
			return FRAGMENTS_COUNT;
		}

	}
}
