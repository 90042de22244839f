/*
 * Popup that explains one QR screen feature. The layout is inflated once and the view starts
 * hidden. setInfoType fills the description for a PreferenceTools.QrInfoFlag, and show() and
 * hide() switch the popup on and off with bounce animations. The close button has no handler of
 * its own, so the listener passed to setButtonOnClickListener is what has to call hide().
 */
package com.brataro.adfairs.expoxxi.views.qrscanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.utils.FontWrapper;
import com.brataro.adfairs.expoxxi.utils.PreferenceTools;

/**
 * Qr Info popup view. Pass inf flag - PreferenceTools.QrInfoFlag,
 * and show or hide view
 */

public class InfoView extends LinearLayout {

    private ImageButton closeButton;
    private TextView descriptionLabel;
    /**
     * Kept from the constructor because show(), hide() and setInfoType() load animations and
     * strings through it after construction.
     */
    private Context context;

    public InfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.qr_info_view, this);

        closeButton = (ImageButton) findViewById(R.id.info_close_button);
        TextView titleLabel = (TextView) findViewById(R.id.info_title);
        descriptionLabel = (TextView) findViewById(R.id.info_description);
        // The title is fixed here and only the description changes per flag; the title gets the
        // regular typeface and the description the bold one.
        titleLabel.setText(context.getString(R.string.qr_info_title));
        titleLabel.setTypeface(FontWrapper.regularTypeface(context));
        descriptionLabel.setTypeface(FontWrapper.boldTypeface(context));
        // Starting as GONE means the popup takes no layout space until show() is called.
        setVisibility(View.GONE);
    }

    public void show() {
        setVisibility(View.VISIBLE);
        // Visibility is set before the animation starts, so bounce_in runs on a view that is
        // already visible.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.bounce_in);
        startAnimation(animation);
    }

    /**
     * Visibility goes to GONE once the exit animation ends, so the bounce_out is drawn in full.
     */
    public void hide() {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.bounce_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation a) {
            }

            @Override
            public void onAnimationEnd(Animation a) {
                setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation a) {
            }
        });
        startAnimation(animation);
    }

    public void setInfoType(PreferenceTools.QrInfoFlag infoFlag) {
        String description = "";
        // A null flag makes this enum switch throw NullPointerException, and a value outside the
        // three cases keeps the initial description.
        switch (infoFlag) {
            case SCAN_INFO:
                description = context.getString(R.string.qr_info_scan_description);
                break;
            case FIND_LOCATION_INFO:
                description = context.getString(R.string.qr_info_location_description);
                break;
            case NAVIGATION_INFO:
                description = context.getString(R.string.qr_info_navigation_description);
                break;
        }
        descriptionLabel.setText(description);
    }

    public void setButtonOnClickListener(View.OnClickListener listener) {
        closeButton.setOnClickListener(listener);
    }
}
