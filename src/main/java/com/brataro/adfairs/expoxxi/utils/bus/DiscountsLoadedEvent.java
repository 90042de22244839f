/*
 * Splits discounts into current and future lists, each starting as an immutable empty list.
 */
package com.brataro.adfairs.expoxxi.utils.bus;

import com.brataro.adfairs.expoxxi.model.Discount;

import java.util.Collections;
import java.util.List;

public class DiscountsLoadedEvent {

	public List<Discount> current = Collections.emptyList();
	public List<Discount> future = Collections.emptyList();

}
