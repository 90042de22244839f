/*
 * Binds the five view fields of a CheckinPopupHelper to views in the popup layout passed as
 * source; the title and logo are cast to their declared types, while the three action views stay
 * plain Views.
 */
package com.brataro.adfairs.expoxxi.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.views.universal.CircleLogoView;

public class CheckinPopupHelper$$ViewInjector<T extends CheckinPopupHelper> implements ButterKnife.Injector<T> {
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails when the id is absent from source; the quoted field name only
        // labels that failure.
        view = (View) finder.findRequiredView(source, R.id.checkin_popup_title, "field 'mTitle'");
        target.mTitle = (TextView) finder.castView(view, R.id.checkin_popup_title, "field 'mTitle'");
        view = (View) finder.findRequiredView(source, R.id.exhibitorLogo, "field 'mLogoView'");
        target.mLogoView = (CircleLogoView) finder.castView(view, R.id.exhibitorLogo, "field 'mLogoView'");
        view = (View) finder.findRequiredView(source, R.id.add_note_popup, "field 'mAddNote'");
        target.mAddNote = view;
        view = (View) finder.findRequiredView(source, R.id.add_contact_popup, "field 'mAddContact'");
        target.mAddContact = view;
        view = (View) finder.findRequiredView(source, R.id.add_photo_popup, "field 'mAddPhoto'");
        target.mAddPhoto = view;
    }

    /**
     * Nulls every bound field so the target stops referencing the popup's views.
     */
    @Override public void reset(T target) {
        target.mTitle = null;
        target.mLogoView = null;
        target.mAddNote = null;
        target.mAddContact = null;
        target.mAddPhoto = null;
    }
}
