/*
 * Supplies the rows of the favourite exhibitors list from its own list, filled by setData, and
 * draws each row with the exhibitor_row layout. Inflated rows keep a FavoriteExhibitorViewHolder
 * in their tag so recycled rows skip the view lookups. getView compares each row's fairID with the
 * row before and shows a fair header only where it changes, so the list reads as fair sections
 * when rows of one fair are adjacent. removeItem drops a single exhibitor and refreshes the list.
 */
package com.brataro.adfairs.expoxxi.activities.menu.exhibitors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.model.Exhibitor;
import com.brataro.adfairs.expoxxi.utils.FontWrapper;
import com.brataro.adfairs.expoxxi.views.universal.CircleLogoView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FavoriteExhibitorsAdapter extends BaseAdapter{

    private List<Exhibitor> exhibitors = new ArrayList<Exhibitor>();
    private Context context;

    public FavoriteExhibitorsAdapter(Context context) {
        this.context = context;
    }

    /**
     * Copies the entries into the adapter's own list, so later changes to the caller's list are
     * not seen; a null argument just empties the list.
     */
    public void setData(List<Exhibitor> data) {
        exhibitors.clear();
        if (data != null) {
            exhibitors.addAll(data);
        }
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        return exhibitors==null?0:exhibitors.size();
    }

    @Override
    public Exhibitor getItem(int i) {
        // Throws IndexOutOfBoundsException for a position outside the current list.
        return exhibitors.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is the exhibitor's database id.
        return exhibitors.get(i).getId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The header decision needs the previous row: for fairIDs [3, 3, 5] headers appear on rows
        // 0 and 2; for [3, 5, 3] every row gets one.
        final Exhibitor exhibitor = getItem(i);
        Exhibitor previousExhibitor = null;
        if (i != 0) {
            previousExhibitor = getItem(i - 1);
        }
        // a fair header is shown above the first exhibitor of each fair
        boolean isFirstFairElement = (previousExhibitor == null || previousExhibitor.fairID != exhibitor.fairID) ? true : false;


        // A recycled view keeps its holder, and every field below is set on each bind so no header
        // visibility or icon carries over from the row it showed before.
        if(view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.exhibitor_row, null);
            FavoriteExhibitorViewHolder holder = new FavoriteExhibitorViewHolder(view);
            view.setTag(holder);
        }

        FavoriteExhibitorViewHolder holder = (FavoriteExhibitorViewHolder)view.getTag();
        holder.titleTextView.setText(exhibitor.title);
        holder.descriptionTextView.setText(exhibitor.getLocationString(context));
        // The promoted icon and logo border follow isPromoted, and the favourite icon follows
        // isFavourite.
        holder.exhibitorLogoImageView.setPromotedIconVisible(exhibitor.isPromoted,exhibitor.isPromoted);
        holder.exhibitorLogoImageView.setShowBorder(exhibitor.isPromoted);
        holder.exhibitorLogoImageView.setFavoritesIconVisible(exhibitor.isFavourite, exhibitor.isFavourite);

        ImageLoader.getInstance().displayImage(exhibitor.logoURL, holder.exhibitorLogoImageView.getImageView());
        holder.fairHeaderText.setVisibility(isFirstFairElement ? View.VISIBLE : View.GONE);
        holder.fairTextLine.setVisibility(isFirstFairElement ? View.VISIBLE : View.GONE);
        // Section headers from the shared row layout are always hidden in this list.
        holder.sectionHeaderText.setVisibility(View.GONE);
        holder.sectionHeaderLine.setVisibility(View.GONE);
        // The header text is only set when the header is visible; a hidden header may keep stale
        // text.
        if (isFirstFairElement) holder.fairHeaderText.setText(exhibitor.fairEvent.title);


        return view;
    }
    /**
     * Removes the first entry equal to the given exhibitor and redraws; a missing exhibitor leaves
     * the list unchanged.
     */
    public void removeItem(Exhibitor exhibitor){
        if(exhibitors != null && !exhibitors.isEmpty()) {
            exhibitors.remove(exhibitor);
            notifyDataSetChanged();
        }
    }

    /**
     * Caches the row's child views and sets the regular typeface once per inflated row rather than
     * on every bind.
     */
    public static class FavoriteExhibitorViewHolder {
        public TextView titleTextView , sectionHeaderText,descriptionTextView;
        private View sectionHeaderLine;
        public View fairTextLine;
        private TextView fairHeaderText;

        public CircleLogoView exhibitorLogoImageView;

        public FavoriteExhibitorViewHolder(View view) {
            fairHeaderText = (TextView) view.findViewById(R.id.fairHeaderText);
            sectionHeaderText = (TextView) view.findViewById(R.id.sectionHeaderText);
            fairTextLine = view.findViewById(R.id.fairHeaderLine);
            exhibitorLogoImageView = (CircleLogoView) view.findViewById(R.id.exhibitorLogo);
            titleTextView = (TextView) view.findViewById(R.id.exhibitorText);
            descriptionTextView = (TextView) view.findViewById(R.id.exhibitorSubText);
            sectionHeaderLine = view.findViewById(R.id.sectionHeaderLine);
            sectionHeaderText.setTypeface(FontWrapper.regularTypeface(view.getContext()));
            titleTextView.setTypeface(FontWrapper.regularTypeface(view.getContext()));
            descriptionTextView.setTypeface(FontWrapper.regularTypeface(view.getContext()));
            fairHeaderText.setTypeface(FontWrapper.regularTypeface(view.getContext()));

        }
    }

}
