/*
 * Building rows belonging to a fair, filled from JSON where the server's "id" becomes buildingId.
 * Static queries filter by fairID, optionally with an extra caller condition, and floors are
 * reached through the Floor table's building column.
 */
package com.brataro.adfairs.expoxxi.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Table(name = "building")
public class Building extends BaseModel {

    @Column(name = "buildingId")
    @SerializedName("id")
    private long buildingId;
    @Column(name = "name")
    private String name;
    @Column(name = "address")
    private String address;
    @Column(name = "fairStatus", onUpdate = Column.ForeignKeyAction.CASCADE, onDelete = Column.ForeignKeyAction.CASCADE, onNullConflict = Column.ConflictAction.IGNORE)
    public FairStatus fairStatus;

    /**
     * Returns Floor rows whose building column holds this row's database id, not buildingId.
     */
    public List<Floor> floors() {
        return getMany(Floor.class, "building");
    }

    /**
     * The caller's condition goes before the fairID test, joined with AND: where "name = 'A'"
     * gives "name = 'A' AND fairID = ? ". Only fairId is bound as an argument.
     */
    public static List<Building> getAllByFairId(long fairId, String where) {
        String whereString = "";

        if (where != null) {
            whereString += where + " AND ";
        }

        whereString += "fairID = ? ";

        return new Select().from(Building.class).where(whereString, fairId).execute();
    }

    public static List<Building> getAllByFairId(long fairId) {
        return getAllByFairId(fairId, null);
    }

    /**
     * A null address comes back as an empty string; name has no such fallback.
     */
    public String getAddress() {
        return address != null ? address : "";
    }

    public String getName() {
        return name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(long buildingId) {
        this.buildingId = buildingId;
    }

    /**
     * Matches the server buildingId within one fair; null when no row matches.
     */
    public static Building getByBuildingId(long fairId, long buildingId) {
        return new  Select().from(Building.class).where("fairID = " + fairId + " AND buildingId = " + buildingId).executeSingle();
    }

    public static void deleteByFairId(long fairId) {
        new  Delete().from(Building.class).where("fairID = " + fairId).execute();
    }
}
