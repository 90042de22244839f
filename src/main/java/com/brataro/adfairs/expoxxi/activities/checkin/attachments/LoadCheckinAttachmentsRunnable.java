/*
 * Loads the notes, images and contacts attached either to one checkin or to all checkins of a
 * fair, and posts them as one AttachmentsLoadedEvent on the bus. The constructor used decides the
 * mode. run() fills the event's three lists, sorts each in reverse natural order, merges them into
 * one list sorted the same way, and posts the event from whatever thread invoked it.
 */
package com.brataro.adfairs.expoxxi.activities.checkin.attachments;

import com.brataro.adfairs.expoxxi.model.CheckinContact;
import com.brataro.adfairs.expoxxi.model.CheckinImage;
import com.brataro.adfairs.expoxxi.model.CheckinNote;
import com.brataro.adfairs.expoxxi.utils.bus.AttachmentsLoadedEvent;
import com.brataro.adfairs.expoxxi.utils.bus.BusProvider;

import java.util.ArrayList;
import java.util.Collections;

public class LoadCheckinAttachmentsRunnable implements Runnable {
    private long fairId = -1;
    private long checkinDbId = -1;
    /**
     * Set only by the constructors: false means load by checkinDbId, true means load everything
     * for fairId.
     */
    private boolean allAttachments = false;

    public LoadCheckinAttachmentsRunnable(long fairId, long checkinDbId) {
        this.checkinDbId = checkinDbId;
        this.fairId = fairId;
        allAttachments = false;
    }

    /**
     * Fair-wide mode; checkinDbId stays -1 and is never read.
     */
    public LoadCheckinAttachmentsRunnable(long fairId) {
        this.checkinDbId = -1;
        this.fairId = fairId;
        allAttachments = true;
    }

    @Override
    public void run() {
        AttachmentsLoadedEvent event = new AttachmentsLoadedEvent();
        if (allAttachments) {
            // all notes
            event.notes = CheckinNote.getAllNotes(fairId);

            // all images
            event.images = CheckinImage.getAllImages(fairId);


            // all contacts
            event.contacts = CheckinContact.getAllContacts(fairId);
        } else {
            // only for given checkin
            event.notes = CheckinNote.getNotes(checkinDbId);
            event.images = CheckinImage.getImages(checkinDbId);
            event.contacts = CheckinContact.getContacts(checkinDbId);
        }

        // Collections.reverseOrder() uses each element's compareTo, so the elements must be
        // Comparable and the lists non-null.
        Collections.sort(event.images, Collections.reverseOrder());
        Collections.sort(event.notes, Collections.reverseOrder());
        Collections.sort(event.contacts, Collections.reverseOrder());

        // The merged list mixes notes, images and contacts, so the final sort compares across
        // these types and interleaves them in one reverse order.
        event.all = new ArrayList<>();
        event.all.addAll(event.notes);
        event.all.addAll(event.images);
        event.all.addAll(event.contacts);
        Collections.sort(event.all, Collections.reverseOrder());

        BusProvider.getInstance().post(event);
    }
}
