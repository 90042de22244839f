/*
 * Stores contact details for an exhibitor, user or main user, with at most one row per exhibitor.
 * update copies the website, phone, formatted address and fair id from an exhibitor. The relation
 * setters save an unsaved related row first, so it has a database id to store as the foreign key.
 * The getters for email, phone and website turn null into an empty string.
 */
package com.brataro.adfairs.expoxxi.model;

import android.text.TextUtils;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.brataro.adfairs.expoxxi.utils.AppUtils;

import java.util.List;

@Table(name = "contact")
public class Contact extends BaseModel {

    /**
     * Unique with REPLACE, so saving a second contact for the same exhibitor replaces the earlier
     * row instead of failing.
     */
    @Column(name = "exhibitor", onUpdate = Column.ForeignKeyAction.CASCADE, onDelete = Column.ForeignKeyAction.CASCADE, onNullConflict = Column.ConflictAction.IGNORE, unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    private Exhibitor exhibitor;
    @Column(name = "user", onUpdate = Column.ForeignKeyAction.CASCADE, onDelete = Column.ForeignKeyAction.CASCADE, onNullConflict = Column.ConflictAction.IGNORE)
    private User user;
    @Column(name = "mainUser", onUpdate = Column.ForeignKeyAction.CASCADE, onDelete = Column.ForeignKeyAction.CASCADE, onNullConflict = Column.ConflictAction.IGNORE)
    private MainUser mainUser;

    @Column(name = "email")
    private String email;

    @Column(name = "address")
    private String address;

    @Column(name = "phoneNumber")
    private String phoneNumber;

    @Column(name = "website")
    private String website;

    public Contact() {

    }

    /**
     * Goes through update, so the exhibitor may be saved as a side effect.
     */
    public Contact(Exhibitor exhibitor) {
        update(exhibitor);
    }

    /**
     * Exhibitor must not be null, since its fields are read after setExhibitor. Email is not
     * copied and keeps its earlier value.
     */
    public void update(Exhibitor exhibitor) {
        setExhibitor(exhibitor);
        this.website = exhibitor.www;
        this.phoneNumber = exhibitor.telephone;
        this.address = AppUtils.getAddress(exhibitor.address);
        this.fairID = exhibitor.fairID;
    }

    /**
     * Scans whose contact column holds this row's database id.
     */
    public List<Scan> scans() {
        return this.getMany(Scan.class, "contact");
    }



    public Exhibitor getExhibitor() {
        return exhibitor;
    }

    public void setExhibitor(Exhibitor exhibitor) {
        // An unsaved row has a null id and could not be referenced, so it is saved first to get
        // one.
        if (exhibitor != null && exhibitor.getId() == null) {
            exhibitor.save();
        }

        this.exhibitor = exhibitor;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        // Unlike setExhibitor, this setter needs a non-null user.
        if (user.getId() == null) {
            user.save();
        }

        this.user = user;
    }

    public MainUser getMainUser() {
        return mainUser;
    }

    public void setMainUser(MainUser mainUser) {
        if (mainUser.getId() == null) {
            mainUser.save();
        }

        this.mainUser = mainUser;
    }

    public String getEmail() {
        return (email == null) ? "" : email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhoneNumber() {
        return phoneNumber != null ? phoneNumber : "";
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getWebsite() {
        return website != null ? website : "";
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    /**
     * Email is not checked, so a contact with only an email reports no contact data.
     */
    public boolean hasAnyContactData() {
        return !TextUtils.isEmpty(website) || !TextUtils.isEmpty(phoneNumber) || !TextUtils.isEmpty(address);
    }

}
