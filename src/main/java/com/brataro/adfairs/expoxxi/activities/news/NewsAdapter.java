/*
 * Feeds a list of News items to a ListView. setData replaces the adapter's own copy of the list
 * and triggers a redraw. getView inflates a news_row only for rows that are not recycled and
 * caches its child views in a NewsViewHolder stored as the row's tag. Each bound row shows the
 * title, a short date, and either the remote logo loaded through ImageLoader or an empty bordered
 * circle.
 */
package com.brataro.adfairs.expoxxi.activities.news;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.model.News;
import com.brataro.adfairs.expoxxi.utils.FontWrapper;
import com.brataro.adfairs.expoxxi.views.universal.CircleLogoView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends BaseAdapter {

    /**
     * Never null after construction. setData copies into this list rather than keeping the
     * caller's list, so later changes to that list do not reach the adapter.
     */
    private List<News> mNews;

    private Context mContext;

    public NewsAdapter(Context c) {
        mNews = new ArrayList<>();
        mContext = c;
    }

    public void setData(List<News> data) {
        mNews.clear();
        // Null is treated as empty, which is how onLoaderReset clears the rows.
        if (data != null) {
            mNews.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mNews != null ? mNews.size() : 0;
    }

    @Override
    public News getItem(int i) {
        // An index past the end yields null instead of throwing.
        return mNews != null && i < mNews.size() ? mNews.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        // The News id returned here is what NewsListFragment passes on as news_primary_id when a
        // row is tapped.
        return mNews == null ? -1 : getItem(i).getId();
    }

    @Override
    public View getView(int i, View itemView, ViewGroup viewGroup) {

        // Only fresh rows are inflated and given a holder; recycled rows reuse the tag set here.
        if (itemView == null) {
            itemView = LayoutInflater.from(mContext).inflate(R.layout.news_row, null);
            NewsViewHolder holder = new NewsViewHolder(itemView);
            itemView.setTag(holder);
        }

        NewsViewHolder holder = (NewsViewHolder) itemView.getTag();

        News item = getItem(i);
        holder.newsId = item.newsID;
        holder.title.setText(item.title);
        holder.date.setText(item.getDateStrShort(mContext));

        // Border and colour are reset on every bind because a recycled row may still carry the
        // no-logo styling of a previous item.
        holder.newsLogoImageView.setShowBorder(false);
        holder.newsLogoImageView.setBorderColor(mContext.getResources().getColor(R.color.mainTintColor));
        // Without a logo, the circle gets a border with colour -1 (white as an ARGB int) around a
        // background fill. The drawable is also cleared so that a recycled row does not keep an
        // old image.
        if(item.logoURL != null) {

            ImageLoader.getInstance().displayImage(item.logoURL, holder.newsLogoImageView.getImageView());

        } else {
            holder.newsLogoImageView.setShowBorder(true);
            holder.newsLogoImageView.setBorderColor(-1);
            holder.newsLogoImageView.getImageView().setEmptyColor(mContext.getResources().getColor(R.color.mainBackgroundColor));
            holder.newsLogoImageView.getImageView().setImageDrawable(null);
        }


        return itemView;
    }

    public static class NewsViewHolder {

        public TextView title;

        public TextView date;

        public CircleLogoView newsLogoImageView;

        public int newsId;

        public NewsViewHolder(View itemView) {
            newsLogoImageView = (CircleLogoView) itemView.findViewById(R.id.newsLogo);
            title = (TextView) itemView.findViewById(R.id.title);
            date = (TextView) itemView.findViewById(R.id.date);

            // Typefaces are set once per holder rather than on every bind, since the holder lives
            // as long as its row view.
            title.setTypeface(FontWrapper.lightTypeface(itemView.getContext()));
            date.setTypeface(FontWrapper.regularTypeface(itemView.getContext()));
        }
    }


}
