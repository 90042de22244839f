/*
 * Binds AgendaDetailsActivity's view fields by finding each required ID in the source and casting
 * it to the field's type, and wires the map, reminder and navigation click handlers to the
 * activity's methods. findRequiredView fails when an ID is absent, with a message naming the field
 * and method involved. reset nulls every bound field so the target stops referencing its views;
 * the click listeners stay attached to the views.
 */
package com.brataro.adfairs.expoxxi.activities.agenda;

import android.view.View;

import butterknife.ButterKnife;

import com.brataro.adfairs.expoxxi.R;

public class AgendaDetailsActivity$$ViewInjector<T extends AgendaDetailsActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.mapImageView, "field 'mapImageView' and method 'onMapClick'");
    target.mapImageView = finder.castView(view, R.id.mapImageView, "field 'mapImageView'");
    // DebouncingOnClickListener ignores further clicks until its posted reset runs on the main
    // thread, so a quick double tap calls onMapClick once.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onMapClick();
        }
      });
    view = finder.findRequiredView(source, R.id.progressBar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressBar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.agenda_add_to_fav_btn, "field 'favoriteButton' and method 'onAddToFavBtnClick'");
    // favoriteButton is declared as a plain View, so no cast is needed.
    target.favoriteButton = view;
    // Debounced so a double tap cannot toggle the reminder twice in a row.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onAddToFavBtnClick();
        }
      });
    view = finder.findRequiredView(source, R.id.agenda_details_button_text, "field 'favoriteButtonText'");
    target.favoriteButtonText = finder.castView(view, R.id.agenda_details_button_text, "field 'favoriteButtonText'");
    view = finder.findRequiredView(source, R.id.agenda_details_button_image, "field 'favoriteButtonImage'");
    target.favoriteButtonImage = finder.castView(view, R.id.agenda_details_button_image, "field 'favoriteButtonImage'");
    view = finder.findRequiredView(source, R.id.pinView, "field 'pinView'");
    target.pinView = finder.castView(view, R.id.pinView, "field 'pinView'");
    view = finder.findRequiredView(source, R.id.agenda_details_description, "field 'descriptionView'");
    target.descriptionView = finder.castView(view, R.id.agenda_details_description, "field 'descriptionView'");
    view = finder.findRequiredView(source, R.id.agenda_details_title, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.agenda_details_title, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.agenda_details_row, "field 'agendaDetailsRow'");
    target.agendaDetailsRow = finder.castView(view, R.id.agenda_details_row, "field 'agendaDetailsRow'");
    view = finder.findRequiredView(source, R.id.agenda_details_exhibitor_row, "field 'agendaDetailsExhibitorRow'");
    target.agendaDetailsExhibitorRow = finder.castView(view, R.id.agenda_details_exhibitor_row, "field 'agendaDetailsExhibitorRow'");
    view = finder.findRequiredView(source, R.id.naviButton, "field 'naviButton' and method 'onNaviBtnClick'");
    target.naviButton = finder.castView(view, R.id.naviButton, "field 'naviButton'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onNaviBtnClick();
        }
      });
  }

  /**
   * Clears only the fields; the activity's handlers are still reachable through the listeners on
   * the views.
   */
  @Override public void reset(T target) {
    target.mapImageView = null;
    target.progressBar = null;
    target.favoriteButton = null;
    target.favoriteButtonText = null;
    target.favoriteButtonImage = null;
    target.pinView = null;
    target.descriptionView = null;
    target.titleView = null;
    target.agendaDetailsRow = null;
    target.agendaDetailsExhibitorRow = null;
    target.naviButton = null;
  }
}
