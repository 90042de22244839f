/*
 * A Venue stored in the stand table; it finds exhibitors whose standId equals its venueID, loads a
 * stand by row id and maps all stands of a fair by venueID.
 */
package com.brataro.adfairs.expoxxi.model;

import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Ad-Fairs Android
 */
@Table(name = "stand")
public class Stand extends Venue {

    public List<Exhibitor> exhibitors() {
        // Matches on the server venueID, not on the database row id.
        return new Select().from(Exhibitor.class).where("standId = ? ", venueID).execute();
    }

    public static Stand getById(long id) {
        return new Select().from(Stand.class).where("id = ? ", id).executeSingle();
    }

    /**
     * When two stands share a venueID, the one read last stays in the map.
     */
    public static Map<Integer, Stand> getStandsMap(long fairId) {
        Map<Integer, Stand> toRet = new HashMap<Integer, Stand>();
        List<Stand> allStands = new Select().from(Stand.class).where("fairID = " + fairId).execute();
        if (allStands != null) {
            for (Stand stand : allStands) {
                toRet.put(stand.venueID, stand);
            }
        }
        return toRet;
    }

}
