/*
 * Adds an exhibitor link to Event: exhibitorId is the backend id from JSON, while the exhibitor
 * foreign key points to the local row and cascades on delete and update. The static queries filter
 * by fairID with the fair id written into the SQL text, and getEventLocation prefers the
 * exhibitor's stand over the base location.
 */
package com.brataro.adfairs.expoxxi.model;

import android.content.Context;

import com.activeandroid.annotation.Column;
import com.activeandroid.query.Select;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ExhibitorEvent extends Event {

    @Column(index = true, name = "exhibitorId")
    @SerializedName("exhibitor_id")
    public int exhibitorId;

    @Column(index = true, name = "exhibitor", onDelete = Column.ForeignKeyAction.CASCADE, onNullConflict = Column.ConflictAction.IGNORE, onUpdate = Column.ForeignKeyAction.CASCADE)
    public Exhibitor exhibitor;

    /**
     * Returns the first match, or null.
     */
    public static ExhibitorEvent getSingle(long fairID, long eventID) {
        String whereString = "fairID = " + fairID + " AND eventID = " + eventID;
        return new Select().from(ExhibitorEvent.class).where(whereString).executeSingle();
    }

    /**
     * Same composition as Exhibitor.getAllByFairId, but no argument is bound at all, so the
     * fragment must hold literal values.
     */
    public static List<ExhibitorEvent> getAllByFairId(long fairId, String where) {
        String whereString = "";
        if (where != null && !where.equals("")) {
            whereString += where + " AND ";
        }
        whereString += "fairID = " + fairId;

        return new Select().from(ExhibitorEvent.class).where(whereString).execute();
    }

    public static List<ExhibitorEvent> getAllByFairId(long fairId) {
        return getAllByFairId(fairId, null);
    }

    public static int getCountByFairId(long fairId, String where) {
        String whereString = "";
        if (where != null && !where.equals("")) {
            whereString += where + " AND ";
        }
        whereString += "fairID = " + fairId;

        return new Select().from(ExhibitorEvent.class).where(whereString).count();
    }

    /**
     * Uses the stand location when the exhibitor and its stand exist, and getStand caches a found
     * stand so the second call does not query again; otherwise falls back to Event's location.
     */
    @Override
    public String getEventLocation(Context context) {
        String location = "";
        if (exhibitor != null && exhibitor.getStand() != null) {
            location = exhibitor.getStand().getLocationString(context);
        } else {
            location = super.getEventLocation(context);
        }
        return location;
    }

}
