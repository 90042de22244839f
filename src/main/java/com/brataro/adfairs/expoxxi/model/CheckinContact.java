/*
 * Contact-card attachment of a check-in, holding the name, email, phone and website copied from
 * the server's contact content. Queries return the contacts of a whole fair or of one check-in, or
 * load one contact by its database id.
 */
package com.brataro.adfairs.expoxxi.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.brataro.adfairs.expoxxi.utils.api.CheckinAttachmentResponse;

import java.util.List;

@Table(name = "checkinContact")
public class CheckinContact extends CheckinAttachment {

    @Column(name = "name")
    public String name;

    @Column(name = "email")
    public String email;

    @Column(name = "phone")
    public String phone;

    @Column(name = "www")
    public String www;


    public static List<CheckinContact> getAllContacts(long fairId) {
        return new Select().from(CheckinContact.class).where("fairID = ?", fairId).execute();
    }

    /**
     * Takes the check-in's database id, the value stored in the checkin column, not its server
     * checkinId.
     */
    public static List<CheckinContact> getContacts(long checkinDbId) {
        return new Select().from(CheckinContact.class).where("checkin = ?", checkinDbId).execute();
    }

    public static CheckinContact getContact(long contactId) {
        return load(CheckinContact.class, contactId);
    }

    /**
     * The row is saved only when contactContent is present. Without it nothing is written, even if
     * the base call found or filled a row.
     */
    public static void createOrUpdate(CheckinAttachmentResponse checkinAttachmentApi) {
        CheckinContact contact = new CheckinContact();
        contact = (CheckinContact) createOrUpdate(contact, checkinAttachmentApi);

        if (contact != null) {
            if (checkinAttachmentApi.contactContent != null) {
                contact.name = checkinAttachmentApi.contactContent.name;
                contact.email = checkinAttachmentApi.contactContent.email;
                contact.phone = checkinAttachmentApi.contactContent.phone;
                contact.www = checkinAttachmentApi.contactContent.www;
                contact.save();
            }
        }
    }

}
