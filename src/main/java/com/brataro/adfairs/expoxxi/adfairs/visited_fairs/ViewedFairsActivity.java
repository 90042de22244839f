package com.brataro.adfairs.expoxxi.adfairs.visited_fairs;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.MainActivity;
import com.brataro.adfairs.expoxxi.activities.menu.BaseActivity;
import com.brataro.adfairs.expoxxi.model.FairEvent;
import com.brataro.adfairs.expoxxi.utils.PreferenceTools;

/**
 * Hosts ViewedFairsFragment, the fairs opened before; a tapped fair becomes the current one and
 * opens in MainActivity, as SearchFairsActivity does.
 */
public class ViewedFairsActivity extends BaseActivity implements ViewedFairsFragment.OnFairClickedListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewed_fairs_activity);
        setUpToolbarForBackBtn(R.string.side_menu_visited_fairs);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.viewed_fairs_fragment_container, new ViewedFairsFragment())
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

    @Override
    public void onFairClicked(FairEvent fairEvent) {
        if (fairEvent == null) return;
        PreferenceTools.setFairID(this, fairEvent.fairEventID);
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra(MainActivity.FAIR_ID_KEY, (long) fairEvent.fairEventID);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
        finish();
    }
}
