/*
 * Stores an edge between two path vertices as a row that also carries a fairID, taken from the
 * first vertex. The constructor saves unsaved vertices and fills the fields without looking for an
 * existing edge. The static isDuplicate does that lookup on its own, matching the pair in either
 * order, so a caller can test a pair before building it.
 */
package com.brataro.adfairs.expoxxi.model.junctionTables;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.brataro.adfairs.expoxxi.model.BaseModel;
import com.brataro.adfairs.expoxxi.model.PathVertex;

/**
 * Reprezentuje połączenie obj. @class PathVertex z obj. @class PathVertex w bazie
 * @see {@link PathVertex}
 * @see {@link PathVertex}
 */

@Table(name = "pathVertexPathVertex")
public class PathVertexPathVertex extends BaseModel {

    // ----- Columns -----------------------------------------------------------------------------

    /** First vertex connected by junction table */
    @Column(name = "firstPathVertex", onUpdate = Column.ForeignKeyAction.CASCADE, onDelete = Column.ForeignKeyAction.CASCADE, onNullConflict = Column.ConflictAction.IGNORE)
    public PathVertex firstPathVertex;

    /** Second vertex connected by junction table */
    @Column(name = "secondPathVertex", onUpdate = Column.ForeignKeyAction.CASCADE, onDelete = Column.ForeignKeyAction.CASCADE, onNullConflict = Column.ConflictAction.IGNORE)
    public PathVertex secondPathVertex;

    /** @see #firstPathVertex */
    @Column(name = "firstPathVertexID")
    protected int firstPathVertexID;

    /** @see #secondPathVertex */
    @Column(name = "secondPathVertexID")
    protected int secondPathVertexID;

    // ====================================================================

    public PathVertexPathVertex() {
        super();
    }

    /**
     * Tworzy nowy obj. łączący odpowiednie PathVertex
     *
     * @see PathVertex
     * @see PathVertex
     */

    public PathVertexPathVertex(PathVertex firstPathVertex, PathVertex secondPathVertex) {
        if (firstPathVertex.getId() == null)
            firstPathVertex.save();

        if (secondPathVertex.getId() == null)
            secondPathVertex.save();

        // The edge takes the fair of the first vertex; the second vertex's fairID is not read.
        this.fairID = firstPathVertex.fairID;

        this.firstPathVertex = firstPathVertex;
        this.secondPathVertex = secondPathVertex;

        // These columns hold local row ids, cut to int, and are the columns isDuplicate searches.
        this.firstPathVertexID = firstPathVertex.getId().intValue();
        this.secondPathVertexID = secondPathVertex.getId().intValue();
    }

    /**
     * Ids are read without saving, so an unsaved vertex puts null into the condition; a SQL
     * comparison with null matches no row, giving false.
     */
    public static boolean isDuplicate (PathVertex firstPathVertex, PathVertex secondPathVertex) {
        // Both orders are tested: an edge stored as 3 to 7 is found by isDuplicate(v7, v3), since
        // the string becomes "(first=7 AND second=3) OR (first=3 AND second=7)".
        String whereString = "(firstPathVertexID=" + firstPathVertex.getId() + " AND secondPathVertexID=" + secondPathVertex.getId() + ") OR (firstPathVertexID=" +
                secondPathVertex.getId() + " AND secondPathVertexID=" + firstPathVertex.getId() + ")";

        // executeSingle returns one matching row or null, so only presence is used.
        PathVertexPathVertex duplicate = new Select().from(PathVertexPathVertex.class).where(whereString).executeSingle();
        return duplicate != null;
    }
}
