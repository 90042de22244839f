/*
 * Supplies check-in rows to a list and filters them by a text query. setData keeps the caller's
 * list as the unfiltered source and shows a copy of it. The Filter builds a new shown list from
 * the source on a worker thread, and publishResults swaps it in, calls the listener and redraws.
 * getView binds each row's exhibitor text, logo, action buttons and expand state. Expand state
 * lives in a set of exhibitor ids shared by all rows, so recycled views show the right state. The
 * photo and long-press actions cast the context to PhotoTaker and CheckinsActivity.
 */
package com.brataro.adfairs.expoxxi.activities.checkin;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.PhotoTaker;
import com.brataro.adfairs.expoxxi.activities.checkin.attachments.AttachmentsActivity;
import com.brataro.adfairs.expoxxi.activities.checkin.attachments.EditContactActivity;
import com.brataro.adfairs.expoxxi.activities.checkin.attachments.EditNoteActivity;
import com.brataro.adfairs.expoxxi.activities.exhibitors.ExhibitorDetailActivity;
import com.brataro.adfairs.expoxxi.model.Checkin;
import com.brataro.adfairs.expoxxi.model.Exhibitor;
import com.brataro.adfairs.expoxxi.utils.FontWrapper;
import com.brataro.adfairs.expoxxi.utils.ViewUtils;
import com.brataro.adfairs.expoxxi.views.universal.CircleLogoView;
import com.brataro.adfairs.expoxxi.views.universal.ExpandableLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CheckinsAdapter extends BaseAdapter implements Filterable {

    private Context mContext;
    private OnPublishListener mOnPublishListener;
    /**
     * Holds the last raw constraint given to performFiltering, written on the filter's worker
     * thread.
     */
    public CharSequence mPreviousFilter = "";
    /**
     * Unfiltered source for filtering. It is the very list passed to setData, not a copy.
     */
    private List<Checkin> mCheckinsOrig = new ArrayList<>();
    /**
     * The list that getCount, getItem and getView read.
     */
    private List<Checkin> mCheckins = new ArrayList<>();
    /**
     * Exhibitor ids whose rows are expanded. Keying by id rather than position keeps the state
     * right when rows are recycled or reordered by filtering.
     */
    private Set<Integer> mExpandedSet = new HashSet<>();
    private Checkin.CheckinComparator mCheckinComparator = new Checkin.CheckinComparator();
    public static final String TAG = "ExhibitorsAdapter TestD";
    private int separatorColor;
    /**
     * Expand button of the view most recently bound at position 0. It is used only by
     * performFirstClicked.
     */
    private ImageView mExpandBtn;

    public CheckinsAdapter(Context context, OnPublishListener onPublish) {
        // With a null context nothing is stored, so mContext and the listener stay null and
        // separatorColor stays 0.
        if (context != null) {
            mContext = context;
            mOnPublishListener = onPublish;
            separatorColor = mContext.getResources().getColor(R.color.separatorColor);
        }
    }

    /**
     * Resets the shown rows to the whole list, whatever mPreviousFilter holds. The caller's later
     * changes to data reach the screen only on the next filter pass.
     */
    public void setData(List<Checkin> data) {
        mCheckins = new ArrayList<>(data);
        mCheckinsOrig = data;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.checkin_list_row, null);
            ExhibitorViewHolder exhibitorViewHolder = new ExhibitorViewHolder(convertView);
            convertView.setTag(exhibitorViewHolder);
        }

        ExhibitorViewHolder holder = (ExhibitorViewHolder) convertView.getTag();
        final Checkin checkin = getItem(position);
        // Positions past the end, or check-ins without an exhibitor, return the view without
        // rebinding its text or listeners.
        if (checkin == null) {
            return convertView;
        }
        final Exhibitor exhibitor = checkin.getExhibitor();
        if (exhibitor == null) {
            return convertView;
        }

        // Captured once so that each click listener below acts on this row's check-in, even after
        // the view is recycled.
        final long checkinId = checkin.getCheckinId();

        holder.title.setText(exhibitor.title);
        holder.subText.setText(exhibitor.getLocationString(mContext));
        ViewUtils.manageLogo(exhibitor, holder.exhibitorLogoImageView);

        holder.addNote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditNoteActivity.startActivity(mContext, checkinId, -1L);
            }
        });

        // Requires mContext to implement PhotoTaker, since the click handler casts it.
        holder.addPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PhotoTaker) mContext).takePhoto(checkinId);
            }
        });

        holder.addContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditContactActivity.startActivity(mContext, checkinId, -1L);

            }
        });

        final ExpandableLayout expandableLayout = holder.expandableLayout;
        final ImageView expandBtn = holder.expandBtn;

        // Clears any listener on the row root, so taps are handled only by the child views bound
        // below.
        convertView.setOnClickListener(null);

        // Overwritten each time position 0 is bound, so it points at whichever view currently
        // shows the first row.
        if (position == 0) {
            mExpandBtn = expandBtn;
        }

        // Applies the stored state without animation on every bind. A rotation of 180 marks an
        // expanded row and 0 a collapsed one, matching the toggle below.
        if (mExpandedSet.contains(exhibitor.exhibitorID)) {
            holder.expandableLayout.setExpanded();
            expandBtn.setRotation(180f);
        } else {
            holder.expandableLayout.setCollapsed();
            expandBtn.setRotation(0f);
        }


        expandBtn.getDrawable().setColorFilter(separatorColor, PorterDuff.Mode.SRC_ATOP);

        // Toggles expansion and records it in mExpandedSet. For example, tapping a collapsed row
        // of exhibitor 42 adds 42, so any later bind of that exhibitor shows it expanded. Both
        // branches start a 200 ms arrow rotation.
        expandBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mExpandedSet.contains(exhibitor.exhibitorID)) {
                    expandBtn.animate().rotation(0f).setDuration(200);
                    expandableLayout.collapse();
                    mExpandedSet.remove(exhibitor.exhibitorID);
                } else {
                    expandableLayout.expand();
                    expandBtn.animate().rotation(180f).setDuration(200);
                    mExpandedSet.add(exhibitor.exhibitorID);

                }
            }
        });

        holder.attachments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AttachmentsActivity.start(mContext, exhibitor.fairID, checkinId);
            }
        });

        // Opens the exhibitor's detail screen, passing its id as a long under the
        // "exhibitor_server_id" extra.
        holder.exhibitorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ExhibitorDetailActivity.class);
                long exhId = exhibitor.exhibitorID;
                intent.putExtra("exhibitor_server_id", exhId);
                mContext.startActivity(intent);
            }
        });

        // Casts mContext to CheckinsActivity. Returning true consumes the long press, so no normal
        // click follows it.
        holder.exhibitorLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ((CheckinsActivity) mContext).onLongCheckinClicked(checkin);
                return true;
            }
        });


        return convertView;
    }

    /**
     * Simulates a tap on the first row's expand button with the click sound muted, toggling that
     * row. It needs position 0 to have been bound first, because mExpandBtn is null until then.
     */
    public void performFirstClicked() {
        mExpandBtn.setSoundEffectsEnabled(false);
        mExpandBtn.performClick();
        mExpandBtn.setSoundEffectsEnabled(true);

    }

    /**
     * Only records the id. The row shows as expanded at its next bind, since nothing here redraws
     * the list.
     */
    public void addExpandedItem(int exhId) {
        mExpandedSet.add(exhId);
    }

    @Override
    public long getItemId(int position) {
        // Returns -1 when the position has no check-in.
        return (mCheckins != null && getItem(position) != null) ? getItem(position).getId() : -1;
    }

    @Override
    public int getCount() {
        return mCheckins != null ? mCheckins.size() : 0;
    }

    @Override
    public Checkin getItem(int position) {
        // Positions at or beyond the size give null, and getView treats that as an empty row.
        return position < mCheckins.size() ? mCheckins.get(position) : null;
    }

    public static class ExhibitorViewHolder {

        @InjectView(R.id.expandable_row) public ExpandableLayout expandableLayout;
        @InjectView(R.id.exhibitor_layout) public LinearLayout exhibitorLayout;
        @InjectView(R.id.exhibitorLogo) public CircleLogoView exhibitorLogoImageView;
        @InjectView(R.id.exhibitorText) public TextView title;
        @InjectView(R.id.exhibitorSubText) public TextView subText;
        @InjectView(R.id.add_note) public ImageView addNote;
        @InjectView(R.id.add_photo) public ImageView addPhoto;
        @InjectView(R.id.add_contact) public ImageView addContact;
        @InjectView(R.id.expand) public ImageView expandBtn;
        @InjectView(R.id.attachments) public ImageView attachments;

        /**
         * Injection must come first, because the typeface calls use the title and subText fields
         * that it sets.
         */
        public ExhibitorViewHolder(View itemView) {
            ButterKnife.inject(this, itemView);
            title.setTypeface(FontWrapper.lightTypeface(itemView.getContext()));
            subText.setTypeface(FontWrapper.regularTypeface(itemView.getContext()));
        }
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    Filter filter = new Filter() {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Records the constraint before it is lower-cased below.
            mPreviousFilter = constraint;
            FilterResults results = new FilterResults();
            final ArrayList<Checkin> tempList = new ArrayList<>();
            final ArrayList<Checkin> promotedTemp = new ArrayList<>();

            // A null or empty query restores every source item in source order, without sorting.
            if (constraint == null || constraint.length() == 0) {
                tempList.addAll(mCheckinsOrig);
            } else {
                constraint = constraint.toString().toLowerCase();
                // Match on title, then main category, then any exhibitor tag
                for (Checkin checkins : mCheckinsOrig) {
                    // Matching is a case-insensitive substring test, and each check-in is added at
                    // most once. For example, the query "Wood" becomes "wood", so a check-in
                    // titled "Oak Furniture" whose exhibitor has the tag "Woodwork" is added
                    // through the tag loop. The title must be non-null, and the tag list must be
                    // non-null when it is reached.
                    if (checkins.getTitle().toLowerCase().contains(constraint)) {
                        tempList.add(checkins);
                    } else if (checkins.getExhibitor() != null) {
                        if (checkins.getExhibitor().mainCategoryName != null &&
                                checkins.getExhibitor().mainCategoryName.toLowerCase().contains(constraint)) {
                            tempList.add(checkins);
                        } else if (checkins.getExhibitor() != null) {
                            for (String category : checkins.getExhibitor().tags) {
                                if (category.toLowerCase().contains(constraint)) {
                                    tempList.add(checkins);
                                    break;
                                }
                            }
                        }
                    }
                }
                // Only query results are sorted by CheckinComparator; unfiltered results keep
                // source order.
                Collections.sort(tempList, mCheckinComparator);
            }

            results.count = tempList.size();
            results.values = new CheckinsResults(tempList, promotedTemp);
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread. The shown list changes only when results carry values, and
            // the listener is told before the list redraws.
            if (results != null && results.values != null) {
                mCheckins = ((CheckinsResults) results.values).checkins;
            }
            if (mOnPublishListener != null) {
                mOnPublishListener.onPublish();
            }
            notifyDataSetChanged();
        }
    };

    private class CheckinsResults {
        List<Checkin> checkins;
        List<Checkin> promoted;

        public CheckinsResults(List<Checkin> checkins, List<Checkin> promoted) {
            this.checkins = checkins;
            this.promoted = promoted;
        }
    }

    /**
     * Called after each filter result is published, just before the adapter refreshes its rows.
     */
    public interface OnPublishListener {
        void onPublish();
    }
}
