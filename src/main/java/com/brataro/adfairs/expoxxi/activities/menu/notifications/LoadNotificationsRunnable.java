/*
 * Collects the user's favourite exhibitor and global events that have not yet ended, sorts them
 * into one list and posts that list on the shared bus as a NotificationsLoadedEvent. The database
 * queries run inside run(), so whichever thread executes the runnable does that work. Subscribers
 * get the result only through the bus, never as a return value.
 */
package com.brataro.adfairs.expoxxi.activities.menu.notifications;

import com.activeandroid.query.Select;
import com.brataro.adfairs.expoxxi.model.Event;
import com.brataro.adfairs.expoxxi.model.ExhibitorEvent;
import com.brataro.adfairs.expoxxi.model.GlobalEvent;
import com.brataro.adfairs.expoxxi.utils.bus.BusProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class LoadNotificationsRunnable implements Runnable {
    /**
     * Accumulates across calls: run() never clears it, so running the same instance twice posts
     * each event twice.
     */
    public List list = new ArrayList<>();

    @Override
    public void run() {
        Date currentDate = new Date();
        List<ExhibitorEvent> exhibitorEventList = new Select()
                .from(ExhibitorEvent.class).where("isFavouriteEvent = 1 AND toDate > " + currentDate.getTime())
                .execute();

        List<GlobalEvent> globalEventList = new Select()
                .from(GlobalEvent.class).where("isFavouriteEvent = 1 AND toDate > " + currentDate.getTime())
                .execute();

        if (exhibitorEventList != null) {
            list.addAll(exhibitorEventList);
        }

        if (globalEventList != null) {
            list.addAll(globalEventList);
        }

        // Relies on the events' natural ordering, so both subtypes must be mutually comparable.
        Collections.sort(list);
        BusProvider.getInstance().post(new NotificationsLoadedEvent(list));
    }

    static class NotificationsLoadedEvent {
        public List list;

        public NotificationsLoadedEvent(List<Event> list) {
            this.list = list;
        }
    }
}
