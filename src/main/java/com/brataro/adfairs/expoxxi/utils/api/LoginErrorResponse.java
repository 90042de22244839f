/*
 * Error body that keeps only a detail string.
 */
package com.brataro.adfairs.expoxxi.utils.api;

import com.google.gson.annotations.SerializedName;

public class LoginErrorResponse {
	@SerializedName("detail")
	public String detail;
}
