/*
 * Stores news items received from the server per fair, with Gson names matching the JSON and a
 * unique newsID so saving an item again replaces its row. Static helpers build where clauses that
 * always end in the fair filter, to list, count or map stored news by server id. updateData copies
 * the displayed fields from a freshly parsed item onto a stored one, and getDateStrShort formats
 * the date in the device's short date format.
 */
package com.brataro.adfairs.expoxxi.model;

import android.content.Context;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.google.gson.annotations.SerializedName;

import java.text.DateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Expo XXI ActiveAndroid
 */
@Table(name = "news")
public class News extends BaseModel {

    /**
     * Index for quicker access and loading
     */
    @Column(name = "newsID", index = true, unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    @SerializedName("id")
    public int newsID;

    /**
     * Modification time
     */
    @Column(name = "modifiedDate")
    public Date modifiedDate;

    /**
     * News Title
     */
    @Column(name = "title")
    @SerializedName("title")
    public String title;

    /**
     * Description
     */
    @Column(name = "description")
    @SerializedName("description")
    public String description;

    /**
     * Date of news
     */
    @Column(name = "date")
    @SerializedName("date")
    public Date date;

    /**
     * First image
     */
    @Column(name = "logoURL")
    @SerializedName("logo_url")
    public String logoURL;

    /**
     * Second image
     */
    @Column(name = "coverURL")
    @SerializedName("cover_url")
    public String coverURL;

    /**
     * Indexed link to a FairStatus row; deleting that row deletes its news by cascade, while
     * updates to it take no action here.
     */
    @Column(name = "fairStatus", onNullConflict = Column.ConflictAction.IGNORE, index = true, onUpdate = Column.ForeignKeyAction.NO_ACTION, onDelete = Column.ForeignKeyAction.CASCADE)
    public FairStatus fairStatus;

    //Helpers methods
    public static List<News> getAllByFairId(long fairID, String where, String orderBy) {
        String whereString = "";
        // A caller condition is put before the fair filter with AND; null or empty adds nothing.
        // Example: where "title = 'A'" for fair 5 gives "title = 'A' AND fairID = ?" bound to 5.
        whereString += (where != null && !where.equals("")) ? where + " AND " : "";
        whereString += "fairID = ?";
        // orderBy is passed through as given; the shorter overloads pass null for it.
        return new Select()
                .from(News.class)
                .where(whereString, fairID)
                .orderBy(orderBy)
                .execute();
    }

    public static List<News> getAllByFairId(long fairID, String where) {
        return getAllByFairId(fairID, where, null);
    }

    /**
     * Builds the same clause as getAllByFairId but returns the number of matching rows instead of
     * the rows.
     */
    public static int getCountByFairId(long fairID, String where) {
        String whereString = "";
        whereString += (where != null && !where.equals("")) ? where + " AND " : "";
        whereString += "fairID = ?";

        return new Select()
                .from(News.class)
                .where(whereString, fairID)
                .count();
    }

    public static List<News> getAllByFairId(long fairID) {
        return getAllByFairId(fairID, null);
    }

    /**
     * Looks up the stored rows of one fair whose newsID is in the given list and keys them by
     * newsID. A null or empty list returns an immutable empty map without querying. Example: ids 3
     * and 7 in fair 2 query "fairID = 2 AND newsID IN (3,7)"; ids not stored are simply absent
     * from the map.
     */
    public static Map<Integer, News> getMap(long mFairId, List<News> list) {
        Map<Integer, News> result;
        if (list == null || list.isEmpty()) {
            result = Collections.emptyMap();
        } else {
            String queryIDs = getQueryBackendId(list);
            List<News> newses = new Select().from(News.class).where("fairID = " + mFairId + " AND newsID IN (" + queryIDs + ")").execute();
            result = new HashMap<>();
            for (News news : newses) {
                result.put(news.newsID, news);
            }
        }
        return result;
    }

    /**
     * Joins the newsIDs with commas and no trailing comma: ids 3, 7 and 9 give "3,7,9"; an empty
     * list gives "".
     */
    public static String getQueryBackendId(List<News> inList) {
        StringBuilder condition = new StringBuilder();
        for (int i = 0; i < inList.size(); i++) {
            News news = inList.get(i);
            condition.append(news.newsID);
            if (i < inList.size() - 1) {
                condition.append(",");
            }
        }
        return condition.toString();
    }

    /**
     * Loads every row of the fair whose modifiedDate is greater than modifiedSince and returns the
     * list size; modifiedSince is written into the clause as a quoted literal, and a null result
     * counts as 0.
     */
    public static int getNewsCount(int fairID, long modifiedSince) {
        int count = 0;
        List<News> all = new Select()
                .from(News.class)
                .where("fairID = " + fairID + " AND modifiedDate > '" + modifiedSince + "'")
                .orderBy("title")
                .execute();
        if (all != null)
            count = all.size();
        return count;
    }

    @Override
    public String toString() {
        return "News{" +
                "title='" + title + '\'' +
                "date='" + date + '\'' +
                '}';
    }

    public String getDateStrShort(Context context) {
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
        String date = dateFormat.format(this.date);
        return date;
    }

    /**
     * Copies only title, description, date and the two image URLs; newsID, modifiedDate and
     * fairStatus of this row stay unchanged, and nothing is saved here.
     */
    public void updateData(News news) {
        this.title = news.title;
        this.description = news.description;
        this.date = news.date;
        this.logoURL = news.logoURL;
        this.coverURL = news.coverURL;
    }

}
