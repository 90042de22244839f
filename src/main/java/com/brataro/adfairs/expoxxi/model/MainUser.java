/*
 * Keeps one local row for the device's own user, a User subclass whose contact details live in a
 * separate Contact row that points back at it through its mainUser column. getMainUser loads that
 * row or, when the table is empty, builds one with a blank name and a blank, saved contact and
 * saves it, so callers always get a non-null user. isEmpty then reports whether any of those blank
 * fields has since been filled.
 */
package com.brataro.adfairs.expoxxi.model;

import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "mainUser")
public class MainUser extends User {

    /**
     * Fair id used for rows tied to no fair; it is given to both the user and its contact.
     */
    public static final long NO_FAIR = -1l;

    @Override
    public Contact contact() {
        Contact contact = null;

        // An unsaved user has no row id to look contacts up by, so null is returned before the
        // first save.
        if (getId() != null) {
            // Contacts are found through their mainUser column and only the first one is used;
            // none found also yields null.
            List<Contact> contacts = getMany(Contact.class, "mainUser");
            if (contacts != null && contacts.size() > 0) {
                contact = contacts.get(0);
            }
        }

        return contact;
    }

    public MainUser() {
        super();
    }

    /**
     * The contact is saved before setupMainUser so it has a row id; the user row itself is written
     * by getMainUser right after this constructor returns.
     */
    private MainUser(long fairID) {
        super();
        this.fairID = NO_FAIR;
        Contact contact = new Contact();
        contact.setMainUser(this);
        contact.fairID = NO_FAIR;
        contact.save();
        setupMainUser(contact);
    }

    private void setupMainUser(Contact contact) {
        this.firstName = "";
        this.lastName = "";
        contact.setEmail("");
        contact.setWebsite("");
        contact.setPhoneNumber("");
        contact.setMainUser(this);
        contact.save();
    }

    public static MainUser getMainUser() {
        MainUser mainContact = new Select()
                .from(MainUser.class)
                .executeSingle();
        if (mainContact == null) {
            mainContact = new MainUser(NO_FAIR);
            mainContact.save();
        }
        return mainContact;
    }

    /**
     * The user is empty when the name is empty and there is either no contact or a contact whose
     * fields are all empty.
     */
    public boolean isEmpty() {
        Contact contact = contact();
        // Blank means the empty string. Example: blank first and last name with no contact is
        // empty; blank names with a contact holding only a phone number is not.
        if (this.getFirstName().equals("") && this.getLastName().equals("") && (contact == null
                || (contact.getPhoneNumber().equals("") && contact.getEmail().equals("") && contact.getWebsite().equals(""))))
            return true;
        return false;
    }

}
