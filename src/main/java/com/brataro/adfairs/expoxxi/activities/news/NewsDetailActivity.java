package com.brataro.adfairs.expoxxi.activities.news;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.ContainerActivity;

/**
 * Hosts NewsDetailFragment. The extras ("news_primary_id" from the list, or "news_id" and
 * "fair_id" from a push) become the fragment's arguments; the fragment finishes this screen when
 * no such news exists.
 */
public class NewsDetailActivity extends ContainerActivity {

    @Override
    protected int getTitleId() {
        return R.string.main_menu_news;
    }

    @Override
    protected Fragment createFragment() {
        NewsDetailFragment fragment = new NewsDetailFragment();
        fragment.setArguments(getIntent().getExtras());
        return fragment;
    }
}
