/*
 * Wraps a results array of check-ins, and the JSON key results fills the field named list.
 */
package com.brataro.adfairs.expoxxi.utils.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CheckinRegistrationList {
	@SerializedName("results")
	public List<CheckinRegistrationItem> list;
}
