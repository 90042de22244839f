/*
 * Shows the current fair's title, date range, logo and cover photo, and passes taps on the whole
 * cover to the host. onCreateView inflates the layout and keeps its views in fields.
 * onActivityCreated then reads the fair from the host, which must implement FairHolder, and fills
 * those views. The two steps must run in that order because the view fields stay null until
 * onCreateView has run.
 */
package com.brataro.adfairs.expoxxi.activities.start;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.BaseFragment;
import com.brataro.adfairs.expoxxi.activities.FairHolder;
import com.brataro.adfairs.expoxxi.activities.MainActivity;
import com.brataro.adfairs.expoxxi.model.FairEvent;
import com.brataro.adfairs.expoxxi.utils.DateFormatter;
import com.brataro.adfairs.expoxxi.utils.FontWrapper;
import com.brataro.adfairs.expoxxi.views.universal.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

public class FairCoverFragment extends BaseFragment {
	public static final String TAG = "FairCoverFrag Testd";
	private TextView mFairDateTextView;
	private TextView mFairTitleTextView;
	private ImageView mFairImage;
	private CircleImageView mCircleImage;
	private View mRootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fair_cover_fragment, container, false);
		mCircleImage = (CircleImageView) rootView.findViewById(R.id.circleImage);
		mFairImage = (ImageView) rootView.findViewById(R.id.fairImage);
		mFairTitleTextView = (TextView) rootView.findViewById(R.id.fairTitleTextView);
		mFairDateTextView = (TextView) rootView.findViewById(R.id.fairDateTextView);
		// Kept so that onActivityCreated can attach the click listener to the whole cover once the
		// fair is bound.
		mRootView = rootView;
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Activity activity = getActivity();
		if (activity != null) {
			// The host activity is cast without a check, so a host that does not implement
			// FairHolder fails here with a ClassCastException.
			FairEvent fair = ((FairHolder) activity).getFair();
			mFairTitleTextView.setTypeface(FontWrapper.regularTypeface(activity));
			mFairDateTextView.setTypeface(FontWrapper.regularTypeface(activity));
			mFairTitleTextView.setTypeface(FontWrapper.lightTypeface(activity));
			mFairTitleTextView.setText(fair.title);
			mFairDateTextView.setText(DateFormatter.dateStringFromDateToData(fair.fromDate, fair.toDate));
			ImageLoader.getInstance().displayImage(fair.logoURL, mCircleImage);
			ImageLoader.getInstance().displayImage(fair.coverPhotoURL, mFairImage);
			mRootView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The activity is looked up again at click time because the fragment may have
					// been detached since binding. Only a MainActivity host reacts to the tap.
					Activity activity = getActivity();
					if (activity != null) {
						if (activity instanceof MainActivity) {
							((MainActivity) activity).onFairBannerClicked();
						}
					}
				}

			});
		}
	}
}
