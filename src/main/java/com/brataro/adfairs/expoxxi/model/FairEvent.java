/*
 * Stores a fair and its display data, which Gson reads from backend JSON and ActiveAndroid keeps
 * in the fairEvent table. Static queries select fairs by date window, by open status through a
 * join on fairStatus, by ID, or as maps keyed by fairEventID. Per-section backend timestamps
 * arrive on this object but are not columns; FairStatus.setData copies them into the linked
 * FairStatus row, and the update checks compare them there. deleteFairEventData removes a fair's
 * dependent rows and its status while leaving the fair row in place.
 */
package com.brataro.adfairs.expoxxi.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.annotations.SerializedName;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Table(name = "fairEvent")
public class FairEvent extends Model {

    /**
     * Unique with REPLACE, so saving a fair that was downloaded again overwrites the existing row
     * with the same ID.
     */
    @Column(name = "fairEventID", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    @SerializedName("id")
    public int fairEventID;

    @Column(name = "title")
    public String title;

    @Column(name = "description")
    public String description;

    @Column(name = "address")
    public String address;
    @Column(name = "addressVenue")
    @SerializedName("venue")
    public String addressVenue;
    @Column(name = "addressStreetNumber")
    @SerializedName("address_street_number")
    public String addressStreetNumber;
    @Column(name = "addressStreetName")
    @SerializedName("address_street_name")
    public String addressStreetName;
    @Column(name = "addressPostalCode")
    @SerializedName("address_postal_code")
    public String addressPostalCode;
    @Column(name = "addressTown")
    @SerializedName("address_town")
    public String addressTown;
    @Column(name = "addressCountry")
    @SerializedName("address_country")
    public String addressCountry;
    @Column(name = "latitude")
    public Float latitude;
    @Column(name = "longitude")
    public Float longitude;

    @Column(name = "coverPhotoURL")
    @SerializedName("cover_logo")
    public String coverPhotoURL;

    @Column(name = "logoURL")
    @SerializedName("logo_url")
    public String logoURL;
    @Column(name = "phoneNumber")
    @SerializedName("telephone")
    public String phoneNumber;
    /**
     * Links to this fair's FairStatus row; the FairStatus(FairEvent) constructor sets it and saves
     * the fair.
     */
    @Column(name = "fairStatus",
            onDelete = Column.ForeignKeyAction.SET_DEFAULT,
            onNullConflict = Column.ConflictAction.IGNORE,
            onUpdate = Column.ForeignKeyAction.CASCADE)
    public FairStatus status;
    @Column(name = "fromDate")
    @SerializedName("timestamp_from")
    public Date fromDate;
    @Column(name = "toDate")
    @SerializedName("timestamp_to")
    public Date toDate;
    /**
     * Not a column, so rotators exist only on an object freshly parsed from JSON, never on one
     * loaded from the database.
     */
    @SerializedName("rotators")
    public List<Rotator> rotators;
    @Column(name = "isUnlocked")
    @SerializedName("unlocked")
    public boolean isUnlocked;
    @Column(name = "url")
    public String url;
    @Column(name = "www")
    public String www;

    @Column(name = "hashsum")
    public String hashsum;

    @SerializedName("exhibitor_count")
    @Column(name = "exhibitorsCount")
    public int exhibitorsCount;

    /**
     * These backend timestamps are also not columns; they are read only while the parsed object is
     * passed to FairStatus.setData, where null becomes 0.
     */
    @SerializedName("exhibitors_timestamp")
    public Long exhibitorsTimestampBackend;

    @SerializedName("discounts_timestamp")
    public Long discountsTimestampBackend;

    @SerializedName("events_timestamp")
    public Long globalEventsTimestampBackend;

    @SerializedName("exhibitor_events_timestamp")
    public Long exhibitorEventsTimestampBackend;

    @SerializedName("news_timestamp")
    public Long newsTimestampBackend;

    @SerializedName("map_timestamp")
    public Long mapTimestampBackend;


    /**
     * Compares the stored dates with the current time in milliseconds, keeping only fairs that
     * have started and not yet ended, earliest first.
     */
    public static List<FairEvent> getCurrentEvents() {
        Date currentDate = new Date();
        String whereString = "fromDate < '" + currentDate.getTime() + "' AND toDate > '" + currentDate.getTime() + "'";

        return new Select().from(FairEvent.class)
                .where(whereString)
                .orderBy("fromDate").execute();
    }


    public static List<FairEvent> getAllValid() {
        return FairEvent.getAllValid(true);
    }


    /**
     * Keeps fairs that have not ended, plus any fair whose status shows it was opened even if it
     * has ended. The left join also keeps fairs with no status row. sortAsc true orders by start
     * date ascending; false orders by title descending.
     */
    public static List<FairEvent> getAllValid(boolean sortAsc) {
        Date currentDate = new Date();
        String sort = sortAsc ? "fromDate ASC" : "title DESC";

        List<FairEvent> toRet = new Select()
                .from(FairEvent.class)
                .leftJoin(FairStatus.class).on("fairEvent.fairEventID = fairStatus.fairEventID")
                .where("toDate > " + currentDate.getTime() + " OR fairStatus.wasOpened > 0")
                .orderBy(sort)
                .execute();

        // Turns a null result into an empty list so that callers can iterate without a null check.
        if (toRet == null) {
            toRet = Collections.emptyList();
        }

        return toRet;
    }


    public static List<FairEvent> getAll() {
        List<FairEvent> toRet = new Select()
                .from(FairEvent.class)
                .execute();

        if (toRet == null) {
            toRet = Collections.emptyList();
        }

        return toRet;
    }


    /**
     * The inner join drops fairs without a status row, and the bare condition keeps only rows
     * where wasOpened is non-zero.
     */
    public static List<FairEvent> getAllOpened() {
        List<FairEvent> toRet = new Select()
                .from(FairEvent.class)
                .innerJoin(FairStatus.class).on("fairEvent.fairEventID = fairStatus.fairEventID")
                .where("fairStatus.wasOpened")
                .orderBy("fairEvent.title DESC")
                .execute();

        if (toRet == null) {
            toRet = Collections.emptyList();
        }
        return toRet;
    }


    /**
     * Returns whichever row the query yields first, or null when the table is empty.
     */
    public static FairEvent getSingleFairEvent() {
        return new Select().from(FairEvent.class).executeSingle();
    }


    public static FairEvent getFairEvent(long fairID) {
        return new Select().from(FairEvent.class).where("fairEventID=?", fairID).executeSingle();
    }


    public static Map<Integer, FairEvent> getAllMap() {
        List<FairEvent> list = new Select().from(FairEvent.class).execute();

        return toMap(list);
    }


    /**
     * Joins the IDs into one IN clause; for example, ids [3, 7] give "fairEventID IN (3,7)".
     */
    public static Map<Integer, FairEvent> getSpecificMap(List<Integer> ids) {
        StringBuilder builder = new StringBuilder();
        builder.append("fairEventID IN (");
        for (int i = 0; i < ids.size(); i++) {
            builder.append(ids.get(i));
            if (i < ids.size() - 1) {
                builder.append(",");
            }
        }
        builder.append(")");

        List<FairEvent> fairs = new Select().from(FairEvent.class)
                .where(builder.toString())
                .execute();

        return toMap(fairs);
    }


    /**
     * Keyed by fairEventID; if two fairs in the list share an ID, the later one replaces the
     * earlier.
     */
    public static Map<Integer, FairEvent> toMap(List<FairEvent> fairList) {
        Map<Integer, FairEvent> map = new HashMap<>();

        for (FairEvent fair : fairList) {
            map.put(fair.fairEventID, fair);
        }

        return map;
    }


    /**
     * Removes shapes, users and scans matching this fairID, the fair's rotators and its status
     * row. The FairEvent row itself is not deleted. A null fair does nothing.
     */
    public static void deleteFairEventData(FairEvent fair) {
        if (fair != null) {
            new Delete().from(Shape.class)
                    .where("fairID = " + fair.fairEventID)
                    .execute();
            new Delete().from(User.class)
                    .where("fairID = " + fair.fairEventID)
                    .execute();
            new Delete().from(Scan.class)
                    .where("fairID = " + fair.fairEventID)
                    .execute();
            Rotator.deleteAllByFairId(fair.fairEventID);

            if (fair.status != null) {
                fair.status.delete();
            }
        }
    }


    /**
     * Appends the start year after a space unless the title already ends with those digits; a null
     * title is returned as null. appendYear reads fromDate, so it must be set.
     */
    public String getFairTitle(boolean appendYear) {
        String toRet = title;

        if (appendYear) {
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(fromDate);

            String year = calendar.get(Calendar.YEAR) + "";

            if (title != null && !title.endsWith(year)) {
                toRet += " " + year;
            }
        }

        return toRet;
    }


    /**
     * Copies fields only when both objects have the same fairEventID; otherwise nothing changes.
     * status, rotators, url, exhibitorsCount and the backend timestamps are not copied.
     */
    public void setData(FairEvent fairEvent) {
        if (fairEventID == fairEvent.fairEventID) {
            this.title = fairEvent.title;
            this.description = fairEvent.description;
            this.address = fairEvent.address;
            this.addressCountry = fairEvent.addressCountry;
            this.addressPostalCode = fairEvent.addressPostalCode;
            this.addressStreetName = fairEvent.addressStreetName;
            this.addressStreetNumber = fairEvent.addressStreetNumber;
            this.addressTown = fairEvent.addressTown;
            this.addressVenue = fairEvent.addressVenue;
            this.latitude = fairEvent.latitude;
            this.longitude = fairEvent.longitude;
            this.coverPhotoURL = fairEvent.coverPhotoURL;
            this.logoURL = fairEvent.logoURL;
            this.phoneNumber = fairEvent.phoneNumber;
            this.toDate = fairEvent.toDate;
            this.fromDate = fairEvent.fromDate;
            this.isUnlocked = fairEvent.isUnlocked;
            this.www = fairEvent.www;
            this.hashsum = fairEvent.hashsum;
        }
    }


    /**
     * Builds a static map image request centred on the given point, with a red marker at the same
     * point; %7C is the URL-encoded bar between the marker style and its location. The parameters
     * hide the fields of the same names.
     */
    public String getMapUrl(float latitude, float longitude) {
        String place = latitude + "," + longitude;

        return "https://maps.googleapis.com/maps/api/staticmap?size=600x400&zoom=16&center=" + place + "&markers=color:red%7C" + place;
    }


    /**
     * Adds the favourite global events and favourite exhibitor events of this fair into one total.
     */
    public Integer favouriteEventsCount() {
        return GlobalEvent.getCountByFairId(fairEventID, "isFavouriteEvent = 1") +
               ExhibitorEvent.getCountByFairId(fairEventID, "isFavouriteEvent = 1");
    }


    public Integer favouriteExhibitorsCount() {
        return Exhibitor.getCountByFairId(fairEventID, "isFavourite = 1");
    }

}
