/*
 * Binds every view field of ExhibitorDetailActivity to the inflated layout and attaches its click
 * handlers. inject looks up each id with findRequiredView, which fails with the quoted field
 * description when the view is missing, and then casts it to the field's type. For the three tabs
 * and the website and phone rows it also installs a click listener that forwards to onTabClick,
 * onWwwClick or onPhoneClick. reset sets all the same fields back to null. The activity triggers
 * inject through ButterKnife.inject(this) right after setContentView, so the ids must exist in
 * that layout.
 */
package com.brataro.adfairs.expoxxi.activities.exhibitors;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.velvaza.secretsauce.views.CheckableLinearLayout;
import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.views.universal.CircleLogoView;

import org.apmem.tools.layouts.FlowLayout;

/**
 * The bound on T lets the same injector fill fields on ExhibitorDetailActivity or any subclass of
 * it.
 */
public class ExhibitorDetailActivity$$ViewInjector<T extends com.brataro.adfairs.expoxxi.activities.exhibitors.ExhibitorDetailActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, so each cast and listener must follow its own
    // findRequiredView before the variable is overwritten.
    View view;
    // The quoted descriptions appear only in the error raised when the id is missing or the cast
    // fails.
    view = finder.findRequiredView(source, R.id.promotedLogoImageView, "field 'exhibitorLogoClv'");
    target.exhibitorLogoClv = finder.<CircleLogoView>castView(view, R.id.promotedLogoImageView, "field 'exhibitorLogoClv'");
    view = finder.findRequiredView(source, R.id.promotedTitleTextView, "field 'exhibitorTitleTv'");
    target.exhibitorTitleTv = finder.<TextView>castView(view, R.id.promotedTitleTextView, "field 'exhibitorTitleTv'");
    view = finder.findRequiredView(source, R.id.promotedLocationTextView, "field 'promotedLocationTextView'");
    target.promotedLocationTextView = finder.<TextView>castView(view, R.id.promotedLocationTextView, "field 'promotedLocationTextView'");
    view = finder.findRequiredView(source, R.id.promotedCoverImage, "field 'promotedCoverImage'");
    target.promotedCoverImage = finder.<ImageView>castView(view, R.id.promotedCoverImage, "field 'promotedCoverImage'");
    // The description names both the field and the method because this one view serves the tab
    // field and the onTabClick handler.
    view = finder.findRequiredView(source, R.id.exhibitor_tab_info, "field 'infoTabChll' and method 'onTabClick'");
    target.infoTabChll = finder.<CheckableLinearLayout>castView(view, R.id.exhibitor_tab_info, "field 'infoTabChll'");
    // DebouncingOnClickListener suppresses rapid repeated clicks, so a double tap on a tab
    // switches it once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          // castParam turns the clicked View into the CheckableLinearLayout that onTabClick
          // expects. Its error text names doClick's argument 0 and onTabClick's parameter 0.
          target.onTabClick(
            finder.<com.velvaza.secretsauce.views.CheckableLinearLayout>castParam(p0, "doClick", 0, "onTabClick", 0)
          );
        }
      });
    // Same binding as the info tab. All three tabs call one handler, which tells them apart by
    // view id.
    view = finder.findRequiredView(source, R.id.exhibitor_tab_discounts, "field 'discountsTabChll' and method 'onTabClick'");
    target.discountsTabChll = finder.<CheckableLinearLayout>castView(view, R.id.exhibitor_tab_discounts, "field 'discountsTabChll'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onTabClick(
            finder.<com.velvaza.secretsauce.views.CheckableLinearLayout>castParam(p0, "doClick", 0, "onTabClick", 0)
          );
        }
      });
    view = finder.findRequiredView(source, R.id.exhibitor_tab_files, "field 'filesTabChll' and method 'onTabClick'");
    target.filesTabChll = finder.<CheckableLinearLayout>castView(view, R.id.exhibitor_tab_files, "field 'filesTabChll'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onTabClick(
            finder.<com.velvaza.secretsauce.views.CheckableLinearLayout>castParam(p0, "doClick", 0, "onTabClick", 0)
          );
        }
      });
    view = finder.findRequiredView(source, R.id.exhibitor_details_tags_container_fl, "field 'tagsContainerFl'");
    target.tagsContainerFl = finder.<FlowLayout>castView(view, R.id.exhibitor_details_tags_container_fl, "field 'tagsContainerFl'");
    view = finder.findRequiredView(source, R.id.exhibitor_details_desc_header_tv, "field 'exhibitorAboutHeader'");
    // Fields declared as plain View take the found view without a cast.
    target.exhibitorAboutHeader = view;
    view = finder.findRequiredView(source, R.id.exhibitor_details_desc_tv, "field 'exhibitorAboutTv'");
    target.exhibitorAboutTv = finder.<TextView>castView(view, R.id.exhibitor_details_desc_tv, "field 'exhibitorAboutTv'");
    view = finder.findRequiredView(source, R.id.exhibitor_details_contacts_header_tv, "field 'exhibitorContactHeader'");
    target.exhibitorContactHeader = view;
    view = finder.findRequiredView(source, R.id.exhibitor_details_www_tv, "field 'exhibitorWwwTv' and method 'onWwwClick'");
    target.exhibitorWwwTv = finder.<TextView>castView(view, R.id.exhibitor_details_www_tv, "field 'exhibitorWwwTv'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          // onWwwClick takes no parameters, so the clicked view is not passed on.
          target.onWwwClick(
          );
        }
      });
    view = finder.findRequiredView(source, R.id.exhibitor_details_phone_tv, "field 'exhibitorPhoneTv' and method 'onPhoneClick'");
    target.exhibitorPhoneTv = finder.<TextView>castView(view, R.id.exhibitor_details_phone_tv, "field 'exhibitorPhoneTv'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          // The phone row likewise calls its handler without the clicked view.
          target.onPhoneClick(
          );
        }
      });
    // The address row is bound as a field only and gets no click listener.
    view = finder.findRequiredView(source, R.id.exhibitor_details_address_tv, "field 'exhibitorAddressTv'");
    target.exhibitorAddressTv = finder.<TextView>castView(view, R.id.exhibitor_details_address_tv, "field 'exhibitorAddressTv'");
    view = finder.findRequiredView(source, R.id.exhibitor_details_socials_header_tv, "field 'exhibitorSocialHeader'");
    target.exhibitorSocialHeader = view;
    view = finder.findRequiredView(source, R.id.exhibitor_details_socials_container, "field 'exhibitorSocialsContainer'");
    target.exhibitorSocialsContainer = finder.<LinearLayout>castView(view, R.id.exhibitor_details_socials_container, "field 'exhibitorSocialsContainer'");
    view = finder.findRequiredView(source, R.id.exhibitor_info_tab_content, "field 'exhibitorInfoTabContent'");
    target.exhibitorInfoTabContent = view;
    view = finder.findRequiredView(source, R.id.exhibitor_discount_tab_content, "field 'exhibitorDiscountTabContent'");
    target.exhibitorDiscountTabContent = view;
    view = finder.findRequiredView(source, R.id.exhibitor_files_tab_content, "field 'exhibitorFilesTabContent'");
    target.exhibitorFilesTabContent = finder.<LinearLayout>castView(view, R.id.exhibitor_files_tab_content, "field 'exhibitorFilesTabContent'");
    // The last lookup is the discounts ListView that the activity fills with its discounts
    // adapter.
    view = finder.findRequiredView(source, R.id.exhibitor_discounts_list, "field 'discountsListView'");
    target.discountsListView = finder.<ListView>castView(view, R.id.exhibitor_discounts_list, "field 'discountsListView'");
  }

  /**
   * Clears all twenty view fields the inject method set, so the target no longer refers to those
   * views. The listeners stay attached to the views themselves.
   */
  @Override public void reset(T target) {
    target.exhibitorLogoClv = null;
    target.exhibitorTitleTv = null;
    target.promotedLocationTextView = null;
    target.promotedCoverImage = null;
    target.infoTabChll = null;
    target.discountsTabChll = null;
    target.filesTabChll = null;
    target.tagsContainerFl = null;
    target.exhibitorAboutHeader = null;
    target.exhibitorAboutTv = null;
    target.exhibitorContactHeader = null;
    target.exhibitorWwwTv = null;
    target.exhibitorPhoneTv = null;
    target.exhibitorAddressTv = null;
    target.exhibitorSocialHeader = null;
    target.exhibitorSocialsContainer = null;
    target.exhibitorInfoTabContent = null;
    target.exhibitorDiscountTabContent = null;
    target.exhibitorFilesTabContent = null;
    target.discountsListView = null;
  }
}
