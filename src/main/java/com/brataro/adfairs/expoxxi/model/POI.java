/*
 * A Venue stored in the POI table whose stored poiTypeName string is turned into a fixed POITYPE
 * category by getPoiType; the location and display strings append the room name when a room is
 * set.
 */
package com.brataro.adfairs.expoxxi.model;

import android.content.Context;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * Expo XXI ActiveAndroid
 */
@Table(name = "POI")
public class POI extends Venue {

    @Column(name = "poiTypeName")
    public String poiTypeName;

    public enum POITYPE {
        POI_TYPE_TOILET, POI_TYPE_CLOAKROOM, POI_TYPE_FOOD, POI_TYPE_SHOP, POI_TYPE_REGISTER, POI_TYPE_MEDIC, POI_TYPE_PRESS, POI_TYPE_EVENTSPOT, POI_TYPE_UNKNOWN;
    }

    /**
     * Uses the fixed label "POI" instead of the venue name: a POI in room "Hall A" gives "POI,
     * Hall A", and one without a room just "POI".
     */
    public String getLocationString(Context c) {
        String result = "POI";
        if (room != null) {
            result += ", " + room.name;
        }
        return result;
    }

    /**
     * Name, or venueObjectID when the name is empty, followed by ", " and the room name if a room
     * is set.
     */
    public String toString() {
        String result = getNameString();
        if (room != null) {
            result += ", " + room.name;
        }
        return result;
    }

    /**
     * Matching is exact and case-sensitive, and poiTypeName must be non-null because equals is
     * called on it. Four different names map to POI_TYPE_FOOD; any other value, such as "Toilet",
     * gives POI_TYPE_UNKNOWN.
     */
    public POITYPE getPoiType() {
        if (poiTypeName.equals("toilet")) {
            return POITYPE.POI_TYPE_TOILET;
        }
        if (poiTypeName.equals("cloakroom")) {
            return POITYPE.POI_TYPE_CLOAKROOM;
        }
        if (poiTypeName.equals("food") || poiTypeName.equals("catering") || poiTypeName.equals("kuchnia") || poiTypeName.equals("kitchen")) {
            return POITYPE.POI_TYPE_FOOD;
        }
        if (poiTypeName.equals("shop")) {
            return POITYPE.POI_TYPE_SHOP;
        }
        if (poiTypeName.equals("register")) {
            return POITYPE.POI_TYPE_REGISTER;
        }
        if (poiTypeName.equals("medic")) {
            return POITYPE.POI_TYPE_MEDIC;
        }
        if (poiTypeName.equals("press")) {
            return POITYPE.POI_TYPE_PRESS;
        }
        return POITYPE.POI_TYPE_UNKNOWN;
    }

}
