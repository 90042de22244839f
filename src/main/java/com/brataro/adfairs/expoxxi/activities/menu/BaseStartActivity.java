/*
 * Builds the left sliding side menu shared by the app's start screens and routes its taps to other
 * activities. configureSlidingMenu inflates the menu, shows or hides the QR, licenses and
 * powered-by views by MenuType, and fills the list from getSampleAdapter. Each row's view id is
 * set to a SideButton number, and the click listener maps that id back through
 * SideButton.intToEnum to choose the activity. Each resume clears instanceNaviRequestId and closes
 * the drawer. getNavigationIntent builds a map directions intent for an Instance's coordinates.
 */
package com.brataro.adfairs.expoxxi.activities.menu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.FairsActivity;
import com.brataro.adfairs.expoxxi.activities.menu.businesscard.BusinessCardActivity;
import com.brataro.adfairs.expoxxi.activities.menu.exhibitors.FavoriteExhibitorsActivity;
import com.brataro.adfairs.expoxxi.activities.menu.notifications.NotificationsActivity;
import com.brataro.adfairs.expoxxi.activities.newesttutorial.TutorialActivity;
import com.brataro.adfairs.expoxxi.adfairs.visited_fairs.ViewedFairsActivity;
import com.brataro.adfairs.expoxxi.model.Instance;
import com.brataro.adfairs.expoxxi.utils.AppUtils;
import com.brataro.adfairs.expoxxi.utils.FontWrapper;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingActivity;

/**
 * Subclasses must call configureSlidingMenu before setQrButtonEnabled or closeDrawer, since both
 * use views and menu state that configureSlidingMenu sets up.
 */
public class BaseStartActivity extends SlidingActivity {

    /**
     * Set back to null in every onResume, so a value lasts only until the activity resumes again.
     */
    protected String instanceNaviRequestId = null;
    private LinearLayout menuButtonContainer;
    public Button qrButton;
    public Button licensesButton;
    private LinearLayout poweredByLayout;
    private TextView poweredText;
    private View spaceView;

    /**
     * Must run after the activity's content is set and before any call that touches qrButton,
     * because it assigns qrButton and the other menu views that later methods use.
     */
    public void configureSlidingMenu(MenuType menuType) {
        LinearLayout menuList = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.menu_list, null);
        setBehindContentView(menuList);
        getSlidingMenu().setMode(SlidingMenu.LEFT);
        getSlidingMenu().setBehindOffsetRes(R.dimen.slidingmenu_offset);
        getSlidingMenu().setShadowWidthRes(R.dimen.shadow_width);
        getSlidingMenu().setShadowDrawable(R.drawable.shadow);
        getSlidingMenu().setFadeDegree(0.35f);
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

        // These lookups run after setBehindContentView, once the menu layout is attached.
        poweredByLayout = (LinearLayout) findViewById(R.id.menu_adfairs_powered_layout);
        poweredText = (TextView) findViewById(R.id.menu_powered_text);
        qrButton = (Button)findViewById(R.id.qrButton);
        licensesButton = (Button)findViewById(R.id.licenses_btn);
        spaceView = findViewById(R.id.menu_upper_space);
        menuButtonContainer = (LinearLayout)findViewById(R.id.menu_button_container);

        // Hidden by default; only the MENU_TYPE_FAIRS branch below shows it again, so MULTIFAIRS
        // and OTHER menus never show it.
        licensesButton.setVisibility(View.GONE);

        qrButton.setTypeface(FontWrapper.lightTypeface(this));
        // MULTIFAIRS swaps the button container and QR button for a tappable powered-by block that
        // opens GoToAdfairsDialog. FAIRS instead shows the licenses button. OTHER changes neither.
        if(menuType == MenuType.MENU_TYPE_MULTIFAIRS) {
            menuButtonContainer.setVisibility(View.GONE);
            qrButton.setVisibility(View.GONE);
            poweredByLayout.setVisibility(View.VISIBLE);
            poweredText.setTypeface(FontWrapper.lightTypeface(this));
            spaceView.setVisibility(View.VISIBLE);
            poweredByLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DialogFragment adfairsDialog = new GoToAdfairsDialog();
                    adfairsDialog.show(getSupportFragmentManager(), "GoToAdfairsDialog");
                }
            });
        }else if(menuType == MenuType.MENU_TYPE_FAIRS) {
            licensesButton.setTypeface(FontWrapper.lightTypeface(this));
            licensesButton.setVisibility(View.VISIBLE);
            licensesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppUtils.showLicensesDialog(BaseStartActivity.this);
                }
            });
        }
        // The QR button always starts disabled and dimmed, whichever branch ran, even when it was
        // just hidden; subclasses enable it later through setQrButtonEnabled(true).
        setQrButtonEnabled(false);

        ListView list = (ListView) menuList.findViewById(android.R.id.list);
        // A divider height of 0 leaves no gap between rows.
        list.setDividerHeight(0);

        // getSampleAdapter supplies both the rows and the ids that the click handler below
        // decodes.
        SampleAdapter adapter = getSampleAdapter(menuType);
        list.setAdapter(adapter);

        list.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {

                // The tapped row's view id is the MenuItem id that getView wrote into it. For
                // example, a BUSINESS_CARD row carries id 5, which maps back to BUSINESS_CARD
                // here.
                SideButton buttonType = SideButton.intToEnum(view.getId());

                Intent intent = null;

                switch (buttonType) {
                    case ALL_FAIRS:
                        intent = new Intent(getApplicationContext(), FairsActivity.class);
                        break;
                    case FAVORITES_EXHIBITORS:
                        intent = new Intent(getApplicationContext(), FavoriteExhibitorsActivity.class);
                        break;
                    case REMINDERS:
                        intent = new Intent(getApplicationContext(), NotificationsActivity.class);
                        break;
                    case BUSINESS_CARD:
                        intent = new Intent(getApplicationContext(), BusinessCardActivity.class);
                        break;
                    case TUTORIAL:
                        intent = new Intent(getApplicationContext(), TutorialActivity.class);
                        break;
                    case VISITED_FAIRS:
                        intent = new Intent(getApplicationContext(), ViewedFairsActivity.class);
                        break;
                    // CURRENT_FAIR, NAVIGATE and INVALID land here and leave intent null, so
                    // tapping such a row does nothing.
                    default:
                        break;
                }
                if(intent != null) {
                    startActivity(intent);
                }

            }
        });
    }

    public void setQrButtonEnabled(boolean enabled) {
        // zero-length animation that keeps the button dimmed while disabled
        float alpha = enabled ? 1.0f : 0.5f;
        // For enabled=false the alpha is 0.5, so the animation runs from 0.5 to 0.5, and fillAfter
        // keeps that value after it ends.
        AlphaAnimation anim = new AlphaAnimation(alpha,alpha);
        anim.setDuration(0);
        anim.setFillAfter(true);
        qrButton.setAnimation(anim);
        // Both the look and the click state change together, so the dimmed button also ignores
        // taps.
        qrButton.setEnabled(enabled);
    }

    /**
     * Chooses both which extra views configureSlidingMenu shows and which rows getSampleAdapter
     * adds.
     */
    public enum MenuType {
        MENU_TYPE_FAIRS,
        MENU_TYPE_MULTIFAIRS,
        MENU_TYPE_OTHER
    };

    /**
     * One menu row: tag is the label text, iconRes the drawable, and id the SideButton number that
     * is written into the row's view id.
     */
    private class MenuItem {
        public String tag;
        public int iconRes;
        public int id;

        public MenuItem(String tag, int iconRes, int id) {
            this.tag = tag;
            this.iconRes = iconRes;
            this.id = id;
        }
    }

    /**
     * Renders MenuItem rows using the menu_row layout and tags each row view with its item's id so
     * the click listener can tell rows apart.
     */
    public class SampleAdapter extends ArrayAdapter<MenuItem> {
        
        private MenuType menuType;

        public SampleAdapter(Context context, MenuType type) {
            // Resource id 0 is passed because getView inflates its own row layout rather than
            // relying on ArrayAdapter's default view.
            super(context, 0);
            menuType = type;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled row views are reused, and every field, including the id, is rewritten, so a
            // reused view never keeps a stale id from another row.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.menu_row, null);
            }
            ImageView icon = (ImageView) convertView.findViewById(R.id.row_icon);
            icon.setImageResource(getItem(position).iconRes);
            TextView title = (TextView) convertView.findViewById(R.id.row_title);
            title.setText(FontWrapper.attributedLightString(getContext(), getItem(position).tag));
            convertView.setId(getItem(position).id);
            return convertView;
        }
    }

    /**
     * The switch covers all three MenuType values, so a non-null type always yields a filled
     * adapter. FAIRS gets 4 rows, MULTIFAIRS 5 (adding visited fairs), and OTHER 5 (adding all
     * fairs).
     */
    private SampleAdapter getSampleAdapter(MenuType type) {

        SampleAdapter adapter = null;

        switch (type) {
            case MENU_TYPE_FAIRS:
                adapter = new SampleAdapter(this, type);
                adapter.add(new MenuItem(getString(R.string.side_menu_fav_exhibitors), R.drawable.menu_fav_icon, SideButton.enumToInt(SideButton.FAVORITES_EXHIBITORS)));
                adapter.add(new MenuItem(getString(R.string.side_menu_fav_events), R.drawable.menu_noti_icon, SideButton.enumToInt(SideButton.REMINDERS)));
                adapter.add(new MenuItem(getString(R.string.side_menu_my_qr_card), R.drawable.menu_qr_icon, SideButton.enumToInt(SideButton.BUSINESS_CARD)));
                adapter.add(new MenuItem(getString(R.string.side_menu_tutorial), R.drawable.menu_tutorial_icon, SideButton.enumToInt(SideButton.TUTORIAL)));
                break;
            case MENU_TYPE_MULTIFAIRS:
                adapter = new SampleAdapter(this, type);

                adapter.add(new MenuItem(getString(R.string.side_menu_fav_exhibitors), R.drawable.menu_fav_icon, SideButton.enumToInt(SideButton.FAVORITES_EXHIBITORS)));
                adapter.add(new MenuItem(getString(R.string.side_menu_fav_events), R.drawable.menu_noti_icon, SideButton.enumToInt(SideButton.REMINDERS)));
                adapter.add(new MenuItem(getString(R.string.side_menu_my_qr_card), R.drawable.menu_qr_icon, SideButton.enumToInt(SideButton.BUSINESS_CARD)));
                adapter.add(new MenuItem(getString(R.string.side_menu_visited_fairs), R.drawable.menu_visited_fairs_icon, SideButton.enumToInt(SideButton.VISITED_FAIRS)));
                adapter.add(new MenuItem(getString(R.string.side_menu_tutorial), R.drawable.menu_tutorial_icon, SideButton.enumToInt(SideButton.TUTORIAL)));
                break;
            case MENU_TYPE_OTHER:
                adapter = new SampleAdapter(this, type);
                adapter.add(new MenuItem(getString(R.string.side_menu_all_exhibitors), R.drawable.menu_exit_icon, SideButton.enumToInt(SideButton.ALL_FAIRS)));
                // This row's id is FAVORITES_EXHIBITORS, so despite its agenda label, tapping it
                // opens FavoriteExhibitorsActivity.
                adapter.add(new MenuItem(getString(R.string.side_menu_all_agenda),R.drawable.menu_fav_icon, SideButton.enumToInt(SideButton.FAVORITES_EXHIBITORS)));
                adapter.add(new MenuItem(getString(R.string.side_menu_notifications), R.drawable.menu_noti_icon, SideButton.enumToInt(SideButton.REMINDERS)));
                adapter.add(new MenuItem(getString(R.string.side_menu_my_qr_card), R.drawable.menu_qr_icon, SideButton.enumToInt(SideButton.BUSINESS_CARD)));
                adapter.add(new MenuItem(getString(R.string.side_menu_tutorial), R.drawable.menu_tutorial_icon, SideButton.enumToInt(SideButton.TUTORIAL)));
                break;
        }

        return adapter;
    }

    /**
     * Numbers the menu actions 1 to 8 so they can travel as view ids; INVALID has no number of its
     * own.
     */
    enum SideButton {
         INVALID, ALL_FAIRS, CURRENT_FAIR, FAVORITES_EXHIBITORS, REMINDERS, BUSINESS_CARD, TUTORIAL, NAVIGATE, VISITED_FAIRS;

        /**
         * Any value outside 1 to 8, such as a view's default id, decodes to INVALID, which the
         * click handler ignores.
         */
        public static SideButton intToEnum(int val) {
            SideButton result = SideButton.INVALID;
            switch (val) {
                case 1:
                    result = ALL_FAIRS;
                    break;
                case 2:
                    result = CURRENT_FAIR;
                    break;
                case 3:
                    result = FAVORITES_EXHIBITORS;
                    break;
                case 4:
                    result = REMINDERS;
                    break;
                case 5:
                    result = BUSINESS_CARD;
                    break;
                case 6:
                    result = TUTORIAL;
                    break;
                case 7:
                    result = NAVIGATE;
                    break;
                case 8:
                    result = VISITED_FAIRS;
                    break;
            }
            return result;
        }

        /**
         * The inverse of intToEnum. INVALID gets -1, which intToEnum turns back into INVALID.
         */
        public static int enumToInt(SideButton button) {
            int result = -1;
            switch (button) {
                case ALL_FAIRS:
                    result = 1;
                    break;
                case CURRENT_FAIR:
                    result = 2;
                    break;
                case FAVORITES_EXHIBITORS:
                    result = 3;
                    break;
                case REMINDERS:
                    result = 4;
                    break;
                case BUSINESS_CARD:
                    result = 5;
                    break;
                case TUTORIAL:
                    result = 6;
                    break;
                case NAVIGATE:
                    result = 7;
                    break;
                case VISITED_FAIRS:
                    result = 8;
                    break;
            }
            return result;
        }
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // The action bar's home button opens or closes the side menu instead of the default
        // handling.
        if (item.getItemId() == android.R.id.home) {
            toggle();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * toggle(false) hides the menu without animation, and only when it is open.
     */
    public void closeDrawer() {
        if (this.getSlidingMenu().isMenuShowing()) {
            this.getSlidingMenu().toggle(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears any pending navigation request id each time the activity comes back to the
        // foreground.
        instanceNaviRequestId = null;
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Runs after resume completes, so returning from an activity started from the menu shows
        // the content with the menu already closed.
        closeDrawer();
    }

    /**
     * Returns null for a null instance. Otherwise it returns an ACTION_VIEW intent for a map
     * directions URL whose destination is latitude then longitude, joined by a comma.
     */
    protected Intent getNavigationIntent(Instance instance){
        Intent intent = null;
        if(instance != null) {
            Float lon = instance.longitude;
            Float lat = instance.latitude;
            String uri = "http://maps.google.com/maps?daddr=" + lat + "," + lon;
            intent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse(uri));
        }
        return  intent;
    }

    /**
     * Shows a short toast with the connection_problem string resource.
     */
    protected void showConnectionProblem() {
        Toast.makeText(this, getResources().getString(R.string.connection_problem), Toast.LENGTH_SHORT).show();
    }

}
