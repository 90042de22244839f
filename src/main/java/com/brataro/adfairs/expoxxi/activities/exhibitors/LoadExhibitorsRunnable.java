/*
 * Loads a fair's exhibitors on a worker thread and publishes them on the event bus inside the
 * supplied ExhibitorsLoadedEvent. run picks one of two paths from the category id. A
 * single-category load fills the fetched and promoted lists. The default load also attaches stands
 * to the unfiltered lists, works out whether every category is filtered, and fills the filtered
 * lists. Both paths sort with ExhibitorComparator and post the same event object, so the caller
 * should read its fields only after the post.
 */
package com.brataro.adfairs.expoxxi.activities.exhibitors;

import com.brataro.adfairs.expoxxi.model.Exhibitor;
import com.brataro.adfairs.expoxxi.model.ExhibitorCategory;
import com.brataro.adfairs.expoxxi.model.Stand;
import com.brataro.adfairs.expoxxi.model.junctionTables.ExhibitorCategoryJunction;
import com.brataro.adfairs.expoxxi.utils.bus.BusProvider;
import com.brataro.adfairs.expoxxi.utils.bus.ExhibitorsLoadedEvent;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class LoadExhibitorsRunnable implements Runnable {
  public static final int MODE_PLUS_FILTERED = 0;
  public static final int MODE_BY_CATEGORY = 1;
  private ExhibitorsLoadedEvent mEvent;
  /**
   * -1 means no category; the constructors always overwrite this value, and run treats -1 as the
   * filtered load.
   */
  private long mCategoryId = -1;
  private long mFairId;

  public LoadExhibitorsRunnable(long fairId, ExhibitorsLoadedEvent event, long categoryId) {
    mFairId = fairId;
    mEvent = event;
    mCategoryId = categoryId;
  }

  public LoadExhibitorsRunnable(long fairId, ExhibitorsLoadedEvent event) {
    this(fairId, event, -1);
  }

  private void loadByCategory() {
    // Only the category lists are filled here; the filtered lists and allCategoriesChecked keep
    // whatever the event already held.
    mEvent.fetchedExhibitors = ExhibitorCategoryJunction.getAllExhibitorsByCategory(mFairId, mCategoryId);
    mEvent.promotedExhibitors = ExhibitorCategoryJunction.getPromotedExhibitorsByCategory(mFairId, mCategoryId);
    ExhibitorComparator comparator = new ExhibitorComparator();
    Collections.sort(mEvent.fetchedExhibitors, comparator);
    Collections.sort(mEvent.promotedExhibitors, comparator);
    BusProvider.getInstance().post(mEvent);
  }

  private void loadFiltered() {
    Timber.i("Load exhibitors testD", "Start");
    Map<Integer, Stand> standsMap = Stand.getStandsMap(mFairId);

    // The unfiltered list comes ordered by title from the query, and stands are attached from the
    // single map built above.
    mEvent.fetchedExhibitors = Exhibitor.getAllByFairId(mFairId, null, "title");
    mEvent.promotedExhibitors = Exhibitor.getAllPromotedByFairId(mFairId);
    Exhibitor.mapStands(standsMap, mEvent.fetchedExhibitors);
    Exhibitor.mapStands(standsMap, mEvent.promotedExhibitors);

    ExhibitorComparator comparator = new ExhibitorComparator();

    List<ExhibitorCategory> allCategories = ExhibitorCategory.getAllByFairId(mFairId);
    // Starts true and drops to false at the first category that is not filtered; an empty category
    // list leaves it true.
    mEvent.allCategoriesChecked = true;
    //Check if all categories are marked as true
    for (ExhibitorCategory category : allCategories) {
      if (!category.filtered) {
        mEvent.allCategoriesChecked = false;
        break;
      }
    }

    mEvent.fetchedExhibitorsFiltered = ExhibitorCategoryJunction.getAllExhibitorsFiltered(mFairId);
    mEvent.promotedExhibitorsFiltered = ExhibitorCategoryJunction.getPromotedExhibitorsFiltered(mFairId);
    // Only the filtered lists are sorted with the comparator; fetchedExhibitors keeps the title
    // order from its query.
    Collections.sort(mEvent.fetchedExhibitorsFiltered, comparator);
    Collections.sort(mEvent.promotedExhibitorsFiltered, comparator);

    BusProvider.getInstance().post(mEvent);
  }

  @Override
  public void run() {
    Timber.i("Load exhibitors testD %s", "Start");
    // Any id other than -1, including 0, selects the category path.
    if (mCategoryId != -1) {
      loadByCategory();
    } else {
      loadFiltered();
    }
    Timber.i("Load exhibitors testD %s", "End");
  }
}
