/*
 * A room of a fair's plan, with its size, angle, floor and polygon Shape. It reaches its path
 * vertices, exits and venues through the room column those rows hold, gathering venues from the
 * Stand, POI and EventSpot tables into one list. addVertices keeps the outline in a Shape row that
 * is created on first use.
 */
package com.brataro.adfairs.expoxxi.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.brataro.adfairs.expoxxi.utils.SimpleVertex;

import java.util.ArrayList;
import java.util.List;

/**
 * Expo XXI ActiveAndroid
 */
@Table(name = "room")
public class Room extends BaseModel {

    @Column(name = "roomID")
    public int roomID;

    @Column(name = "name")
    public String name;

    @Column(name = "height")
    public float height;

    @Column(name = "width")
    public float width;

    @Column(name = "angle")
    public float angle;

    /**
     * Floor and shape links cascade when the referenced row is deleted or updated.
     */
    @Column(name = "floor", onNullConflict = Column.ConflictAction.IGNORE, onDelete = Column.ForeignKeyAction.CASCADE, onUpdate = Column.ForeignKeyAction.CASCADE)
    public Floor floor;

    @Column(name = "shape", onNullConflict = Column.ConflictAction.IGNORE, onDelete = Column.ForeignKeyAction.CASCADE, onUpdate = Column.ForeignKeyAction.CASCADE)
    public Shape shape;

    /**
     * Returns "" rather than null, so callers can concatenate or compare it directly.
     */
    public String getName() {
        return (name == null) ? "" : name;
    }

    public Room() {
        super();
    }

    /**
     * A missing shape is saved first so it gets a row id and the given fairID; the second save
     * writes the vertex array. The room itself is not saved here, so the new shape link is stored
     * only when the caller saves the room.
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

    // One-to-many relationship
    public List<PathVertex> pathVerticles() {
        return getMany(PathVertex.class, "room");
    }


    /**
     * Stands come first, then POIs, then event spots, each in the order getMany returns them.
     */
    public List<Venue> venues() {
        List<Venue> venues = new ArrayList<>();
        venues.addAll(getMany(Stand.class, "room"));
        venues.addAll(getMany(POI.class, "room"));
        venues.addAll(getMany(EventSpot.class, "room"));
        return venues;
    }

    public List<Exit> exits() {
        return getMany(Exit.class, "room");
    }

    //Helpers methods
    public static List<Room> getAllByFairId(long fairID) {
        return getAllByFairId(fairID, null);
    }

    /**
     * Joins a caller condition before the fair filter with AND, then sorts the rooms by name.
     */
    public static List<Room> getAllByFairId(long fairID, String where) {
        String whereString = "";
        whereString += (where != null && !where.equals("")) ? where + " AND " : "";
        whereString += "fairID = ?";
        return new Select()
                .from(Room.class)
                .where(whereString, fairID)
                .orderBy("name")
                .execute();
    }

    @Override
    public String toString() {
        return "Room{" +
                "height=" + height +
                ", roomID=" + roomID +
                ", width=" + width +
                '}';
    }
}
