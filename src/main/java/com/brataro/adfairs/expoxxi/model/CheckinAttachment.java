/*
 * Shared base for the contact, note and image attachments of a check-in, each kept in its own
 * table. saveAttachment routes a server attachment by kind to the subclass createOrUpdate. That
 * method calls the static createOrUpdate here, which reuses a stored row with the same
 * attachmentId and fills the common fields. The subclass then sets its own fields and saves.
 */
package com.brataro.adfairs.expoxxi.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.query.Select;
import com.brataro.adfairs.expoxxi.utils.api.CheckinAttachmentResponse;

import java.util.Date;

public class CheckinAttachment extends BaseModel  implements Comparable<CheckinAttachment>  {

    /**
     * Converts the server's seconds timestamp into the milliseconds Date expects.
     */
    public static final int SECOND_IN_MS = 1000;

    @Column(name = "attachmentId", unique = true, index = true)
    public long attachmentId;

    @Column(name = "checkin", onUpdate = Column.ForeignKeyAction.NO_ACTION, onDelete = Column.ForeignKeyAction.CASCADE, onNullConflict = Column.ConflictAction.IGNORE, index = true)
    public Checkin checkin;

    @Column(name = "dateModified")
    public Date dateModified;

    @Override
    public int compareTo(CheckinAttachment other) {
        // Sorts oldest first; dateModified must be set on both sides.
        return this.dateModified.compareTo(other.dateModified);
    }

    public static void saveAttachment(CheckinAttachmentResponse checkinAttachmentApi, Checkin checkin) {
        if (checkinAttachmentApi != null) {
            // Unknown kinds are ignored, and nothing is saved for them.
            switch (checkinAttachmentApi.kind) {
                case "contact":
                    CheckinContact.createOrUpdate(checkinAttachmentApi);
                    break;

                case "note":
                    CheckinNote.createOrUpdate(checkinAttachmentApi);
                    break;

                case "file":
                    CheckinImage.createOrUpdate(checkinAttachmentApi);
                    break;
            }
        }
    }

    /**
     * Returns the stored row of the same class and attachmentId, or else the passed instance,
     * without saving. If the parent check-in is not stored, the passed instance comes back with no
     * common fields set.
     */
    public static CheckinAttachment createOrUpdate(CheckinAttachment checkinAttachment, CheckinAttachmentResponse checkinAttachmentApi) {
        if (checkinAttachmentApi != null) {
            Checkin checkinDb = Checkin.getCheckin(checkinAttachmentApi.checkinId);
            if (checkinDb != null) {

                CheckinAttachment tmp = CheckinAttachment.getNoteByAttachmentId(checkinAttachment.getClass(), checkinAttachmentApi.id);
                if (tmp != null) {
                    checkinAttachment = tmp;
                }

                checkinAttachment.checkin = checkinDb;
                checkinAttachment.fairID = checkinDb.fairID;
                checkinAttachment.attachmentId = checkinAttachmentApi.id;
                // Seconds times 1000, so a createdDate of 90 becomes 90000 ms.
                checkinAttachment.dateModified = new Date(checkinAttachmentApi.createdDate  * SECOND_IN_MS);
            }
        }
        return checkinAttachment;
    }

    /**
     * The result is cast to whatever type the caller assigns, so table must match that type.
     */
    public static <T> T getNoteByAttachmentId(Class<? extends Model> table, long attachmentId) {
        return (T) new Select().from(table).where("attachmentId = ?", attachmentId).executeSingle();
    }
}
