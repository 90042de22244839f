/*
 * Feeds a list with rows for the venue selected on the map. A Stand gives one row per entry in its
 * exhibitors() list, any other non-null venue gives a single row showing itself, and null gives no
 * rows. getCount and getItem branch on selectedVenue in the same way. getView fetches each row's
 * model through getItem and fills a reused exhibitor_row layout through the ExhibitorViewHolder
 * stored in the view's tag.
 */
package com.brataro.adfairs.expoxxi.activities.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.activeandroid.Model;
import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.model.EventSpot;
import com.brataro.adfairs.expoxxi.model.Exhibitor;
import com.brataro.adfairs.expoxxi.model.POI;
import com.brataro.adfairs.expoxxi.model.Stand;
import com.brataro.adfairs.expoxxi.model.Venue;
import com.brataro.adfairs.expoxxi.utils.FontWrapper;
import com.brataro.adfairs.expoxxi.utils.ViewUtils;
import com.brataro.adfairs.expoxxi.views.universal.CircleLogoView;

/**
 * Adapter listing the exhibitors of a selected stand, or the selected venue itself
 */
public class MapVenuesAdapter extends BaseAdapter {

    private Context context;

    public Venue selectedVenue;

    public MapVenuesAdapter(Context context, Venue venue) {
        this.context = context;
        this.selectedVenue = venue;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ExhibitorViewHolder viewHolder;

        // Only a freshly inflated row gets a new holder. A recycled view already carries one in
        // its tag, so the view lookups in ExhibitorViewHolder run once per row view.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.exhibitor_row, null);
            viewHolder = new ExhibitorViewHolder(view);
            view.setTag(viewHolder);
        }

        viewHolder = (ExhibitorViewHolder) view.getTag();

        Model model = getItem(position);

        // The section header views of exhibitor_row are hidden for every row of this list.
        viewHolder.sectionHeaderLine.setVisibility(View.GONE);
        viewHolder.sectionHeaderText.setVisibility(View.GONE);

        // This is fallback text: a Stand row or a null model first gets the no-data title and the
        // model's toString (or empty text) with no logo. For a Stand whose row holds an Exhibitor,
        // the next branch then overwrites the title, subtext and logo.
        if (selectedVenue instanceof Stand || model == null) {
            viewHolder.title.setText(FontWrapper.attributedBoldString(context, context.getString(R.string.map_no_data)));
            viewHolder.subText.setText(FontWrapper.attributedBoldString(context, model == null ? "" : model.toString()));
            viewHolder.exhibitorLogoImageView.setVisibility(View.GONE);
        }

        if (model instanceof Exhibitor) {
            Exhibitor exhibitor = (Exhibitor) model;
            viewHolder.title.setText(exhibitor.title);
            viewHolder.subText.setText(exhibitor.getLocationString(context));
            viewHolder.exhibitorLogoImageView.setVisibility(View.VISIBLE);
            ViewUtils.manageLogo(exhibitor, viewHolder.exhibitorLogoImageView);
        } else if (model instanceof EventSpot || model instanceof POI) {
            viewHolder.title.setText(((Venue) model).getNameString());
            viewHolder.subText.setText(((Venue) model).getLocationString(context));
            viewHolder.exhibitorLogoImageView.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public long getItemId(int i) {
        // Uses the ActiveAndroid model's database id as the row id.
        return getItem(i).getId();
    }

    @Override
    public int getCount() {
        if (selectedVenue == null) {
            return 0;
        } else if (selectedVenue instanceof Stand) {
            // An empty exhibitor list yields zero rows.
            return ((Stand) selectedVenue).exhibitors().isEmpty() ? 0 : ((Stand) selectedVenue).exhibitors().size();
        } else {
            return 1;
        }
    }

    @Override
    public Model getItem(int i) {
        if (selectedVenue == null) {
            return null;
        } else if (selectedVenue instanceof Stand) {
            // Position i indexes the Stand's exhibitors() list directly; an empty list gives null.
            return ((Stand) selectedVenue).exhibitors().isEmpty() ? null : ((Stand) selectedVenue).exhibitors().get(i);
        } else {
            // Every position maps to the venue itself, matching the single row reported by
            // getCount.
            return selectedVenue;
        }
    }

    /**
     * Caches a row's child views so getView avoids repeated findViewById calls; the typefaces are
     * set once, when the holder is built.
     */
    public static class ExhibitorViewHolder {
        public TextView sectionHeaderText;
        public View sectionHeaderLine;
        public CircleLogoView exhibitorLogoImageView;
        public TextView title;
        public TextView subText;

        public ExhibitorViewHolder(View v) {
            sectionHeaderText = (TextView) v.findViewById(R.id.sectionHeaderText);
            sectionHeaderLine = v.findViewById(R.id.sectionHeaderLine);
            exhibitorLogoImageView = (CircleLogoView) v.findViewById(R.id.exhibitorLogo);
            title = (TextView) v.findViewById(R.id.exhibitorText);
            subText = (TextView) v.findViewById(R.id.exhibitorSubText);

            sectionHeaderText.setTypeface(FontWrapper.lightTypeface(v.getContext()));
            title.setTypeface(FontWrapper.lightTypeface(v.getContext()));
            subText.setTypeface(FontWrapper.regularTypeface(v.getContext()));
        }
    }
}
