/*
 * Pairs a timestamp with a Contact row; deleting or updating that contact cascades to the scan.
 */
package com.brataro.adfairs.expoxxi.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.Date;

@Table(name = "scan")
public class Scan extends BaseModel {

    @Column(name = "timestamp")
    public Date timestamp;

    @Column(name = "contact", onNullConflict = Column.ConflictAction.IGNORE, onUpdate = Column.ForeignKeyAction.CASCADE, onDelete = Column.ForeignKeyAction.CASCADE)
    public Contact contact;

}
