/*
 * Binds EditContactActivity's five form views from the source by id and clears them on reset.
 * findRequiredView fails with the field's name when an id is missing, so the inflated layout must
 * hold all five ids with matching widget types.
 */
package com.brataro.adfairs.expoxxi.activities.checkin.attachments;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.views.ExhibitorTitleView;

public class EditContactActivity$$ViewInjector<T extends EditContactActivity> implements ButterKnife.Injector<T> {
    /**
     * The title view and the four text fields are looked up and cast one by one; the quoted text
     * names the field in any lookup error.
     */
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.exhibitor_title_view, "field 'mExhibitorTitleView'");
        target.mExhibitorTitleView = finder.castView(view, R.id.exhibitor_title_view, "field 'mExhibitorTitleView'");
        view = finder.findRequiredView(source, R.id.name, "field 'mNameText'");
        target.mNameText = finder.castView(view, R.id.name, "field 'mNameText'");
        view = finder.findRequiredView(source, R.id.email, "field 'mEmailText'");
        target.mEmailText = finder.castView(view, R.id.email, "field 'mEmailText'");
        view = finder.findRequiredView(source, R.id.phone, "field 'mPhoneText'");
        target.mPhoneText = finder.castView(view, R.id.phone, "field 'mPhoneText'");
        view = finder.findRequiredView(source, R.id.www, "field 'mWwwText'");
        target.mWwwText = finder.castView(view, R.id.www, "field 'mWwwText'");
    }

    /**
     * Nulls every bound field, so the activity no longer refers to its views.
     */
    @Override public void reset(T target) {
        target.mExhibitorTitleView = null;
        target.mNameText = null;
        target.mEmailText = null;
        target.mPhoneText = null;
        target.mWwwText = null;
    }
}
