/*
 * Background job that fetches one fair from the backend, merges it into the ActiveAndroid store,
 * and posts a FairDownloadedEvent on the bus. With an id, handleId fetches that fair; with the
 * default -1, handleNoId takes the first entry of the fair list as the only stored fair. The API
 * methods return values directly, so they block and throw RetrofitError on failure, which is why
 * the job runs on ExecutorProvider rather than the main thread. On that error, the event carries
 * the last locally stored fair and success false.
 */
package com.brataro.adfairs.expoxxi.adfairs;

import com.activeandroid.ActiveAndroid;
import com.brataro.adfairs.expoxxi.model.FairEvent;
import com.brataro.adfairs.expoxxi.model.FairStatus;
import com.brataro.adfairs.expoxxi.model.Rotator;
import com.brataro.adfairs.expoxxi.utils.api.ApiClient;
import com.brataro.adfairs.expoxxi.utils.api.FairListResponse;
import com.brataro.adfairs.expoxxi.utils.api.FairResp;
import com.brataro.adfairs.expoxxi.utils.api.RetroBackendApi;
import com.brataro.adfairs.expoxxi.utils.bus.BusProvider;
import com.brataro.adfairs.expoxxi.utils.bus.FairDownloadedEvent;

import java.util.List;
import java.util.Locale;

import retrofit.RetrofitError;

import timber.log.Timber;

public class DownloadUpdateFairRunnable implements Runnable {
	/**
	 * The value -1 selects no-id mode; the no-argument constructor leaves it in place.
	 */
	private long mFairId = -1;

	public DownloadUpdateFairRunnable() {
	}

	/**
	 * Constructor
	 *
	 * @param fairId fairEvent ID
	 */
	public DownloadUpdateFairRunnable(long fairId) {
		mFairId = fairId;
	}

	@Override
	public void run() {
		FairEvent fair;
		try {
			if (mFairId == -1) {
				fair = handleNoId();
			} else {
				fair = handleId(mFairId);
			}

			if (fair == null) {
				Timber.w("fair is null");
				BusProvider.getInstance().post(new FairDownloadedEvent(mFairId, null, true));
				return;
			}

		} catch (RetrofitError e) {
			e.printStackTrace();
			// The fallback reads the local copy so subscribers still get the last saved data. For
			// example, if fair 7 was stored earlier and the network fails, the event is (7, stored
			// fair 7, false); in no-id mode the single stored fair is used instead.
			Timber.e("Retrofit error while downloading fair");

			if (mFairId != -1) {
				fair = FairEvent.getFairEvent(mFairId);
			} else {
				fair = FairEvent.getSingleFairEvent();
			}
			BusProvider.getInstance().post(new FairDownloadedEvent(mFairId, fair, false));
			return;
		}

		// The event carries mFairId as given, so in no-id mode the posted id is -1 even though the
		// fair has a real id.
		BusProvider.getInstance().post(new FairDownloadedEvent(mFairId, fair, true));
		Timber.d("dowloading fair x");
	}

	/**
	 * With no local copy, the backend object itself is saved along with a new FairStatus and its
	 * rotators. With a local copy, data and rotators are rewritten only when the hashsum differs,
	 * and an equal hashsum returns the local fair unchanged.
	 */
	private FairEvent handleId(long id) {
		RetroBackendApi api = ApiClient.getRetroClient();
		FairEvent fair = FairEvent.getFairEvent(mFairId);
		String currentLang = Locale.getDefault().getLanguage();
		FairResp response = api.getFair(id, currentLang);
		FairEvent backendFair = response.fairEvent;
		if (fair == null) {
			fair = backendFair;
			fair.save();
			new FairStatus(fair);
			Rotator.save(backendFair.rotators, backendFair.fairEventID);

		} else if (!fair.hashsum.equals(backendFair.hashsum)) {
			Rotator.save(backendFair.rotators, backendFair.fairEventID);

			fair.setData(backendFair);
			fair.save();
		}
		return fair;
	}

	private FairEvent handleNoId() {
		RetroBackendApi api = ApiClient.getRetroClient();
		String currentLang = Locale.getDefault().getLanguage();
		FairEvent fair = FairEvent.getSingleFairEvent();
		FairListResponse listResponse = api.getFairsList(currentLang);
		// An empty list skips every branch and returns the local single fair as it is, or null if
		// there is none.
		if (listResponse.fairs_list.size() > 0) {
			FairEvent backendFair = listResponse.fairs_list.get(0);
			if (fair != null) {
				if (fair.fairEventID != backendFair.fairEventID) { // other object
					// When the backend's first fair has a different id, every local fair and its
					// data is deleted inside one transaction before the new fair and its status
					// are saved.
					ActiveAndroid.beginTransaction();
					try {

					List<FairEvent> list = FairEvent.getAll();
					for (FairEvent event : list) {
						FairEvent.deleteFairEventData(event);
						event.delete();
					}

					fair = backendFair;
					fair.save();
					Rotator.save(fair.rotators, fair.fairEventID);

					new FairStatus(fair);
					ActiveAndroid.setTransactionSuccessful();
					} finally {
					    ActiveAndroid.endTransaction();
					}
				} else if (!fair.hashsum.equals(backendFair.hashsum)) { // change happened
					Rotator.save(backendFair.rotators, backendFair.fairEventID);

					fair.setData(backendFair);
					fair.save();
				}

				// just call constructor to create new status
				if (fair.status == null ){
					new FairStatus(fair);
				}

			} else {
				// With nothing stored locally, the fair, its rotators and its status are written
				// in one transaction, so they are committed together.
				ActiveAndroid.beginTransaction();
				try {
				fair = backendFair;
				fair.save();
				Rotator.save(fair.rotators, fair.fairEventID);

				new FairStatus(fair);
				ActiveAndroid.setTransactionSuccessful();
				} finally {
				    ActiveAndroid.endTransaction();
				}
			}
		}
		return fair;
	}
}
