/*
 * Shows one image, given as a URI string, in a zoomable SubsamplingScaleImageView and keeps its
 * zoom and pan across recreation. getInstance stores the URI in the arguments. onCreateView
 * inflates the layout, injects the view, and loads the image with any ImageViewState saved
 * earlier. onSaveInstanceState writes the view's current state under the same key that
 * onCreateView reads.
 */
package com.brataro.adfairs.expoxxi.activities.checkin.attachments;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.BaseFragment;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.ImageViewState;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

public class PhotoGalleryFragment extends BaseFragment {

    private static final String URI_KEY = "uri_key";
    private static final String BUNDLE_STATE = "ImageViewState";

    @InjectView(R.id.imageView)
    protected SubsamplingScaleImageView mImageView;

    private String mUriStr;

    public static PhotoGalleryFragment getInstance(String uri) {
        PhotoGalleryFragment fragment = new PhotoGalleryFragment();
        Bundle arguments = new Bundle();
        arguments.putString(URI_KEY, uri);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.photo_gallery_fragment, container, false);
        ButterKnife.inject(this, rootView);

        // Assumes the fragment was built with getInstance, so that the arguments bundle exists.
        mUriStr = getArguments().getString(URI_KEY);
        if (mUriStr != null) {
            ImageViewState imageViewState = null;
            // Saved state exists only after an earlier onSaveInstanceState. Otherwise null is
            // passed and no prior position is restored.
            if (savedInstanceState != null && savedInstanceState.containsKey(BUNDLE_STATE))
                imageViewState = (ImageViewState) savedInstanceState.getSerializable(BUNDLE_STATE);
            mImageView.setImage(ImageSource.uri(Uri.parse(mUriStr)), imageViewState);
        }

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The view may report no state yet, for example before the image is ready; then nothing is
        // stored and the next creation passes null.
        if (mImageView != null && mImageView.getState() != null)
            outState.putSerializable(BUNDLE_STATE, mImageView.getState());
    }
}
