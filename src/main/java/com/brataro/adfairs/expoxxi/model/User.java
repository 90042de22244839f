package com.brataro.adfairs.expoxxi.model;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.List;

/**
 * A person met at a fair (from a scanned vCard); the phone and email live in the Contact whose
 * user column points here.
 */
@Table(name = "user")
public class User extends BaseModel {

    @Column(name = "firstName")
    public String firstName;

    @Column(name = "lastName")
    public String lastName;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    /**
     * The first Contact linked to this user, or null when there is none or the user is unsaved.
     */
    public Contact contact() {
        Contact contact = null;

        if (getId() != null) {
            List<Contact> contacts = getMany(Contact.class, "user");
            if (contacts != null && contacts.size() > 0) {
                contact = contacts.get(0);
            }
        }

        return contact;
    }

}
