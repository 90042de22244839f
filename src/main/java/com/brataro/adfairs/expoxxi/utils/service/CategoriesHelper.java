/*
 * Keeps one fair's exhibitor categories in step with the backend, using the device's language.
 * downloadUpdateCategories fetches the full category list and deletes local categories that the
 * server no longer lists. It then refreshes descriptions and renamed names, stores new categories
 * through saveNewCategory, and marks the fair status as downloaded, all within one ActiveAndroid
 * transaction. A CategoriesRefreshEvent goes out on the bus only after that transaction has ended.
 */
package com.brataro.adfairs.expoxxi.utils.service;

import com.activeandroid.ActiveAndroid;
import com.brataro.adfairs.expoxxi.model.Exhibitor;
import com.brataro.adfairs.expoxxi.model.ExhibitorCategory;
import com.brataro.adfairs.expoxxi.model.FairEvent;
import com.brataro.adfairs.expoxxi.model.junctionTables.ExhibitorCategoryJunction;
import com.brataro.adfairs.expoxxi.utils.AppUtils;
import com.brataro.adfairs.expoxxi.utils.api.ApiClient;
import com.brataro.adfairs.expoxxi.utils.api.ExhibitorCategoriesResponse;
import com.brataro.adfairs.expoxxi.utils.api.RetroBackendApi;
import com.brataro.adfairs.expoxxi.utils.bus.BusProvider;
import com.brataro.adfairs.expoxxi.utils.bus.CategoriesRefreshEvent;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import retrofit.RetrofitError;

import timber.log.Timber;

public class CategoriesHelper {

    /**
     * The request runs synchronously on the calling thread, and ProcessorThread in
     * DownloadUpdateService is one such caller.
     */
    public static void downloadUpdateCategories(FairEvent fairEvent) {
        RetroBackendApi api = ApiClient.getRetroClient();
        // Only the language part of the default locale is sent, for example "de" for a
        // German-Germany locale; the country part is dropped.
        String currentLang = Locale.getDefault().getLanguage();
        try {
            ExhibitorCategoriesResponse resp = api.getExhibitorsCategories(fairEvent.fairEventID,
                                                                           currentLang);

            /*
             * get backend category ids;
             */
            Set<Integer> backendSet = new HashSet<>();

            // Only the IDs are collected, so the delete pass below is a set-membership test per
            // local category.
            for (ExhibitorCategory backend : resp.categories) {
                backendSet.add(backend.categoryID);
            }

            /*
             * get db categories map:
             */
            Map<Integer, ExhibitorCategory> mapInDb = ExhibitorCategory.getCategoriesMapById(
                fairEvent.fairEventID);

            /*
             * compare sets and delete all categories from db that are not present on backend;
             */
            ActiveAndroid.beginTransaction();
            // Deletes, updates, inserts and the status change are committed together; if anything
            // throws before setTransactionSuccessful, endTransaction in the finally block rolls
            // all of them back.
            try {

            for (Map.Entry<Integer, ExhibitorCategory> entry : mapInDb.entrySet()) {
                if (!backendSet.contains(entry.getValue().categoryID)) {
                    // Categories flagged noCategory are kept even when the server omits them.
                    if (!entry.getValue().noCategory) {
                        Timber.d("deleting category not found on server: %s",
                                 entry.getValue().name);
                        entry.getValue().delete();
                    }
                }
            }

             /*
             * update all category names (in case it was changed)
             *
             * AND
             *
             * compare sets and add all categories that are not present on db;
             */
            for (ExhibitorCategory backend : resp.categories) {
                // A null lookup means the server's category is not stored for this fair yet.
                // Example: the server lists 1, 2 and 5 and the database holds 1, 2 and 3; 3 was
                // deleted above, 1 and 2 are updated here, and 5 is inserted.
                ExhibitorCategory inDb = mapInDb.get(backend.categoryID);
                if (inDb != null) {
                    // The description is rewritten on every sync, while the name and the exhibitor
                    // rewrite below happen only when the name differs.
                    inDb.desc = AppUtils.checkString(backend.desc);
                    if (!inDb.name.equals(backend.name)) {
                        inDb.name = AppUtils.checkString(backend.name);

                        /*
                         * if category name was changed exhibitors' main category names are updated;
                         */
                        List<Exhibitor> exhibitors = ExhibitorCategoryJunction.getExhibitors(inDb);
                        for (Exhibitor exhibitor : exhibitors) {
                            // Each exhibitor is saved with its new main category name.
                            exhibitor.mainCategoryName = inDb.name;
                            exhibitor.save();
                        }
                    }
                    inDb.save();
                } else {
                    Timber.i("saving new category: %s", backend.name);
                    saveNewCategory(backend, fairEvent);
                }
            }

            // Set inside the transaction, so the flag commits together with the category data;
            // once it is true, ProcessorThread moves past the initial category step.
            fairEvent.status.allCategoriesDownloaded = true;
            fairEvent.status.categoriesTimestamp = resp.last_edit_timestamp;
            fairEvent.status.save();

            ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }

            // Posted after the transaction has ended, so subscribers that query the database see
            // the committed categories.
            BusProvider.getInstance().post(new CategoriesRefreshEvent(fairEvent.fairEventID));

        } catch (RetrofitError e) {
            // Only RetrofitError is caught; the database and allCategoriesDownloaded stay
            // untouched, so the next ProcessorThread pass requests the categories again.
            e.printStackTrace();
            Timber.e("Retrofit error while downloading exhibitors categories: %s",
                     e.getLocalizedMessage());
        }
    }

    /**
     * Cleans name and desc on the given object, links it to the fair's ID and status, and saves
     * it; a null category or fair makes it do nothing. When called from the loop above, its save
     * joins that transaction.
     */
    public static void saveNewCategory(ExhibitorCategory category, FairEvent fairEvent) {

        if (category != null && fairEvent != null) {
            category.name = AppUtils.checkString(category.name);
            category.desc = AppUtils.checkString(category.desc);
            category.fairID = fairEvent.fairEventID;
            category.fairStatus = fairEvent.status;
            category.save();
        }
    }
}
