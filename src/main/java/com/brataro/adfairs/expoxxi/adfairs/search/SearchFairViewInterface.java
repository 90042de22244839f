/*
 * Screen actions that SearchPresenter drives: the loading indicator, results or an empty state,
 * connection failure, and opening a chosen fair.
 */
package com.brataro.adfairs.expoxxi.adfairs.search;

import com.brataro.adfairs.expoxxi.model.FairEvent;

import java.util.List;

public interface SearchFairViewInterface {
    void showLoading();
    void hideLoading();
    void showEmpty();
    void displayFairs(List<FairEvent> fairEvents);

    void openFair(long fairID);
    void showConnectionError();
}
