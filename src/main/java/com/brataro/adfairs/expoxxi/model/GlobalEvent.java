/*
 * Stores an event of the fair-wide kind, linked to a fair status and optionally to an event spot,
 * in the globalEvent table. Static queries combine an optional caller condition with a bound fair
 * ID. Tags are linked through the GlobalEventTagGlobalEvent junction table. The event spot is
 * loaded lazily and used to describe the location when present.
 */
package com.brataro.adfairs.expoxxi.model;

import android.content.Context;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.brataro.adfairs.expoxxi.model.junctionTables.GlobalEventTagGlobalEvent;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Table(name = "globalEvent")
public class GlobalEvent extends Event {

    /**
     * Cascade delete removes this event when its FairStatus row is deleted.
     */
    @Column(name = "fairStatus",
            onDelete = Column.ForeignKeyAction.CASCADE,
            onNullConflict = Column.ConflictAction.IGNORE,
            onUpdate = Column.ForeignKeyAction.NO_ACTION)
    public FairStatus fairStatus;
    /**
     * Not a column; it is filled only by getEventSpot and then kept as a cache.
     */
    public EventSpot eventSpot;
    /**
     * Keeps -1 when the JSON has no stand_id, so no spot is found.
     */
    @Column(name = "eventSpotId")
    @SerializedName("stand_id")
    public int eventSpotId = -1;

    public GlobalEvent() {
        super();
    }


    public void addGlobalEventTag(GlobalEventTag globalEventTag) {
        GlobalEventTagGlobalEvent globalEventTagGlobalEvent = new GlobalEventTagGlobalEvent(globalEventTag, this);
        globalEventTagGlobalEvent.save();
    }


    public static GlobalEvent getSingle(long fairID, long eventID) {
        String whereString = "fairID = " + fairID + " AND eventID = " + eventID;

        return new Select()
                .from(GlobalEvent.class)
                .where(whereString)
                .executeSingle();
    }


    /**
     * The caller's condition is placed before the fair filter; for example, where
     * "isFavouriteEvent = 1" and fairId 5 give "isFavouriteEvent = 1 AND fairID = ?" with 5 bound.
     * Results are newest first by fromDate.
     */
    public static List<GlobalEvent> getAllByFairId(long fairId, String where) {
        String whereString = "";

        if (where != null && !where.equals("")) {
            whereString += where + " AND ";
        }

        whereString += "fairID = ? ";
        List<GlobalEvent> list = new Select()
                .from(GlobalEvent.class)
                .where(whereString, fairId)
                .orderBy("fromDate DESC")
                .execute();

        return list;
    }


    /**
     * Builds the same condition as getAllByFairId but returns only the number of rows.
     */
    public static int getCountByFairId(long fairId, String where) {
        String whereString = "";

        if (where != null && !where.equals("")) {
            whereString += where + " AND ";
        }

        whereString += "fairID = ? ";
        int count = new Select()
                .from(GlobalEvent.class)
                .where(whereString, fairId)
                .orderBy("fromDate DESC")
                .count();

        return count;
    }


    public static List<GlobalEvent> getAllByFairId(long fairId) {
        return getAllByFairId(fairId, null);
    }


    /**
     * Reads the cached field rather than calling getEventSpot, so the spot's location is used only
     * if the spot was already loaded.
     */
    @Override
    public String getEventLocation(Context context) {
        if (this.eventSpot != null) {
            return this.eventSpot.getLocationString(context);
        } else {
            return super.getEventLocation(context);
        }
    }


    /**
     * Looks up the spot by this event's fair and eventSpotId on first use; a miss leaves null, so
     * the query runs again on the next call.
     */
    public EventSpot getEventSpot() {
        if (eventSpot == null) {
            eventSpot = new Select()
                    .from(EventSpot.class)
                    .where("fairID = " + this.fairID + " AND venueID = " + this.eventSpotId)
                    .executeSingle();
        }

        return eventSpot;
    }

}
