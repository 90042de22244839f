/*
 * Details of one fair under the key fair, plus utc_timestamp, which maps by its field name.
 */
package com.brataro.adfairs.expoxxi.utils.api;

import com.brataro.adfairs.expoxxi.model.FairEvent;
import com.google.gson.annotations.SerializedName;

public class FairResp {
	@SerializedName("fair")
	public FairEvent fairEvent;
	public long utc_timestamp;
}
