/*
 * ListView adapter that keeps its own copy of the fairs the activity passes to setData. It binds
 * each fair into a recycled row showing the title, the address with dates, and a logo loaded by
 * ImageLoader. Rows reuse a FairViewHolder stored as the view tag, so getView resets every per-row
 * value it touches. getItem returns null instead of throwing for any out-of-range position, which
 * the activity relies on when the header row is clicked.
 */
package com.brataro.adfairs.expoxxi.adfairs.search;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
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

public class SearchFairsAdapter extends BaseAdapter {

    private final static String TAG = "SearchFairsAdaptTestD";
    private Context mContext;
    /**
     * Only ever cleared and refilled, never replaced with another list.
     */
    private List<FairEvent> mFairs = new ArrayList<>();

    public SearchFairsAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<FairEvent> events) {
        setData(events, true);
    }

    /**
     * Set Data
     *
     * @param events        List of events to update adapter
     * @param notifyDataSet if true DataSet will be refreshed if false not
     * @see #setData(List)
     */
    public void setData(List<FairEvent> events, boolean notifyDataSet) {
        // The contents are copied into the adapter's own list, so later changes to the caller's
        // list are not seen. A null argument leaves the adapter empty.
        if (mFairs != null) {
            mFairs.clear();
        }
        if (events != null) {
            mFairs.addAll(events);
        }

        // Passing false defers the redraw until the caller notifies the list itself.
        if (notifyDataSet) {
            notifyDataSetChanged();
        }
    }


    @Override
    public long getItemId(int position) {
        return mFairs == null ? -1 : getItem(position).fairEventID;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FairViewHolder viewHolder;

        // A view is inflated and given a holder only when no recycled row is offered. Otherwise
        // the holder is taken from the row's tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.fair_simple_row, null);
            viewHolder = new FairViewHolder(convertView);

            convertView.setTag(viewHolder);
        }


        viewHolder = (FairViewHolder) convertView.getTag();
        FairEvent fairEvent = getItem(position);
        // The background is reset to transparent and the progress bar hidden, because a recycled
        // row may still carry either from an earlier binding.
        viewHolder.mainLayout.setBackgroundColor(0);
        viewHolder.progressBar.setVisibility(View.INVISIBLE);
        viewHolder.title.setText(fairEvent.title);
        // With an address the subtitle reads "address, dates". With a null or empty address only
        // the date range is shown.
        if (fairEvent.address != null && !fairEvent.address.equals("")) {
            viewHolder.subtitle.setText(fairEvent.address + ", " + DateFormatter.dateStringFromDateToData(fairEvent.fromDate, fairEvent.toDate));
        } else {
            viewHolder.subtitle.setText(DateFormatter.dateStringFromDateToData(fairEvent.fromDate, fairEvent.toDate));
        }

        viewHolder.logo.setBorderColor(Color.WHITE);
        viewHolder.logo.setDrawTint(false);

        ImageLoader.getInstance().displayImage(fairEvent.logoURL, viewHolder.logo);

        // Always the enabled variant, so every row is drawn fully opaque.
        AlphaAnimation alphaAnimation = getAnimation(true);

        viewHolder.title.setAnimation(alphaAnimation);
        viewHolder.subtitle.setAnimation(alphaAnimation);

        convertView.setEnabled(true);
        return convertView;
    }


    @Override
    public FairEvent getItem(int position) {
        // Example: with three fairs, positions -1 and 3 both return null, and positions 0 to 2
        // return a fair.
        return mFairs == null || position < 0 || mFairs.size() <= position ? null : mFairs.get(position);
    }

    @Override
    public int getCount() {
        return mFairs == null ? 0 : mFairs.size();
    }


    /**
     * Returns a zero-length animation that stays applied after it ends. It pins the view's opacity
     * at 1 when enabled, or at the disable_alpha dimension otherwise.
     */
    private AlphaAnimation getAnimation(boolean enable) {
        float f = 1.f;

        if (!enable) {
            TypedValue value = new TypedValue();
            mContext.getResources().getValue(R.dimen.disable_alpha, value, true);
            f = value.getFloat();
        }

        AlphaAnimation alphaAnimation = new AlphaAnimation(f, f);
        alphaAnimation.setDuration(0);
        alphaAnimation.setFillAfter(true);
        return alphaAnimation;
    }


    /**
     * Caches a row's views and sets the title and subtitle fonts once, when the row is first
     * inflated.
     */
    public static class FairViewHolder {
        public LinearLayout mainLayout;
        public TextView title;
        public TextView subtitle;
        public ProgressBar progressBar;
        public CircleImageView logo;


        public FairViewHolder(View rootView) {
            mainLayout = (LinearLayout) rootView.findViewById(R.id.row_layout);
            title = (TextView) rootView.findViewById(R.id.title);
            subtitle = (TextView) rootView.findViewById(R.id.subtitle);
            progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
            title.setTypeface(FontWrapper.lightTypeface(rootView.getContext()));
            subtitle.setTypeface(FontWrapper.regularTypeface(rootView.getContext()));
            logo = (CircleImageView) rootView.findViewById(R.id.logo);
        }
    }

}
