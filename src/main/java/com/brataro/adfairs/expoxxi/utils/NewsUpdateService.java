package com.brataro.adfairs.expoxxi.utils;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.brataro.adfairs.expoxxi.utils.service.NewsHelper;

import retrofit.RetrofitError;

import timber.log.Timber;

/**
 * Downloads or updates the news of the fair given in FAIR_ID_EXTRA (a long), then tells the news
 * list by a local broadcast: INTENT_REFRESH_NEWS_LIST when it succeeded, INTENT_CONNECTION_ERROR
 * when it did not.
 */
public class NewsUpdateService extends IntentService {

    private static final String FAIR_ID_EXTRA = "fair_id_extra";

    public NewsUpdateService() {
        super("NewsUpdateService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        long fairId = intent.getLongExtra(FAIR_ID_EXTRA, -1);
        boolean success;
        try {
            success = NewsHelper.processNews(fairId);
        } catch (RetrofitError e) {
            Timber.e("News update failed: %s", e.getMessage());
            success = false;
        }
        Timber.d("News update for fair %s finished, success: %s", fairId, success);
        String action = success ? AppConst.INTENT_REFRESH_NEWS_LIST : AppConst.INTENT_CONNECTION_ERROR;
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action));
    }
}
