/*
 * Links tags to exhibitors through the ExhibitorTagExhibitor junction table, keyed by this tag's
 * local id.
 */
package com.brataro.adfairs.expoxxi.model;

import com.activeandroid.query.Select;
import com.brataro.adfairs.expoxxi.model.junctionTables.ExhibitorTagExhibitor;

import java.util.ArrayList;
import java.util.List;

public class ExhibitorTag extends Tag {
    
    /**
     * Unlike ExhibitorEventTag.addEvent, saves the junction without checking its exhibitor link
     * first.
     */
    public void addExhibitor(Exhibitor exhibitor) {
        ExhibitorTagExhibitor eventTagExhibitor = new ExhibitorTagExhibitor(this, exhibitor);
        eventTagExhibitor.save();
    }

    /**
     * Returns null for an unsaved tag; otherwise one entry per junction row, in query order.
     */
    public List<Exhibitor> exhibitors() {
        List<Exhibitor> returnArray = null;
        if (getId() == null) { return returnArray; }

        String whereString = "exhibitorTagID=" + getId();
        List<ExhibitorTagExhibitor> eventTagExhibitors = new Select().from(ExhibitorTagExhibitor.class).where(whereString).execute();

        returnArray = new ArrayList<>();
        for (ExhibitorTagExhibitor element: eventTagExhibitors) {
            returnArray.add(element.exhibitor);
        }
        return returnArray;
    }
    
}
