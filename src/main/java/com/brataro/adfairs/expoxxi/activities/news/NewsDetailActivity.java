package com.brataro.adfairs.expoxxi.activities.news;

import android.os.Bundle;
import android.view.MenuItem;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.menu.BaseActivity;

/**
 * Hosts NewsDetailFragment. The extras ("news_primary_id" from the list, or "news_id" and
 * "fair_id" from a push) become the fragment's arguments; the fragment finishes this screen when
 * no such news exists.
 */
public class NewsDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_detail_activity);
        setUpToolbarForBackBtn(R.string.main_menu_news);

        if (savedInstanceState == null) {
            NewsDetailFragment fragment = new NewsDetailFragment();
            Bundle extras = getIntent().getExtras();
            fragment.setArguments(extras != null ? new Bundle(extras) : new Bundle());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.news_detail_fragment_container, fragment)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
