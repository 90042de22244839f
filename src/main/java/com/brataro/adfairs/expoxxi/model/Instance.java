/*
 * Maps rows of the instance table through ActiveAndroid, with Gson serialized names so server JSON
 * can be parsed straight into the fields; getInstance reads back the first stored row.
 */
package com.brataro.adfairs.expoxxi.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.google.gson.annotations.SerializedName;

/**
 * Expo XXI ActiveAndroid
 */
@Table(name = "instance")
public class Instance extends Model{

    /**
     * The column is unique and resolves conflicts with REPLACE, so saving an instance whose server
     * id is already stored replaces the old row instead of failing; Gson fills it from the JSON
     * key "id".
     */
    @Column(name = "instanceId", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    @SerializedName("id")
    public int instanceId;
    @Column(name = "code")
    public String code;
    @Column(name = "description")
    public String description;
    @Column(name = "latitude")
    public float latitude;
    @Column(name = "longitude")
    public float longitude;
    @Column(name = "logo_url")
    public String logo_url;
    @Column(name = "telephone")
    public String telephone;
    @Column(name = "www")
    public String www;
    @Column(name = "demo_fairs")
    public int demo_fairs;
    @Column(name = "name")
    public String name;
    @Column(name = "address_street")
    public String address_street;
    @Column(name = "address_country")
    public String address_country;
    @Column(name = "address_town")
    public String address_town;

    /**
     * Returns the first row of the table, or null when none has been saved yet; it never creates a
     * row.
     */
    public static Instance getInstance (){
        return  new Select()
                .from(Instance.class)
                .executeSingle();
    }

}
