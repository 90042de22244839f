/*
 * Stores one numbered floor of a building, deleted together with its building, and finds the rooms
 * that point to it.
 */
package com.brataro.adfairs.expoxxi.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.List;

@Table(name = "floor")
public class Floor extends BaseModel {
    @Column(name = "building",
            onDelete = Column.ForeignKeyAction.CASCADE,
            onNullConflict = Column.ConflictAction.IGNORE,
            onUpdate = Column.ForeignKeyAction.CASCADE)
    public Building building;
    @Column(name = "number")
    public int number;


    public Floor() {
        super();
    }


    /**
     * Returns the Room rows whose "floor" column references this floor's ID.
     */
    public List<Room> rooms() {
        return getMany(Room.class, "floor");
    }
}
