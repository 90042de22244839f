/*
 * Shows a side menu of eight fixed rows, a QR scanner button and a powered-by footer.
 * onActivityCreated loads the current fair from the database using the fair id stored in
 * preferences, fills the adapter in a fixed order, and wires the buttons. onListItemClick turns
 * the tapped row position into a SideButton through intToEnum, whose mapping must match the order
 * the rows were added. Most rows start an activity with a slide-in transition. Others call
 * MainActivity methods directly, so the host must be a MainActivity.
 */
package com.brataro.adfairs.expoxxi.activities.menu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.FairsActivity;
import com.brataro.adfairs.expoxxi.activities.MainActivity;
import com.brataro.adfairs.expoxxi.activities.checkin.CheckinsActivity;
import com.brataro.adfairs.expoxxi.activities.menu.businesscard.BusinessCardActivity;
import com.brataro.adfairs.expoxxi.activities.menu.qrscanner.QrScannerActivity;
import com.brataro.adfairs.expoxxi.activities.newesttutorial.TutorialActivity;
import com.brataro.adfairs.expoxxi.activities.news.NewsActivity;
import com.brataro.adfairs.expoxxi.model.FairEvent;
import com.brataro.adfairs.expoxxi.utils.FontWrapper;
import com.brataro.adfairs.expoxxi.utils.PreferenceTools;

public class SideMenuFragment extends ListFragment implements View.OnClickListener {
	/**
	 * Null when no stored fair matches the preference id; the navigate and check-ins rows then do
	 * nothing.
	 */
	private FairEvent mFairEvent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so the layout's root layout parameters are not applied.
		View view = inflater.inflate(R.layout.menu_list, null);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		SampleAdapter adapter = new SampleAdapter(getActivity());

		long fairID = PreferenceTools.getFairID(getActivity());
		// executeSingle returns the first matching row, or null if there is none.
		mFairEvent = new Select().from(FairEvent.class).where("fairEventID=?", fairID).executeSingle();
		// The order of these adds fixes the row positions used by intToEnum: home is 0, favourite
		// exhibitors 1, and so on through check-ins at 7.
		adapter.add(new MenuItem(getString(R.string.menu_home), R.drawable.menu_fair_icon));
		adapter.add(new MenuItem(getString(R.string.side_menu_fav_exhibitors), R.drawable.menu_fav_icon));
		adapter.add(new MenuItem(getString(R.string.side_menu_notifications), R.drawable.menu_noti_icon));
		adapter.add(new MenuItem(getString(R.string.side_menu_news), R.drawable.menu_news_icon));
		adapter.add(new MenuItem(getString(R.string.side_menu_my_qr_card), R.drawable.menu_qr_icon));
		adapter.add(new MenuItem(getString(R.string.side_menu_tutorial), R.drawable.menu_tutorial_icon));
		adapter.add(new MenuItem(getString(R.string.side_menu_navigate), R.drawable.menu_navi_icon));
		adapter.add(new MenuItem(getString(R.string.checkins_list_title), R.drawable.menu_navi_icon));

		// getView is non-null here because onCreateView has already returned the inflated layout.
		Button qrButton = (Button) getView().findViewById(R.id.qrButton);
		Button licensesButton = (Button) getView().findViewById(R.id.licenses_btn);
		qrButton.setOnClickListener(this);
		qrButton.setTypeface(FontWrapper.lightTypeface(getActivity()));

		// Powered-by footer:
		LinearLayout poweredByLayout = (LinearLayout) getView().findViewById(R.id.menu_adfairs_powered_layout);
		TextView poweredText = (TextView) getView().findViewById(R.id.menu_powered_text);
		ImageView poweredBy = (ImageView) getView().findViewById(R.id.menu_powered_img);

		if (getActivity() != null) {
			poweredText.setTypeface(FontWrapper.lightTypeface(getActivity()));
		}
		poweredBy.setImageResource(R.drawable.adfairs_logo_small);

		poweredByLayout.setVisibility(View.VISIBLE);
		// Tapping the footer shows GoToAdfairsDialog through the host's support fragment manager.
		poweredByLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogFragment dialog = new GoToAdfairsDialog();
				dialog.show(getActivity().getSupportFragmentManager(), "GoToAdfairsDialog");
			}
		});

		setListAdapter(adapter);
		// A divider height of 0 removes the lines between rows.
		getListView().setDividerHeight(0);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Intent intent = null;
		// Positions 0 to 7 map to actions. Any other position yields INVALID, which matches no
		// case, so intent stays null and nothing happens.
		SideButton sidebutton = SideButton.intToEnum(position);

		switch (sidebutton) {
			case CURRENT_FAIR:
				// Returns the host's pager to its first page without starting an activity.
				MainActivity mainActivity = (MainActivity) getActivity();
				mainActivity.viewPager.setCurrentItem(0);
				break;
			case ALL_FAIRS:
				intent = new Intent(getActivity(), FairsActivity.class);
				break;
			case REMINDERS:
				((MainActivity) getActivity()).showFavoritesEvents();
				break;
			case TUTORIAL:
				intent = new Intent(getActivity(), TutorialActivity.class);
				break;
			case NAVIGATE:
				if (mFairEvent != null) {
					String uriString = "http://maps.google.com/maps?daddr=" + mFairEvent.latitude + "," + mFairEvent.longitude;
					Uri uri = Uri.parse(uriString);
					intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
				}
				break;
			case BUSINESS_CARD:
				intent = new Intent(getActivity(), BusinessCardActivity.class);
				break;
			case NEWS:
				intent = new Intent(getActivity(), NewsActivity.class);
				break;
			case FAVORITES_EXHIBITORS:
				((MainActivity) getActivity()).showFavoritesExhibitors();
				break;
			case CHECKINS:
				// Check-ins open through CheckinsActivity's own starter with the fair id, and the
				// transition is applied here because intent stays null.
				if (mFairEvent != null) {
					Activity activity = getActivity();
					if (activity != null) {
						CheckinsActivity.startActivity(activity, mFairEvent.fairEventID);
						getActivity().overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
					}
				}
		}

		// Shared launch for the cases that built an intent, using the same slide-in transition as
		// the check-ins row.
		if (intent != null) {
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);

			if (position == 0) {
				getActivity().finish();
			}
		}
	}

	@Override
	public void onClick(View view) {
		// The QR button opens the scanner with no enter animation and a downward exit animation.
		Intent i = new Intent(getActivity(), QrScannerActivity.class);
		startActivity(i);
		getActivity().overridePendingTransition(0, R.anim.to_down);
	}

	/**
	 * A row is either a separator (no-argument constructor) or a titled row. An iconRes of -1
	 * means "no icon".
	 */
	private class MenuItem {
		public String tag = "";
		public int iconRes = -1;
		public boolean separator = false;

		public MenuItem() {
			this.separator = true;
		}

		public MenuItem(String tag, int iconRes) {
			this.tag = tag;
			this.iconRes = iconRes;
		}
	}

	/**
	 * Passes resource 0 because getView inflates its own layouts. A new view is inflated on every
	 * call, so convertView is never reused.
	 */
	public class SampleAdapter extends ArrayAdapter<MenuItem> {
		public SampleAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MenuItem menuItem = getItem(position);

			if (menuItem.separator) {
				// Separator rows are disabled and have no click listener, so they do not respond
				// as menu entries.
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.side_menu_separator_row, null);
				convertView.setEnabled(false);
				convertView.setOnClickListener(null);
			} else {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.menu_row, null);

				ImageView icon = (ImageView) convertView.findViewById(R.id.row_icon);
				TextView title = (TextView) convertView.findViewById(R.id.row_title);

				if (menuItem.tag != null && title != null) {
					title.setText(FontWrapper.attributedLightString(getContext(), menuItem.tag));
				}

				// Skips the icon when iconRes keeps its -1 default or the row layout has no icon
				// view.
				if (menuItem.iconRes != -1 && icon != null) {
					icon.setImageResource(menuItem.iconRes);
				}
			}
			return convertView;
		}
	}

	/**
	 * The declaration order of these constants is unrelated to row positions; only intToEnum
	 * defines that mapping.
	 */
	enum SideButton {
		INVALID, ALL_FAIRS, CURRENT_FAIR, FAVORITES_EXHIBITORS, REMINDERS, NEWS, BUSINESS_CARD, TUTORIAL, NAVIGATE, CHECKINS;

		// Maps a list row position to its menu action
		public static SideButton intToEnum(int i) {
			// For example, 6 returns NAVIGATE, while -1 or 8 fall through to INVALID.
			switch (i) {
				case 0:
					return CURRENT_FAIR;
				case 1:
					return FAVORITES_EXHIBITORS;
				case 2:
					return REMINDERS;
				case 3:
					return NEWS;
				case 4:
					return BUSINESS_CARD;
				case 5:
					return TUTORIAL;
				case 6:
					return NAVIGATE;
				case 7:
					return CHECKINS;
			}
			return INVALID;
		}
	}
}
