/*
 * Shows one exhibitor's discounts as list rows, each with a title, date text, an optional
 * value-and-currency block and a description. setData(Exhibitor) fetches the exhibitor's active
 * discounts for its fair and passes them to setData(List). That method replaces the contents of
 * the adapter's own list and notifies the view. getView then fills a DiscountsViewHolder stored in
 * each row's tag.
 */
package com.brataro.adfairs.expoxxi.activities.exhibitors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.model.Discount;
import com.brataro.adfairs.expoxxi.model.Exhibitor;
import com.brataro.adfairs.expoxxi.utils.FontWrapper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ExhibitorDiscountsAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Never null: the list is created here and is only cleared and refilled, with setData copying
     * the caller's items into it.
     */
    private List<Discount> mList = new ArrayList<>();

    @SuppressWarnings("unused")
    public static final int DAY_MS = 86400000;

    public ExhibitorDiscountsAdapter(Context context) {
        mContext = context;
    }

    /**
     * The old items are always cleared and the list is notified. With null the list stays empty
     * and false is returned.
     */
    public boolean setData(List<Discount> list) {
        mList.clear();
        boolean changedData = false;
        if (list != null) {
            mList.addAll(list);
            changedData = true;
        }
        notifyDataSetChanged();
        return changedData;
    }

    /**
     * The exhibitor's fairID and id select the discounts. The result follows setData(List), so it
     * is true whenever the lookup returns a non-null list, even an empty one.
     */
    public boolean setData(Exhibitor exhibitor) {
        List<Discount> mDiscounts = Discount.getActiveByExhibitor(exhibitor.fairID,exhibitor.getId());
        return setData(mDiscounts);
    }

    @SuppressWarnings("unused")
    private List<Discount> loadFakeData() {
        List<Discount> mDiscounts = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            Discount discount = new Discount();
            discount.title = "Super Tytuł " + 1;
            discount.description = "Bardzo długi opis uświadczający usera " +
                    "dlaczego ten rabat jest tak niesamowicie cenny" + 1;
            switch (i % 3) {
                case 0:
                    discount.kind = 1;
                    discount.currency = "%";
                    break;
                case 1:
                    discount.kind = 2;
                    discount.currency = "PLN";
                    break;
                case 2:
                    discount.kind = 3;
                    discount.currency = "";
                    break;
            }
            discount.value = i * 20;
            discount.start_date = new Date();
            discount.end_date = new Date(discount.start_date.getTime() + 432000000L);
            mDiscounts.add(discount);
        }
        return mDiscounts;
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Discount getItem(int position) {
        // A position at or past the end gives null instead of throwing.
        return mList != null && position < mList.size() ? mList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the discounts' own discountID values, so they stay the same when the list
        // order changes.
        return mList == null ? -1 : getItem(position).discountID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated and given a holder only when there is no view to recycle.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.discounts_list_row_exhibitor,
                    null);

            DiscountsViewHolder discountsViewHolder = new DiscountsViewHolder(convertView);

            convertView.setTag(discountsViewHolder);
        }

        DiscountsViewHolder holder = (DiscountsViewHolder) convertView.getTag();
        Discount discount = getItem(position);

        holder.title.setText(discount.title);
        // Discount.setDateText formats this discount's dates into the holder's date view.
        Discount.setDateText(mContext, discount, holder.date, null);
        holder.quota.setText(discount.getValueStr());
        holder.currency.setText(discount.getCurrencyStr());
        holder.description.setText(discount.description);

        // The value block is hidden when the discount has neither a value nor a currency string.
        // It is shown otherwise, which resets recycled rows.
        if (discount.hasValueOrCurrencyStr()) {
            holder.quotaLayout.setVisibility(View.VISIBLE);
        } else {
            holder.quotaLayout.setVisibility(View.GONE);
        }
        return convertView;
    }

    public static class DiscountsViewHolder {
        public TextView title;
        public TextView date;
        public TextView exhibitor;
        public TextView description;
        public TextView quota;
        public TextView currency;
        public RelativeLayout quotaLayout;

        /**
         * Views are looked up once per inflated row. The light description typeface is set here,
         * so recycled rows keep it without it being applied again.
         */
        public DiscountsViewHolder(View view) {
            title = (TextView) view.findViewById(R.id.title);
            date = (TextView) view.findViewById(R.id.date);
            quota = (TextView) view.findViewById(R.id.quota);
            currency = (TextView) view.findViewById(R.id.quota_currency);
            description = (TextView) view.findViewById(R.id.description);
            description.setTypeface(FontWrapper.lightTypeface(view.getContext()));
            quotaLayout = (RelativeLayout) view.findViewById(R.id.quota_layout);
        }

    }
}
