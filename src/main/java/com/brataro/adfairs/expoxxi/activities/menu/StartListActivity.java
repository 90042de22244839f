package com.brataro.adfairs.expoxxi.activities.menu;

import android.app.ListActivity;

/**
 * Base of the list-shaped start screens (FairsActivity): the ListActivity counterpart of
 * BaseStartActivity, giving them getListView, getListAdapter and onListItemClick.
 */
public class StartListActivity extends ListActivity {
}
