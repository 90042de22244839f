/*
 * Error body holding a numeric code under error and a message under msg.
 */
package com.brataro.adfairs.expoxxi.utils.api;

import com.google.gson.annotations.SerializedName;

public class ErrorResponse {
	@SerializedName("error")
	public int errorCode;
	@SerializedName("msg")
	public String msg;
}
