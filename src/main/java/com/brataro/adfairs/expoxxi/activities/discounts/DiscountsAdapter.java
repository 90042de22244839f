/*
 * Backs the discounts list and filters it by a search text. setData replaces the full list and
 * shows all of it. The Filter matches a lowercased query against the title, description, exhibitor
 * main category, exhibitor title and exhibitor tags, and publishResults swaps in the matches. It
 * then calls the OnPublishListener and refreshes the list. getView binds each Discount to a
 * recycled row through DiscountViewHolder.
 */
package com.brataro.adfairs.expoxxi.activities.discounts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.model.Discount;
import com.brataro.adfairs.expoxxi.utils.FontWrapper;
import com.brataro.adfairs.expoxxi.utils.ViewUtils;
import com.brataro.adfairs.expoxxi.views.universal.CircleLogoView;

import java.util.ArrayList;
import java.util.List;

public class DiscountsAdapter extends BaseAdapter implements Filterable {

    @SuppressWarnings("unused")
    private static final String TAG = "DiscountsAdapter";

    private Context mContext;
    /**
     * Volatile because performFiltering reads it on the Filter's worker thread, while setData
     * replaces it on the caller's thread.
     */
    private volatile List<Discount> mDiscountsOrig;
    /**
     * The list actually shown. getCount, getItem and getItemId all read it.
     */
    private List<Discount> mFiltered;

    private Filter mFilter;

    private OnPublishListener mOnPublishListener;

    public DiscountsAdapter(Context context) {
        this.mDiscountsOrig = new ArrayList<>();
        this.mFiltered = new ArrayList<>();
        this.mContext = context;

        // performFiltering runs on a background thread and publishResults on the UI thread, so the
        // only state the two share is the new list passed in FilterResults.
        mFilter = new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<Discount> filterArrayList = new ArrayList<>();

                // empty constraint, just show orig array
                if (constraint == null || constraint.length() == 0) {
                    filterArrayList.addAll(mDiscountsOrig);

                    // filter array
                } else {
                    // Matching is a case-insensitive substring test. For example, the query "Shoe"
                    // becomes "shoe" and matches a title "Shoes Sale".
                    String lowSearch = constraint.toString().toLowerCase();
                    for (Discount discount : mDiscountsOrig) {
                        // The checks run in a fixed order: title, description, exhibitor main
                        // category, exhibitor title, then tags. Because each check is in an else
                        // branch, a discount is added at most once.
                        if (discount.title.toLowerCase().contains(lowSearch)) {
                            filterArrayList.add(discount);
                        } else {
                            if (discount.description.toLowerCase().contains(lowSearch)) {
                                filterArrayList.add(discount);
                            } else {
                                if (discount.exhibitorObj != null && discount.exhibitorObj.mainCategoryName != null && discount.exhibitorObj.mainCategoryName.toLowerCase().contains(lowSearch)) {
                                    // category match
                                    filterArrayList.add(discount);
                                } else if (discount.exhibitorObj != null && discount.exhibitorObj.title.toLowerCase().contains(lowSearch)) {
                                    // exhibitor match
                                    filterArrayList.add(discount);
                                } else {
                                    // tags check
                                    if (discount.exhibitorObj != null && discount.exhibitorObj.tags != null) {
                                        for (String tag : discount.exhibitorObj.tags) {
                                            if (tag.toLowerCase().contains(lowSearch)) {
                                                filterArrayList.add(discount);
                                                // Stops after the first matching tag so several
                                                // matching tags don't add the same discount twice.
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                results.count = filterArrayList.size();
                results.values = filterArrayList;

                System.currentTimeMillis();
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the shown list with the filter's new list rather than changing the old
                // one.
                DiscountsAdapter.this.mFiltered = (List<Discount>) results.values;

                // The listener runs before notifyDataSetChanged, while getCount already reflects
                // the new results, so it can toggle an empty-state view.
                if (mOnPublishListener != null) {
                    mOnPublishListener.onPublish();
                }

                notifyDataSetChanged();
            }
        };
    }

    /**
     * Clears the shown list and copies the input into a new full list. The shown list then holds
     * the same discounts, so a null input leaves both lists empty. Any active query is not
     * reapplied here; callers must filter again.
     */
    public void setData(List<Discount> discounts) {
        if (mFiltered != null) {
            mFiltered.clear();
        }

        List<Discount> orig = new ArrayList<>();

        if (discounts != null) {
            orig.addAll(discounts);
            mFiltered.addAll(orig);
        }
        // Assigning a new list rather than mutating the old one means a filtering pass that is
        // already iterating the previous list keeps iterating that list.
        mDiscountsOrig = orig;

        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // A new row is inflated only when there is no view to recycle. Its holder is kept in the
        // view's tag so later binds skip findViewById.
        if (v == null) {
            v = LayoutInflater.from(mContext).inflate(R.layout.discounts_list_row, null);

            DiscountViewHolder holder = new DiscountViewHolder(v);
            v.setTag(holder);
        }

        DiscountViewHolder holder = (DiscountViewHolder) v.getTag();
        Discount item = getItem(position);

        holder.title.setText(item.title);
        // Without an exhibitor the name field is cleared.
        if (item.exhibitorObj != null) {
            holder.exhibitor.setText(item.exhibitorObj.title);
        } else {
            // Recycled rows would otherwise keep the previous item's exhibitor name.
            holder.exhibitor.setText("");
        }
        holder.quota.setText(item.getValueStr());
        holder.currency.setText(item.getCurrencyStr());
        Discount.setDateText(mContext, item, holder.date, holder.clock);

        // The value and currency block is hidden entirely when the discount has neither.
        if (item.hasValueOrCurrencyStr()) {
            holder.quotaLayout.setVisibility(View.VISIBLE);
        } else {
            holder.quotaLayout.setVisibility(View.GONE);
        }

        ViewUtils.manageLogo(item.exhibitorObj, holder.logo);

        return v;
    }

    @Override
    public long getItemId(int position) {
        // Uses the discount's own id, so the id stays the same when filtering changes positions.
        return mFiltered == null ? -1 : getItem(position).getId();
    }

    @Override
    public Discount getItem(int position) {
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

    public void setOnPublishListener(OnPublishListener listener) {
        mOnPublishListener = listener;
    }

    public interface OnPublishListener {
        public void onPublish();
    }

    /**
     * Caches the row's subviews and applies their fonts once, when the row is inflated.
     */
    public static class DiscountViewHolder {
        public TextView title;

        public TextView exhibitor;

        public TextView date;

        public TextView quota;

        public TextView currency;

        public CircleLogoView logo;

        public ImageView clock;

        public RelativeLayout quotaLayout;

        public DiscountViewHolder(View v) {
            title = (TextView) v.findViewById(R.id.title);
            exhibitor = (TextView) v.findViewById(R.id.exhibitor_name);
            date = (TextView) v.findViewById(R.id.date);
            quota = (TextView) v.findViewById(R.id.quota);
            currency = (TextView) v.findViewById(R.id.quota_currency);
            logo = (CircleLogoView) v.findViewById(R.id.discount_logo);
            clock = (ImageView) v.findViewById(R.id.date_image);
            quotaLayout = (RelativeLayout) v.findViewById(R.id.quota_layout);

            title.setTypeface(FontWrapper.lightTypeface(v.getContext()));
            date.setTypeface(FontWrapper.regularTypeface(v.getContext()));
            exhibitor.setTypeface(FontWrapper.lightTypeface(v.getContext()));
            currency.setTypeface(FontWrapper.regularTypeface(v.getContext()));
            quota.setTypeface(FontWrapper.lightTypeface(v.getContext()));
        }
    }
}
