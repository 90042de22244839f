/*
 * Keeps a fair's exhibitors in the local database in step with the backend, paging through the
 * server list with the lastExhibitorId cursor in fair.status. downloadExhibitors does the full
 * download and hands each page to saveNewExhibitors. updateExhibitors pulls the exhibitors changed
 * since exhibitorsTimestamp, rewrites them together with their contacts, VIPs and attachments, and
 * deletes removed ones. Both rebuild category links through constructCategories, which resolves
 * categories only against a cache loaded from the database and falls back to a no-category link.
 * Both methods read and write the same cursor field and report failures by posting
 * ConnectionErrorEvent.
 */
package com.brataro.adfairs.expoxxi.utils.service;

import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.brataro.adfairs.expoxxi.activities.login.LoginManager;
import com.brataro.adfairs.expoxxi.model.Checkin;
import com.brataro.adfairs.expoxxi.model.Contact;
import com.brataro.adfairs.expoxxi.model.Exhibitor;
import com.brataro.adfairs.expoxxi.model.ExhibitorAttachment;
import com.brataro.adfairs.expoxxi.model.ExhibitorCategory;
import com.brataro.adfairs.expoxxi.model.ExhibitorVIP;
import com.brataro.adfairs.expoxxi.model.FairEvent;
import com.brataro.adfairs.expoxxi.model.junctionTables.ExhibitorCategoryJunction;
import com.brataro.adfairs.expoxxi.utils.AppConst;
import com.brataro.adfairs.expoxxi.utils.AppUtils;
import com.brataro.adfairs.expoxxi.utils.api.ApiClient;
import com.brataro.adfairs.expoxxi.utils.api.ChangedExhibitorsResponse;
import com.brataro.adfairs.expoxxi.utils.api.CheckinRegistrationItem;
import com.brataro.adfairs.expoxxi.utils.api.ExhibitorsListResponse;
import com.brataro.adfairs.expoxxi.utils.api.RetroBackendApi;
import com.brataro.adfairs.expoxxi.utils.bus.AllExhibitorsDownloadedEvent;
import com.brataro.adfairs.expoxxi.utils.bus.BusProvider;
import com.brataro.adfairs.expoxxi.utils.bus.ConnectionErrorEvent;
import com.brataro.adfairs.expoxxi.utils.bus.RefreshExhibitorsEvent;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import retrofit.RetrofitError;

import timber.log.Timber;

public class ExhibitorsHelper {

    /**
     * Handles one page per call and returns nothing. Progress lives in fair.status, so completion
     * shows up as allExhibitorsDownloaded and an AllExhibitorsDownloadedEvent.
     */
    public static void downloadExhibitors(FairEvent fair) {
        Timber.d("downloadExhibitors e");
        RetroBackendApi client = ApiClient.getRetroClient();
        int startId = (int) fair.status.lastExhibitorId;
        if (fair.status.allExhibitorsDownloaded) {
            return;
        }

        try {
            String lang = Locale.getDefault().getLanguage();
            ExhibitorsListResponse response = client.getExhibitorsList(fair.fairEventID, lang, startId, AppConst.API_EXHIBITORS_LIMIT);

            if (response == null || response.results == null) {
                Timber.e("response is null");
                BusProvider.getInstance().post(new ConnectionErrorEvent());
                return;
            }
            // Runs in its own transaction, which commits before the status is saved at the end of
            // this method.
            ExhibitorsHelper.saveNewExhibitors(fair, response.results);

            // Checked before the cursor moves, so this is true only on the first page of a pass.
            // Unlike updateExhibitors, this writes the timestamp straight to exhibitorsTimestamp.
            if (fair.status.lastExhibitorId == 0) {
                fair.status.exhibitorsTimestamp = response.last_edit_timestamp;
            }
            // An empty page means the list is exhausted. The download is flagged complete and the
            // cursor resets to 0. If the visitor has a non-empty token, all of the user's
            // check-ins are then fetched and stored.
            if (response.results.size() == 0) {
                fair.status.allExhibitorsDownloaded = true;
                fair.status.lastExhibitorId = 0;
                BusProvider.getInstance().post(new AllExhibitorsDownloadedEvent());

                String visitorToken = LoginManager.getVisitorToken();
                if (!TextUtils.isEmpty(visitorToken)) {
                    List<CheckinRegistrationItem> checkins = client.getAllUserCheckins(visitorToken);
                    for (CheckinRegistrationItem singleCheckin : checkins) {
                        Checkin.createFromCheckinRegisterItem(singleCheckin);
                    }
                }
            }
            // Posted after every page, not only the last one.
            BusProvider.getInstance().post(new RefreshExhibitorsEvent());
            if (response.results.size() > 0) {
                fair.status.lastExhibitorId = response.results.get(response.results.size() - 1).exhibitorID;
            }
            fair.status.save();

        } catch (RetrofitError e) {
            e.printStackTrace();
            Timber.e("Retrofit error while downloading exhibitors");
            BusProvider.getInstance().post(new ConnectionErrorEvent());
        }
        Timber.d("downloadExhibitors x");
    }

    /**
     * Stores one page from the full download, with all writes in one transaction. Exhibitors whose
     * exhibitorID is in the set returned by Exhibitor.getSet are skipped. Each remaining exhibitor
     * is saved first so it has a row ID before its Contact, VIPs and attachments point at it. It
     * is saved again after constructCategories has filled in mainCategoryName.
     */
    public static void saveNewExhibitors(FairEvent fair, List<Exhibitor> exhibitors) {
        Map<Integer, ExhibitorCategory> categoriesMap = ExhibitorCategory.getCategoriesMapById(fair.fairEventID);
        ExhibitorCategory noCategory = ExhibitorCategory.getNoCategory(fair);

        Set<Integer> dowloadedExhibitorIds = Exhibitor.getSet(fair.fairEventID, exhibitors);

        ActiveAndroid.beginTransaction();
        try {
        for (Exhibitor e : exhibitors) {
            if (!dowloadedExhibitorIds.contains(e.exhibitorID)) {
                e.fairEvent = fair;
                e.fairID = fair.fairEventID;
                e.fairStatus = fair.status;
                if (e.tags != null && e.tags.length > 0) {
                    Timber.e("exhib tags %s:", e.tags.toString());
                }
                e.save();
                //saving to contacts base
                Contact contact = new Contact(e);
                contact.save();

                for (ExhibitorVIP vip : e.vips) {
                    vip.setExhibitor(e);
                    vip.save();
                }

                for (ExhibitorAttachment attachment : e.attachments) {
                    attachment.fairID = fair.fairEventID;
                    attachment.exhibitor = e;
                    attachment.save();
                }
                // Passing null makes the exhibitor's own parsed categories the source.
                constructCategories(e, null, categoriesMap, noCategory);
                e.save();
            }
        }
        ActiveAndroid.setTransactionSuccessful();
        } finally {
            ActiveAndroid.endTransaction();
        }
    }

    /**
     * Updates exhibitors in database
     *
     * @return success
     */
    public static boolean updateExhibitors(FairEvent fair) {
        Timber.d("updateExhibitors e");
        if (!fair.status.isExhibitorsUpdateNeeded()) {
            return true;
        }

        //caching categories
        Map<Integer, ExhibitorCategory> categoriesMap = ExhibitorCategory.getCategoriesMapById(fair.fairEventID);
        Map<Integer, Contact> contactsMap = new HashMap<>();

        RetroBackendApi client = ApiClient.getRetroClient();
        String lang = Locale.getDefault().getLanguage();
        // Uses the same cursor as downloadExhibitors, and the first page of an update pass uses 0.
        int startId = (int) fair.status.lastExhibitorId;
        try {
            ChangedExhibitorsResponse response = client.getChangedExhibitors(
                    fair.fairEventID, fair.status.exhibitorsTimestamp, lang, startId, AppConst.API_EXHIBITORS_LIMIT);
            if (response == null || response.results == null) {
                Timber.d("response or list is null");
                BusProvider.getInstance().post(new ConnectionErrorEvent());
                return false;
            }
            List<Exhibitor> backendExhibitors = response.results;
            // Builds the ID list for the IN clauses below, which clear the category junctions and
            // VIPs of every exhibitor on this page so they can be rebuilt from the backend data.
            String queryExhibitors = Exhibitor.getQueryBackendId(backendExhibitors);

            // Everything from the deletions to the status save commits as one unit. If any step
            // throws, no half-rebuilt exhibitors are left behind and the stored cursor does not
            // move.
            ActiveAndroid.beginTransaction();
            try {
            //delete categories for updated exhibitors
            new Delete().from(ExhibitorCategoryJunction.class)
                    .where("fairID = " + fair.fairEventID +
                            " AND exhibitorServerId IN (" + queryExhibitors + ")")
                    .execute();
            //delete vips for updated exhibitors
            new Delete().from(ExhibitorVIP.class)
                    .where("fairID = " + fair.fairEventID + " AND exhibitorID IN (" + queryExhibitors + ")")
                    .execute();

            //map the stored exhibitors matching the backend ones by id
            Map<Integer, Exhibitor> exhibitorsMap = Exhibitor.getMap(fair.fairEventID, backendExhibitors);
            //find the contacts of these exhibitors in DB
            String queryExhibitorsDbId = Exhibitor.getQueryDbId(
                    new LinkedList<Exhibitor>(exhibitorsMap.values()));
            // Loads the Contact rows of the exhibitors that are already stored, matched by their
            // database IDs. They are then keyed by exhibitorID for the loop below.
            List<Contact> contacts = new Select()
                    .from(Contact.class)
                    .where("fairID = " + fair.fairEventID +
                            " AND exhibitor IN (" + queryExhibitorsDbId + ")")
                    .execute();
            for (int i = 0; i < contacts.size(); i++) {
                contactsMap.put(contacts.get(i).getExhibitor().exhibitorID, contacts.get(i));
            }

            ExhibitorCategory noCategory = ExhibitorCategory.getNoCategory(fair);
            for (int i = 0; i < backendExhibitors.size(); i++) {
                Exhibitor backendExhibitor = backendExhibitors.get(i);
                //get exhibitor from DB and update it. In case if exhibitor will not be found, we will save backend exhibitor
                Exhibitor exhibitor = exhibitorsMap.get(backendExhibitor.exhibitorID);
                // An exhibitor not stored yet is saved from the backend object itself as a new
                // row, with a fresh Contact. Otherwise the stored row takes the backend values,
                // and its existing Contact is updated to match.
                if (exhibitor == null) {
                    exhibitor = backendExhibitor;
                    exhibitor.fairEvent = fair;
                    exhibitor.fairID = fair.fairEventID;
                    exhibitor.fairStatus = fair.status;
                    exhibitor.save();

                    //saving to contacts base
                    Contact contact = new Contact(exhibitor);
                    contact.save();
                } else {
                    exhibitor.update(backendExhibitor);
                    //saving to contacts base
                    Contact contact = contactsMap.get(exhibitor.exhibitorID);
                    contact.update(exhibitor);
                    contact.save();
                }
                // Reads the backend exhibitor's categories but writes mainCategoryName and the
                // junctions for the stored row. The old junctions were deleted above, so this
                // recreates them rather than adding duplicates.
                constructCategories(exhibitor, backendExhibitor, categoriesMap, noCategory);

                //re-saving EXHIBITOR_VIP items
                for (ExhibitorVIP vip : backendExhibitor.vips) {
                    // Each VIP is pointed at the stored row, replacing the VIPs deleted at the
                    // start.
                    vip.setExhibitor(exhibitor);
                    vip.save();
                }

                //re-create attachments
                ExhibitorAttachment.deleteByExhibitorDbId(exhibitor.getId());
                // The stored row's attachments were just deleted by its database ID and are
                // rebuilt here from the backend list.
                for (ExhibitorAttachment exhibitorAttachment : backendExhibitor.attachments) {
                    exhibitorAttachment.fairID = fair.fairEventID;
                    exhibitorAttachment.exhibitor = exhibitor;
                    exhibitorAttachment.save();
                }

                //saving exhibitor
                exhibitor.save();
            }

            // Removed exhibitors are deleted by fairID and server exhibitorID.
            if (response.removed.size() > 0) {
                String queryIds = AppUtils.getQueryIds(response.removed);
                new Delete().from(Exhibitor.class)
                        .where("fairID = ?", fair.fairEventID)
                        .and("exhibitorID in (" + queryIds + ")")
                        .execute();
            }
            // On the first page of a pass, the server timestamp waits in exhibitorsTimestampUpdate
            // and is promoted only when a later page comes back empty. Every page of the pass is
            // therefore queried against the same exhibitorsTimestamp.
            if (startId == 0) {
                fair.status.exhibitorsTimestampUpdate = response.last_edit_timestamp;
            }
            if (response.results.size() > 0) {
                fair.status.lastExhibitorId = response.results.get(response.results.size() - 1).exhibitorID;
            }

            // An empty page ends the update pass: the cursor resets and RefreshExhibitorsEvent is
            // posted once. Example: pages ending with IDs 40 and 85, followed by an empty page,
            // leave lastExhibitorId at 0 and exhibitorsTimestamp at the value from the first page.
            if (response.results.size() == 0) {
                fair.status.lastExhibitorId = 0;
                fair.status.exhibitorsTimestamp = fair.status.exhibitorsTimestampUpdate;
                BusProvider.getInstance().post(new RefreshExhibitorsEvent());
            }
            fair.status.save();
            ActiveAndroid.setTransactionSuccessful();
            } finally {
                ActiveAndroid.endTransaction();
            }

        } catch (RetrofitError e) {
            e.printStackTrace();
            Timber.e(e.getUrl());
            Timber.e(e.getLocalizedMessage());
            Timber.e("Retrofit error while updating exhibitors");
            BusProvider.getInstance().post(new ConnectionErrorEvent());
            return false;
        }
        return true;
    }

    /**
     * Sets exhibitor.mainCategoryName and saves junction rows linking the exhibitor to its main
     * and extra categories. Categories are read from backendExhibitor, or from exhibitor itself
     * when that is null, and only categories present in cachedCatego get junctions. Example: if
     * main category 7 is not cached, the name is empty and no main junction is saved. An extra
     * category 7 is skipped as equal to the main one. With no other cached extras, hasCategories
     * stays false and one junction to noCategory is saved.
     */
    private static void constructCategories(Exhibitor exhibitor, Exhibitor backendExhibitor, Map<Integer, ExhibitorCategory> cachedCatego, final ExhibitorCategory noCategory) {
        boolean hasCategories = false;
        if (backendExhibitor == null) {
            backendExhibitor = exhibitor;
        }

        //creating EXHIBITOR_CATEGORY_JUNCTION
        if (backendExhibitor.mainCategory != null) {
            ExhibitorCategory category =  cachedCatego.get(backendExhibitor.mainCategory.categoryID);
            if (category != null){
                exhibitor.mainCategoryName = AppUtils.checkString(category.name);
            } else {
                exhibitor.mainCategoryName = "";
            }
        } else {
            exhibitor.mainCategoryName = "";
        }

        // The literal string "null" is treated like an empty name, so no main-category junction is
        // written for it.
        if (exhibitor.mainCategoryName != null && !"null".equals(exhibitor.mainCategoryName)
                && !"".equals(exhibitor.mainCategoryName)) {
            hasCategories = true;
            saveCategoryJunction(
                    exhibitor.fairEvent,
                    exhibitor,
                    backendExhibitor.mainCategory,
                    cachedCatego);
        }

        //saving EXTRA categories
        for (ExhibitorCategory category : backendExhibitor.extra_categories) {
            // An extra category counts only if it is in the cache, which matches
            // saveCategoryJunction skipping uncached categories.
            if (cachedCatego != null && cachedCatego.get(category.categoryID) != null) {
                hasCategories = true;
            }
            // The main category is skipped among the extras so it is not linked twice.
            if ((backendExhibitor.mainCategory != null &&
                    category.categoryID != backendExhibitor.mainCategory.categoryID)
                    || (backendExhibitor.mainCategory == null)) {
                saveCategoryJunction(
                        exhibitor.fairEvent,
                        exhibitor,
                        category,
                        cachedCatego);
            }
        }
        //if there is no categories - save it in "no_category"
        if (!hasCategories) {
            ExhibitorCategoryJunction junction = new ExhibitorCategoryJunction(exhibitor.fairID, exhibitor, noCategory);
            junction.save();
        }
    }


    /**
     * Saves nothing when the category, the cache or the exhibitor is missing, or when the category
     * is not cached. The junction refers to the cached database row, not to the parsed category
     * object.
     */
    private static void saveCategoryJunction(
            final FairEvent fair,
            Exhibitor exhibitor,
            ExhibitorCategory category,
            Map<Integer, ExhibitorCategory> cachedCatego) {
        if (category == null || cachedCatego == null) {
            return;
        }

        ExhibitorCategory dbCategory = ensureCategory(category, fair, cachedCatego);
        if (dbCategory != null && exhibitor != null) {
            ExhibitorCategoryJunction junction = new ExhibitorCategoryJunction(fair.fairEventID, exhibitor, dbCategory);
            junction.save();
        }
    }

    /**
     * Only looks the category up in the cache by categoryID. Nothing is created, and an unknown ID
     * returns null.
     */
    private static ExhibitorCategory ensureCategory(
            final ExhibitorCategory categoryToCheck,
            final FairEvent fair,
            Map<Integer, ExhibitorCategory> cache) {
        if (categoryToCheck == null) {
            return null;
        }
        return cache.get(categoryToCheck.categoryID);
    }
}
