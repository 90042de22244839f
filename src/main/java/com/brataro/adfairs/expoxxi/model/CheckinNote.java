/*
 * Text note attached to a check-in, stored with its content from the server and queried by fair,
 * check-in, attachment id or database id.
 */
package com.brataro.adfairs.expoxxi.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.brataro.adfairs.expoxxi.utils.api.CheckinAttachmentResponse;

import java.util.List;

@Table(name = "checkinNote")
public class CheckinNote extends CheckinAttachment {

    @Column(name = "content")
    public String content;


    public static List<CheckinNote> getAllNotes(long fairId) {
        return new Select().from(CheckinNote.class).where("fairID = ?", fairId).execute();
    }

    public static List<CheckinNote> getNotes(long checkinDbId) {
        return new Select().from(CheckinNote.class).where("checkin = ?", checkinDbId).execute();
    }

    /**
     * Same lookup as the generic base helper, typed to notes; returns null when no note has that
     * server attachment id.
     */
    public static CheckinNote getNoteByAttachmentId(long attachmentId) {
        return new Select().from(CheckinNote.class).where("attachmentId = ?", attachmentId).executeSingle();
    }

    public static CheckinNote getNote(long noteDbId) {
        return load(CheckinNote.class, noteDbId);
    }

    /**
     * Saves on every call; content stays null if the response carries no note text.
     */
    public static void createOrUpdate(CheckinAttachmentResponse checkinAttachmentApi) {

        CheckinNote note = new CheckinNote();
        note = (CheckinNote) createOrUpdate(note, checkinAttachmentApi);

        if (note != null) {
            note.content = checkinAttachmentApi.noteContent;
            note.save();
        }
    }

}
