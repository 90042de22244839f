package com.brataro.adfairs.expoxxi.model.junctionTables;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.query.Select;
import com.brataro.adfairs.expoxxi.model.Exit;

/**
 * Reprezentuje połączenie obj. @class Exit z obj. @class Exit w bazie
 * @see {@link Exit}
 * @see {@link Exit}
 */

public class ExitExit extends Model {

    // ----- Columns -----------------------------------------------------------------------------

    /** First exit connected by junction table */
    @Column(name = "firstExit", onUpdate = Column.ForeignKeyAction.CASCADE, onDelete = Column.ForeignKeyAction.CASCADE, onNullConflict = Column.ConflictAction.IGNORE)
    public Exit firstExit;

    /** Second exit connected by junction table */
    @Column(name = "secondExit", onUpdate = Column.ForeignKeyAction.CASCADE, onDelete = Column.ForeignKeyAction.CASCADE, onNullConflict = Column.ConflictAction.IGNORE)
    public Exit secondExit;

    /** @see #firstExit */
    @Column(name = "firstExitID")
    protected int firstExitID;

    /** @see #secondExit */
    @Column(name = "secondExitID")
    protected int secondExitID;

    // ====================================================================

    public ExitExit() {
        super();
    }

    /**
     * Tworzy nowy obj. łączący odpowiednie Exit
     *
     * @see Exit
     * @see Exit
     */

    public ExitExit(Exit firstExit, Exit secondExit) {
        if (firstExit.getId() == null)
            firstExit.save();

        if (secondExit.getId() == null)
            secondExit.save();

        // The condition checks both orders, so (A,B) and (B,A) are treated as the same link. For
        // ids 3 and 7 it matches rows 3/7 or 7/3.
        String whereString = "(firstExitID=" + firstExit.getId() + " AND secondExitID=" + secondExit.getId() + ") OR (firstExitID=" +
                secondExit.getId() + " AND secondExitID=" + firstExit.getId() + ")";

        ExitExit duplicate = new Select().from(ExitExit.class).where(whereString).executeSingle();

        // If either order already exists, the links stay null and the ids stay 0.
        if (duplicate == null) {
            this.firstExit = firstExit;
            this.secondExit = secondExit;

            // The long ids are narrowed to int to fit the int columns.
            this.firstExitID = firstExit.getId().intValue();
            this.secondExitID = secondExit.getId().intValue();
        }
    }
}
