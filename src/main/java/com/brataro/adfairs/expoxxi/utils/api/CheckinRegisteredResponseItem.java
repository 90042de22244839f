/*
 * One registered check-in, in which the JSON id lands in checkinId, next to the visitor and the
 * connected type and id.
 */
package com.brataro.adfairs.expoxxi.utils.api;

import com.google.gson.annotations.SerializedName;

public class CheckinRegisteredResponseItem {

	@SerializedName("connected_id")
	public long connectedId;
	@SerializedName("visitor")
	public long visitor;
	@SerializedName("id")
	public long checkinId;
	@SerializedName("connected_type")
	public String connectedType;
}
