package com.brataro.adfairs.expoxxi.model.junctionTables;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.brataro.adfairs.expoxxi.model.GlobalEvent;
import com.brataro.adfairs.expoxxi.model.GlobalEventTag;

/**
 * Reprezentuje połączenie obj. @class GlobalEventTag z obj. @class GlobalEvent w bazie
 * @see {@link GlobalEventTag}
 * @see {@link GlobalEvent}
 */

@Table(name = "globalEventTagGlobalEvent")
public class GlobalEventTagGlobalEvent extends Model {

    // ----- Columns -----------------------------------------------------------------------------

    /** GlobalEvent connected by junction table */
    @Column(name = "globalEvent", onUpdate = Column.ForeignKeyAction.CASCADE, onDelete = Column.ForeignKeyAction.CASCADE, onNullConflict = Column.ConflictAction.IGNORE)
    public GlobalEvent globalEvent;

    /** GlobalEvent tag connected by junction table */
    @Column(name = "globalEventTag", onUpdate = Column.ForeignKeyAction.CASCADE, onDelete = Column.ForeignKeyAction.CASCADE, onNullConflict = Column.ConflictAction.IGNORE)
    public GlobalEventTag globalEventTag;

    /** @see #globalEvent */
    @Column(name = "globalEventID")
    protected int globalEventID;

    /** @see #globalEventTag */
    @Column(name = "globalEventTagID")
    protected int globalEventTagID;

    // ====================================================================

    public GlobalEventTagGlobalEvent() {
        super();
    }

    /**
     * Tworzy nowy obj. łączący odpowiednie GlobalEventTag i GlobalEvent
     *
     * @see GlobalEvent
     * @see GlobalEventTag
     */

    public GlobalEventTagGlobalEvent(GlobalEventTag globalEventTag, GlobalEvent globalEvent) {
        // Both objects are saved before their ids are embedded in the query; a null id would turn
        // the condition into "=null", which never matches.
        if (globalEvent.getId() == null)
            globalEvent.save();

        if (globalEventTag.getId() == null)
            globalEventTag.save();

        String whereString = "globalEventID=" + globalEvent.getId() + " AND globalEventTagID=" + globalEventTag.getId();

        // Only the pair in this exact column order is checked; the query finds at most one
        // existing row.
        GlobalEventTagGlobalEvent duplicate = new Select().from(GlobalEventTagGlobalEvent.class).where(whereString).executeSingle();

        // With an existing link the new object keeps null references and zero ids; saving it would
        // create a row that points nowhere.
        if (duplicate == null) {
            this.globalEvent = globalEvent;
            this.globalEventTag = globalEventTag;

            // The ids are narrowed from long to int to match the column type.
            this.globalEventID = globalEvent.getId().intValue();
            this.globalEventTagID = globalEventTag.getId().intValue();
        }
    }
}
