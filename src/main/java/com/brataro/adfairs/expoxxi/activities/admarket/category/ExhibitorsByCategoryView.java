/*
 * The contract the presenter drives: it supplies a Context, receives loaded and promoted
 * exhibitors, and toggles the loading indicator.
 */
package com.brataro.adfairs.expoxxi.activities.admarket.category;

import android.content.Context;

import com.brataro.adfairs.expoxxi.model.Exhibitor;

import java.util.List;

public interface ExhibitorsByCategoryView {

    Context getContext();

    void setExhibitors(List<Exhibitor> fetchedExhibitors, List<Exhibitor> promotedExhibitors);

    void showLoading();

    void hideLoading();
}
