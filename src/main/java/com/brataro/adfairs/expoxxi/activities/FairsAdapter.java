/*
 * Adapts two fair lists into one list view, with ongoing events first and then the other events,
 * plus section headers for ongoing fairs and for each month. getItem maps a row position into the
 * right list, and getView fills a recycled row, deciding its header, text, logo and opacity.
 * Locked fairs get a padlock, reduced opacity and a disabled row so clicks on them are ignored.
 */
package com.brataro.adfairs.expoxxi.activities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.model.FairEvent;
import com.brataro.adfairs.expoxxi.utils.DateFormatter;
import com.brataro.adfairs.expoxxi.utils.FontWrapper;
import com.brataro.adfairs.expoxxi.views.universal.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class FairsAdapter extends BaseAdapter {

    /**
     * Standalone month name and year in the device locale, uppercased below to form the month
     * headers.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("LLLL yyyy", Locale.getDefault());

    private Context context;

    /**
     * Both lists are kept by reference, not copied, so the caller must call notifyDataSetChanged
     * after changing them.
     */
    private List<FairEvent> events;
    private List<FairEvent> currentEvents;

    public FairsAdapter(Context context, List<FairEvent> events, List<FairEvent> currentEvents) {
        super();
        this.context = context;
        this.events = events;
        this.currentEvents = currentEvents;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.fair_row, null);
            EventViewHolder eventViewHolder = new EventViewHolder(convertView);
            // The holder is created once per inflated row and reused through the tag when the row
            // is recycled.
            convertView.setTag(eventViewHolder);
        }
        EventViewHolder holder = (EventViewHolder) convertView.getTag();

        FairEvent fairEvent = getItem(position);

        // Row 0 gets the ongoing header whenever ongoing fairs exist; the other ongoing rows show
        // just a separator.
        if (position == 0 && !currentEvents.isEmpty()) {
            holder.sectionHeaderText.setVisibility(View.VISIBLE);
            holder.separatorLine.setVisibility(View.GONE);
            holder.sectionHeaderText.setText(R.string.fairs_ongoing);
        } else if (position < currentEvents.size()) {
            holder.sectionHeaderText.setVisibility(View.GONE);
            holder.separatorLine.setVisibility(View.VISIBLE);
        } else {
            String currentHeader = dateFormat.format(fairEvent.fromDate).toUpperCase();
            String previousHeader = "";

            if (position > 0) previousHeader = dateFormat.format(getItem(position - 1).fromDate).toUpperCase();
            // A month header appears at the first non-ongoing row and wherever the month differs
            // from the row above. With two ongoing fairs, row 2 always gets a header even if its
            // month matches row 1; with no ongoing fairs, row 0 gets one because its position
            // equals currentEvents.size(), which is 0.
            if (position != currentEvents.size() && currentHeader.equals(previousHeader)) {
                holder.sectionHeaderText.setVisibility(View.GONE);
                holder.separatorLine.setVisibility(View.VISIBLE);
            } else {
                holder.sectionHeaderText.setVisibility(View.VISIBLE);
                holder.separatorLine.setVisibility(View.GONE);
                holder.sectionHeaderText.setText(currentHeader);
            }
        }

        holder.progressBar.setVisibility(View.INVISIBLE);

        holder.title.setText(fairEvent.title);

        if (fairEvent.address == null || fairEvent.address.equals("")) {
            // Without an address the subtitle is only the date range, with no leading comma.
            holder.subtitle.setText(DateFormatter. dateStringFromDateToData(fairEvent.fromDate, fairEvent.toDate));
        } else {
            holder.subtitle.setText(fairEvent.address + ", " + DateFormatter.dateStringFromDateToData(fairEvent.fromDate, fairEvent.toDate));
        }

        if (fairEvent.isUnlocked) {
            holder.logo.setBorderColor(Color.WHITE);
            holder.logo.setDrawTint(false);
            ImageLoader.getInstance().displayImage(fairEvent.logoURL, holder.logo);

            AlphaAnimation alphaAnimation = getAnimation(true);

            holder.title.setAnimation(alphaAnimation);
            holder.subtitle.setAnimation(alphaAnimation);
            convertView.setEnabled(true);
        } else {

            holder.logo.setBorderColor(Color.WHITE);

            // Cancelling any pending load for this recycled view keeps a previous row's logo from
            // replacing the padlock.
            ImageLoader.getInstance().cancelDisplayTask(holder.logo);
            Drawable padlock = context.getResources().getDrawable(R.drawable.fairs_padlock);
            holder.logo.setImageDrawable(padlock);
            holder.logo.setDrawTint(true);
            holder.logo.setTintColor(Color.WHITE);

            AlphaAnimation alphaAnimation = getAnimation(false);

            holder.title.setAnimation(alphaAnimation);
            holder.subtitle.setAnimation(alphaAnimation);
            // Disabled rows are skipped by FairsActivity.onListItemClick.
            convertView.setEnabled(false);
        }
        return convertView;
    }

    /**
     * Returns an animation that sets opacity instantly and keeps it: start and end alpha are
     * equal, the duration is 0 and fillAfter holds the value. Unlocked fairs get 1, and locked
     * fairs get the float resource disable_alpha.
     */
    private AlphaAnimation getAnimation(boolean isUnlocked) {
        float alpha = 1f;
        if (!isUnlocked) {
            TypedValue value = new TypedValue();
            context.getResources().getValue(R.dimen.disable_alpha, value, true);
            alpha = value.getFloat();
        }
        AlphaAnimation alphaAnimation = new AlphaAnimation(alpha, alpha);
        alphaAnimation.setDuration(0);
        alphaAnimation.setFillAfter(true);
        return alphaAnimation;
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public int getCount() {
        // Counts ongoing and other fairs together.
        return events.size() + currentEvents.size();
    }

    @Override
    public FairEvent getItem(int position) {
        // Positions below currentEvents.size() index the ongoing list and later ones the other
        // list: with 2 ongoing and 3 other fairs, position 3 maps to events.get(1).
        return (position < currentEvents.size()) ? currentEvents.get(position) : events.get(position - currentEvents.size());
    }

    public static class EventViewHolder {
        public TextView sectionHeaderText;
        public View separatorLine;
        public TextView title;
        public TextView subtitle;
        public CircleImageView logo;
        public ProgressBar progressBar;

        public EventViewHolder(View view) {
            sectionHeaderText = (TextView) view.findViewById(R.id.sectionHeaderText);
            separatorLine = view.findViewById(R.id.separatorLine);
            title = (TextView) view.findViewById(R.id.title);
            subtitle = (TextView) view.findViewById(R.id.subtitle);
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            title.setTypeface(FontWrapper.lightTypeface(view.getContext()));
            subtitle.setTypeface(FontWrapper.regularTypeface(view.getContext()));
            sectionHeaderText.setTypeface(FontWrapper.lightTypeface(view.getContext()));
            logo = (CircleImageView) view.findViewById(R.id.logo);
        }
    }

}
