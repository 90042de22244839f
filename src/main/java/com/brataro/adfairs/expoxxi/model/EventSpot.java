/*
 * A Venue stored in the eventSpot table. Its location text is a stand label plus the spot's name
 * and room name. globalEvents lists the GlobalEvent rows that point to it through their eventSpot
 * column.
 */
package com.brataro.adfairs.expoxxi.model;

import android.content.Context;

import com.activeandroid.annotation.Table;
import com.brataro.adfairs.expoxxi.R;

import java.util.List;

@Table(name = "eventSpot")
public class EventSpot extends Venue {

    @Override
    public String getLocationString(Context c){
        String addr = c.getString(R.string.eventspot_stand) + this.getNameString() + ", ";
        if(this.room != null){
            addr += this.room.getName();
        }
        return addr;
    }

    public List<GlobalEvent> globalEvents(){
        return getMany(GlobalEvent.class, "eventSpot");
    }

}
