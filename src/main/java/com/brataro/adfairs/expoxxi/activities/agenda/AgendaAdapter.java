/*
 * Feeds an agenda list with events, keeping a full copy (eventsOrig) and a shown list (events)
 * that the filter derives from it. The filter keeps events whose title plus description contains
 * the search text, optionally only favourites, sorts them with EventComparator, then swaps the
 * shown list, calls the listener and refreshes. setShowOnlyFavourites and setData rerun the last
 * search text, so a toggle or new data keeps the current search. getView binds each row, dims
 * events that have already ended, and shows a date header above the first event of each day.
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
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.model.Event;
import com.brataro.adfairs.expoxxi.utils.FontWrapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Adapter for agenda.
 */
class AgendaAdapter extends BaseAdapter implements Filterable {
    /**
     * The list the view shows, read by getCount and getItem. publishResults replaces it with each
     * filter result.
     */
    private List<Event> events;
    /**
     * The full source list. Only the constructor and setData replace it, and every filter pass
     * starts from it, so earlier filtering never narrows a later pass.
     */
    private List<Event> eventsOrig;

    private SimpleDateFormat hourFormat = new SimpleDateFormat("HH",
            Locale.getDefault());
    private SimpleDateFormat minuteFormat = new SimpleDateFormat("mm",
            Locale.getDefault());
    /**
     * Its output doubles as a day key in getView: events on the same calendar day in the default
     * time zone format to equal strings.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd LLLL yyyy",
            Locale.getDefault());

    private OnPublishListener onPublishListener;
    /**
     * The last search text given to the filter, reused on later refilters. It is null until the
     * first filter call, which counts as no text filter.
     */
    private CharSequence previousFilter;

    private boolean showOnlyFavourites = false;
    private EventComparator eventComparator = new EventComparator();

    private Context context;

    /**
     * Class wrapping layout for speeding up ListView performance.
     */
    public static class EventViewHolder {
        public TextView hourTextView;
        public TextView minuteTextView;
        public TextView titleTextView;
        public TextView locationTextView;
        public TextView timeTextView;
        public View reminderIcon;
        public ImageView favouriteIconView;
        public TextView sectionDateHeader;

        public EventViewHolder(View v) {
            hourTextView = (TextView) v.findViewById(R.id.hourTextView);
            minuteTextView = (TextView) v.findViewById(R.id.minuteTextView);
            titleTextView = (TextView) v.findViewById(R.id.titleTextView);
            locationTextView = (TextView) v.findViewById(R.id.locationTextView);
            timeTextView = (TextView) v.findViewById(R.id.timeTextView);
            reminderIcon = v.findViewById(R.id.reminder_icon);
            favouriteIconView = (ImageView) v.findViewById(R.id.favorite_icon_view);
            sectionDateHeader = (TextView) v.findViewById(R.id.sectionDateHeader);

            hourTextView.setTypeface(FontWrapper.lightTypeface(v.getContext()));
            minuteTextView.setTypeface(FontWrapper.lightTypeface(v.getContext()));
            titleTextView.setTypeface(FontWrapper.lightTypeface(v.getContext()));
            locationTextView.setTypeface(FontWrapper.regularTypeface(v.getContext()));
            timeTextView.setTypeface(FontWrapper.regularTypeface(v.getContext()));
        }
    }

    /**
     * Interface for callback when the results are filtered.
     */
    public interface OnPublishListener {
        public void onPublish();
    }

    private Filter filter = new Filter() {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Stored before filtering so that setShowOnlyFavourites and setData can repeat this
            // same search.
            previousFilter = constraint;

            FilterResults results = new FilterResults();
            ArrayList<Event> events = new ArrayList<>();
            if (constraint != null && constraint.length() != 0) {
                // Matching ignores case: the text "key" lowercased matches an event titled
                // "Keynote Speech".
                String filterString = constraint.toString().toLowerCase();
                for (Event event : eventsOrig) {
                    if (event.getTitlePlusDescription().toLowerCase().contains(filterString)) {
                        // The favourites restriction applies both with and without search text.
                        if (showOnlyFavourites == false || event.isFavourite) {
                            events.add(event);
                        }
                    }
                }
            } else {
                if (showOnlyFavourites == true) {
                    for (Event event : eventsOrig) {
                        if (event.isFavourite) {
                            events.add(event);
                        }
                    }
                } else {
                    events.addAll(eventsOrig);
                }
            }
            // Sorting the new list leaves eventsOrig in its given order.
            Collections.sort(events, eventComparator);
            results.count = events.size();
            results.values = events;
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replacing the list only here means getCount and getItem keep the old results until a
            // filter pass finishes.
            events = (List<Event>) results.values;

            if (onPublishListener != null) {
                // The listener runs before the list view is told to redraw.
                onPublishListener.onPublish();
            }

            notifyDataSetChanged();
        }
    };

    /**
     * Constructor.
     *
     * @param events   Event list
     * @param listener Publish listener
     */
    public AgendaAdapter(Context context, List<Event> events, OnPublishListener listener) {
        this.context = context;
        // Each list is its own copy, so later changes to the caller's list or to the filtered list
        // do not reach eventsOrig.
        this.events = new ArrayList<>(events);
        this.eventsOrig = new ArrayList<>(events);
        this.onPublishListener = listener;
    }

    public void setShowOnlyFavourites(boolean showOnlyFavourites) {
        this.showOnlyFavourites = showOnlyFavourites;
        // Refiltering runs asynchronously, so the shown rows change only once the results are
        // published.
        getFilter().filter(previousFilter);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are the event ids, taken from the filtered list by position.
        return getItem(i).getId();
    }

    @Override
    public int getCount() {
        return (events != null) ? events.size() : 0;
    }

    @Override
    public Event getItem(int i) {
        return events.get(i);
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // A row is inflated only when there is none to reuse. Its holder is stored in the tag so
        // recycled rows skip the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.agenda_row, null);
            final EventViewHolder preSetViewHolder = new EventViewHolder(convertView);
            convertView.setTag(preSetViewHolder);
        }
        final EventViewHolder holder = (EventViewHolder) convertView.getTag();

        Event e = getItem(position);
        if (e != null) {
            // Events with a separate title show only that title. Others show the combined text
            // that the filter also searches.
            if (e.hasSeparateTitle()) {
                holder.titleTextView.setText(e.getTitle());
            } else {
                holder.titleTextView.setText(e.getTitlePlusDescription());
            }

            holder.locationTextView.setText(e.getEventLocation(context));
            holder.favouriteIconView.setColorFilter(context.getResources().getColor(R.color.mainTintColor), PorterDuff.Mode.MULTIPLY);
            holder.hourTextView.setText(hourFormat.format(e.fromDate));
            holder.minuteTextView.setText(minuteFormat.format(e.fromDate));
            holder.timeTextView.setText(e.getEventDuration());
            holder.reminderIcon.setVisibility(e.isFavourite ? View.VISIBLE : View.INVISIBLE);
            // A row stays enabled until the event's end time has passed. An event ending later
            // today keeps full opacity.
            boolean enabled = !e.toDate.before(new Date());
            setViewEnabled(enabled, convertView);

            String currentEventDate = dateFormat.format(e.fromDate);
            String previousEventDate = "";

            // Each row compares its day with the row above it in the filtered, sorted list. For
            // events at 09:00 and 14:00 on the same day, only the 09:00 row shows the header.
            if (position > 0) {
                previousEventDate = dateFormat.format(getItem(position - 1).fromDate);
            }

            // Show the date header only for the first event of each day
            if (!currentEventDate.equals(previousEventDate)) {
                holder.sectionDateHeader.setVisibility(View.VISIBLE);
                holder.sectionDateHeader.setText(currentEventDate);
            } else {
                holder.sectionDateHeader.setVisibility(View.GONE);
            }

        }
        return convertView;
    }

    /**
     * Dims a row by its enabled state. Disabled rows take their alpha from the disable_alpha
     * dimension, read as a float. Enabled rows get 1, so a recycled row is reset.
     */
    private void setViewEnabled(boolean enabled, View view) {
        float alpha = 1;
        if (!enabled) {
            TypedValue outValue = new TypedValue();
            context.getResources().getValue(R.dimen.disable_alpha, outValue, true);
            alpha = outValue.getFloat();
        }
        // Equal start and end values with zero duration and fill-after keep the alpha fixed on the
        // view rather than animating it.
        AlphaAnimation alphaAnimation = new AlphaAnimation(alpha, alpha);
        alphaAnimation.setDuration(0);
        alphaAnimation.setFillAfter(true);
        view.setAnimation(alphaAnimation);
        view.setEnabled(enabled);
    }


    /**
     * Replace adapter data (and set original values).
     *
     * @param events Event list
     */
    public void setData(List<Event> events) {
        // Both lists are replaced with fresh copies, so the full list shows at once until the
        // refilter below publishes its results.
        this.events = new ArrayList<>(events);
        this.eventsOrig = new ArrayList<>(events);
        getFilter().filter(previousFilter);
        // Redraws now with the unfiltered data. The filter then publishes and redraws again with
        // the search and favourites applied.
        notifyDataSetChanged();
    }
}
