/*
 * Finds the current fair's exhibitors whose title, tags or category name contain the search text,
 * then sorts them and posts them on the bus inside the event it was given. Two ActiveAndroid
 * queries are merged through a set, and stands are attached with Exhibitor.mapStands. The
 * comparator picks either category-then-title order or title-only order.
 */
package com.brataro.adfairs.expoxxi.activities.admarket.search;

import com.activeandroid.query.From;
import com.activeandroid.query.Select;
import com.brataro.adfairs.expoxxi.activities.exhibitors.ExhibitorComparator;
import com.brataro.adfairs.expoxxi.model.Exhibitor;
import com.brataro.adfairs.expoxxi.model.ExhibitorCategory;
import com.brataro.adfairs.expoxxi.model.Stand;
import com.brataro.adfairs.expoxxi.model.junctionTables.ExhibitorCategoryJunction;
import com.brataro.adfairs.expoxxi.utils.bus.BusProvider;
import com.brataro.adfairs.expoxxi.utils.bus.ExhibitorsLoadedEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import timber.log.Timber;

public class SearchExhibitorsRunnable implements Runnable {
	private ExhibitorsLoadedEvent mEvent;
	private String mSearchStr;
	private long mFairId;
	private boolean mSortByCategory;

	public SearchExhibitorsRunnable(ExhibitorsLoadedEvent event, String searchStr, long fairId, boolean sortByCategory) {
		mEvent = event;
		mFairId = fairId;
		// Removing these characters also means a query such as "50%" is searched as "50".
		mSearchStr = searchStr.replaceAll("[%']", ""); // strip characters that would break the sql query
		mSortByCategory = sortByCategory;
	}

	@Override
	public void run() {
		List<Exhibitor> result = new ArrayList<>();

		// Both columns are matched as substrings through LIKE '%...%', within this fair only.
		From selectExhibitorsFrom = new Select()
				.from(Exhibitor.class)
				.where("fairId = " + mFairId +
						       " AND (title LIKE '%" + mSearchStr + "%'" +
						       " OR tags LIKE '%" + mSearchStr + "%')");

		// Joins exhibitors to their categories through the junction table; grouping by exhibitor
		// id returns an exhibitor once even when several of its categories match.
		From selectCategoriesFrom = new Select()
				.from(Exhibitor.class)
				.innerJoin(ExhibitorCategoryJunction.class).on("exhibitor.id = exhibitorCategoryJunction.exhibitor")
				.innerJoin(ExhibitorCategory.class).on("exhibitorCategoryJunction.categoryDbId = exhibitorCategory.id")
				.where("exhibitor.fairId = ? AND exhibitorCategory.name LIKE '%" + mSearchStr + "%'", mFairId)
				.groupBy("exhibitor.id");

		Set<Exhibitor> exhibitorsSet = new HashSet<>(); // elements don't repeat between both lists

		List<Exhibitor> exhibitors = selectExhibitorsFrom.execute();
		exhibitorsSet.addAll(exhibitors);
		exhibitors = selectCategoriesFrom.execute();
		exhibitorsSet.addAll(exhibitors);

		// HashSet order is arbitrary, so the sort below alone fixes the final order.
		result.addAll(exhibitorsSet);

		Map<Integer, Stand> standsMap = Stand.getStandsMap(mFairId);
		// Stands for the whole fair are loaded once as a map and passed with the results to
		// Exhibitor.mapStands.
		Exhibitor.mapStands(standsMap, result);

		Collections.sort(result, getComparator(mSortByCategory));
		// The results travel back in the same event object the presenter created, which is how the
		// presenter recognises them.
		mEvent.fetchedExhibitors = result;

		Timber.w("Exhibitors results found %s", mEvent.fetchedExhibitors.size());
		BusProvider.getInstance().post(mEvent);
	}

	/**
	 * Get the comparator for sorting exhibitors. If {@code sortByCategory} is false, can be sorted by name,
	 * otherwise by category.
	 * @param sortByCategory If true, the list will be sorted by category name then by title. If false,
	 *                       will be sorted by title alone.
	 * @return The generated comparator.
	 */
	Comparator<Exhibitor> getComparator(boolean sortByCategory) {
		Comparator<Exhibitor> comparator;

		/* If sorting by category, the main comparator it will be by category, therefore the inner one will be
		by name
		 */
		if (sortByCategory) {

			// Exhibitors without a category always sort last; the rest sort by category name, then
			// by title. Example: categories "Toys", "", "Food" are ordered "Food", "Toys", then
			// the blank one.
			comparator = new Comparator<Exhibitor>() {
				@Override
				public int compare(Exhibitor ex1, Exhibitor ex2) {
					// first order by category name
					int mainCategoryCompare = ex1.getMainCategoryName().compareTo(ex2.getMainCategoryName());

					// The raw compare would put an empty name first, so these branches override it
					// before it is used.
					if ("".equals(ex1.getMainCategoryName()) && "".equals(ex2.getMainCategoryName())) {
						//both have no category, so no special position needs to be used
						mainCategoryCompare = 0;

					} else if ("".equals(ex1.getMainCategoryName())) {
						//only the second has a category, place first (ex1) at the end
						return 1;
					} else if ("".equals(ex2.getMainCategoryName())) {
						//like previous case, place second at the end
						return -1;
					}

					/* If compare was zero (same category), then order inside by name, else order by the category
					name compare result
					 */
					return (mainCategoryCompare == 0) ? ex1.title.compareTo(ex2.title) : mainCategoryCompare;
				}
			};

		} else { //ordered by name
			comparator = new ExhibitorComparator(); //Sorts by title
		}

		return comparator;
	}
}
