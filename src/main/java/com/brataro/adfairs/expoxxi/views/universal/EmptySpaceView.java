/*
 * Layout of a title, a description and an image, filled from EmptySpaceView XML attributes in the
 * constructor or later through setters. The text setters also cache their strings, so the getters
 * return the last value set, or null if none was.
 */
package com.brataro.adfairs.expoxxi.views.universal;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.utils.FontWrapper;

/**
 * Empty space view
 */

public class EmptySpaceView extends LinearLayout {

    //UI elements
    private TextView titleTextView;
    private TextView descriptionTextView;
    private ImageView imageView;

    private String titleText;
    private String descriptionText;

    public EmptySpaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.empty_space_view, this);

        titleTextView = (TextView) findViewById(R.id.title_view);
        descriptionTextView = (TextView) findViewById(R.id.description_view);
        imageView = (ImageView) findViewById(R.id.empty_space_image);

        // Neither focusable nor clickable, so the view itself takes no focus and does not consume
        // taps.
        setFocusable(false);
        setClickable(false);
        
        titleTextView.setTypeface(FontWrapper.regularTypeface(context));
        descriptionTextView.setTypeface(FontWrapper.regularTypeface(context));

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EmptySpaceView);
        if (typedArray != null) {
            // Index 0 is the title, 1 the description, 2 an image resource and 3 a text colour,
            // and each is applied only if present.
            String title = typedArray.getString(0);
            String description = typedArray.getString(1);
            // -1 marks a missing image, because getResourceId returns the default when the
            // attribute is absent.
            int res = typedArray.getResourceId(2, -1);
            int textColor = typedArray.getColor(3, 0);

            if (title != null) {
                setTitleText(title);
            }
            if (description != null) {
                setDescriptionText(description);
            }
            if (res != -1) {
                setImage(res);
            }
            // A colour of 0 is treated as unset, so a fully transparent colour given in XML is
            // ignored and the layout's colours stay.
            if (textColor != 0) {
                setTextColor(textColor);
            }

            typedArray.recycle();
        }
    }

    public String getTitleText() {
        return titleText;
    }

    public void setTitleText(String titleText) {
        // The field mirrors the TextView, so getTitleText() returns the text without reading the
        // view back.
        this.titleText = titleText;
        titleTextView.setText(titleText);
    }

    public String getDescriptionText() {
        return descriptionText;
    }

    public void setDescriptionText(String descriptionText) {
        this.descriptionText = descriptionText;
        descriptionTextView.setText(descriptionText);
    }

    public void setImage(int resID) {
        imageView.setImageResource(resID);
    }

    public void setTextColor(int color) {
        // The same colour is applied to both labels.
        descriptionTextView.setTextColor(color);
        titleTextView.setTextColor(color);
    }

    /**
     * Takes a View visibility constant such as View.GONE.
     */
    public void setImageVisibility(int visibility) {
        imageView.setVisibility(visibility);
    }

    public ImageView getImage() {
        return imageView;
    }
}
