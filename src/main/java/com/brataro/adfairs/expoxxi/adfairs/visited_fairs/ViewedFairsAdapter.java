/*
 * Backs the visited-fairs list with two lists: mFairsOrig holds the full set passed to setData,
 * and mFiltered holds what getCount, getItem and getView show. The Filter reads mFairsOrig on the
 * filter's worker thread and returns a new list. On the UI thread it then swaps that list into
 * mFiltered, calls the optional OnPublishListener and refreshes the list. setData with notify
 * false changes only the source, so the caller must run the filter next for the rows to change.
 * Rows are bound through a FairViewHolder kept in each row view's tag.
 */
package com.brataro.adfairs.expoxxi.adfairs.visited_fairs;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.model.FairEvent;
import com.brataro.adfairs.expoxxi.utils.DateFormatter;
import com.brataro.adfairs.expoxxi.utils.FontWrapper;
import com.brataro.adfairs.expoxxi.views.universal.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ViewedFairsAdapter extends BaseAdapter implements Filterable {
    private static final String TAG = "VisitedFairsAdapter TestD";
    /**
     * Volatile because setData replaces this reference on the UI thread while performFiltering
     * reads it on a worker thread; the shown code only ever swaps in a new list and never changes
     * one in place.
     */
    private volatile List<FairEvent> mFairsOrig = new ArrayList<FairEvent>();
    /**
     * The rows on screen: setData with notify clears and refills this list in place, while a
     * filter publish swaps in the filter's own result list.
     */
    private List<FairEvent> mFiltered = new ArrayList<FairEvent>();
    private Context mContext;
    private OnPublishListener mOnPublishListener;

    public ViewedFairsAdapter(Context context) {
        mContext = context;
    }

    /**
     * Set the data for this adapter. This replaces the fairs currently
     * in the adapter with the new ones passed in. Calls notifyDataSetChanged()
     * when finished
     *
     * @param data
     */
    public void setData(List<FairEvent> data) {
        setData(data, true);
    }

    /**
     * Set the data for this adapter. This replaces the fairs currently
     * in the adapter with the new ones passed in. The second parameter,
     * notify, determines whether or not notifyDataSetChanged() is called
     * when this method returns. Without notify the shown fairs stay as they
     * are until the caller's filter publishes, so the count never changes
     * unannounced.
     *
     * @param data
     * @param notify
     */
    public void setData(List<FairEvent> data, boolean notify) {
        // With notify, mFiltered is cleared in place, so an empty or null input leaves the adapter
        // showing nothing; mFairsOrig is always replaced by a new list.
        if (mFiltered != null && notify) {
            mFiltered.clear();
        }
        if (mFairsOrig != null) {
            mFairsOrig = new ArrayList<FairEvent>();
        }

        if (data != null) {
            // A copy, so later changes to the caller's list cannot alter what the filter reads.
            mFairsOrig = new ArrayList<FairEvent>(data);
            if (notify) mFiltered.addAll(data);
        }
        if (notify) notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // Uses the fair's own id rather than its position, so a row's id stays the same when
        // filtering moves it to a new position.
        return mFiltered == null ? -1 : getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FairViewHolder eventViewHolder;

        // A row is inflated only when the ListView has none to recycle; its holder goes into the
        // tag so recycled rows skip the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fair_simple_row, null);
            eventViewHolder = new FairViewHolder(convertView);

            convertView.setTag(eventViewHolder);
        }

        eventViewHolder = (FairViewHolder) convertView.getTag();

        FairEvent eventData = getItem(position);

        // Hidden on every bind, so a recycled row never shows a progress bar left over from
        // earlier.
        eventViewHolder.progressBar.setVisibility(View.INVISIBLE);
        eventViewHolder.title.setText((eventData.title));
        // The address and a comma go before the date range only when the address is non-empty; for
        // example "Hall A" gives "Hall A, " followed by the dates, while a null or empty address
        // gives the dates alone.
        if (eventData.address != null && !eventData.address.equals("")) {
            eventViewHolder.subtitle.setText((eventData.address + ", " + DateFormatter.dateStringFromDateToData(eventData.fromDate, eventData.toDate)));
        } else {
            eventViewHolder.subtitle.setText(DateFormatter.dateStringFromDateToData(eventData.fromDate, eventData.toDate));
        }
        eventViewHolder.logo.setBorderColor(Color.WHITE);
        eventViewHolder.logo.setDrawTint(false);
        ImageLoader.getInstance().displayImage(eventData.logoURL, eventViewHolder.logo);

        // With true the animation runs from alpha 1 to alpha 1, so title and subtitle are drawn
        // fully opaque; one instance is shared by both views.
        AlphaAnimation animation = getAnimation(true);
        eventViewHolder.title.setAnimation(animation);
        eventViewHolder.subtitle.setAnimation(animation);

        convertView.setEnabled(true);
        return convertView;
    }

    @Override
    public FairEvent getItem(int position) {
        // Position comes from the ListView and stays below getCount, so it indexes the filtered
        // list, not mFairsOrig.
        return mFiltered == null ? null : mFiltered.get(position);
    }

    @Override
    public int getCount() {
        return mFiltered == null ? 0 : mFiltered.size();
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }


    private Filter mFilter = new Filter() {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            ArrayList<FairEvent> filtered = new ArrayList<FairEvent>();

            // Reads the volatile field once, so the whole pass uses a single list even if setData
            // replaces it partway through.
            List<FairEvent> source = mFairsOrig;
            // A null or empty query copies every fair, which is how clearing the search restores
            // the full list.
            if (constraint == null || constraint.length() == 0) {
                filtered.addAll(source);
            } else {
                // Case-insensitive substring match on the title; for example "EXPO" becomes "expo"
                // and matches "Book Expo".
                constraint = constraint.toString().toLowerCase();
                for (FairEvent fair : source) {
                    if (fair.title.toLowerCase().contains(constraint)) {
                        filtered.add(fair);
                    }
                }
            }

            results.count = filtered.size();
            results.values = filtered;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Replaces the reference instead of copying, so the filter's list becomes the shown
            // list; getCount already reflects it when the listener runs on the next line.
            mFiltered = (List<FairEvent>) results.values;
            if (mOnPublishListener != null) {
                mOnPublishListener.onPublish();
            }
            notifyDataSetChanged();
        }
    };

    /**
     * With false the start and end alpha both come from the disable_alpha dimension resource; zero
     * duration plus fill-after makes the chosen alpha stay on the views.
     */
    private AlphaAnimation getAnimation(boolean enabled) {
        float disabledAlpha = 1f;
        if (!enabled) {
            TypedValue typedValue = new TypedValue();
            mContext.getResources().getValue(R.dimen.disable_alpha, typedValue, true);
            disabledAlpha = typedValue.getFloat();
        }
        AlphaAnimation animation = new AlphaAnimation(disabledAlpha, disabledAlpha);
        animation.setDuration(0);
        animation.setFillAfter(true);

        return animation;
    }

    /**
     * Caches the row's child views and sets the title and subtitle typefaces once, when the row is
     * first inflated.
     */
    public static class FairViewHolder {

        public TextView title;
        public TextView subtitle;
        public ProgressBar progressBar;
        public CircleImageView logo;

        public FairViewHolder(View eventRow) {
            title = (TextView) eventRow.findViewById(R.id.title);
            subtitle = (TextView) eventRow.findViewById(R.id.subtitle);
            progressBar = (ProgressBar) eventRow.findViewById(R.id.progressBar);

            title.setTypeface(FontWrapper.lightTypeface(eventRow.getContext()));
            subtitle.setTypeface(FontWrapper.regularTypeface(eventRow.getContext()));

            logo = (CircleImageView) eventRow.findViewById(R.id.logo);
        }
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one.
     */
    public void setOnPublishListener(OnPublishListener onPublishListener) {
        mOnPublishListener = onPublishListener;
    }

    public interface OnPublishListener {
        void onPublish();
    }
}
