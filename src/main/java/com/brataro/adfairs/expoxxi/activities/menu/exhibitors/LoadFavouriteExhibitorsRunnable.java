/*
 * Loads favourite exhibitors from the ActiveAndroid database on whatever thread runs it,
 * optionally limited to one fair, sorts them by Exhibitor's natural order and posts them on the
 * bus as a FavouriteExhibitorsLoadedEvent. FavoriteExhibitorsActivity runs it on its executor and
 * subscribes to that event.
 */
package com.brataro.adfairs.expoxxi.activities.menu.exhibitors;

import com.activeandroid.query.Select;
import com.brataro.adfairs.expoxxi.model.Exhibitor;
import com.brataro.adfairs.expoxxi.utils.bus.BusProvider;

import java.util.Collections;
import java.util.List;

public class LoadFavouriteExhibitorsRunnable implements Runnable {

    private long fairId = -1;

    public LoadFavouriteExhibitorsRunnable(long fairId) {
        this.fairId = fairId;
    }

    public LoadFavouriteExhibitorsRunnable() {

    }

    @Override
    public void run() {
        String where;

        // -1, the default also kept by the no-argument constructor, means no fair filter: fairId 7
        // gives "fairID = 7 AND isFavourite = 1".
        if(fairId != -1){
            where = "fairID = " + fairId + " AND isFavourite = 1";
        }else{
            where = "isFavourite = 1";
        }


        List<Exhibitor> exhibitors = new Select().from(Exhibitor.class)
                .where(where )
                .execute();

        Collections.sort(exhibitors);
        BusProvider.getInstance().post(new FavouriteExhibitorsLoadedEvent(exhibitors));


    }

    static class FavouriteExhibitorsLoadedEvent {
        public List<Exhibitor> list;

        public FavouriteExhibitorsLoadedEvent(List<Exhibitor> list) {
            this.list = list;
        }
    }
}
