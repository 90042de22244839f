/*
 * Supplies list rows for exhibitor categories; setData swaps in a new list and triggers a redraw.
 * Each row keeps a CategoriesViewHolder in its tag, so a recycled row reuses its looked-up text
 * views.
 */
package com.brataro.adfairs.expoxxi.activities.admarket;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.model.ExhibitorCategory;
import com.brataro.adfairs.expoxxi.utils.ViewUtils;

import java.util.List;

public class ShopCategoriesAdapter extends BaseAdapter {
	private Context mContext;
	private List<ExhibitorCategory> mCategories;

	public ShopCategoriesAdapter(Context context) {
		this.mContext = context;
	}

	public void setData(List<ExhibitorCategory> list) {
		this.mCategories = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent; the holder is created only for new rows and is reused
			// whenever convertView is recycled.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.shop_categories_row, null);
			CategoriesViewHolder categoriesViewHolder = new CategoriesViewHolder(convertView);
			convertView.setTag(categoriesViewHolder);
		}

		ExhibitorCategory current = mCategories.get(position);
		CategoriesViewHolder holder = (CategoriesViewHolder) convertView.getTag();

		String title = current.name;

		// A missing name and the no-category entry both show the localized no-category label.
		if(title == null || current.noCategory) {
			title = mContext.getResources().getString(R.string.exhibitors_filter_no_category);
		}

		// The count is put into the name text only when hasCategories is true; categoryNumberTv is
		// not written here.
		if(current.hasCategories()) {
			ViewUtils.setText(holder.categoryNameTv, mContext.getString(R.string.exhibitor_category_count, title, current.count));
		} else {
			ViewUtils.setText(holder.categoryNameTv, title);
		}

		return convertView;
	}

	@Override
	public long getItemId(int position) {
		// While no data is set, getCount is 0, so getView and getItem are not called on the null
		// list.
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

	static public class CategoriesViewHolder {
		@InjectView(R.id.category_text) public TextView categoryNameTv;
		@InjectView(R.id.category_number) public TextView categoryNumberTv;

		public CategoriesViewHolder(View view) {
			ButterKnife.inject(this, view);
		}
	}
}
