package com.brataro.adfairs.expoxxi.adfairs.visited_fairs;

import android.support.v4.app.Fragment;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.ContainerActivity;
import com.brataro.adfairs.expoxxi.model.FairEvent;
import com.brataro.adfairs.expoxxi.utils.AppConst;
import com.brataro.adfairs.expoxxi.utils.AppUtils;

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
        AppUtils.openFair(this, fairEvent.fairEventID, AppConst.EMPYT_ID);
        finish();
    }
}
