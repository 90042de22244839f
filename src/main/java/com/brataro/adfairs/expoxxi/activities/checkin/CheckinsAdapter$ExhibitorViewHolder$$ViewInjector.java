/*
 * Binds the ten view fields of a check-in row holder to the row's views by id, and clears them
 * again in reset. inject looks up each id under the source and casts the result to the field's
 * declared type. reset sets the same fields back to null. The ids and types here must match both
 * the row layout and the holder's @InjectView fields, because every lookup is required.
 */
package com.brataro.adfairs.expoxxi.activities.checkin;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.views.universal.CircleLogoView;
import com.brataro.adfairs.expoxxi.views.universal.ExpandableLayout;

public class CheckinsAdapter$ExhibitorViewHolder$$ViewInjector<T extends CheckinsAdapter.ExhibitorViewHolder> implements ButterKnife.Injector<T> {
  /**
   * Each pair of lines finds one required id and then casts it. The quoted field name is the text
   * the finder reports when the view is absent or has another type. Such a failure throws, so the
   * fields after it are left unset.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.expandable_row, "field 'expandableLayout'");
    target.expandableLayout = (ExpandableLayout) finder.castView(view, R.id.expandable_row, "field 'expandableLayout'");
    view = (View) finder.findRequiredView(source, R.id.exhibitor_layout, "field 'exhibitorLayout'");
    target.exhibitorLayout = (LinearLayout) finder.castView(view, R.id.exhibitor_layout, "field 'exhibitorLayout'");
    view = (View) finder.findRequiredView(source, R.id.exhibitorLogo, "field 'exhibitorLogoImageView'");
    target.exhibitorLogoImageView = (CircleLogoView) finder.castView(view, R.id.exhibitorLogo, "field 'exhibitorLogoImageView'");
    view = (View) finder.findRequiredView(source, R.id.exhibitorText, "field 'title'");
    target.title = (TextView) finder.castView(view, R.id.exhibitorText, "field 'title'");
    view = (View) finder.findRequiredView(source, R.id.exhibitorSubText, "field 'subText'");
    target.subText = (TextView) finder.castView(view, R.id.exhibitorSubText, "field 'subText'");
    view = (View) finder.findRequiredView(source, R.id.add_note, "field 'addNote'");
    target.addNote = (ImageView) finder.castView(view, R.id.add_note, "field 'addNote'");
    view = (View) finder.findRequiredView(source, R.id.add_photo, "field 'addPhoto'");
    target.addPhoto = (ImageView) finder.castView(view, R.id.add_photo, "field 'addPhoto'");
    view = (View) finder.findRequiredView(source, R.id.add_contact, "field 'addContact'");
    target.addContact = (ImageView) finder.castView(view, R.id.add_contact, "field 'addContact'");
    view = (View) finder.findRequiredView(source, R.id.expand, "field 'expandBtn'");
    target.expandBtn = (ImageView) finder.castView(view, R.id.expand, "field 'expandBtn'");
    view = (View) finder.findRequiredView(source, R.id.attachments, "field 'attachments'");
    target.attachments = (ImageView) finder.castView(view, R.id.attachments, "field 'attachments'");
  }

  /**
   * Drops every view reference set by inject. After this, any code that reads the holder's fields
   * gets null.
   */
  @Override public void reset(T target) {
    target.expandableLayout = null;
    target.exhibitorLayout = null;
    target.exhibitorLogoImageView = null;
    target.title = null;
    target.subText = null;
    target.addNote = null;
    target.addPhoto = null;
    target.addContact = null;
    target.expandBtn = null;
    target.attachments = null;
  }
}
