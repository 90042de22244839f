/*
 * One page of a fair's general events, fetched whole or as changes since a timestamp, with server
 * time, last edit time, the count_all total and the removed integers.
 */
package com.brataro.adfairs.expoxxi.utils.api;

import com.brataro.adfairs.expoxxi.model.GlobalEvent;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GlobalEventsResp {
	@SerializedName("utc_timestamp")
	public long utc_timestamp;
	@SerializedName("last_edit_timestamp")
	public long last_edit_timestamp;
	@SerializedName("count_all")
	public int count_all;
	@SerializedName("results")
	public List<GlobalEvent> results;
	@SerializedName("removed")
	public List<Integer> removed;
}
