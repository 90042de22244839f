/*
 * Shows one news item in full. onCreateView works out the fair id: it takes the fair_id argument
 * and saves it to preferences, or else reads the id from preferences. It then looks up the News
 * row by local primary key when news_primary_id is given, or by server news id otherwise.
 * onViewCreated fills in the title, long date, description and cover image. mContext is set in
 * onAttach and cleared in onDetach, so both steps depend on the fragment being attached. If no
 * item is found, the host activity is finished.
 */
package com.brataro.adfairs.expoxxi.activities.news;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.BaseFragment;
import com.brataro.adfairs.expoxxi.model.News;
import com.brataro.adfairs.expoxxi.utils.AppUtils;
import com.brataro.adfairs.expoxxi.utils.FontWrapper;
import com.brataro.adfairs.expoxxi.utils.PreferenceTools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import timber.log.Timber;

public class NewsDetailFragment extends BaseFragment {

    private static final String TAG = "NewsDetailFragmen TestD";
    Context mContext;
    Long mNewsPrimaryId;
    Long mNewsId;
    /**
     * Stays -1 when there are no arguments; in that case no lookup runs, mNews stays null and the
     * activity is finished.
     */
    Long mFairId = -1L;

    News mNews;

    //Outlets
    ImageView mCoverImage;
    TextView mTitle;
    TextView mDate;
    TextView mDescription;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.news_details_fragment, container, false);

        Bundle arguments = getArguments();
        if (arguments != null) {

            if (arguments.containsKey("fair_id")) {
                mFairId = arguments.getLong("fair_id");
                // Persisting the id means NewsListFragment, which reads the fair id from
                // preferences, works on the same fair.
                PreferenceTools.setFairID(mContext, mFairId);
            } else {
                mFairId = PreferenceTools.getFairID(mContext);
            }

            Timber.i("mFairId: %s", mFairId);

            if (arguments.containsKey("news_primary_id")) {

                mNewsPrimaryId = arguments.getLong("news_primary_id");
                Timber.i("trying mNewsPrimaryId: %s", mNewsPrimaryId);
                // The query is also filtered by fair, so an id belonging to another fair yields
                // null and the activity is finished.
                mNews = new Select().from(News.class).where("id = ? AND fairID = ?", mNewsPrimaryId, mFairId).executeSingle();
            } else {

                // A missing news_id defaults to -1.
                mNewsId = arguments.getLong("news_id", -1);
                Timber.i("trying mNewsId server: %s", mNewsId);
                mNews = new Select().from(News.class).where("newsID = ? AND fairID = ?", mNewsId, mFairId).executeSingle();
            }

        }

        mCoverImage = (ImageView) view.findViewById(R.id.newsImage);

        mTitle = (TextView) view.findViewById(R.id.title);

        mDate = (TextView) view.findViewById(R.id.date);

        mDescription = (TextView) view.findViewById(R.id.description_text);


        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mContext is needed for the typeface and for date formatting. Without it, or without a
        // found item, nothing is bound.
        if (mContext != null && mNews != null) {
            mTitle.setText(mNews.title);
            mTitle.setTypeface(FontWrapper.lightTypeface(mContext));
            mDate.setText(AppUtils.getDateStrLong(mContext, mNews.date));
            mDescription.setText(mNews.description);

            String resource = mNews.coverURL;

            // A white placeholder shows while the image loads. The image is cached in memory and
            // on disk, so reopening the item does not download it again.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.white)
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .build();

            if (resource != null && !resource.isEmpty()) {
                ImageLoader.getInstance().displayImage(resource, mCoverImage, options);
            } else {

                // A null or empty URL hides the image view entirely instead of leaving a blank
                // area.
                mCoverImage.setVisibility(View.GONE);
            }
        } else if(getActivity() != null) {
            getActivity().finish();
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }
}
