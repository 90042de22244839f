package com.brataro.adfairs.expoxxi.adfairs.visited_fairs;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.ContainerActivity;
import com.brataro.adfairs.expoxxi.activities.MainActivity;
import com.brataro.adfairs.expoxxi.model.FairEvent;
import com.brataro.adfairs.expoxxi.utils.PreferenceTools;

/**
 * Hosts ViewedFairsFragment, the fairs opened before; a tapped fair becomes the current one and
 * opens in MainActivity, as SearchFairsActivity does.
 */
public class ViewedFairsActivity extends ContainerActivity implements ViewedFairsFragment.OnFairClickedListener {

    @Override
    protected int getTitleId() {
        return R.string.side_menu_visited_fairs;
    }

    @Override
    protected Fragment createFragment() {
        return new ViewedFairsFragment();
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
