/*
 * Binds the four views of ScanCheckinActivity's layout to its protected fields by id when
 * ButterKnife.inject runs, and reset clears them again.
 */
package com.brataro.adfairs.expoxxi.activities.checkin.add;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.views.qrscanner.CameraPreview;

public class ScanCheckinActivity$$ViewInjector<T extends ScanCheckinActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field name if the layout lacks the id, so every one
    // of these ids must exist in the layout.
    view = finder.findRequiredView(source, R.id.camera_preview, "field 'mCameraPreview'");
    target.mCameraPreview = finder.castView(view, R.id.camera_preview, "field 'mCameraPreview'");
    view = finder.findRequiredView(source, R.id.checkin_scan_info_text, "field 'mInfoText'");
    target.mInfoText = finder.castView(view, R.id.checkin_scan_info_text, "field 'mInfoText'");
    view = finder.findRequiredView(source, R.id.listview_layout, "field 'mListviewLayout'");
    target.mListviewLayout = finder.castView(view, R.id.listview_layout, "field 'mListviewLayout'");
    view = finder.findRequiredView(source, R.id.results_listview, "field 'mListview'");
    target.mListview = finder.castView(view, R.id.results_listview, "field 'mListview'");
  }

  /**
   * Nulling the fields lets the views be released while the activity object lives on.
   */
  @Override public void reset(T target) {
    target.mCameraPreview = null;
    target.mInfoText = null;
    target.mListviewLayout = null;
    target.mListview = null;
  }
}
