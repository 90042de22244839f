/*
 * Abstract base for stored timed events. Two events are equal when their eventID matches, and the
 * natural order sorts by fair and then by start date. Text getters return "" in place of null.
 * Display text comes either from separate title and description fields or from the combined
 * short_description sent in JSON.
 */
package com.brataro.adfairs.expoxxi.model;

import android.content.Context;

import com.activeandroid.annotation.Column;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.Locale;

import org.joda.time.Period;
import org.joda.time.format.PeriodFormat;

public abstract class Event extends BaseModel implements Comparable<Event> {

    /**
     * Saving an event with an existing eventID replaces the stored row.
     */
    @SerializedName("id")
    @Column(name = "eventID", unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public long eventID;

    /**
     * getTitlePlusDescription falls back to this combined text when there is no separate title and
     * description to join.
     */
    @SerializedName("short_description")
    @Column(name = "eventDescription")
    public String titlePlusDescription;

    @Column(name = "title")
    public String title;

    @Column(name = "description")
    public String description;

    @SerializedName("timestamp_from")
    @Column(name = "fromDate")
    public Date fromDate;

    @SerializedName("timestamp_to")
    @Column(name = "toDate")
    public Date toDate;

    @Column(name = "isFavouriteEvent")
    public boolean isFavourite;

    /**
     * Builds a Joda Period between the two dates and prints it in words for the default locale;
     * for example, 90 minutes gives "1 hour and 30 minutes" in English. If either date is null,
     * the result is "".
     */
    public String getEventDuration() {
        String duration = "";

        if (toDate != null && fromDate != null) {
            Period p = new Period(fromDate.getTime(), toDate.getTime());
            duration = PeriodFormat.wordBased(Locale.getDefault()).print(p);
        }
        return duration;
    }

    public String getEventLocation(Context context) {
        String location = "";
        return location;
    }

    @Override
    public int compareTo(Event another) {
        // Sorts by fair first and then by start time. A null fromDate throws. Ordering
        // does not agree with equals, which looks at eventID alone.
        int result = Long.compare(fairID, another.fairID);
        if (result == 0) {
            result = fromDate.compareTo(another.fromDate);
        }
        return result;
    }

    @Override
    public boolean equals(Object object) {
        return object instanceof Event && this.eventID == ((Event) object).eventID;
    }

    @Override
    public int hashCode() {
        // Depends only on eventID, so equal events hash alike; for example, id 12345 gives 345.
        return (int) eventID%1000;
    }

    /**
     * Joins the title and description with no separator, so "Talk" and "Intro" give "TalkIntro".
     */
    public String getTitlePlusDescription(){
        if(hasSeparateTitle() && this.description != null) {
            return this.title + this.description;
        } else if(this.titlePlusDescription != null){
            return this.titlePlusDescription;
        } else {
            return "";
        }
    }

    public void setTitlePlusDescription(String t) {
        this.titlePlusDescription = t;
    }

    public String getDescription(){

        return this.description != null ? this.description : "";
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTitle() {
        return this.title != null ? this.title : "";
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean hasSeparateTitle(){

        return this.title != null && !"".equals(this.title);
    }
}
