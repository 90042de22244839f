/*
 * Feeds a ListView with agenda rows, one per event, from a private copy of the caller's list.
 * getView reuses or inflates a row, keeping its child views in an EventViewHolder stored as the
 * view's tag. It then fills title, location, start hour and minute, and duration, shows the
 * reminder icon for favourites, dims rows whose end time has passed, and hides the start-time
 * block when the previous row starts at the same instant. Because that check only looks at the
 * adjacent row, equal start times are grouped only when the list is sorted, e.g. with
 * EventComparator.
 */
package com.brataro.adfairs.expoxxi.activities.agenda;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.model.Event;
import com.brataro.adfairs.expoxxi.utils.FontWrapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SimpleAgendaAdapter extends BaseAdapter {

    private static final String TAG = "SimpleAgendaAdapter TestD";
    private List<Event> events;
    private Context context;
    private SimpleDateFormat hourFormat;
    private SimpleDateFormat minuteFormat;

    public SimpleAgendaAdapter(Context context, List<Event> events) {
        super();
        // The adapter copies the caller's list, so later changes to that list are not seen until
        // setData is called.
        this.events = new ArrayList<>();
        this.context = context;
        this.events.addAll(events);
        this.hourFormat = new SimpleDateFormat("HH", Locale.getDefault());
        this.minuteFormat = new SimpleDateFormat("mm", Locale.getDefault());
    }

    /**
     * Replaces all rows; null leaves the adapter empty, and the notify call makes the list rebind
     * either way.
     */
    public void setData(List<Event> events) {
        this.events.clear();
        if (events != null) {
            this.events.addAll(events);
        }

        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A recycled view without a tag has no holder to reuse, so a new row is inflated.
        if( v == null || v.getTag() == null ) {
            v = LayoutInflater.from(this.context).inflate(R.layout.agenda_row, null);
            EventViewHolder vh = new EventViewHolder(v);
            v.setTag(vh);
        }
        EventViewHolder vh = (EventViewHolder) v.getTag();


        Event e = this.getItem(position);
        // Events with their own title show just that title; others show title and description
        // combined.
        if(e.hasSeparateTitle())
            vh.titleTextView.setText(e.getTitle());
        else
            vh.titleTextView.setText(e.getTitlePlusDescription());
        vh.locationTextView.setText(e.getEventLocation(context));
        // The start time is split over two views, e.g. 09:05 shows "09" and "05".
        vh.hourTextView.setText(hourFormat.format(e.fromDate));
        vh.minuteTextView.setText(minuteFormat.format(e.fromDate));
        vh.timeTextView.setText(e.getEventDuration());

        vh.favouriteIconView.setColorFilter(context.getResources().getColor(R.color.mainTintColor), PorterDuff.Mode.MULTIPLY);

        if (e.isFavourite)
            vh.reminderIcon.setVisibility(View.VISIBLE);
        else
            vh.reminderIcon.setVisibility(View.INVISIBLE);

        // Compared with the current time at bind, so a row only changes to dimmed when it is bound
        // again.
        if (e.toDate.before(new Date())) {
            TypedValue disableAlpha = new TypedValue();
            // Reads the disable_alpha dimension as a float, resolving references.
            context.getResources().getValue(R.dimen.disable_alpha, disableAlpha, true);
            float alpha = disableAlpha.getFloat();
            // A zero-length animation with equal start and end values and fillAfter keeps the row
            // at that opacity.
            AlphaAnimation anim = new AlphaAnimation(alpha,alpha);
            anim.setDuration(0);
            anim.setFillAfter(true);
            v.setAnimation(anim);
            v.setEnabled(false);
        } else {
            // Recycled rows may still carry the dimming from a past event, so this branch resets
            // opacity to full and enables the row again.
            AlphaAnimation anim = new AlphaAnimation(1,1);
            anim.setDuration(0);
            anim.setFillAfter(true);
            v.setAnimation(anim);
            v.setAlpha(1);
            v.setEnabled(true);
        }

        Date eventDate = e.fromDate;
        Date prevEventDate = null;

        // The first row has no predecessor, so its start time is always shown.
        if(position > 0)
            prevEventDate = this.getItem(position-1).fromDate;
        // The start time is only shown on the first of several events starting at the same moment
        boolean isTheSameDay = prevEventDate != null && prevEventDate.equals(eventDate);


        // INVISIBLE instead of GONE keeps the time column's space, so titles stay aligned with
        // rows that do show a time.
        vh.hourTextView.setVisibility(isTheSameDay ? View.INVISIBLE : View.VISIBLE);
        vh.minuteTextView.setVisibility(isTheSameDay ? View.INVISIBLE : View.VISIBLE);
        vh.separatorText.setVisibility(isTheSameDay ? View.INVISIBLE : View.VISIBLE);
        vh.underline.setVisibility(isTheSameDay ? View.INVISIBLE : View.VISIBLE);

        return v;
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the events, not from their positions.
        return this.getItem(position).getId();
    }

    @Override
    public int getCount() {
        return events.size();
    }

    @Override
    public Event getItem(int position) {
        return events.get(position);
    }

    /**
     * Looked up once per inflated row so rebinding does not repeat findViewById calls.
     */
    public static class EventViewHolder {
        public TextView hourTextView;
        public TextView minuteTextView;
        public TextView titleTextView;
        public TextView locationTextView;
        public TextView timeTextView;
        public TextView separatorText;
        public View underline;
        public View reminderIcon;
        public ImageView favouriteIconView;

        public EventViewHolder(View v) {

            hourTextView = (TextView) v.findViewById(R.id.hourTextView);
            minuteTextView = (TextView) v.findViewById(R.id.minuteTextView);
            titleTextView = (TextView) v.findViewById(R.id.titleTextView);
            locationTextView = (TextView) v.findViewById(R.id.locationTextView);
            timeTextView = (TextView) v.findViewById(R.id.timeTextView);
            reminderIcon = v.findViewById(R.id.reminder_icon);
            separatorText = (TextView) v.findViewById(R.id.separatorText);
            underline = v.findViewById(R.id.underline);
            favouriteIconView = (ImageView) v.findViewById(R.id.favorite_icon_view);

            // Time and title text use the light typeface, while location and duration use the
            // regular one.
            separatorText.setTypeface(FontWrapper.lightTypeface(v.getContext()));
            hourTextView.setTypeface(FontWrapper.lightTypeface(v.getContext()));
            minuteTextView.setTypeface(FontWrapper.lightTypeface(v.getContext()));
            titleTextView.setTypeface(FontWrapper.lightTypeface(v.getContext()));
            locationTextView.setTypeface(FontWrapper.regularTypeface(v.getContext()));
            timeTextView.setTypeface(FontWrapper.regularTypeface(v.getContext()));
        }
    }
}
