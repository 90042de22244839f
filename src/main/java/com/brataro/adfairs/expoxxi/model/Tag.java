/*
 * Abstract base for rows carrying a text label, which subclasses inherit as a column.
 */
package com.brataro.adfairs.expoxxi.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "tag")
public abstract class Tag extends BaseModel {

    @Column(name = "label")
    public String label;

}
