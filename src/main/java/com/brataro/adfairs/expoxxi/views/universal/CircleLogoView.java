/*
 * Composite logo badge inflated from a layout: a CircleImageView for the logo, a CircleView behind
 * it, and two badge icons for promoted and favourite states. The constructor reads the
 * CircleLogoView XML attributes and applies them through the same public setters callers use. The
 * visibility setters can switch the badges with bounce animations. The other setters only forward
 * to the child views, so the children hold all visual state.
 */
package com.brataro.adfairs.expoxxi.views.universal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.views.BadgeCircleView;

public class CircleLogoView extends RelativeLayout {

    //UI elements
    public CircleImageView imageView;
    private CircleView innerCircle;
    private RelativeLayout promotedIcon;
    private RelativeLayout favoritesIcon;

    /**
     * Loaded once and shared by both badge icons.
     */
    private Animation bounceIn;
    private Animation bounceOut;

    public CircleLogoView(Context context) {
        this(context, null, 0);
    }

    public CircleLogoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Customizable circle logo view with promoted and favorites icons
     */
    public CircleLogoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.circle_logo_view, this);

        promotedIcon = (RelativeLayout) findViewById(R.id.promoted_icon);
        favoritesIcon = (RelativeLayout) findViewById(R.id.favorite_icon);
        imageView = (CircleImageView) findViewById(R.id.circle_image);
        innerCircle = (CircleView) findViewById(R.id.inner_circle);

        bounceIn = AnimationUtils.loadAnimation(context, R.anim.bounce_in);
        bounceOut = AnimationUtils.loadAnimation(context, R.anim.bounce_out);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleLogoView);
        if (typedArray != null) {
            // A missing image attribute gives 0, which leaves the image unset.
            int bitmapID = typedArray.getResourceId(5, 0);
            // Index 1 goes to setBorderColor and index 2 to setFillCircleColor; a colour that is
            // absent reads as 0.
            int borderColor = typedArray.getColor(1, 0);
            int fillColor = typedArray.getColor(2, 0);

            if (getResources() != null) {
                if (bitmapID != 0) {
                    setImageDrawable(ContextCompat.getDrawable(context, bitmapID));
                }
                setBorderColor(borderColor);
            }
            // When the attribute is absent the border is shown, while both badges default to
            // hidden.
            setShowBorder(typedArray.getBoolean(0, true));
            setFillCircleColor(fillColor);
            setPromotedIconVisible(typedArray.getBoolean(3, false));
            setFavoritesIconVisible(typedArray.getBoolean(4, false));

            // Recycling hands the TypedArray back for reuse, so it must not be read after this.
            typedArray.recycle();
        }
        invalidate();
    }

    public CircleImageView getImageView() {
        return imageView;
    }

    public void setShowBorder(boolean showBorder) {
        imageView.setShowBorder(showBorder);
    }

    public void setFavoritesIconBorder(boolean visible) {
        BadgeCircleView circleView = (BadgeCircleView) favoritesIcon.findViewById(R.id.favorite_icon_circle);
        // The badge circle is looked up inside the favourites icon on each call, so the layout
        // must hold a BadgeCircleView with that id there.
        circleView.setShowBorder(visible);
    }

    public ImageView getFavoritesIcon() {
        return (ImageView) favoritesIcon.findViewById(R.id.favorite_icon_view);
    }

    public void setImageDrawable(Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    public void setBorderColor(int color) {
        // This colour goes to the inner CircleView, while setFillCircleColor below sets the
        // CircleImageView's border colour.
        innerCircle.setColor(color);
    }

    public void setFillCircleColor(int color) {
        imageView.setBorderColor(color);
    }

    public void setPromotedIconVisible(boolean isVisible, boolean animated) {
        // Clearing first stops any running bounce, so an earlier animation cannot carry on under
        // the new state.
        promotedIcon.clearAnimation();
        if (animated) {
            if (isVisible) {
                // A bounce plays only when visibility actually changes; showing a visible badge or
                // hiding an invisible one plays nothing.
                if (promotedIcon.getVisibility() == View.INVISIBLE) {
                    promotedIcon.startAnimation(bounceIn);
                }
            } else {
                if (promotedIcon.getVisibility() == View.VISIBLE) {
                    promotedIcon.startAnimation(bounceOut);
                }
            }
        }
        // Visibility is set at once in both the animated and plain paths; the animation only plays
        // over that change.
        setPromotedIconVisible(isVisible);
    }

    public void setPromotedIconVisible(boolean isVisible) {
        if (isVisible) {
            promotedIcon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the badge's space in the layout. The animated overloads test for
            // INVISIBLE, so a later bounce-in only plays after hiding through this method.
            promotedIcon.setVisibility(View.INVISIBLE);
        }
    }

    public void setFavoritesIconVisible(boolean isVisible, boolean animated) {
        // Same pattern as the promoted badge: clear any animation, bounce only on a real change,
        // then set visibility.
        favoritesIcon.clearAnimation();
        if (animated) {
            if (isVisible) {
                if (favoritesIcon.getVisibility() == View.INVISIBLE) {
                    favoritesIcon.startAnimation(bounceIn);
                }
            } else {
                if (favoritesIcon.getVisibility() == View.VISIBLE) {
                    favoritesIcon.startAnimation(bounceOut);
                }
            }
        }
        setFavoritesIconVisible(isVisible);
    }

    public void setFavoritesIconVisible(boolean isVisible) {
        if (isVisible) {
            favoritesIcon.setVisibility(View.VISIBLE);
        } else {
            favoritesIcon.setVisibility(View.INVISIBLE);
        }
    }


}
