package com.brataro.adfairs.expoxxi.activities.news;

import android.support.v4.app.Fragment;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.ContainerActivity;

/**
 * Hosts NewsListFragment, the current fair's news, under a toolbar with a back button.
 */
public class NewsActivity extends ContainerActivity {

    @Override
    protected int getTitleId() {
        return R.string.main_menu_news;
    }

    @Override
    protected Fragment createFragment() {
        return new NewsListFragment();
    }
}
