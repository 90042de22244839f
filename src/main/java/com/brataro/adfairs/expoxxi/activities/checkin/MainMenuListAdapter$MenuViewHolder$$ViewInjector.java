/*
 * Binds the icon, title and count views of a drawer menu row by id, and clears them in reset. Each
 * lookup is required, so a layout missing any of the three ids fails injection.
 */
package com.brataro.adfairs.expoxxi.activities.checkin;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brataro.adfairs.expoxxi.R;

public class MainMenuListAdapter$MenuViewHolder$$ViewInjector<T extends MainMenuListAdapter.MenuViewHolder> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.drawer_menu_icon, "field 'icon'");
    target.icon = (ImageView) finder.castView(view, R.id.drawer_menu_icon, "field 'icon'");
    view = (View) finder.findRequiredView(source, R.id.drawer_text, "field 'title'");
    target.title = (TextView) finder.castView(view, R.id.drawer_text, "field 'title'");
    view = (View) finder.findRequiredView(source, R.id.drawer_count, "field 'count'");
    target.count = (TextView) finder.castView(view, R.id.drawer_count, "field 'count'");
  }

  /**
   * Releases the three view references, leaving the holder's fields null.
   */
  @Override public void reset(T target) {
    target.icon = null;
    target.title = null;
    target.count = null;
  }
}
