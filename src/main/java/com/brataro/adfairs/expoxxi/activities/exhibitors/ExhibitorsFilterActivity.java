/*
 * Lets the user choose which exhibitor categories are filtered. onCreate loads the current fair's
 * categories, drops those with no exhibitors, sorts them and lists them under a select-all row.
 * Row clicks and the select-all row write straight into each category's filtered flag in
 * mCategories, and setSelectAllState keeps the select-all checkbox in step. Nothing is passed to
 * ExhibitorCategory.setFiltered until the save menu action runs. Up, back and save all leave
 * through closeActivity with a fade transition.
 */
package com.brataro.adfairs.expoxxi.activities.exhibitors;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.menu.BaseActivity;
import com.brataro.adfairs.expoxxi.model.ExhibitorCategory;
import com.brataro.adfairs.expoxxi.model.junctionTables.ExhibitorCategoryJunction;
import com.brataro.adfairs.expoxxi.utils.BlurBehind;
import com.brataro.adfairs.expoxxi.utils.PreferenceTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class ExhibitorsFilterActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    public static final String TAG = "ExhibFilterActiv TestD";

    public static final String FILTER_CATEGORIES_KEY = "filter_categories_key";

    @InjectView(R.id.list_view)
    protected ListView mListView;

    @InjectView(R.id.checkbox)
    protected AppCompatCheckBox mSelectAll;

    @InjectView(R.id.clickable_checkbox_layout)
    protected LinearLayout mSelectAllLayout;

    @InjectView(R.id.category_name)
    protected TextView mSelectAllText;

    @InjectView(R.id.toolbar)
    protected Toolbar mToolbar;

    /**
     * Categories shown in the list, in display order; list position i maps to mCategories.get(i),
     * which both click handlers rely on.
     */
    private List<ExhibitorCategory> mCategories;
    private CategoriesAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any recreation with saved state just finishes the screen, so the views and fields below
        // are only set up on a fresh start.
        if (savedInstanceState != null) {
            Timber.d("finishing to avoid problematic state restoration");
            finish();
        } else {
            setContentView(R.layout.exhibitors_filter_activity);
            ButterKnife.inject(this);

            mCategories = ExhibitorCategory.getAllByFairId(PreferenceTools.getFairID(this));
            // Empty categories are collected first and removed afterwards, because removing from
            // mCategories inside the for-each loop would throw ConcurrentModificationException.
            List<ExhibitorCategory> toDel = new ArrayList<>();

            for (ExhibitorCategory category : mCategories) {
                category.count = ExhibitorCategoryJunction.getExhibitorsCount(category);
                if (category.count == 0) {
                    toDel.add(category);
                }
            }

            for (ExhibitorCategory category : toDel) {
                mCategories.remove(category);
            }

            Collections.sort(mCategories, ExhibitorCategory.COMPARATOR_INSTANCE);

            mAdapter = new CategoriesAdapter(this);
            mListView.setAdapter(mAdapter);
            mAdapter.setData(mCategories);
            mListView.setItemsCanFocus(true);
            mListView.setOnItemClickListener(this);

            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            BlurBehind
                    .getInstance()
                    .withAlpha(255)
                    .withFilterColor(getResources().getColor(R.color.whiteSemiTransparent))
                    .setBackground(this);

            setSupportActionBar(mToolbar);
            final ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.exhibitors_filter_title);

            Drawable upIcon = getResources().getDrawable(R.drawable.abc_ic_clear_mtrl_alpha);
            mToolbar.setNavigationIcon(upIcon);

            mSelectAllText.setText(getString(R.string.select_all));
            // Tapping the select-all row flips its checkbox and copies the new state to every
            // category, so unchecking it clears filtered on all of them; the adapter is then
            // notified so the row checkboxes redraw.
            mSelectAllLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelectAll.setChecked(!mSelectAll.isChecked());
                    mSelectAll.refreshDrawableState();
                    boolean checked = mSelectAll.isChecked();
                    for (int i = 0; i < mAdapter.getCount(); i++) {
                        mCategories.get(i).filtered = checked;
                    }
                    mAdapter.notifyDataSetChanged();
                }
            });
            // Sets the initial select-all state from the filtered flags already loaded for the
            // categories.
            setSelectAllState();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.exhibitors_filter, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Up only closes; unlike save, it never hands the changed flags to setFiltered.
            case android.R.id.home:
                closeActivity();
                break;
            case R.id.action_save:
                saveFilter();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back also discards changes by closing without calling saveFilter.
        closeActivity();
    }

    private void closeActivity() {
        this.finish();
        // Called after finish so the fade animation replaces the default exit transition.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    private void saveFilter() {
        ExhibitorCategory.setFiltered(mCategories);
        closeActivity();
    }

    /**
     * Checks select-all only when every category is filtered. With three categories and two
     * flagged, count is 2 and it stays unchecked. An empty list gives 0 == 0, so it is checked.
     */
    private void setSelectAllState() {
        if (mCategories != null) {
            int count = 0;
            for (ExhibitorCategory cat : mCategories) {
                if (cat.filtered) {
                    count++;
                }
            }
            mSelectAll.setChecked(count == mCategories.size());
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view, final int i, final long l) {
        // The clicked row's own checkbox is toggled, its new state copied into the category at the
        // same position, and select-all recomputed.
        AppCompatCheckBox checkBox = (AppCompatCheckBox) view.findViewById(R.id.checkbox);
        checkBox.setChecked(!checkBox.isChecked());
        mCategories.get(i).filtered = checkBox.isChecked();
        checkBox.refreshDrawableState();
        setSelectAllState();
    }
}
