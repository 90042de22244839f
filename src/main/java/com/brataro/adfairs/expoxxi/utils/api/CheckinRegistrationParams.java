/*
 * Body of registerCheckin, naming a spot by its string id within a fair.
 */
package com.brataro.adfairs.expoxxi.utils.api;

import com.google.gson.annotations.SerializedName;

public class CheckinRegistrationParams {
	@SerializedName("fair_id")
	public long fair_id;
	@SerializedName("spot_id")
	public String spot_id;
	public CheckinRegistrationParams(String spot_id, long fair_id){
		this.spot_id = spot_id;
		this.fair_id = fair_id;
	}
}
