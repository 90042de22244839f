/*
 * Links tags to exhibitor events through the ExhibitorEventTagExhibitorEvent junction table:
 * addEvent writes a junction row and exhibitorEvents reads the events joined to this tag's local
 * id.
 */
package com.brataro.adfairs.expoxxi.model;

import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.brataro.adfairs.expoxxi.model.junctionTables.ExhibitorEventTagExhibitorEvent;

import java.util.ArrayList;
import java.util.List;

@Table(name = "exhibitorEventTag")
public class ExhibitorEventTag extends Tag {
    
    /**
     * Saves a junction row at once; for a pair already stored the junction has no links and is
     * not saved.
     */
    public void addEvent(ExhibitorEvent exhibitorEvent) {
        ExhibitorEventTagExhibitorEvent eventTagExhibitor = new ExhibitorEventTagExhibitorEvent(this, exhibitorEvent);
        if (eventTagExhibitor.exhibitorEvent != null)
            eventTagExhibitor.save();
    }

    /**
     * An unsaved tag has no id, so this returns null rather than an empty list; callers must check
     * for null.
     */
    public List<ExhibitorEvent> exhibitorEvents() {
        List<ExhibitorEvent> returnArray = null;
        if (getId() == null) { return returnArray; }

        List<ExhibitorEventTagExhibitorEvent> eventTagExhibitors = new Select().from(ExhibitorEventTagExhibitorEvent.class).where("exhibitorEventTagID = ?", getId()).execute();

        returnArray = new ArrayList<>();
        for (ExhibitorEventTagExhibitorEvent element: eventTagExhibitors) {
            returnArray.add(element.exhibitorEvent);
        }
        return returnArray;
    }
    
}
