/*
 * Carries one fair id, a long that the constructor sets.
 */
package com.brataro.adfairs.expoxxi.utils.bus;

public class CategoriesRefreshEvent {

	public long fairId;

	public CategoriesRefreshEvent(long fairId) {
		this.fairId = fairId;
	}

}
