/*
 * Stores one link between an event tag and an event as an ActiveAndroid row, holding both as
 * cascading foreign keys plus int copies of their local row ids. The constructor first makes sure
 * both ends are saved, then looks for an existing row with the same id pair. Only when none is
 * found does it fill the fields.
 */
package com.brataro.adfairs.expoxxi.model.junctionTables;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.brataro.adfairs.expoxxi.model.ExhibitorEvent;
import com.brataro.adfairs.expoxxi.model.ExhibitorEventTag;

/**
 * Reprezentuje połączenie obj. @class ExhibitorEventTag z obj. @class ExhibitorEvent w bazie
 * @see {@link ExhibitorEventTag}
 * @see {@link ExhibitorEvent}
 */

@Table(name = "exhibitorEventTagExhibitorEvent")
public class ExhibitorEventTagExhibitorEvent extends Model {

    // ----- Columns -----------------------------------------------------------------------------

    /** Exhibitor Event connected by junction table */
    @Column(name = "exhibitorEvent", onUpdate = Column.ForeignKeyAction.CASCADE, onDelete = Column.ForeignKeyAction.CASCADE, onNullConflict = Column.ConflictAction.IGNORE)
    public ExhibitorEvent exhibitorEvent;

    /** Exhibitor tag connected by junction table */
    @Column(name = "exhibitorEventTag", onUpdate = Column.ForeignKeyAction.CASCADE, onDelete = Column.ForeignKeyAction.CASCADE, onNullConflict = Column.ConflictAction.IGNORE)
    public ExhibitorEventTag exhibitorEventTag;

    /** @see #exhibitorEvent */
    @Column(name = "exhibitorEventID")
    protected int exhibitorEventID;

    /** @see #exhibitorEventTag */
    @Column(name = "exhibitorEventTagID")
    protected int exhibitorEventTagID;

    // ====================================================================

    public ExhibitorEventTagExhibitorEvent() {
        super();
    }

    /**
     * Tworzy nowy obj. łączący odpowiednie ExhibitorEventTag i ExhibitorEvent
     *
     * @see ExhibitorEvent
     * @see ExhibitorEventTag
     */

    public ExhibitorEventTagExhibitorEvent(ExhibitorEventTag exhibitorEventTag, ExhibitorEvent exhibitorEvent) {
        // Saving first gives each end a row id, which both the lookup string and the intValue
        // calls below read.
        if (exhibitorEvent.getId() == null)
            exhibitorEvent.save();

        if (exhibitorEventTag.getId() == null)
            exhibitorEventTag.save();

        // The pair is matched in this order only: event id 5 with tag id 9 gives
        // "exhibitorEventID=5 AND exhibitorEventTagID=9".
        String whereString = "exhibitorEventID=" + exhibitorEvent.getId() + " AND exhibitorEventTagID=" + exhibitorEventTag.getId();

        ExhibitorEventTagExhibitorEvent duplicate = new Select().from(ExhibitorEventTagExhibitorEvent.class).where(whereString).executeSingle();

        // When a matching row exists, every field keeps its default: null references and zero ids.
        if (duplicate == null) {
            this.exhibitorEvent = exhibitorEvent;
            this.exhibitorEventTag = exhibitorEventTag;

            // intValue keeps the low 32 bits of the long row id.
            this.exhibitorEventID = exhibitorEvent.getId().intValue();
            this.exhibitorEventTagID = exhibitorEventTag.getId().intValue();
        }
    }
}
