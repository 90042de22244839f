/*
 * Runs off the main thread and loads a fair's categories and gallery rotators. It stores each
 * category's exhibitor count, drops the no-category entry when it has no exhibitors, sorts the
 * rest, and posts both lists in one CategoriesStartLoadedEvent.
 */
package com.brataro.adfairs.expoxxi.activities.admarket;

import com.brataro.adfairs.expoxxi.model.ExhibitorCategory;
import com.brataro.adfairs.expoxxi.model.Rotator;
import com.brataro.adfairs.expoxxi.model.junctionTables.ExhibitorCategoryJunction;
import com.brataro.adfairs.expoxxi.utils.bus.BusProvider;
import com.brataro.adfairs.expoxxi.utils.bus.CategoriesStartLoadedEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LoadCategoriesStartRunnable implements Runnable {
	private long mFairId;

	public LoadCategoriesStartRunnable(long fairId) {
		mFairId = fairId;
	}

	@Override
	public void run() {
		List<ExhibitorCategory> categories = ExhibitorCategory.getAllByFairId(mFairId);
		List<Rotator> rotators = Rotator.getRotatorsByFairId(mFairId);

		// Removals are collected first, because removing inside the for-each loop would throw
		// ConcurrentModificationException.
		List<ExhibitorCategory> toDel = new ArrayList<>();
        for (ExhibitorCategory category : categories) {
            category.count = ExhibitorCategoryJunction.getExhibitorsCount(category);
			if(category.count == 0 && category.noCategory) {
				toDel.add(category);
			}
		}

		for(ExhibitorCategory category : toDel) {
			categories.remove(category);
		}

		// Sorting happens after removal, so the posted order matches the list positions the
		// adapter shows.
		Collections.sort(categories, ExhibitorCategory.COMPARATOR_INSTANCE);

		BusProvider.getInstance().post(new CategoriesStartLoadedEvent(categories, rotators));
	}
}
