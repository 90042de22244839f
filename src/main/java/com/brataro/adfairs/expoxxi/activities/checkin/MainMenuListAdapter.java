/*
 * Builds the drawer menu as a fixed list of items and draws each one with an icon, a title and an
 * optional count badge. getMenu assembles the items from the login state and the stored news and
 * discount counts. loadMenu replaces the adapter's contents with that list, and refresh or
 * setLoggedIn rerun it and redraw. Counts passed to the setters appear only after the next reload.
 */
package com.brataro.adfairs.expoxxi.activities.checkin;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.login.RegisterSource;
import com.brataro.adfairs.expoxxi.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class MainMenuListAdapter extends ArrayAdapter<MainMenuListAdapter.MainMenuItem> {

    private boolean mLoggedIn = false;
    private int mainColor;

    /**
     * Identifies the action a menu row stands for. Row positions come from the order in getMenu,
     * not from the order here.
     */
    public enum MenuPos {
        ABOUT,
        HOW_TO_GET_THERE,
        REMINDERS,
        OFFERS,
        NEWS,
        LOGIN,
        SETTINGS,
        TUTORIAL,
        ALL_FAIRS
    }

    /**
     * Badge values read only when getMenu rebuilds the items.
     */
    private int newsCount;

    private int discountsCount;
    private Context mContext;
    private RegisterSource loginSource;

    public MainMenuListAdapter(Context context) {
        // A layout resource of 0 is passed because getView inflates its own row layout.
        super(context, 0);
        mContext = context;
        mainColor = ContextCompat.getColor(mContext, R.color.mainTintColor);
        loadMenu();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.drawer_menu_item, null);
            MenuViewHolder discountViewHolder = new MenuViewHolder(convertView);
            convertView.setTag(discountViewHolder);
        }
        final MenuViewHolder holder = (MenuViewHolder) convertView.getTag();
        MainMenuItem menuItem = getItem(position);
        holder.loadData(menuItem);

        return convertView;
    }

    /**
     * Rebuilds only when both the flag and the source change. For example, from (false, null) a
     * call with (true, X) rebuilds the menu, but a later call with (false, X) changes nothing,
     * because the source is still X.
     */
    public void setLoggedIn(boolean loggedIn, RegisterSource loginSource) {
        if (mLoggedIn != loggedIn) {
            if (loginSource != this.loginSource) {
                Timber.d("Setting mLoggedIn: %s", loggedIn);
                mLoggedIn = loggedIn;
                this.loginSource = loginSource;
                loadMenu();
                notifyDataSetChanged();
            }
        }
    }

    private void loadMenu() {
        if (mContext != null) {
            // Clears the old items first, so reloading never duplicates rows.
            if (!isEmpty()) {
                clear();
            }

            addAll(getMenu());
        }
    }

    private List<MainMenuItem> getMenu() {
        List<MainMenuItem> items = new ArrayList<>();
        // Eight items in a fixed order: about, directions, reminders, offers, news, tutorial,
        // login or logout, settings. Only offers and news carry counts.
        items.add(new MainMenuItem(MenuPos.ABOUT, R.string.main_menu_about_fair, R.drawable.about_menu_ic));
        items.add(new MainMenuItem(MenuPos.HOW_TO_GET_THERE, R.string.side_menu_navigate, R.drawable.navigation_menu_ic));
        items.add(new MainMenuItem(MenuPos.REMINDERS, R.string.main_menu_reminders, R.drawable.notification_menu_ic));
        items.add(new MainMenuItem(MenuPos.OFFERS, R.string.main_menu_offers, R.drawable.discounts_menu_ic, discountsCount));
        items.add(new MainMenuItem(MenuPos.NEWS, R.string.main_menu_news, R.drawable.news_menu_ic, newsCount));
        items.add(new MainMenuItem(MenuPos.TUTORIAL, R.string.side_menu_tutorial, R.drawable.tutorial_menu_ic));


        if (mLoggedIn) {
            // Needs loginSource to be non-null when logged in; setLoggedIn stores it together with
            // the flag.
            items.add(new MainMenuItem(MenuPos.LOGIN, R.string.main_menu_logout, loginSource.getLogoutIcoResId()));
        } else {
            items.add(new MainMenuItem(MenuPos.LOGIN, R.string.main_menu_login, R.drawable.log_in_menu_ic));
        }

        items.add(new MainMenuItem(MenuPos.SETTINGS, R.string.main_menu_settings, R.drawable.settings_menu_ic));
        return items;
    }

    /**
     * Stores the value only; call refresh to show it.
     */
    public void setNewsCount(int newsCount) {
        this.newsCount = newsCount;
    }

    public void setDiscountsCount(int discountsCount) {
        this.discountsCount = discountsCount;
    }

    public void refresh() {
        loadMenu();

        notifyDataSetChanged();
    }

    public static class MainMenuItem {

        public MenuPos menuPos;
        public int titleResId = -1;
        public int icoResId = -1;
        /**
         * Stays -1 for items built with the three-argument constructor, which hides their badge.
         */
        public int count = -1;

        public MainMenuItem(MenuPos menuPos, int titleResId, int icoResId) {
            this.menuPos = menuPos;
            this.titleResId = titleResId;
            this.icoResId = icoResId;
        }

        public MainMenuItem(MenuPos menuPos, int menuTitle, int icoResId, int count) {
            this(menuPos, menuTitle, icoResId);
            this.count = count;
        }
    }

    /**
     * An inner, non-static class, so loadData can read the adapter's mainColor.
     */
    public class MenuViewHolder {

        @InjectView(R.id.drawer_menu_icon) public ImageView icon;
        @InjectView(R.id.drawer_text) public TextView title;
        @InjectView(R.id.drawer_count) public TextView count;

        public MenuViewHolder(View view) {
            ButterKnife.inject(this, view);
        }

        public void loadData(MainMenuItem menuItem) {
            title.setText(menuItem.titleResId);
            icon.setImageResource(menuItem.icoResId);
            icon.setColorFilter(mainColor, PorterDuff.Mode.SRC_IN);

            // Counts of zero or less, including the -1 default, hide the badge, though its text is
            // still set below. For example, 3 shows "3".
            ViewUtils.showView(count, menuItem.count > 0);

            // Counts above 9 are shown as "!"
            if (menuItem.count > 9) {
                count.setText("!");
            } else {
                count.setText(Integer.toString(menuItem.count));
            }

        }
    }
}
