/*
 * Represents one calendar day taken from an event's start, holding a dd.MM.yyyy string, a
 * localized weekday name and a copy of the start instant. Equality and hashing use only the
 * formatted date string, so events starting at different times on the same day give equal Day
 * objects, which lets callers collapse events into distinct days. DayComparator orders such days
 * by the stored Date. Instances can travel through a Parcel, with the write and read order kept
 * identical.
 */
package com.brataro.adfairs.expoxxi.activities.agenda;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.model.Event;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Day implements Parcelable {

    /**
     * Shared by every instance, and the pattern drops the time, so events at 09:00 and 17:30 on
     * 03.05.2016 both produce "03.05.2016".
     */
    static SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());

    String dateString;
    String weekDayString;
    Date date;

    private int mWeekDay;

    public Day(Event event, Context context) {
        this.dateString = sdf.format( event.fromDate );

        Calendar cal = Calendar.getInstance();
        cal.setTime(event.fromDate);
        // DAY_OF_WEEK yields one of Calendar.SUNDAY to SATURDAY, each matched by a case in
        // setWeekDayString.
        mWeekDay = cal.get(Calendar.DAY_OF_WEEK);
        setWeekDayString(mWeekDay, context);

        // A new Date built from the millisecond value, so later changes to the event's Date object
        // do not move this day's sort key.
        date = new Date(event.fromDate.getTime());
    }

    public String getDayString() {
        // Gives the weekday name, a space and the date, e.g. a localized Tuesday name followed by
        // "03.05.2016".
        return weekDayString +" "+dateString;
    }

    public String getWeekDayString() {
        return weekDayString;
    }

    private void setWeekDayString(int day, Context context) {
        // Without a context no string resource can be read, so weekDayString stays unset.
        if(context != null)
            switch (day) {
                case Calendar.SUNDAY:
                    this.weekDayString = context.getString(R.string.day_sunday);
                    break;
                case Calendar.MONDAY:
                    this.weekDayString = context.getString(R.string.day_monday);
                    break;
                case Calendar.TUESDAY:
                    this.weekDayString = context.getString(R.string.day_tuesday);
                    break;
                case Calendar.WEDNESDAY:
                    this.weekDayString = context.getString(R.string.day_wednesday);
                    break;
                case Calendar.THURSDAY:
                    this.weekDayString = context.getString(R.string.day_thursday);
                    break;
                case Calendar.FRIDAY:
                    this.weekDayString = context.getString(R.string.day_friday);
                    break;
                case Calendar.SATURDAY:
                    this.weekDayString = context.getString(R.string.day_saturday);
                    break;
            }
    }

    @Override
    public boolean equals(Object other) {
        // Only the date string is compared, so the time of day, the weekday fields and the stored
        // Date play no part; hashCode below uses the same string to stay consistent with this.
        return other instanceof Day && this.dateString.equals(((Day) other).dateString);
    }

    @Override
    public int hashCode() {
        return dateString.hashCode();
    }

    public static final Parcelable.Creator<Day> CREATOR = new Parcelable.Creator<Day>() {
        @Override
        public Day createFromParcel(Parcel in) {
            return new Day(in);
        }

        @Override
        public Day[] newArray(int size) {
            return new Day[size];
        }
    };

    protected Day(Parcel in) {
        // Fields are read in exactly the order writeToParcel writes them: formatter, date string,
        // weekday name, time in milliseconds, weekday number.
        sdf = (SimpleDateFormat) in.readValue(SimpleDateFormat.class.getClassLoader());
        dateString = in.readString();
        weekDayString = in.readString();
        long tmpDate = in.readLong();
        // -1 is the marker writeToParcel uses when date is null.
        date = tmpDate != -1 ? new Date(tmpDate) : null;
        mWeekDay = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(sdf);
        dest.writeString(dateString);
        dest.writeString(weekDayString);
        // A null date is written as -1 so the reading constructor can restore it as null.
        dest.writeLong(date != null ? date.getTime() : -1L);
        dest.writeInt(mWeekDay);

    }
}
