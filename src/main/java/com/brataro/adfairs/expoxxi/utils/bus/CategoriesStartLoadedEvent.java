/*
 * Bundles exhibitor categories with rotators. The constructor stores both list references as
 * given, so later changes to those lists show here.
 */
package com.brataro.adfairs.expoxxi.utils.bus;

import com.brataro.adfairs.expoxxi.model.ExhibitorCategory;
import com.brataro.adfairs.expoxxi.model.Rotator;

import java.util.List;

public class CategoriesStartLoadedEvent {

	public List<ExhibitorCategory> categories;
	public List<Rotator> rotators;

	public CategoriesStartLoadedEvent(List<ExhibitorCategory> categories, List<Rotator> rotators) {
		this.categories = categories;
		this.rotators = rotators;
	}

}
