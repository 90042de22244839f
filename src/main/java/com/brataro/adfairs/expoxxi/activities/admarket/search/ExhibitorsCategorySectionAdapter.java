/*
 * Binds a list of exhibitors to rows inflated from exhibitor_row and shows a category header above
 * a row whenever its main category differs from the row before it. setData copies the given list
 * into the adapter's own list and refreshes the view. getView compares each item with its
 * predecessor through getItem, so headers come out right only when callers pass a list already
 * grouped by category. The view holder caches each row's views and fonts, so recycled rows skip
 * those lookups.
 */
package com.brataro.adfairs.expoxxi.activities.admarket.search;

import android.content.Context;
import android.text.TextUtils;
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

/**
 * Adapter that shows a list of exhibitors as in {@link com.brataro.adfairs.expoxxi.activities.exhibitors.ExhibitorsAdapter ExhibitorsAdapter}.<br/>
 * The main difference is the headers separating sections showing the exhibitor main category.<br/>
 * This requires to use a slightly different exhibitor_row.xml which has the header formatting.
 * <br/>
 * The order of exhibitors NEEDS TO BE: first sort by category, then by name. Otherwise it will not work properly. <br/>
 * Exhibitors with no category will have the value of the string resource {@code R.string.exhibitors_filter_no_category}.
 */
public class ExhibitorsCategorySectionAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * The adapter owns this copy: setData replaces its contents rather than the reference, so
	 * later changes to the caller's list do not reach the adapter.
	 */
	private List<Exhibitor> mExhibitors = new ArrayList<>();
	private String mNoCategoryName = "";

	public ExhibitorsCategorySectionAdapter(Context context) {
		if (context != null) {
			mContext = context;
		}
	}

	/**
	 * A null argument empties the list instead of failing.
	 */
	public void setData(List<Exhibitor> exhibitors) {
		mExhibitors.clear();
		if (exhibitors != null) {
			mExhibitors.addAll(exhibitors);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ExhibitorViewHolder holder;
		View view;

		if (convertView == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.exhibitor_row, null);
			holder = new ExhibitorViewHolder(view);
			view.setTag(holder);
		} else {
			view = convertView;
		}

		// Read back from the tag in both branches, so a recycled row reuses the holder created
		// when it was first inflated.
		holder = (ExhibitorViewHolder) view.getTag();

		Exhibitor exhibitor = getItem(position);
		if (exhibitor != null) {
			Exhibitor previousExhibitor = null;
			if (position != 0) {
				previousExhibitor = getItem(position - 1);
			}

			// Position 0 always gets a header, since it has no predecessor to compare with.
			boolean isFirstCategoryElement = true,
					firstAndOnlyExhibitor = position == 0;

			// The comparison below uses the raw name, before the no-category substitution, so
			// consecutive exhibitors with empty names still share one header. Example: categories
			// "Food", "Food", "Toys" give headers at positions 0 and 2 only.
			String categoryName = exhibitor.getMainCategoryName();

			/*
			 * If this is an exhibitor other than the first one in the list and its category is the same as
			 * the previous exhibitor's, then it is not the first exhibitor in the category
			 */
			if (previousExhibitor != null &&    //is not the first
				   TextUtils.equals(categoryName, previousExhibitor.getMainCategoryName())) {  //has the same category name

				isFirstCategoryElement = false;
			}

			//if no category or empty name
			if (categoryName == null || categoryName.isEmpty()) {
				categoryName = mContext.getResources().getString(R.string.exhibitors_filter_no_category);
			}

			// Kept on the holder so anything reading the row's tag can tell which exhibitor the
			// row shows.
			holder.exhibitorId = exhibitor.exhibitorID;

			//if neither the first exhibitor nor the first in the category, both lines are gone
			if (!firstAndOnlyExhibitor && !isFirstCategoryElement) {
				holder.sectionHeaderLine.setVisibility(View.GONE);
				holder.sectionHeaderText.setVisibility(View.GONE);
			} else {//either is first exhibitor or first in category
				holder.sectionHeaderLine.setVisibility(View.VISIBLE);
				holder.sectionHeaderText.setVisibility(View.VISIBLE);

				// Header text is upper-cased, so "Food" shows as "FOOD".
				holder.sectionHeaderText.setText(categoryName.toUpperCase());
			}

			holder.title.setText(exhibitor.title);

			holder.subText.setText(exhibitor.getLocationString(mContext));

			holder.exhibitorLogoImageView.setPromotedIconVisible(exhibitor.isPromoted, false);
			holder.exhibitorLogoImageView.setShowBorder(exhibitor.isPromoted);
			holder.exhibitorLogoImageView.setFavoritesIconVisible(exhibitor.isFavourite, false);

			ImageLoader.getInstance().displayImage(exhibitor.logoURL, holder.exhibitorLogoImageView.getImageView());
		}


		return view;
	}

	@Override
	public int getCount() {
		return mExhibitors.size();
	}

	@Override
	public Exhibitor getItem(int i) {
		// An index past the end returns null, which getView skips and getItemId maps to 0.
		return i < mExhibitors.size() ? mExhibitors.get(i) : null;
	}

	@Override
	public long getItemId(int i) {
		Exhibitor exhibitor = getItem(i);
		return exhibitor != null ? exhibitor.getId() : 0;
	}

	/**
	 * Holds a row's views, found once per inflated row, plus the id of the exhibitor last bound to
	 * it.
	 */
	public static class ExhibitorViewHolder {

		public TextView title, subText, sectionHeaderText;
		public CircleLogoView exhibitorLogoImageView;
		public int exhibitorId;
		public View sectionHeaderLine;

		public ExhibitorViewHolder(View root) {
			sectionHeaderText = (TextView) root.findViewById(R.id.sectionHeaderText);
			sectionHeaderLine = root.findViewById(R.id.sectionHeaderLine);
			exhibitorLogoImageView = (CircleLogoView) root.findViewById(R.id.exhibitorLogo);
			title = (TextView) root.findViewById(R.id.exhibitorText);
			subText = (TextView) root.findViewById(R.id.exhibitorSubText);

			sectionHeaderText.setTypeface(FontWrapper.lightTypeface(root.getContext()));
			title.setTypeface(FontWrapper.lightTypeface(root.getContext()));
			subText.setTypeface(FontWrapper.regularTypeface(root.getContext()));
		}

	}
}
