/*
 * Stores check-ins a user made at a fair, each linked to an exhibitor, a global event or an
 * exhibitor event, and builds them from server responses. Both factory methods resolve the
 * exhibitor by its server id, mark it favourite and save the check-in under the fair id kept in
 * preferences. The registration-item path also skips known checkinIds and saves the response's
 * attachments. Title, logo and promotion are read through whichever linked row is set.
 */
package com.brataro.adfairs.expoxxi.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.brataro.adfairs.expoxxi.activities.Application;
import com.brataro.adfairs.expoxxi.utils.PreferenceTools;
import com.brataro.adfairs.expoxxi.utils.api.CheckinAttachmentResponse;
import com.brataro.adfairs.expoxxi.utils.api.CheckinRegisteredResponseItem;
import com.brataro.adfairs.expoxxi.utils.api.CheckinRegistrationItem;

import java.util.Comparator;
import java.util.Date;
import java.util.List;

@Table(name = "checkin")
public class Checkin extends BaseModel {

    /**
     * Server-side id, declared unique and indexed; getCheckin and the attachment code look
     * check-ins up by it.
     */
    @Column(name = "checkinId", unique = true, index = true)
    private long checkinId;

    @Column(name = "date", index = true)
    private Date date;

    /**
     * With CASCADE, deleting the linked exhibitor row also deletes this check-in.
     */
    @Column(name = "exhibitor", onUpdate = Column.ForeignKeyAction.NO_ACTION, onDelete = Column.ForeignKeyAction.CASCADE, onNullConflict = Column.ConflictAction.IGNORE, index = true)
    private Exhibitor exhibitor;

    @Column(name = "globalEvent", onUpdate = Column.ForeignKeyAction.NO_ACTION, onDelete = Column.ForeignKeyAction.CASCADE, onNullConflict = Column.ConflictAction.IGNORE, index = true)
    private GlobalEvent globalEvent;

    @Column(name = "exhibitorEvent", onUpdate = Column.ForeignKeyAction.NO_ACTION, onDelete = Column.ForeignKeyAction.CASCADE, onNullConflict = Column.ConflictAction.IGNORE, index = true)
    private ExhibitorEvent exhibitorEvent;

    public Checkin() {}

    /**
     * Only this constructor stamps a date; event check-ins keep a null date, which sorts after
     * dated rows in getAllByFairId's descending order.
     */
    public Checkin(long checkinId, Exhibitor exhibitor, long fairId) {
        this.checkinId = checkinId;
        this.exhibitor = exhibitor;
        this.fairID = fairId;
        this.date = new Date();
    }

    public Checkin(GlobalEvent globalEvent, long fairId) {
        this.globalEvent = globalEvent;
        this.fairID = fairId;
    }

    public Checkin(ExhibitorEvent exhibitorEvent, long fairId) {
        this.exhibitorEvent = exhibitorEvent;
        this.fairID = fairId;
    }

    public static List<Checkin> getAllByFairId(long fairId) {
        return new Select().from(Checkin.class).where("fairID = ?", fairId).orderBy("date DESC").execute();
    }

    public static Checkin getCheckin(long checkinId) {
        return new Select().from(Checkin.class).where("checkinId = ?", checkinId).executeSingle();
    }

    /**
     * Takes the exhibitor's database id, the value stored in the exhibitor column, not its server
     * exhibitorId.
     */
    public static Checkin getCheckinByExhibitor(long exhibitorDbId) {
        return new Select().from(Checkin.class).where("exhibitor = ?", exhibitorDbId).executeSingle();
    }

    /**
     * Only the "EX" connected type creates a check-in; every other type returns null and saves
     * nothing.
     */
    public static Checkin createFromCheckinRegisterResponse(CheckinRegisteredResponseItem checkinResponse) {
        Checkin ret = null;

        if (checkinResponse != null) {

            // Looked up before the type switch; for "EX" a missing exhibitor saves nothing and
            // returns null.
            Exhibitor exhibitor = Exhibitor.getByExhibitorId(checkinResponse.connectedId);

            switch (checkinResponse.connectedType) {

                case "EX":
                    if (exhibitor == null) {
                        break;
                    }
                    ret = new Checkin(checkinResponse.checkinId, exhibitor, PreferenceTools.getFairID(Application.getContext()));
                    ret.save();
                    // Checking in to an exhibitor also marks it as a favourite.
                    exhibitor.isFavourite = true;
                    exhibitor.save();

                    break;
            }
        }

        return ret;
    }

    /**
     * The exhibitor is marked favourite even when the check-in already exists, but attachments are
     * saved only for a newly created check-in, so repeating the call with the same checkinId
     * leaves stored attachments as they are.
     */
    public static void createFromCheckinRegisterItem(CheckinRegistrationItem checkinResponse) {
        if (checkinResponse != null) {

            Exhibitor exhibitor = Exhibitor.getByExhibitorId(checkinResponse.connected_id);

            if (exhibitor != null) {

                exhibitor.isFavourite = true;
                exhibitor.save();

                Checkin checkin = Checkin.getCheckin(checkinResponse.checkinId);

                if (checkin == null) {
                    checkin = new Checkin(checkinResponse.checkinId, exhibitor, PreferenceTools.getFairID(Application.getContext()));
                    // Saved before the attachments because the attachment createOrUpdate finds its
                    // parent by checkinId in the database and leaves the attachment unlinked when
                    // that row is not stored.
                    checkin.save();

                    if (checkinResponse.attachments != null) {
                        for (CheckinAttachmentResponse attachmentApi : checkinResponse.attachments) {
                            CheckinAttachment.saveAttachment(attachmentApi, checkin);
                        }
                    }
                }
            }
        }
    }

    public Exhibitor getExhibitor() {
        return exhibitor;
    }

    public long getCheckinId() {
        return checkinId;
    }

    public GlobalEvent getGlobalEvent() {
        return globalEvent;
    }

    public ExhibitorEvent getExhibitorEvent() {
        return exhibitorEvent;
    }

    /**
     * Prefers the exhibitor, then the global event, then the exhibitor event; null when none is
     * linked.
     */
    public String getTitle() {
        return exhibitor != null ? exhibitor.title : globalEvent != null ? globalEvent.getTitle() : exhibitorEvent != null ? exhibitorEvent.getTitle() : null;
    }

    public String getLogoUrl() {
        return exhibitor != null ? exhibitor.logoURL : null;
    }

    public boolean isPromoted() {
        return exhibitor != null ? exhibitor.isPromoted : false;
    }

    /**
     * Orders by lower-cased title, so "apple" comes before "Banana", which plain compareTo would
     * reverse because uppercase letters sort first.
     */
    public static class CheckinComparator implements Comparator<Checkin> {
        @Override
        public int compare(Checkin checkin, Checkin checkin2) {
            return checkin.getTitle().toLowerCase().compareTo(checkin2.getTitle().toLowerCase());
        }
    }

}
