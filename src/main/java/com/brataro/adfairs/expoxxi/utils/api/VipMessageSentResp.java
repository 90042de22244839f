/*
 * Gson-mapped response with a string array per field; an absent key leaves its array null.
 */
package com.brataro.adfairs.expoxxi.utils.api;

import com.google.gson.annotations.SerializedName;

public class VipMessageSentResp {

	@SerializedName ("sender")
	public String sender[];

	@SerializedName ("phone_number")
	public String phone_number[];

	@SerializedName ("www")
	public String www[];

}
