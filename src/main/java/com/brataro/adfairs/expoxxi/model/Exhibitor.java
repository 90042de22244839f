/*
 * Persists exhibitors parsed from backend JSON through Gson and ActiveAndroid, and offers static
 * queries scoped by fairID plus instance helpers for stands, contacts, events, tags and links.
 * Fields with only @SerializedName (mainCategory, extra_categories, address, telephone, www, vips,
 * attachments) are filled from JSON but have no column, so they are empty on rows read back from
 * the database. Several bulk queries build a comma list of backend exhibitorIDs for an IN clause
 * and check for empty input first. The stand field is a cache shared by mapStands and getStand.
 * Identity for equals and hashCode is the backend exhibitorID, not the local row id.
 */
package com.brataro.adfairs.expoxxi.model;

import android.content.Context;
import android.text.TextUtils;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.brataro.adfairs.expoxxi.model.junctionTables.ExhibitorCategoryJunction;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@Table(name = "exhibitor")

public class Exhibitor extends BaseModel implements Comparable<Exhibitor> {
    @SerializedName("category")
    public ExhibitorCategory mainCategory;

    /**
     * Persisted form of the category; getLocationString and getMainCategoryName read this rather
     * than mainCategory.
     */
    @Column(name = "mainCategoryName")
    public String mainCategoryName;

    /**
     * The same value can appear in rows for different fairs, so lookups can pair it with fairID.
     */
    @Column(index = true, name = "exhibitorID") // backend id
    @SerializedName("id")
    public int exhibitorID;

    @Column(name = "isPremium")
    @SerializedName("is_premium")
    public boolean isPremium;

    @Column(name = "isPromoted")
    @SerializedName("is_promoted")
    public boolean isPromoted;

    /**
     * Has no JSON name, so server data never sets it; the check-in queries below treat any value
     * above 0 as checked in, and update() leaves it untouched.
     */
    @Column(name = "isFavourite")
    public boolean isFavourite;

    @Column(name = "logoURL")
    @SerializedName("logo_url")
    public String logoURL;

    @Column(name = "coverURL")
    @SerializedName("cover_logo")
    public String coverURL;

    @Column(name = "subtitle")
    @SerializedName("subtitle")
    public String subtitle;

    @Column(name = "title")
    @SerializedName("title")
    public String title;

    @Column(index = true, name = "tags")
    @SerializedName("tags")
    public String[] tags;


    @SerializedName("extra_categories")
    public ExhibitorCategory[] extra_categories;

    @Column(index = true, name = "standId") // backend id
    @SerializedName("stand_id")
    public int standId;

    @Column(name = "youtube")
    @SerializedName("youtube")
    public String youtube;

    @Column(name = "linkedin")
    @SerializedName("linkedin")
    public String linkedin;


    @Column(name = "instagram")
    @SerializedName("instagram")
    public String instagram;

    @Column(name = "twitter")
    @SerializedName("twitter")
    public String twitter;


    @Column(name = "facebook")
    @SerializedName("facebook")
    public String facebook;


    @SerializedName("address")
    public String[] address;

    @SerializedName("telephone")
    public String telephone;

    @SerializedName("www")
    public String www;

    @SerializedName("vips")
    public ExhibitorVIP[] vips;

    @SerializedName("attachments")
    public ExhibitorAttachment[] attachments;


    @Column(name = "fairStatus", onDelete = Column.ForeignKeyAction.CASCADE, onNullConflict = Column.ConflictAction.IGNORE, onUpdate = Column.ForeignKeyAction.NO_ACTION)
    public FairStatus fairStatus;


    @Column(name = "fairEvent", onDelete = Column.ForeignKeyAction.CASCADE, onNullConflict = Column.ConflictAction.IGNORE, onUpdate = Column.ForeignKeyAction.NO_ACTION)
    public FairEvent fairEvent;

    /**
     * No column; filled by mapStands or lazily by getStand().
     */
    public Stand stand;

    public static List<Exhibitor> getAllPromotedByFairId(long fairId) {
        return new Select().from(Exhibitor.class).where("fairID = ?", fairId).and("isPromoted = ?", true).orderBy("title").execute();
    }

    /**
     * The caller's fragment goes in front, joined with AND: where "isPremium = 1" gives "isPremium
     * = 1 AND fairID = ?". Only fairId is bound, so the fragment must not contain ? placeholders,
     * and a fragment using OR needs its own parentheses because AND binds tighter. A null or empty
     * where filters by fair alone.
     */
    public static List<Exhibitor> getAllByFairId(long fairId, String where, String orderBy) {
        String whereString = "";
        if (where != null && !where.equals("")) {
            whereString += where + " AND ";
        }
        whereString += "fairID = ?";

        return new Select().from(Exhibitor.class).where(whereString, fairId).orderBy(orderBy).execute();
    }

    public static List<Exhibitor> getAllByFairId(long fairId, String where) {
        return getAllByFairId(fairId, where, null);
    }

    public static int getCountByFairId(long fairId, String where) {
        String whereString = "";
        if (where != null && !where.equals("")) {
            whereString += where + " AND ";
        }
        whereString += "fairID = ?";

        return new Select().from(Exhibitor.class).where(whereString, fairId).count();
    }

    /**
     * Matches the backend id in any fair and returns the first row found, or null; the overload
     * below limits the match to one fair.
     */
    public static Exhibitor getByExhibitorId(long exhibitorId) {
        return new Select().from(Exhibitor.class).where("exhibitorID = ?", exhibitorId).executeSingle();
    }

    public static Exhibitor getByExhibitorId(long exhibitorId, long fairId) {
        return new Select().from(Exhibitor.class).where("exhibitorID = ? ", exhibitorId).and("fairID = ?", fairId).executeSingle();
    }

    /**
     * Looks up by the local primary key id, not the backend exhibitorID.
     */
    public static Exhibitor getById(long exhibitorId) {
        return new Select().from(Exhibitor.class).where("id = ?", exhibitorId).executeSingle();
    }

    /**
     * -1 marks a missing local id: (-1, 42) looks up backend id 42, while (7, 42) loads local row
     * 7 and ignores 42.
     */
    public static Exhibitor getExhibitorByIdOrServerId(long exhibitorId, long exhibitorServerId) {
        return exhibitorId != -1 ? getById(exhibitorId) : getByExhibitorId(exhibitorServerId);
    }

    public static List<Exhibitor> getByStandId(long fairId, long standId) {
        return new Select().from(Exhibitor.class).where("fairID = ? ", fairId).where("standId = ?", standId).execute();
    }

    public static List<Exhibitor> getAllByFairId(long fairId) {
        return getAllByFairId(fairId, null);
    }

    /**
     * Fair 5 and ids [3, 7, 9] give "fairID = 5 AND exhibitorID IN (3,7,9)". Null or empty input
     * skips the query, which would otherwise hold an empty IN (), and returns an immutable empty
     * list that callers must not add to.
     */
    public static List<Exhibitor> getExhibitorsByIds(long fairId, List<Integer> posterExhibitorIds) {
        List<Exhibitor> exhibitors;
        if (posterExhibitorIds != null && !posterExhibitorIds.isEmpty()) {
            StringBuilder idsStringBuilder = new StringBuilder();
            for (int i = 0; i < posterExhibitorIds.size(); i++) {
                idsStringBuilder.append(posterExhibitorIds.get(i));
                if (i < posterExhibitorIds.size() - 1) {
                    idsStringBuilder.append(",");
                }
            }
            final String query = idsStringBuilder.toString();
            exhibitors = new Select().from(Exhibitor.class).where("fairID = " + fairId + " AND exhibitorID IN (" + query + ")").execute();
        } else {
            exhibitors = Collections.emptyList();
        }

        return exhibitors;
    }

    /**
     * Re-reads the stored exhibitors of the fair whose backend ids appear in the input, keyed by
     * exhibitorID; input items with no stored row are absent, so a lookup gives null for them.
     * Empty input yields an immutable empty map.
     */
    public static Map<Integer, Exhibitor> getMap(long fairId, List<Exhibitor> exhibitors) {
        Map<Integer, Exhibitor> map;
        if (exhibitors != null && !exhibitors.isEmpty()) {
            StringBuilder queryExhib = new StringBuilder();
            for (int i = 0; i < exhibitors.size(); i++) {
                queryExhib.append(exhibitors.get(i).exhibitorID);
                if (i < exhibitors.size() - 1) {
                    queryExhib.append(",");
                }
            }
            final String query = queryExhib.toString();

            final List<Exhibitor> execute =
                    new Select().from(Exhibitor.class).where("fairID = " + fairId + " AND exhibitorID IN (" + query + ")").execute();
            map = new HashMap<Integer, Exhibitor>();
            for (final Exhibitor exhibitor : execute) {
                map.put(exhibitor.exhibitorID, exhibitor);
            }

        } else {
            map = Collections.emptyMap();
        }

        return map;
    }

    /**
     * Returns which of the given backend ids already have a stored row in the fair; empty input
     * yields an immutable empty set without a query.
     */
    public static Set<Integer> getSet(long fairId, List<Exhibitor> exhibitors) {
        Set<Integer> set;
        if (exhibitors != null && !exhibitors.isEmpty()) {
            final String query = getQueryBackendId(exhibitors);

            final List<Exhibitor> execute =
                    new Select().from(Exhibitor.class).where("fairID = " + fairId + " AND exhibitorID IN (" + query + ")").execute();

            set = new HashSet<Integer>();
            for (final Exhibitor exhibitor : execute) {
                set.add(exhibitor.exhibitorID);
            }
        } else {
            set = Collections.emptySet();
        }

        return set;
    }

    /**
     * Gives "3,7,9" for ids 3, 7 and 9; an empty list gives "", so callers check for emptiness
     * before putting it in an IN clause.
     */
    public static String getQueryBackendId(final List<Exhibitor> exhibitors) {
        StringBuilder queryExhib = new StringBuilder();
        for (int i = 0; i < exhibitors.size(); i++) {
            queryExhib.append(exhibitors.get(i).exhibitorID);
            if (i < exhibitors.size() - 1) {
                queryExhib.append(",");
            }
        }
        return queryExhib.toString();
    }

    /**
     * Same format with local row ids from getId(); an unsaved exhibitor has a null id, which
     * appears as the text null.
     */
    public static String getQueryDbId(final List<Exhibitor> exhibitors) {
        StringBuilder queryExhib = new StringBuilder();
        for (int i = 0; i < exhibitors.size(); i++) {
            queryExhib.append(exhibitors.get(i).getId());
            if (i < exhibitors.size() - 1) {
                queryExhib.append(",");
            }
        }
        return queryExhib.toString();
    }

    /**
     * A stand id missing from the map leaves stand null, so a later getStand() falls back to its
     * own query.
     */
    public static void mapStands(Map<Integer, Stand> standMap, final List<Exhibitor> exhibitors) {
        for (final Exhibitor exhibitor : exhibitors) {
            exhibitor.stand = standMap.get(exhibitor.standId);
        }
    }

    public static Set<Integer> getExhibitorIdsSet(long fairId) {
        Set<Integer> toRet = new HashSet<>();
        List<Exhibitor> list = getAllByFairId(fairId);
        if (list != null) {
            for (Exhibitor exhibitor : list) {
                toRet.add(exhibitor.exhibitorID);
            }

        }

        return toRet;
    }

    /**
     * Reads the check-in flag across all fairs; ActiveAndroid stores booleans as integers, so >
     * '0' picks the true rows.
     */
    public static List<Exhibitor> getCheckedInExhibitors() {
        return new Select().from(Exhibitor.class).where("isFavourite > ?", "0").execute();
    }

    public static void uncheckInExhibitors() {
        new Update(Exhibitor.class).set("isFavourite = 0").where("isFavourite > ?", "0").execute();
    }

    public List<ExhibitorEvent> events() {
        return getMany(ExhibitorEvent.class, "exhibitor");
    }

    /**
     * An unsaved exhibitor has no id to match, so this returns null without a query; otherwise it
     * gives the first related Contact, or null when there is none.
     */
    public Contact contact() {
        Contact returnObject = null;
        if (getId() != null) {
            List<Contact> results = getMany(Contact.class, "exhibitor");

            if (results != null && results.size() > 0) {
                returnObject = results.get(0);
            }
        }
        return returnObject;
    }


    public List<Discount> getDiscounts() {
        return getMany(Discount.class, "exhibitor");
    }

    public List<ExhibitorVIP> getVIPs() {
        return getMany(ExhibitorVIP.class, "exhibitorObj");
    }

    @Override
    public String toString() {
        return "Exhibitor{" +
                "title='" + title + '\'' +
                '}';
    }

    /**
     * Joins category and stand location with ", ": "Food" and "Hall A" give "Food, Hall A", no
     * category gives "Hall A", and neither gives "". getStand() may query the database.
     */
    public String getLocationString(Context context) {
        String text = "";
        Stand stand = getStand();
        boolean noCategory = TextUtils.isEmpty(mainCategoryName);
        if (!noCategory) {
            text += mainCategoryName;
        }
        if (stand != null) {
            if (!noCategory) {
                text += ", ";
            }
            text += stand.getLocationString(context);
        }

        return text;
    }

    /**
     * Later fairEvent start dates sort first because the Date.compareTo arguments are swapped;
     * ties fall back to the lower-cased title. Both exhibitors need a fairEvent with a fromDate
     * and a non-null title, or a NullPointerException is thrown.
     */
    @Override
    public int compareTo(final Exhibitor another) {
        Date first = this.fairEvent.fromDate;
        Date second = another.fairEvent.fromDate;
        int i = second.compareTo(first);
        if (i == 0) {
            i = this.title.toLowerCase().compareTo(another.title.toLowerCase());
        }
        return i;
    }

    public int getStandId() {
        return standId;
    }

    public void setStandId(int standId) {
        this.standId = standId;
    }

    /**
     * Loads the stand whose venueID equals standId and caches it; when none matches, the field
     * stays null and the next call queries again.
     */
    public Stand getStand() {
        if (stand == null) {
            stand = new Select().from(Stand.class).where("venueID = ? ", standId).executeSingle();
        }
        return stand;
    }


    /**
     * Derived from exhibitorID alone, so equal exhibitors share a hash; ids 42 and 100042 also
     * share one, which only costs lookup speed.
     */
    public int hashCode() {
        return exhibitorID % 100000;
    }

    /**
     * Rows of one backend exhibitor in different fairs, or a parsed copy and its stored row, count
     * as equal.
     */
    @Override
    public boolean equals(Object obj) {
        return obj != null && obj instanceof Exhibitor && this.exhibitorID == ((Exhibitor) obj).exhibitorID;

    }

    public String getMainCategoryName() {
        return mainCategoryName == null ? "" : mainCategoryName;
    }


    /**
     * Copies the server-supplied fields only when backend ids match, otherwise changes nothing;
     * isFavourite, fairStatus, fairEvent and the stand cache are kept, and nothing is saved, so
     * the caller must call save().
     */
    public void update(Exhibitor exhibitor) {
        if (this.exhibitorID == exhibitor.exhibitorID) {
            this.isPromoted = exhibitor.isPromoted;
            this.isPremium = exhibitor.isPremium;
            this.logoURL = exhibitor.logoURL;
            this.coverURL = exhibitor.coverURL;
            this.subtitle = exhibitor.subtitle;
            this.title = exhibitor.title;
            this.tags = exhibitor.tags;
            this.mainCategoryName = exhibitor.mainCategoryName;
            this.standId = exhibitor.standId;
            this.youtube = exhibitor.youtube;
            this.linkedin = exhibitor.linkedin;
            this.instagram = exhibitor.instagram;
            this.twitter = exhibitor.twitter;
            this.facebook = exhibitor.facebook;
            this.address = exhibitor.address;
            this.telephone = exhibitor.telephone;
            this.www = exhibitor.www;
        }
    }

    public boolean hasLinks() {
        return getLinksCount() > 0;
    }

    /**
     * Counts the non-empty links among five (facebook, youtube, twitter, instagram, linkedin); www
     * is not counted, so hasLinks() is false for an exhibitor with only a website.
     */
    public int getLinksCount() {
        int toret = 0;
        if(!TextUtils.isEmpty(facebook)) {
            toret++;
        }
        if(!TextUtils.isEmpty(youtube)) {
            toret++;
        }
        if(!TextUtils.isEmpty(twitter)) {
            toret++;
        }
        if(!TextUtils.isEmpty(instagram)) {
            toret++;
        }
        if(!TextUtils.isEmpty(linkedin)) {
            toret++;
        }
        return toret;
    }

    public String[] getTags() {
        return tags;
    }

    /**
     * Category names from the junction table, looked up by backend exhibitorID, come first, then
     * the exhibitor's own tags; empty names are skipped and duplicates are kept.
     */
    public List<String> getTagsWithExtraCategories() {
        final List<String> tagsAndCat = new ArrayList<>();
        final List<ExhibitorCategoryJunction> list = ExhibitorCategoryJunction.getAllCategoriesForExhibitor(exhibitorID);


        if(list!=null){
            for(ExhibitorCategoryJunction categoryJunction : list){
                if(categoryJunction!=null && categoryJunction.category!=null && !TextUtils.isEmpty(categoryJunction.category.name)){
                    tagsAndCat.add(categoryJunction.category.name);
                }
            }
        }
        if(tags!=null){
            for(String tag : tags){
                if(!TextUtils.isEmpty(tag)) {
                    tagsAndCat.add(tag);
                }
            }
        }
        return tagsAndCat;
    }


    public String getDescription() {
        return subtitle != null ? subtitle.trim() : null;
    }


    public boolean hasTags() {
        return tags != null && tags.length > 0;
    }

    /**
     * Reads the Contact row, not the www field, and returns "" when there is no contact or
     * website; each call queries the database.
     */
    public String getWebsite() {
        String www = "";
        Contact contact = contact();
        if (contact != null && !TextUtils.isEmpty(contact.getWebsite())) {
            www = contact.getWebsite();
        }
        return www;
    }

    /**
     * Like getWebsite, taken from the Contact row rather than the telephone field, with "" as the
     * fallback.
     */
    public String getPhoneNumber() {
        String phone = "";
        Contact contact = contact();
        if (contact != null && !TextUtils.isEmpty(contact.getPhoneNumber())) {
            phone = contact.getPhoneNumber();
        }
        return phone;
    }


}
