/*
 * Binds the two text fields of an ExhibitorLinksSemiAdapter.LinkViewHolder from an inflated row
 * through the ButterKnife finder, and reset sets both back to null.
 */
package com.brataro.adfairs.expoxxi.activities.exhibitors;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brataro.adfairs.expoxxi.R;

public class ExhibitorLinksSemiAdapter$LinkViewHolder$$ViewInjector<T extends ExhibitorLinksSemiAdapter.LinkViewHolder> implements ButterKnife.Injector<T> {
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each id is looked up as required and then cast into its field; the quoted field name
        // labels the error ButterKnife raises if that id is absent.
        view = finder.findRequiredView(source, R.id.social_title, "field 'socialName'");
        target.socialName = finder.castView(view, R.id.social_title, "field 'socialName'");
        view = finder.findRequiredView(source, R.id.social_link_tv, "field 'socialLink'");
        target.socialLink = finder.castView(view, R.id.social_link_tv, "field 'socialLink'");
    }

    @Override public void reset(T target) {
        target.socialName = null;
        target.socialLink = null;
    }
}
