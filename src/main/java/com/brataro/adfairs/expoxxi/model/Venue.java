/*
 * Shared columns and helpers of items placed in rooms: server ids, name, polygon shape, color and
 * room. addVertices stores the outline in a Shape row created on first use, and the string helpers
 * fall back from name to venueObjectID. getByVenueId searches the Stand, EventSpot and POI tables
 * in that order and returns the first match, so an id present in several tables resolves to the
 * stand.
 */
package com.brataro.adfairs.expoxxi.model;

import android.content.Context;

import com.activeandroid.annotation.Column;
import com.activeandroid.query.Select;
import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.utils.SimpleVertex;

import java.util.List;

/**
 * Expo XXI ActiveAndroid
 */
public abstract class Venue extends BaseModel {

    @Column(name = "venueID", index = true)
    public int venueID;

    @Column(name = "venueObjectID")
    public String venueObjectID;

    @Column(name = "shape", index = true, onNullConflict = Column.ConflictAction.IGNORE, onDelete = Column.ForeignKeyAction.CASCADE, onUpdate = Column.ForeignKeyAction.CASCADE)
    public Shape shape;

    /**
     * Deleting the color row takes no action on venues, whereas deleting the shape or the room
     * deletes the venue by cascade.
     */
    @Column(name = "roomColor", onNullConflict = Column.ConflictAction.IGNORE, onDelete = Column.ForeignKeyAction.NO_ACTION, onUpdate = Column.ForeignKeyAction.CASCADE)
    public RoomColor roomColor;

    @Column(name = "room", index = true, onNullConflict = Column.ConflictAction.IGNORE, onUpdate = Column.ForeignKeyAction.CASCADE, onDelete = Column.ForeignKeyAction.CASCADE)
    public Room room;

    @Column(name = "name")
    public String name;

    /**
     * The new shape is saved first to get a row id; the venue itself is not saved here, so the
     * caller must save it to keep the shape link.
     */
    public void addVertices(List<SimpleVertex> vertices, int fairID) {
        if (shape == null) {
            shape = new Shape();
            shape.fairID = fairID;
            shape.save();
        }
        shape.setVertices(vertices);
        shape.save();
    }

    /**
     * Localized prefix, then the name string, then ", " and the room name when a room is set.
     */
    public String getLocationString(Context c) {
        String result = c.getString(R.string.eventspot_stand) + getNameString();
        if (room != null) {
            result += ", " + room.name;
        }
        return result;
    }

    /**
     * An empty or null name falls back to venueObjectID: name "" and venueObjectID "B12" give
     * "B12".
     */
    public String getNameString() {
        return name != null && !"".equals(name) ? name : venueObjectID;
    }

    /**
     * Returns null when no table has a row with this venueID.
     */
    public static Venue getByVenueId(long venueId) {
        Venue venue = new Select().
                from(Stand.class).
                where("venueID = ?", venueId).
                executeSingle();
        if (venue == null) {
            EventSpot eventSpot = new Select().
                    from(EventSpot.class).
                    where("venueID = ?", venueId).
                    executeSingle();
            if (eventSpot != null) {
                venue = eventSpot;
            } else {
                POI poi = new Select().
                        from(POI.class).
                        where("venueID = ?", venueId).
                        executeSingle();
                if (poi != null) {
                    venue = poi;
                }
            }
        }
        return venue;
    }

}
