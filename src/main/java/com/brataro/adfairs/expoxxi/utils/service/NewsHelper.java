/*
 * Pages a fair's news from the backend into the local News table, either as a first full download
 * or as an incremental update of changed news. processNews picks the mode from
 * status.allNewsDownloaded and calls downloadUpdateNews, one page per call, until the status says
 * that mode is finished. The paging cursor and the timestamps live in the fair's saved status, so
 * each page reads what the previous one wrote.
 */
package com.brataro.adfairs.expoxxi.utils.service;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.brataro.adfairs.expoxxi.model.FairEvent;
import com.brataro.adfairs.expoxxi.model.News;
import com.brataro.adfairs.expoxxi.utils.AppConst;
import com.brataro.adfairs.expoxxi.utils.AppUtils;
import com.brataro.adfairs.expoxxi.utils.api.ApiClient;
import com.brataro.adfairs.expoxxi.utils.api.NewsResponse;
import com.brataro.adfairs.expoxxi.utils.api.RetroBackendApi;
import com.brataro.adfairs.expoxxi.utils.bus.BusProvider;
import com.brataro.adfairs.expoxxi.utils.bus.NewsRefreshEvent;

import java.util.Date;
import java.util.Locale;
import java.util.Map;

import retrofit.RetrofitError;

import timber.log.Timber;

public class NewsHelper  {


    /**
     * Returns false for an unknown fair ID, a failed page or an interrupted pause, and true once
     * the loop condition ends.
     */
    public static boolean processNews(long fairID){
        boolean isDownloadSuccessful = false;
        FairEvent event = FairEvent.getFairEvent(fairID);
        if(event!=null){
            isDownloadSuccessful = true;
            // After a full download has finished, later calls run in update mode: the fair itself
            // is refreshed first, then pages are fetched while isNewsUpdateNeeded() holds. Before
            // that, pages are fetched until allNewsDownloaded becomes true.
            boolean update = event.status.allNewsDownloaded;
            if(update){
                FairHelper.updateFair(event);
            }
            while (( update && event.status.isNewsUpdateNeeded()) || (!update && !event.status.allNewsDownloaded)) {
                isDownloadSuccessful = NewsHelper.downloadUpdateNews(event, update);
                if (!isDownloadSuccessful) {
                    return isDownloadSuccessful;
                }
                try {
                    // A short pause between pages; on interrupt it restores the interrupt flag and
                    // reports the download as incomplete.
                    Thread.sleep(10L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
        }else {
            Timber.e("Fair event %s is NULL while downloading News!",fairID);
        }
        return isDownloadSuccessful;
    }


    /**
     * Fetches a single page of at most API_STANDARD_LIMIT items after the cursor. It returns true
     * without a request when the chosen mode has nothing left to do.
     */
    public static boolean downloadUpdateNews(FairEvent fair , boolean update){
        Timber.d("downloadUpdateNews e");
        RetroBackendApi apiService = ApiClient.getRetroClient();
        // lastNewsId is the cursor: 0 asks for the first page, otherwise it holds the ID of the
        // last news item on the previous page.
        int last_id = (int) fair.status.lastNewsId;
        if(fair.status.allNewsDownloaded && !update){
             return true;
        }else if(!fair.status.isNewsUpdateNeeded() && update){
             return true;
        }else {
            try {
                String lang = Locale.getDefault().getLanguage();
                NewsResponse newsResponse;
                if (update) {
                    newsResponse = apiService.getChangedFairNewsList(fair.fairEventID
                            , fair.status.newsTimestamp
                            , lang
                            , last_id
                            , AppConst.API_STANDARD_LIMIT);
                } else {
                    newsResponse = apiService.getFairNewsList(fair.fairEventID
                            , lang
                            , last_id
                            , AppConst.API_STANDARD_LIMIT);
                }
                if (newsResponse != null && newsResponse.news != null) {
                    ActiveAndroid.beginTransaction();
                    try {
                    // Existing rows for this page's IDs are looked up in one step. Known IDs are
                    // updated in place, and new ones get the fair, the status and the current date
                    // before saving.
                    Map<Integer, News> luMap = News.getMap(fair.fairEventID, newsResponse.news);
                    for (News news : newsResponse.news) {
                        News oldNews = luMap.get(news.newsID);
                        if (oldNews == null) {
                            news.fairID = fair.fairEventID;
                            news.fairStatus = fair.status;
                            news.modifiedDate = new Date();
                            news.save();
                        } else {
                            oldNews.updateData(news);
                            oldNews.save();
                        }
                    }
                    // IDs the server reports as removed are deleted for this fair in the same
                    // transaction as the page.
                    if (newsResponse.removed.size() > 0) {
                        String delIds = AppUtils.getQueryIds(newsResponse.removed);
                        new Delete().from(News.class).where(String.format("fairID = %s AND newsID in (%s)",fair.fairEventID, delIds)).execute();
                    }
                    //set updated timestamp in fair status
                    if(last_id==0){
                        // The first page's server timestamp is only staged in newsTimestampUpdate.
                        // It becomes newsTimestamp when an empty page ends the pass, so a pass
                        // that stops early keeps the old timestamp.
                        fair.status.newsTimestampUpdate = newsResponse.last_edit_timestamp;
                    }

                    //update lastnewsid and save
                    if (newsResponse.news.size() > 0) {
                        fair.status.lastNewsId = newsResponse.news.get(newsResponse.news.size() - 1).newsID;
                    }
                    // An empty page ends a pass. For example, pages whose last IDs are 57 and 93
                    // move the cursor to 57, then 93, and the next, empty page resets it to 0,
                    // marks a first download complete and posts NewsRefreshEvent.
                    if (newsResponse.news.size() == 0) {
                        if (!update) {
                            fair.status.allNewsDownloaded = true;
                        }
                        fair.status.newsTimestamp = fair.status.newsTimestampUpdate;

                        fair.status.lastNewsId = 0;
                        BusProvider.getInstance().post(new NewsRefreshEvent());
                    }
                    fair.status.save();
                    ActiveAndroid.setTransactionSuccessful();
                    } finally {
                        ActiveAndroid.endTransaction();
                    }
                } else {
                    Timber.e("list is null");
                    // A null response or null news list counts as a failed page, and the status is
                    // left unchanged.
                    return false;
                }
            } catch (RetrofitError e) {
                // Network and HTTP failures return false, which stops the processNews loop.
                e.printStackTrace();
                Timber.e("Retrofit error while downloading news: %s", e.getLocalizedMessage());
                return false;
            }
        }
        return true;
    }
}
