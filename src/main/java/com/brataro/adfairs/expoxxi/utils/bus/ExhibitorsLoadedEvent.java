/*
 * Carries exhibitors as fetched and promoted lists, each also in a filtered form. All four start
 * as immutable empty lists.
 */
package com.brataro.adfairs.expoxxi.utils.bus;

import com.brataro.adfairs.expoxxi.model.Exhibitor;

import java.util.Collections;
import java.util.List;

public class ExhibitorsLoadedEvent {

	public List<Exhibitor> fetchedExhibitors = Collections.emptyList();
	public List<Exhibitor> promotedExhibitors = Collections.emptyList();
	public List<Exhibitor> fetchedExhibitorsFiltered = Collections.emptyList();
	public List<Exhibitor> promotedExhibitorsFiltered = Collections.emptyList();
	/**
	 * Stays false when it is not set.
	 */
	public boolean allCategoriesChecked;

}
