/*
 * One intro page of the start pager: it inflates a layout built around an EmptySpaceView and sets
 * that view's title and image from the section number given to newInstance. Views are looked up in
 * onCreateView and filled in onViewCreated, which Android calls afterwards with the same root
 * view. Because the section number lives in the arguments bundle, a re-created fragment shows the
 * same page.
 */
package com.brataro.adfairs.expoxxi.adfairs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.views.universal.EmptySpaceView;

public class AdfairsStartFragment extends Fragment {
	private static final String ARG_SECTION_NUMBER = "section_number";

	private EmptySpaceView mSpaceView;
	private View mUpperSpaceView;
	private TextView mTitle;
	private ImageView mImage;

	/**
	 * The section number is passed through setArguments rather than a constructor parameter,
	 * because Android restores arguments when it re-creates the fragment and would lose a
	 * constructor value.
	 */
	public static AdfairsStartFragment newInstance(int sectionNumber) {
		AdfairsStartFragment fragment = new AdfairsStartFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.adfairs_start_fragment, container, false);

		mSpaceView = (EmptySpaceView) rootView.findViewById(R.id.empty_space_view);
		// The title, image and upper space are searched inside the EmptySpaceView rather than the
		// whole root.
		mTitle = (TextView) mSpaceView.findViewById(R.id.title_view);
		mImage = (ImageView) mSpaceView.findViewById(R.id.empty_space_image);
		mUpperSpaceView = mSpaceView.findViewById(R.id.upper_space_view);

		return rootView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// A missing argument yields -1, which matches no case, so the title and image keep
		// whatever the layout inflated. Cases 0 to 4 cover the five pages set by FRAGMENTS_COUNT
		// in AdfairsActivity.
		int arg = getArguments().getInt(ARG_SECTION_NUMBER, -1);
		switch (arg) {
			case 0: // first fragment
				String normalPart = getResources().getString(R.string.adfairs_first_fragment_text);
				mTitle.setText(normalPart);
				mImage.setImageResource(R.drawable.adfairs_logo_big);
				break;
			case 1: // second fragment
				mTitle.setText(R.string.adfairs_discounts_fragment_text);
				mImage.setImageResource(R.drawable.adfairs_discount_icon_big);
				break;
			case 2: // third fragment
				mTitle.setText(R.string.adfairs_map_fragment_text);
				mImage.setImageResource(R.drawable.adfairs_map_icon_big);
				break;
			case 3: // fourth fragment
				mTitle.setText(R.string.adfairs_agenda_fragment_text);
				mImage.setImageResource(R.drawable.adfairs_notification_icon_big);
				break;
			case 4: // fifth fragment
				mTitle.setText(R.string.adfairs_vcard_fragment_text);
				mImage.setImageResource(R.drawable.adfairs_qr_icon_big);
				break;
		}
	}
}
