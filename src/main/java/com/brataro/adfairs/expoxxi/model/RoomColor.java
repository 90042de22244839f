/*
 * A red, green and blue triple parsed from JSON by Gson, stored per FairStatus and referenced from
 * Venue.roomColor.
 */
package com.brataro.adfairs.expoxxi.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;

/**
 * Expo XXI ActiveAndroid
 */
@Table(name = "roomColor")
public class RoomColor extends BaseModel {

    /**
     * Indexed but not unique, so saving the same server id twice keeps two rows.
     */
    @Column(name = "roomColorId", index = true)
    @SerializedName("id")
    public long roomColorId;

    /**
     * Deleting or updating the FairStatus row cascades to its colors.
     */
    @Column(name = "fairStatus", onNullConflict = Column.ConflictAction.IGNORE, onUpdate = Column.ForeignKeyAction.CASCADE, onDelete = Column.ForeignKeyAction.CASCADE)
    public FairStatus fairStatus;

    @SerializedName("blue")
    @Column(name = "blue")
    public int blue;

    @SerializedName("red")
    @Column(name = "red")
    public int red;

    @SerializedName("green")
    @Column(name = "green")
    public int green;

}
