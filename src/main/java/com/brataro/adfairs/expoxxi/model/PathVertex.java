/*
 * A point of a walkable path graph on a fair's plan, with coordinates and the room it lies in.
 * Edges are rows of the PathVertexPathVertex junction table: addPathVertex inserts one unless the
 * pair is already linked, and pathVerticles reads every edge touching this vertex in either
 * column, so links work in both directions. Static helpers query the vertices of one fair with an
 * optional extra condition.
 */
package com.brataro.adfairs.expoxxi.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.brataro.adfairs.expoxxi.model.junctionTables.PathVertexPathVertex;

import java.util.ArrayList;
import java.util.List;

/**
 * Expo XXI ActiveAndroid
 */
@Table(name = "pathVertex")
public class PathVertex extends BaseModel {

    /**
     * Edges refer to vertices by database row id (getId), not by this value; toString prints this
     * one.
     */
    @Column(name = "pathVertexID")
    public int pathVertexID;

    @Column(name = "xCoord")
    public float xCoord;

    @Column(name = "yCoord")
    public float yCoord;

    /**
     * Indexed link to the room; deleting or updating that room row cascades to its vertices.
     */
    @Column(name = "room", index = true, onNullConflict = Column.ConflictAction.IGNORE, onDelete = Column.ForeignKeyAction.CASCADE, onUpdate = Column.ForeignKeyAction.CASCADE)
    public Room room;

    /**
     * Each call saves at most one new junction row, skipping the insert when isDuplicate reports
     * the pair is already present.
     */
    public void addPathVertex(PathVertex pathVertex) {
        if (!PathVertexPathVertex.isDuplicate(this, pathVertex)) {
            PathVertexPathVertex pathVertexPathVertex = new PathVertexPathVertex(this, pathVertex);
            pathVertexPathVertex.save();
        }
    }

    public List<PathVertex> pathVerticles() {
        // Matches edges in which this vertex is either the first or the second end, since either
        // order may have been stored.
        String where = "firstPathVertexID=" + getId() + " OR secondPathVertexID=" + getId();
        List<PathVertexPathVertex> roomExit = new Select()
                .from(PathVertexPathVertex.class)
                .where(where)
                .execute();
        List<PathVertex> results = new ArrayList<>();
        // The neighbour is whichever end is not this vertex; e.g. an edge stored as (5, 9) read
        // from vertex 9 yields vertex 5.
        for (PathVertexPathVertex element : roomExit) {
            if (element.firstPathVertex.getId().equals(getId())) {
                results.add(element.secondPathVertex);
            } else {
                results.add(element.firstPathVertex);
            }
        }
        return results;
    }

    //Helpers methods
    public static List<PathVertex> getAllByFairId(long fairID, String where, String orderBy) {
        String whereString = "";
        // A caller condition is joined before the fair filter with AND; null or empty adds
        // nothing.
        whereString += (where != null && !where.equals("")) ? where + " AND " : "";
        whereString += "fairID = ?";
        return new Select()
                .from(PathVertex.class)
                .where(whereString, fairID)
                .orderBy(orderBy)
                .execute();
    }

    public static List<PathVertex> getAllByFairId(long fairID, String where) {
        return getAllByFairId(fairID, where, null);
    }

    /**
     * Same clause as getAllByFairId, returning the first matching vertex or null when none
     * matches.
     */
    public static PathVertex getSingleByFairId(long fairID, String where) {
        String whereString = "";
        whereString += (where != null && !where.equals("")) ? where + " AND " : "";
        whereString += "fairID = ?";
        return new Select()
                .from(PathVertex.class)
                .where(whereString, fairID)
                .executeSingle();
    }

    //Helpers methods
    public static int getCountByFairId(long fairID, String where) {
        // Counts rows using the same clause rules as getAllByFairId.
        String whereString = "";
        whereString += (where != null && !where.equals("")) ? where + " AND " : "";
        whereString += "fairID = ?";

        return new Select()
                .from(PathVertex.class)
                .where(whereString, fairID)
                .count();
    }

    public static List<PathVertex> getAllByFairId(long fairID) {
        return getAllByFairId(fairID, null);
    }

    /**
     * Runs the edge query on each call and lists neighbour pathVertexIDs, each followed by ", ";
     * room must be set because its roomID is read.
     */
    @Override
    public String toString() {
        String conencted = "connected to: ";
        List<PathVertex> pathVerticles = pathVerticles();
        for (PathVertex pathVertex : pathVerticles) {
            conencted += pathVertex.pathVertexID + ", ";
        }
        return "PathVertex{" +
                "pathVertexID=" + pathVertexID +
                ", room=" + room.roomID +
                super.toString() +
                conencted +
                '}';
    }
}
