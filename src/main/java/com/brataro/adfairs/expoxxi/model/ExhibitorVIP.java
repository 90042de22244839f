/*
 * Holds one named entry with a position, attached to an exhibitor, which Gson fills from JSON and
 * ActiveAndroid stores in the exhibitorVIPs table. The exhibitor is kept two ways: as the raw
 * exhibitor ID taken from the JSON, and as a foreign-key object that setExhibitor sets.
 */
package com.brataro.adfairs.expoxxi.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

@Table(name = "exhibitorVIPs")
public class ExhibitorVIP extends BaseModel {

    /**
     * Unique with REPLACE, so saving a row whose vipId already exists overwrites that row instead
     * of failing.
     */
    @Column(name = "vipId", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    @SerializedName("pk")
    public int vipId;
    @Column(name = "position")
    public String position;
    @Column(name = "name")
    public String name;
    @SerializedName("exhibitor")
    @Column(name = "exhibitorID")
    public long exhibitorID;
    @Column(name = "exhibitorObj",
            onDelete = Column.ForeignKeyAction.CASCADE,
            onNullConflict = Column.ConflictAction.IGNORE,
            onUpdate = Column.ForeignKeyAction.NO_ACTION)
    private Exhibitor exhibitorObj;


    public ExhibitorVIP() {
        super();
    }


    @Override
    public String toString() {
        return position + " " + name;
    }


    /**
     * An exhibitor that has never been saved has no row ID to reference, so it is saved first; a
     * null exhibitor simply clears the link.
     */
    public void setExhibitor(Exhibitor exhibitor) {
        if (exhibitor != null && exhibitor.getId() == null) {
            exhibitor.save();
        }

        this.exhibitorObj = exhibitor;
    }


    public Exhibitor getExhibitor() {
        return exhibitorObj;
    }

}
