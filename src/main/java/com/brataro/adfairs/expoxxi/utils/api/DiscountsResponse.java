/*
 * One page of a fair's discounts, fetched whole or as changes since a timestamp, with server time,
 * last edit time and the removed integers.
 */
package com.brataro.adfairs.expoxxi.utils.api;

import com.brataro.adfairs.expoxxi.model.Discount;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DiscountsResponse {
	@SerializedName("utc_timestamp")
	public long utc_timestamp;
	@SerializedName("last_edit_timestamp")
	public long last_edit_timestamp;
	@SerializedName("results")
	public List<Discount> results;
	@SerializedName("removed")
	public List<Integer> removed;
}
