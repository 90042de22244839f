package com.brataro.adfairs.expoxxi.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MenuItem;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.discounts.DiscountsListFragment;
import com.brataro.adfairs.expoxxi.activities.menu.BaseActivity;
import com.brataro.adfairs.expoxxi.activities.start.StartFragment;
import com.brataro.adfairs.expoxxi.model.FairEvent;

/**
 * Hosts one fragment of the current fair under a toolbar with a back button: the offers list or
 * the fair's info page, which takes the fair from this activity as its FairHolder. The settings,
 * news and viewed fairs screens host theirs the same way.
 */
public class ContainerActivity extends BaseActivity implements FairHolder {

    public static final String FRAGMENT_TYPE_KEY = "fragment_type_key";
    public static final int FRAGMENT_DISCOUNTS = 1;
    public static final int FRAGMENT_INFO = 2;

    public static Intent getDiscountsFragmentIntent(Activity activity) {
        return getIntent(activity, FRAGMENT_DISCOUNTS);
    }

    public static Intent getInfoFragmentIntent(Activity activity) {
        return getIntent(activity, FRAGMENT_INFO);
    }

    private static Intent getIntent(Activity activity, int fragmentType) {
        Intent intent = new Intent(activity, ContainerActivity.class);
        intent.putExtra(FRAGMENT_TYPE_KEY, fragmentType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_activity);
        setUpToolbarForBackBtn(getTitleId());

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container_fragment, createFragment())
                    .commit();
        }
    }

    /** The toolbar's title; screens hosting another fragment override this and createFragment. */
    protected int getTitleId() {
        return isDiscounts() ? R.string.main_menu_offers : R.string.main_menu_about_fair;
    }

    protected Fragment createFragment() {
        return isDiscounts() ? new DiscountsListFragment() : StartFragment.newInstance(0);
    }

    private boolean isDiscounts() {
        return getIntent().getIntExtra(FRAGMENT_TYPE_KEY, FRAGMENT_INFO) == FRAGMENT_DISCOUNTS;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public FairEvent getFair() {
        return mFairEvent;
    }
}
