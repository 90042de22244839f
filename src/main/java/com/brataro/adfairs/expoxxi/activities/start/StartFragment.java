/*
 * Shows the fair's details: description, address, phone, website, start and end dates, and a map
 * image. The map, phone and website rows open a map, dialer or browser after a confirmation
 * dialog. onCreateView finds the views and sets their fonts, onActivityCreated takes the fair from
 * the host FairHolder, and loadContent binds it. loadContent runs on each onResume and on each
 * RefreshFairDetailsEvent from the bus. The fragment is registered only between onResume and
 * onPause, so refreshes posted while it is paused never reach it.
 */
package com.brataro.adfairs.expoxxi.activities.start;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.BaseFragment;
import com.brataro.adfairs.expoxxi.activities.FairHolder;
import com.brataro.adfairs.expoxxi.model.FairEvent;
import com.brataro.adfairs.expoxxi.utils.AlertTools;
import com.brataro.adfairs.expoxxi.utils.AppUtils;
import com.brataro.adfairs.expoxxi.utils.FontWrapper;
import com.brataro.adfairs.expoxxi.utils.IntentTools;
import com.brataro.adfairs.expoxxi.utils.bus.BusProvider;
import com.brataro.adfairs.expoxxi.utils.bus.RefreshFairDetailsEvent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Subscribe;

import timber.log.Timber;

public class StartFragment extends BaseFragment {

    private static final String TAG = "StartFragment TestD";
    private static final String ARG_SECTION_NUMBER = "section_number";

    private TextView addressTextView;
    private TextView phoneTextView;
    private TextView wwwTextView;
    private TextView startDateTextView;
    private TextView endDateTextView;
    private TextView descriptionText;
    private ImageView mMapImage;
    private RelativeLayout phoneLayout;
    private RelativeLayout wwwLayout;
    private FairEvent mFairEvent;


    public static StartFragment newInstance(int sectionNumber) {
        StartFragment fragment = new StartFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    public StartFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.start_fragment, null);

        addressTextView = (TextView) v.findViewById(R.id.addressTextView);
        phoneTextView = (TextView) v.findViewById(R.id.phoneTextView);
        wwwTextView = (TextView) v.findViewById(R.id.wwwTextView);
        mMapImage = (ImageView) v.findViewById(R.id.mapImageView);

        descriptionText = (TextView) v.findViewById(R.id.description_text);
        wwwLayout = (RelativeLayout) v.findViewById(R.id.wwwLayout);
        phoneLayout = (RelativeLayout) v.findViewById(R.id.phoneLayout);
        startDateTextView = (TextView) v.findViewById(R.id.startTextView);
        endDateTextView = (TextView) v.findViewById(R.id.endTextView);
        TextView addressLabelTextView = (TextView) v.findViewById(R.id.start_fragment_address_text_view);
        TextView phoneLabelTextView = (TextView) v.findViewById(R.id.start_fragment_phone_text_view);
        TextView websiteLabelTextView = (TextView) v.findViewById(R.id.start_fragment_website_text_view);
        TextView startDateLabelTextView = (TextView) v.findViewById(R.id.start_fragment_start_date_text_view);
        TextView endDateLabelTextView = (TextView) v.findViewById(R.id.start_fragment_end_date_text_view);


        // Each label and value view gets the regular typeface. The activity is available here
        // because onCreateView runs while the fragment is attached.
        descriptionText.setTypeface(FontWrapper.regularTypeface(getActivity()));
        addressTextView.setTypeface(FontWrapper.regularTypeface(getActivity()));
        phoneTextView.setTypeface(FontWrapper.regularTypeface(getActivity()));
        wwwTextView.setTypeface(FontWrapper.regularTypeface(getActivity()));
        addressLabelTextView.setTypeface(FontWrapper.regularTypeface(getActivity()));
        phoneLabelTextView.setTypeface(FontWrapper.regularTypeface(getActivity()));
        websiteLabelTextView.setTypeface(FontWrapper.regularTypeface(getActivity()));
        startDateLabelTextView.setTypeface(FontWrapper.regularTypeface(getActivity()));
        endDateLabelTextView.setTypeface(FontWrapper.regularTypeface(getActivity()));

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must implement FairHolder. This runs before the first onResume, so loadContent
        // already has a fair to bind.
        mFairEvent = ((FairHolder)getActivity()).getFair();
    }

    private void loadContent() {
        // Until a fair is known, no view or listener is touched.
        if (mFairEvent == null)
            return;
        // Copied into finals so that the map click listener can capture them. They hold the
        // coordinates as of this call.
        final Float fairLongitude = mFairEvent.longitude;
        final Float fairLatitude = mFairEvent.latitude;
        // Without both coordinates no map image is loaded, and the map click handler also returns
        // early.
        if (mFairEvent.longitude != null && mFairEvent.latitude != null)
            ImageLoader.getInstance().displayImage(
                    mFairEvent.getMapUrl(fairLatitude, fairLongitude),
                    mMapImage);
        descriptionText.setText(mFairEvent.description);
        phoneTextView.setText(mFairEvent.phoneNumber);
        wwwTextView.setText(mFairEvent.www);

        String streetAbbrev = getString(R.string.address_street_abbrev);
        // Builds three lines. The first is the venue. The second is the street name passed through
        // the address_street_abbrev format string, followed by the street number. The third is the
        // postal code and the town.
        addressTextView.setText(mFairEvent.addressVenue + "\n" + String.format(streetAbbrev, mFairEvent.addressStreetName) + " " + mFairEvent.addressStreetNumber + "\n" + mFairEvent.addressPostalCode + " " + mFairEvent.addressTown);
        startDateTextView.setText(AppUtils.getDateStrLongReverse(mFairEvent.fromDate));
        endDateTextView.setText(AppUtils.getDateStrLongReverse(mFairEvent.toDate));


        // This listener is replaced on every loadContent, so it always captures the latest
        // coordinates.
        mMapImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fairLatitude == null || fairLongitude == null)
                    return;
                AlertTools.showDefaultAlert(getActivity(), getString(R.string.map_alert_title), getString(R.string.map_alert_text), new AlertTools.OnButtonSelectListener() {
                    @Override
                    public void onSelectPositiveButton() {
                        // Builds a directions link with the fair as destination. For example,
                        // latitude 52.2 and longitude 21.0 give daddr=52.2,21.0.
                        String uriString = "http://maps.google.com/maps?daddr=" + String.valueOf(fairLatitude) + "," + String.valueOf(fairLongitude);
                        IntentTools.startUrlIntent(getActivity(), uriString);

                        // Applies the slide animation to the transition into the screen that was
                        // just opened.
                        getActivity().overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
                    }

                    @Override
                    public void onSelectNegativeButton() {

                    }
                });
            }
        });


        // With an empty phone number, any listener set on an earlier pass is removed.
        if (mFairEvent.phoneNumber == null || mFairEvent.phoneNumber.equals("")) {
            phoneLayout.setOnClickListener(null);
        } else {
            phoneLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertTools.showDefaultAlert(getActivity(), getString(R.string.phone_alert_title), getString(R.string.phone_start_alert_text), new AlertTools.OnButtonSelectListener() {
                        @Override
                        public void onSelectPositiveButton() {
                            // Keeps only digits and plus signs, so "+48 (12) 345-67" becomes
                            // "+481234567". mFairEvent is read at tap time, so a refresh after
                            // binding supplies the newer number.
                            String tel = mFairEvent.phoneNumber.replaceAll("[^0-9+]", "");
                            IntentTools.startPhoneCallIntent(getActivity(), tel);
                        }

                        @Override
                        public void onSelectNegativeButton() {

                        }
                    });
                }
            });
        }


        // Follows the same rule as the phone row: a null or empty website removes any listener set
        // on an earlier pass.
        if (mFairEvent.www == null || mFairEvent.www.equals("")) {
            wwwLayout.setOnClickListener(null);
        } else {
            wwwLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertTools.showDefaultAlert(getActivity(), getString(R.string.www_alert_title), getString(R.string.www_start_alert_text), new AlertTools.OnButtonSelectListener() {
                        @Override
                        public void onSelectPositiveButton() {
                            IntentTools.startUrlIntent(getActivity(), mFairEvent.www);
                        }

                        @Override
                        public void onSelectNegativeButton() {

                        }
                    });
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Timber.i("onResume e");
        // Paired with the unregister call in onPause, so bus events are delivered only while the
        // fragment is resumed.
        BusProvider.getInstance().register(this);
        loadContent();
    }

    @Override
    public void onPause() {
        Timber.i("onPause e");
        BusProvider.getInstance().unregister(this);
        super.onPause();
    }

    @Subscribe
    public void onFairDetailsRefresh(RefreshFairDetailsEvent event) {
        Timber.d("Start fragment: onFairDetailsRefresh");
        // Replaces the fair taken from the host with the one in the event and rebinds at once.
        mFairEvent = event.fairEvent;
        loadContent();

    }

}
