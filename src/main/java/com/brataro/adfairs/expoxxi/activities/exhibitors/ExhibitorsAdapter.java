/*
 * Lists a fair's exhibitors as two sections: promoted exhibitors first, then all others. Each
 * section can show a header row. The lists passed to setData are kept as the originals, and the
 * displayed lists start as copies of them. The filter searches the originals by title, main
 * category and tags, and it can limit results to favourites. publishResults then swaps in the new
 * displayed lists. getCount, getItem and getView read only the displayed lists, so positions run
 * through the promoted list before the regular one.
 */
package com.brataro.adfairs.expoxxi.activities.exhibitors;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.model.Exhibitor;
import com.brataro.adfairs.expoxxi.utils.FontWrapper;
import com.brataro.adfairs.expoxxi.utils.PreferenceTools;
import com.brataro.adfairs.expoxxi.utils.TrackerUtils;
import com.brataro.adfairs.expoxxi.utils.ViewUtils;
import com.brataro.adfairs.expoxxi.views.universal.CircleLogoView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("InflateParams")
public class ExhibitorsAdapter extends BaseAdapter implements Filterable {
    public static final String TAG = "ExhibitorsAdapter TestD";

    /*
     * last constraint passed to the filter, reapplied when the favourites toggle changes
     */
    public CharSequence previousFilter = "";

    private Context context;
    /**
     * Stays -1 until the constructor reads the fair id from preferences; it is sent with every
     * tracked search.
     */
    private long mFairId = -1;
    /**
     * The originals are what the filter searches; the plain lists are what is shown, and the
     * filter replaces them.
     */
    private List<Exhibitor> exhibitorsOrig = new ArrayList<>();
    private List<Exhibitor> exhibitors = new ArrayList<>();
    private List<Exhibitor> promotedExhibitors = new ArrayList<>();
    private List<Exhibitor> promotedExhibitorsOrig = new ArrayList<>();
    private boolean showOnlyFavourites = false;
    private boolean mShowHeaders = true;
    private String mAllExhibitorsHeader;

    private ExhibitorComparator exhibitorComparator = new ExhibitorComparator();
    private OnPublishListener onPublishListener;

    public ExhibitorsAdapter(Context context, List<Exhibitor> exhibitors,
                             List<Exhibitor> promotedExhibitors, OnPublishListener onPublishListener) {
        this(context, exhibitors, promotedExhibitors, onPublishListener, null);
    }


    /**
     * Reruns the filter with the last constraint, so toggling favourites refreshes the rows once
     * the filter publishes its results.
     */
    public void setShowOnlyFavourites(boolean showOnlyFavourites) {
        this.showOnlyFavourites = showOnlyFavourites;
        getFilter().filter(previousFilter);
    }

    public ExhibitorsAdapter(Context context, List<Exhibitor> exhibitors,
                             List<Exhibitor> promotedExhibitors, OnPublishListener onPublishListener, String allExhibitorsHeader) {
        // With a null context nothing is assigned, so the adapter keeps its empty lists and
        // reports a count of 0.
        if (context != null) {
            this.context = context;
            setData(exhibitors, promotedExhibitors);
            this.onPublishListener = onPublishListener;
            if (allExhibitorsHeader == null)
                mAllExhibitorsHeader = context.getString(R.string.header_all_exhibitors);
            else mAllExhibitorsHeader = allExhibitorsHeader;
            mFairId = PreferenceTools.getFairID(context);
        }
    }

    /**
     * The displayed lists are copies, so the filter replacing them never touches the caller's
     * lists. The originals keep the caller's lists by reference, so later changes to those lists
     * affect the next filtering. A null list throws from the ArrayList copy. The current filter is
     * not reapplied; everything is shown until the filter runs again.
     */
    public void setData(List<Exhibitor> exhibitors, List<Exhibitor> promotedExhibitors) {
        this.exhibitors = new ArrayList<>(exhibitors);
        this.exhibitorsOrig = exhibitors;
        this.promotedExhibitors = new ArrayList<>(promotedExhibitors);
        this.promotedExhibitorsOrig = promotedExhibitors;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ExhibitorViewHolder eViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.exhibitor_row, null);
            eViewHolder = new ExhibitorViewHolder(convertView);
            convertView.setTag(eViewHolder);
        }

        // Read from the tag on both paths, so recycled and new rows are handled the same way.
        eViewHolder = (ExhibitorViewHolder) convertView.getTag();
        Exhibitor e = getItem(position);

        if (e != null) {

            eViewHolder.exhibitorId = e.exhibitorID;
            // With 2 promoted exhibitors, position 0 gets the promoted header, position 2 gets the
            // all-exhibitors header, and other rows get none. With no promoted exhibitors,
            // position 0 equals size 0, so only the all-exhibitors header appears. Hiding the
            // header explicitly matters because a recycled row may still show one.
            if (mShowHeaders) {
                // section headers for promoted and all exhibitors
                if (position == 0 && !promotedExhibitors.isEmpty()) { // first row => draw first header
                    eViewHolder.sectionHeaderLine.setVisibility(View.VISIBLE);
                    eViewHolder.sectionHeaderText.setVisibility(View.VISIBLE);
                    eViewHolder.sectionHeaderText.setText(context.getString(R.string.header_promoted_exhibitors));
                } else if (position == promotedExhibitors.size()) { 				// first row in exhibitors list => draw second header
                    eViewHolder.sectionHeaderLine.setVisibility(View.VISIBLE);
                    eViewHolder.sectionHeaderText.setVisibility(View.VISIBLE);
                    eViewHolder.sectionHeaderText.setText(mAllExhibitorsHeader);
                } else {
                    eViewHolder.sectionHeaderLine.setVisibility(View.GONE);
                    eViewHolder.sectionHeaderText.setVisibility(View.GONE);
                }
            } else {
                eViewHolder.sectionHeaderLine.setVisibility(View.GONE);
                eViewHolder.sectionHeaderText.setVisibility(View.GONE);
            }


            eViewHolder.title.setText(e.title);
            eViewHolder.subText.setText(e.getLocationString(context));

            ViewUtils.manageLogo(e, eViewHolder.exhibitorLogoImageView);
        }
        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // Returns -1 for a position past both lists, where getItem yields null.
        return ((exhibitors != null && getItem(position) != null) ? getItem(position).getId().longValue() : -1);
    }

    @Override
    public int getCount() {
        // Null lists count as empty; the promoted count is added to the regular count.
        return (exhibitors != null ? exhibitors.size() : 0)
                + (promotedExhibitors != null ? promotedExhibitors.size() : 0);
    }

    @Override
    public Exhibitor getItem(int position) {
        // With 2 promoted and 5 regular exhibitors, position 1 is promoted.get(1), position 3 is
        // exhibitors.get(1), and position 7 is null.
        return position < promotedExhibitors.size() ? promotedExhibitors.get(position) :
                position - promotedExhibitors.size() < exhibitors.size() ?
                        exhibitors.get(position - promotedExhibitors.size()) : null;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * getFilter hands out this single instance, so every filter call shares previousFilter and the
     * same publish path.
     */
    Filter filter = new Filter() {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Recorded here so that setShowOnlyFavourites can reapply the same constraint later.
            previousFilter = constraint;

            FilterResults results = new FilterResults();
            List<Exhibitor> filteredExhibitors = new ArrayList<>();
            final List<Exhibitor> filteredPromotedExhibitors = new ArrayList<>();
            if (constraint != null && constraint.length() != 0) {
                // Matching is a case-insensitive substring test, and every non-empty search is
                // reported to the tracker with the fair id.
                String filterString = constraint.toString().toLowerCase();

                TrackerUtils.postExhibitorSearch(mFairId, filterString);

                // Title, then main category, then tags are tested. The continue and break
                // statements add each exhibitor at most once, and a non-favourite is never added
                // while showOnlyFavourites is set.
                for (Exhibitor e : exhibitorsOrig) {
                    if (e.title.toLowerCase().contains(filterString)) {
                        if (!showOnlyFavourites || e.isFavourite) {
                            filteredExhibitors.add(e);
                        }
                        continue;
                    }
                    if ((e.mainCategoryName != null) && (e.mainCategoryName.toLowerCase().contains(filterString))) {
                        if (!showOnlyFavourites || e.isFavourite) {
                            filteredExhibitors.add(e);
                        }
                        continue;
                    }

                    for (String tag : e.tags) {
                        if (tag.toLowerCase().contains(filterString)) {
                            if (!showOnlyFavourites || e.isFavourite) {
                                filteredExhibitors.add(e);
                                break;
                            }
                        }
                    }
                }

                // In favourites-only mode the promoted search is skipped, so the promoted section
                // comes out empty.
                if (!showOnlyFavourites)
                    for (Exhibitor e : promotedExhibitorsOrig) {
                        if (e.title.toLowerCase().contains(filterString)) {
                            if (!showOnlyFavourites || e.isFavourite) {
                                filteredPromotedExhibitors.add(e);
                            }
                            continue;
                        }
                        if ((e.mainCategoryName != null) && (e.mainCategoryName.toLowerCase().contains(filterString))) {
                            filteredPromotedExhibitors.add(e);
                            continue;
                        }

                        for (String tag : e.tags) {
                            if (tag.toLowerCase().contains(filterString)) {
                                if (!showOnlyFavourites || e.isFavourite) {
                                    filteredPromotedExhibitors.add(e);
                                    break;
                                }
                            }
                        }
                    }

                // Only search results are sorted; the other two branches keep the original list
                // order.
                Collections.sort(filteredPromotedExhibitors, exhibitorComparator);
                Collections.sort(filteredExhibitors, exhibitorComparator);

            } else if (showOnlyFavourites) {
                // favourites only
                for (Exhibitor ex : exhibitorsOrig) {
                    if (ex.isFavourite) {
                        filteredExhibitors.add(ex);
                    }
                }
            } else {
                // Empty constraint with favourites off: everything is shown in original order.
                filteredExhibitors.addAll(exhibitorsOrig);
                filteredPromotedExhibitors.addAll(promotedExhibitorsOrig);
            }
            results.count = filteredExhibitors.size() + filteredPromotedExhibitors.size();
            results.values = new ExhibitorsResults(filteredExhibitors, filteredPromotedExhibitors);
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Both displayed lists are replaced together, so getItem's position split always uses
            // a matching pair of lists.
            if (results != null && results.values != null) {
                ExhibitorsResults exhibitorsResults = (ExhibitorsResults) results.values;
                exhibitors = exhibitorsResults.exhibitors;
                promotedExhibitors = exhibitorsResults.promoted;
            }
            // The listener runs before notifyDataSetChanged, while the new lists are already in
            // place.
            if (onPublishListener != null) {
                onPublishListener.onPublish();
            }
            notifyDataSetChanged();
        }
    };

    /**
     * Carries both result lists through FilterResults.values, which holds a single object.
     */
    private class ExhibitorsResults {
        List<Exhibitor> exhibitors;
        List<Exhibitor> promoted;

        public ExhibitorsResults(List<Exhibitor> exhibitors,
                                 List<Exhibitor> promoted) {
            this.exhibitors = exhibitors;
            this.promoted = promoted;
        }
    }

    /**
     * Does not notify the adapter, so the change appears only when rows are next bound.
     */
    public void setShowHeaders(boolean showHeaders) {
        this.mShowHeaders = showHeaders;
    }

    public interface OnPublishListener {
        void onPublish();
    }

    /**
     * Finds the row's views and sets their fonts once per inflated row; rebinding reuses them
     * through the tag.
     */
    public static class ExhibitorViewHolder {
        /**
         * Overwritten on every bind with the exhibitor currently shown in the row.
         */
        public int exhibitorId;
        public TextView sectionHeaderText;
        public View sectionHeaderLine;
        public CircleLogoView exhibitorLogoImageView;
        public TextView title;
        public TextView subText;

        public ExhibitorViewHolder(View rootView) {

            sectionHeaderText = (TextView) rootView.findViewById(R.id.sectionHeaderText);
            sectionHeaderLine = (View) rootView.findViewById(R.id.sectionHeaderLine);
            exhibitorLogoImageView = (CircleLogoView) rootView.findViewById(R.id.exhibitorLogo);
            title = (TextView) rootView.findViewById(R.id.exhibitorText);
            subText = (TextView) rootView.findViewById(R.id.exhibitorSubText);
            sectionHeaderText.setTypeface(FontWrapper.lightTypeface(rootView.getContext()));
            title.setTypeface(FontWrapper.lightTypeface(rootView.getContext()));
            subText.setTypeface(FontWrapper.regularTypeface(rootView.getContext()));

        }
    }

}
