/*
 * Stores a tag for fair-wide events and links it to events through GlobalEventTagGlobalEvent rows.
 */
package com.brataro.adfairs.expoxxi.model;

import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;
import com.brataro.adfairs.expoxxi.model.junctionTables.GlobalEventTagGlobalEvent;

import java.util.ArrayList;
import java.util.List;

@Table(name = "globalEventTag")
public class GlobalEventTag extends Tag {
    public GlobalEventTag() {
        super();
    }

    /**
     * Saves the link at once; the tag and the event should both already be saved.
     */
    public void addGlobalEvent(GlobalEvent globalEvent) {
        GlobalEventTagGlobalEvent globalEventTagGlobalEvent = new GlobalEventTagGlobalEvent(this, globalEvent);
        globalEventTagGlobalEvent.save();
    }


    /**
     * An unsaved tag returns null rather than an empty list; a saved tag returns the event of each
     * matching junction row, in query order.
     */
    public List<GlobalEvent> globalEvents() {
        List<GlobalEvent> results;

        if (this.getId() == null) {
            results = null;
        } else {
            List<GlobalEventTagGlobalEvent> exhibitorTagExhibitors = new Select().from(GlobalEventTagGlobalEvent.class)
                    .where("globalEventTagID = ?", this.getId())
                    .execute();
            results = new ArrayList<>();

            for (GlobalEventTagGlobalEvent element : exhibitorTagExhibitors) {
                results.add(element.globalEvent);
            }
        }

        return results;
    }
}
