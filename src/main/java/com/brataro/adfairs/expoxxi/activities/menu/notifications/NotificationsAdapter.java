/*
 * Backs the notifications list. setData copies the events and precomputes which positions start a
 * new fair or a new day, and getView reads those two sets, so setData must run before rows are
 * drawn. Each row shows the start hour and minute, title, duration and a location chosen by event
 * subtype. Past events are dimmed, and the separator is hidden after the last event of a day.
 */
package com.brataro.adfairs.expoxxi.activities.menu.notifications;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.activeandroid.Model;
import com.activeandroid.query.Select;
import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.model.Event;
import com.brataro.adfairs.expoxxi.model.ExhibitorEvent;
import com.brataro.adfairs.expoxxi.model.FairEvent;
import com.brataro.adfairs.expoxxi.model.GlobalEvent;
import com.brataro.adfairs.expoxxi.utils.FontWrapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class NotificationsAdapter extends BaseAdapter {
    private List elements = new ArrayList();
    private SimpleDateFormat hourFormat = new SimpleDateFormat("HH", Locale.getDefault());
    private SimpleDateFormat minuteFormat = new SimpleDateFormat("mm", Locale.getDefault());
    /**
     * Serves as the day key: two events belong to the same day when this string matches, and the
     * same text, capitalised, fills the date header.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, dd.MM.yyyy", Locale.getDefault());
    private Context context;
    /**
     * Positions whose row starts a new fair; rebuilt on every setData call.
     */
    private HashSet<Integer> includeFairTitle;
    /**
     * Positions whose row starts a new day or a new fair.
     */
    private HashSet<Integer> includeDateHeader;
    public NotificationsAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the given list rather than keeping it, so later changes to it don't reach the
     * adapter; null yields an empty list.
     */
    public void setData(List data) {
        elements.clear();
        if (data != null) {
            elements.addAll(data);
        }
        final String DEFAULT_DATE = null;
        final long DEFAULT_ID = -1;
        long currentId = DEFAULT_ID;
        String currentDate = DEFAULT_DATE;

        includeFairTitle = new HashSet<Integer>();
        includeDateHeader = new HashSet<Integer>();

        // Compares each event only with the one before it, so headers mark changes between
        // neighbours. For fairIDs 5, 5, 7 on days A, B, B, position 0 gets both headers, 1 gets a
        // date header because the day changed, and 2 gets both because the fair changed. That
        // gives fair titles at {0, 2} and date headers at {0, 1, 2}. A fair that reappears after
        // another one gets its title again.
        for(int i = 0; i < elements.size(); i++) {
            long id = ((Event)elements.get(i)).fairID;
            String date = dateFormat.format(((Event)elements.get(i)).fromDate);
            boolean fairChanged = currentId != id;
            if(fairChanged) {
                currentId = id;
                includeFairTitle.add(i);
            }
            // A new fair forces a date header even when the day is unchanged.
            if(fairChanged || currentDate == DEFAULT_DATE || !date.equals(currentDate)) {
                currentDate = date;
                includeDateHeader.add(i);
            }
        }

        notifyDataSetChanged();
    }

    public int getCount() {
        return elements.size();
    }

    public Object getItem(int position) {
        return elements.get(position);
    }

    public long getItemId(int position) {
        Object obj = getItem(position);
        // Any Model, including its subclasses, reports its database id; other objects return
        // -1.
        if (obj instanceof Model) {
            return ((Model) getItem(position)).getId();
        } else {
            return -1;
        }
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Event notification = (Event)getItem(position);
        // A row is the last of its day when it is the final item or the next item's formatted day
        // differs; such rows lose their separator line.
        Boolean isLastNotification = true;
                String currentDate = dateFormat.format(notification.fromDate);
        if(position < getCount() - 1){
            Event nextEvent = (Event)getItem(position+1);
            String nextDate = dateFormat.format(nextEvent.fromDate);
            isLastNotification = !currentDate.equals(nextDate);
        }

        // A new row is inflated on every call and convertView is not reused, so the visibility and
        // alpha changes below, which are never reversed, cannot leak into another position.
        convertView = LayoutInflater.from(context).inflate(R.layout.agenda_row, null);
        if (convertView != null) {
            TextView hourTextView = (TextView) convertView.findViewById(R.id.hourTextView);
            TextView minuteTextView = (TextView) convertView.findViewById(R.id.minuteTextView);
            TextView titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
            TextView locationTextView = (TextView) convertView.findViewById(R.id.locationTextView);
            TextView timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);

            hourTextView.setTypeface(FontWrapper.lightTypeface(context));
            minuteTextView.setTypeface(FontWrapper.lightTypeface(context));
            titleTextView.setTypeface(FontWrapper.lightTypeface(context));
            locationTextView.setTypeface(FontWrapper.regularTypeface(context));
            timeTextView.setTypeface(FontWrapper.regularTypeface(context));

            hourTextView.setText(hourFormat.format(notification.fromDate));
            minuteTextView.setText(minuteFormat.format(notification.fromDate));
            titleTextView.setText(notification.titlePlusDescription);
            timeTextView.setText(notification.getEventDuration());
            if(includeFairTitle.contains(position)){
                TextView  fairHeader = (TextView) convertView.findViewById(R.id.fairHeaderText);
                View fairLine = convertView.findViewById(R.id.fairHeaderLine);
                fairHeader.setVisibility(View.VISIBLE);
                fairLine.setVisibility(View.VISIBLE);
                fairHeader.setTypeface(FontWrapper.regularTypeface(context));

                // Looks up the fair by fairEventID each time a fair-title row is bound.
                FairEvent fairEvent = new Select().from(FairEvent.class).where("fairEventID=?", notification.fairID).executeSingle();
                fairHeader.setText(fairEvent.title);
            }
            if(includeDateHeader.contains(position)){
                TextView  dateHeader = (TextView) convertView.findViewById(R.id.sectionHeaderText);
                View dateLine = convertView.findViewById(R.id.sectionHeaderLine);
                dateHeader.setVisibility(View.VISIBLE);
                dateLine.setVisibility(View.VISIBLE);
                dateHeader.setTypeface(FontWrapper.regularTypeface(context));

                String date = dateFormat.format(notification.fromDate);
                // Uppercases only the first character, so a day name the locale writes in lower
                // case starts with a capital.
                date = Character.toUpperCase(date.charAt(0)) + date.substring(1);
                dateHeader.setText(date);
            }
            if(isLastNotification){
                View lastNotice = convertView.findViewById(R.id.separatorLine);
                lastNotice.setVisibility(View.GONE);
            }
            // Events whose start time has already passed are dimmed to 30% opacity.
            if(notification.fromDate.before(new Date())){
                AlphaAnimation alpha = new AlphaAnimation(0.3F, 0.3F);
                alpha.setDuration(0); // Make animation instant
                alpha.setFillAfter(true); // Tell it to persist after the animation ends
                convertView.setAnimation(alpha);
            }
            // Cleared first, so a global event with no spot, or any other subtype, shows an empty
            // field.
            locationTextView.setText("");
            if (notification instanceof ExhibitorEvent) {
                ExhibitorEvent event = (ExhibitorEvent) notification;
                locationTextView.setText(event.getEventLocation(context));
            } else if (notification instanceof GlobalEvent) {
                GlobalEvent event = (GlobalEvent) notification;
                if (event.getEventSpot() != null) {
                    locationTextView.setText(event.getEventSpot().getLocationString(context));
                }
            }
        }
        return convertView;
    }

}
