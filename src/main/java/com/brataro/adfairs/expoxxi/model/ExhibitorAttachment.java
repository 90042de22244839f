/*
 * Stores an exhibitor's downloadable files as ActiveAndroid rows linked to their Exhibitor by a
 * foreign key that cascades on delete, and derives file names from them. The static methods read
 * or remove all attachments of one exhibitor by its local row id; getSystemUniqueFileName builds
 * on getFileNameWithExtension, which takes the extension from the link.
 */
package com.brataro.adfairs.expoxxi.model;

import android.text.TextUtils;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.brataro.adfairs.expoxxi.utils.ViewUtils;
import com.google.gson.annotations.SerializedName;

import java.util.List;

@Table(name = "exhibitorAttachments")
public class ExhibitorAttachment extends BaseModel {

    @Column(name = "link")
    @SerializedName("path")
    public String link;

    @Column(name = "name")
    @SerializedName("name")
    public String name;

    @Column(name = "size")
    @SerializedName("size")
    public long size;

    /**
     * A second row with the same server id breaks the unique constraint.
     */
    @Column(name = "attachmentServerId", unique = true)
    @SerializedName("id")
    public long attachmentServerId;

    /**
     * Reference to the exhibitor which the attachment belongs to.
     */
    @Column(index = true, name = "exhibitor", onDelete = Column.ForeignKeyAction.CASCADE, onNullConflict = Column.ConflictAction.IGNORE, onUpdate = Column.ForeignKeyAction.NO_ACTION)
    public Exhibitor exhibitor;

    /**
     * Takes the exhibitor's local row id, not its backend exhibitorID; the delete below matches
     * the same column.
     */
    public static List<ExhibitorAttachment> getByExhibitorDbId(long exhibitorDbId) {
        return new Select().from(ExhibitorAttachment.class).where("exhibitor = ?", exhibitorDbId).execute();
    }

    public static void deleteByExhibitorDbId(long exhibitorDbId) {
        new Delete().from(ExhibitorAttachment.class).where("exhibitor = ?", exhibitorDbId).execute();

    }

    public String getFileExtension() {
        return ViewUtils.getFileExtension(link);
    }

    /**
     * Name "Brochure" with a link whose extension is pdf gives "Brochure.pdf"; an empty name gives
     * "" even when the link has an extension.
     */
    public String getFileNameWithExtension() {
        String fullFileName = "";
        if (!TextUtils.isEmpty(name)) {
            final String fileExtension = getFileExtension();
            fullFileName = name + "." +fileExtension;
        }
        return fullFileName;
    }

    /**
     * Needs exhibitor set: title "Alpha", size 2048, exhibitorID 42 and "Brochure.pdf" give
     * "Alpha_2048_42_Brochure.pdf".
     */
    public String getSystemUniqueFileName() {
        return exhibitor.title + "_" + size + "_" + exhibitor.exhibitorID +"_"+ getFileNameWithExtension();
    }
}
