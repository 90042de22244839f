/*
 * Shows one gallery page: a cover image, optionally with a round logo, a title and a text, and it
 * opens the exhibitor detail screen on tap when an exhibitor id was given. Callers build the
 * arguments with one of the two getBundle overloads. onCreateView reads them into fields and sets
 * the texts and click handling. onActivityCreated then sets the fonts and starts loading images
 * from the stored links. The cover-only flag chooses between the two modes and also decides
 * whether the logo gets loaded.
 */
package com.brataro.adfairs.expoxxi.activities.start;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.BaseFragment;
import com.brataro.adfairs.expoxxi.activities.exhibitors.ExhibitorDetailActivity;
import com.brataro.adfairs.expoxxi.utils.FontWrapper;
import com.brataro.adfairs.expoxxi.views.universal.CircleLogoView;
import com.nostra13.universalimageloader.core.ImageLoader;

import timber.log.Timber;

/**
 * Fragment with header image, image promoted icon, 2 text views.
 *
 */
public class GalleryFragment extends BaseFragment {
    public static final String ARG_LOGO = "arg_logo";
    public static final String ARG_COVER = "arg_cover";
    public static final String ARG_TITLE = "arg_title";
    public static final String ARG_TEXT = "arg_text";
    public static final String ARG_FAVOURITE = "arg_favourite";
    public static final String ARG_EXHIBITOR_SERVER_ID = "arg_exhibitor_server_id";
    public static final String ARG_CLICKABLE = "arg_position";
    public static final String ARG_ONLY_COVER = "arg_only_cover";
    public static final String ARG_RESOURCE_ID = "arg_cover_resource_id";

    @InjectView(R.id.promotedLogoImageView)
    protected CircleLogoView mCircleLogoView;

    @InjectView(R.id.promotedCoverImage)
    protected ImageView mCoverImage;

    @InjectView(R.id.promotedTitleTextView)
    protected TextView mTitleTextView;

    @InjectView(R.id.promotedLocationTextView)
    protected TextView mContentTextView;

    private String mCoverLink;
    private String mLogoLink;
    private String mTitle;
    private String mText;


    /**
     * The value -1 means there is no exhibitor. Any other value makes the page clickable.
     */
    private long mExhibitorId;

    private boolean mClickable;

    private boolean mOnlyCover;

    public GalleryFragment() {
    }

    /**
     * Builds cover-only arguments. The flag is set to true, so onCreateView hides the logo and
     * leaves the title and text unset. GalleryPagerAdapter builds its pages this way.
     */
    public static Bundle getBundle(String cover, long exhibitorId) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARG_ONLY_COVER, true);
        bundle.putString(ARG_COVER, cover);
        bundle.putLong(ARG_EXHIBITOR_SERVER_ID, exhibitorId);
        return bundle;
    }

    /**
     * Builds full arguments with logo, title and text. ARG_ONLY_COVER is not put, so getBoolean
     * reads it as false and the full mode is used.
     */
    public static Bundle getBundle(String logo, String cover, String title, String text,
                                   boolean favourite, long exhibitorId, int position) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_LOGO, logo);
        bundle.putString(ARG_COVER, cover);
        bundle.putString(ARG_TITLE, title);
        bundle.putString(ARG_TEXT, text);
        bundle.putBoolean(ARG_FAVOURITE, favourite);
        bundle.putLong(ARG_EXHIBITOR_SERVER_ID, exhibitorId);
        return bundle;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.exhibitor_cover_logo, container, false);
        rootView.setVisibility(View.VISIBLE);
        // Must run before the arguments are handled because it fills the four view fields used
        // below.
        ButterKnife.inject(this, rootView);


        Bundle args = getArguments();
        // Without arguments the page stays empty and not clickable, because mClickable keeps its
        // default of false.
        if (args == null) {
            Timber.e("Args is null!");
        } else {
            mOnlyCover = args.getBoolean(ARG_ONLY_COVER);
            mCoverLink = args.getString(ARG_COVER);
            if (mOnlyCover) {
                // INVISIBLE hides the logo but keeps its space in the layout, so the cover's
                // position does not shift.
                mCircleLogoView.setVisibility(View.INVISIBLE);
                mExhibitorId = args.getLong(ARG_EXHIBITOR_SERVER_ID, -1);

            } else {
                // In full mode, a bundle without a cover key returns early. The page then shows no
                // text and is not clickable.
                if (!args.containsKey(ARG_COVER)) {
                    Timber.e("GalleryFragment onCreateView NULL");
                    return rootView;
                }
                mLogoLink = args.getString(ARG_LOGO);
                mTitle = args.getString(ARG_TITLE);
                mText = args.getString(ARG_TEXT);
                mExhibitorId = args.getLong(ARG_EXHIBITOR_SERVER_ID, -1);
                mContentTextView.setText(mText);
                mTitleTextView.setText(mTitle);
                mCircleLogoView.setPromotedIconVisible(false, false);
            }

            // For example, getBundle("u", 42) gives mExhibitorId 42 and a clickable page. An id
            // missing from the bundle reads as -1 and leaves the page plain.
            mClickable = mExhibitorId != -1;
            if (mClickable) {
                rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startExhibitorActivity();
                    }
                });
            }
        }
        return rootView;
    }

    private void startExhibitorActivity() {
        Context context = getActivity();
        // Returns without starting anything when the fragment is detached or the page is not
        // clickable.
        if (context == null || !mClickable)
            return;
        Intent intent = new Intent(getActivity(), ExhibitorDetailActivity.class);
        // The detail activity receives the exhibitor id under this key.
        intent.putExtra("exhibitor_server_id", mExhibitorId);
        context.startActivity(intent);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mTitleTextView.setTypeface(FontWrapper.lightTypeface(getActivity()));
        mContentTextView.setTypeface(FontWrapper.lightTypeface(getActivity()));
        ImageLoader.getInstance().displayImage(mCoverLink, mCoverImage);
        // Only the full mode has a logo link to load.
        if (!mOnlyCover)
            ImageLoader.getInstance().displayImage(mLogoLink, mCircleLogoView.getImageView());
    }

}
