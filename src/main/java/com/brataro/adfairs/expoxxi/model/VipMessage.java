/*
 * Holds a title and content linked to an exhibitor, and is deleted with that exhibitor;
 * getMessageByExhibitor returns the first message whose exhibitor column holds the given id, or
 * null when there is none.
 */
package com.brataro.adfairs.expoxxi.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

/**
 * Expo XXI ActiveAndroid
 */
@Table(name = "vipMessage")
public class VipMessage extends BaseModel {

    @Column(name = "title")
    public String title;

    @Column(name = "content")
    public String content;

    @Column(name = "exhibitor", onNullConflict = Column.ConflictAction.IGNORE, onUpdate = Column.ForeignKeyAction.NO_ACTION, onDelete = Column.ForeignKeyAction.CASCADE)
    public Exhibitor exhibitor;


    /**
     * The id is the exhibitor's row id, since ActiveAndroid stores a model reference as the
     * referenced row's id.
     */
    public static VipMessage getMessageByExhibitor(long id) {
        return new Select().from(VipMessage.class)
                .where("exhibitor = " + id).
                        executeSingle();
    }
}
