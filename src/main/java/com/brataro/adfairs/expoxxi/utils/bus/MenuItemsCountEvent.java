/*
 * Carries two counts, news and discounts, which the constructor sets together.
 */
package com.brataro.adfairs.expoxxi.utils.bus;

public class MenuItemsCountEvent {

	public int newsCount;
	public int discountsCount;

	public MenuItemsCountEvent(int newsCount, int discountsCount) {
		this.newsCount = newsCount;
		this.discountsCount = discountsCount;
	}

}
