package com.brataro.adfairs.expoxxi.model.junctionTables;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.brataro.adfairs.expoxxi.model.Exhibitor;
import com.brataro.adfairs.expoxxi.model.ExhibitorTag;

/**
 * Reprezentuje połączenie obj. @class ExhibitorTag z obj. @class Exhibitor w bazie
 * @see {@link ExhibitorTag}
 * @see {@link Exhibitor}
 */

@Table(name = "ExhibitorTagExhibitor")
public class ExhibitorTagExhibitor extends Model {

    // ----- Columns -----------------------------------------------------------------------------

    /** Exhibitor connected by junction table */
    @Column(name = "exhibitor", onUpdate = Column.ForeignKeyAction.CASCADE, onDelete = Column.ForeignKeyAction.CASCADE, onNullConflict = Column.ConflictAction.IGNORE)
    public Exhibitor exhibitor;

    /** Exhibitor tag connected by junction table */
    @Column(name = "exhibitorTag", onUpdate = Column.ForeignKeyAction.CASCADE, onDelete = Column.ForeignKeyAction.CASCADE, onNullConflict = Column.ConflictAction.IGNORE)
    public ExhibitorTag exhibitorTag;

    /** @see #exhibitor */
    @Column(name = "exhibitorID")
    protected int exhibitorID;

    /** @see #exhibitorTag */
    @Column(name = "exhibitorTagID")
    protected int exhibitorTagID;

    // ====================================================================

    public ExhibitorTagExhibitor() {
        super();
    }

    /**
     * Tworzy nowy obj. łączący odpowiednie ExhibitorTag i Exhibitor
     *
     * @see Exhibitor
     * @see ExhibitorTag
     */

    public ExhibitorTagExhibitor(ExhibitorTag exhibitorTag, Exhibitor exhibitor) {
        // Both ends are saved first so their ids exist for the query text and for the foreign keys
        // below.
        if (exhibitor.getId() == null)
            exhibitor.save();

        if (exhibitorTag.getId() == null)
            exhibitorTag.save();

        String whereString = "exhibitorID=" + exhibitor.getId() + " AND exhibitorTagID=" + exhibitorTag.getId();

        // executeSingle returns one match or null; any existing row with this exhibitor and tag
        // pair counts as a duplicate.
        ExhibitorTagExhibitor duplicate = new Select().from(ExhibitorTagExhibitor.class).where(whereString).executeSingle();

        // On a duplicate the fields are left unset (null and 0), so a caller that saves regardless
        // stores an empty link.
        if (duplicate == null) {
            this.exhibitor = exhibitor;
            this.exhibitorTag = exhibitorTag;

            this.exhibitorID = exhibitor.getId().intValue();
            this.exhibitorTagID = exhibitorTag.getId().intValue();
        }
    }
}
