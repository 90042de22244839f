/*
 * Callbacks through which the search presenter shows results and toggles the loading state.
 */
package com.brataro.adfairs.expoxxi.activities.admarket.search;

import com.brataro.adfairs.expoxxi.model.Exhibitor;

import java.util.List;

public interface ExhibitorsSearchView {
	void setExhibitors(List<Exhibitor> results);
	void showLoading();
	void hideLoading();
}
