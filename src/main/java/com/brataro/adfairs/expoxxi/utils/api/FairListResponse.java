/*
 * Fair list returned by the fair search, list and lookup calls; requested_language is
 * package-private, but Gson fills it all the same.
 */
package com.brataro.adfairs.expoxxi.utils.api;

import com.brataro.adfairs.expoxxi.model.FairEvent;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FairListResponse {
	@SerializedName("fairs_list")
	public List<FairEvent> fairs_list;
	@SerializedName("utc_timestamp")
	public long utc_timestamp;
	@SerializedName("requested_language")
	String requested_language;
}
