/*
 * Shows one page of the login gallery. newInstance stores a section number in the arguments
 * bundle, and onCreateView inflates the layout and binds the title and image views. onViewCreated
 * reads the number back to pick the page's text and picture, and onActivityCreated applies a light
 * typeface to the title. The views must be bound in onCreateView before either later callback
 * touches them.
 */
package com.brataro.adfairs.expoxxi.activities.login;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.BaseFragment;
import com.brataro.adfairs.expoxxi.utils.FontWrapper;

public class LoginGalleryFragment extends BaseFragment {
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Returns a new instance of this fragment for the given section
     * number.
     */


    public static LoginGalleryFragment newInstance(int sectionNumber) {
        // The number goes through the arguments bundle rather than a field, so it survives the
        // framework re-creating the fragment.
        LoginGalleryFragment fragment = new LoginGalleryFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @InjectView(R.id.text)
    protected TextView mTitle;

    @InjectView(R.id.gallery_image)
    protected ImageView mImage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the container attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.login_gallery_fragment, container, false);
        ButterKnife.inject(this, rootView);
        return rootView;
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Defaults to -1 when no number was stored.
        int sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER, -1);
        // Sections 0 to 4 each choose a text and a drawable. Any other number, such as 5 or -1,
        // matches no case and leaves both views as the layout set them.
        switch (sectionNumber){
            case 0:
                String normalPart = getResources().getString(R.string.adfairs_first_fragment_text);
                mTitle.setText(normalPart);
                mImage.setImageResource(R.drawable.adfairs_logo_big);
                break;
            case 1:
                mTitle.setText(R.string.adfairs_discounts_fragment_text);
                mImage.setImageResource(R.drawable.adfairs_discount_icon_big);
                break;
            case 2:
                mTitle.setText(R.string.adfairs_map_fragment_text);
                mImage.setImageResource(R.drawable.adfairs_map_icon_big);
                break;
            case 3:
                mTitle.setText(R.string.adfairs_agenda_fragment_text);
                mImage.setImageResource(R.drawable.adfairs_notification_icon_big);
                break;
            case 4:
                mTitle.setText(R.string.adfairs_vcard_fragment_text);
                mImage.setImageResource(R.drawable.adfairs_qr_icon_big);
                break;

        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so mTitle is already bound; the typeface is loaded with the
        // hosting activity as context.
        mTitle.setTypeface(FontWrapper.lightTypeface(getActivity()));
    }
}
