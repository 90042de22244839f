/*
 * Feeds exhibitor categories into a list as checkbox rows. Each row shows the category name with
 * its count, an optional description, and a checked state taken from the category's filtered flag.
 * Callers hand over the list with setData. getView inflates a row once, keeps a
 * CategoriesViewHolder in the row's tag, and refills it from the category at that position on
 * every call, recycled rows included. A null list makes the adapter report zero items.
 */
package com.brataro.adfairs.expoxxi.activities.exhibitors;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.model.ExhibitorCategory;

import java.util.List;

public class CategoriesAdapter extends BaseAdapter {
    private static final String TAG = "CategoriesAdapter";

    /**
     * The list is held by reference, not copied, so changes the caller makes appear at the next
     * redraw or notify.
     */
    private List<ExhibitorCategory> mCategories;
    private Context mContext;

    private OnItemCleckedListener mOnItemClickedListener;

    private OnPublishListener mOnPublishListener;

    public CategoriesAdapter(Context context) {
        this.mContext = context;
    }

    public void setData(List<ExhibitorCategory> categories) {
        setData(categories, true);
    }

    /**
     * Passing false swaps the list without notifying, which leaves the refresh to the caller.
     */
    public void setData(List<ExhibitorCategory> categories, boolean refresh) {
        mCategories = categories;
        if (refresh) {
            notifyDataSetChanged();
        }
    }

    public void setOnItemCleckedListener(OnItemCleckedListener listener) {
        mOnItemClickedListener = listener;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only new rows are inflated and given a holder; recycled rows reuse the holder stored in
        // their tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.categories_row, null);

            CategoriesViewHolder categoriesViewHolder = new CategoriesViewHolder(convertView);

            convertView.setTag(categoriesViewHolder);
        }

        ExhibitorCategory current = mCategories.get(position);

        CategoriesViewHolder holder = (CategoriesViewHolder) convertView.getTag();
        String title = current.name;
        String description = current.desc;
        // Categories with no name, or flagged noCategory, show the no-category label instead.
        if (title == null || current.noCategory) {
            title = mContext.getResources().getString(R.string.exhibitors_filter_no_category);
        }

        // A category named "Shoes" with count 12, for example, shows "Shoes (12)".
        String cateogryName = title + " ("+ mCategories.get(position).count +")";

        holder.categoryName.setText(cateogryName);
        holder.categoryDescritpion.setText(description);
        holder.checkbox.setChecked(current.filtered);
        holder.checkbox.refreshDrawableState();

        // Visibility is set in both branches because a recycled row may still be in the other
        // state.
        if (description == null || "".equals(description)) {
            holder.categoryDescritpion.setVisibility(View.GONE);
        } else {
            holder.categoryDescritpion.setVisibility(View.VISIBLE);
        }

        holder.checkbox.setChecked(mCategories.get(position).filtered);

        return convertView;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they change whenever the list is reordered.
        return mCategories == null ? -1 : position;
    }

    @Override
    public ExhibitorCategory getItem(int position) {
        return mCategories == null ? null : mCategories.get(position);
    }

    @Override
    public int getCount() {
        return mCategories == null ? 0 : mCategories.size();
    }

    public static class CategoriesViewHolder {
        @InjectView(R.id.clickable_checkbox_layout)
        public LinearLayout clickableLayout;

        @InjectView(R.id.checkbox)
        public AppCompatCheckBox checkbox;

        @InjectView(R.id.category_name)
        public TextView categoryName;

        @InjectView(R.id.category_description)
        public TextView categoryDescritpion;

        public CategoriesViewHolder(View view) {
            ButterKnife.inject(this, view);

        }
    }

    public interface OnItemCleckedListener {
        void onItemClicked();
    }

    public interface OnPublishListener {
        void onPublish();
    }
}
