/*
 * Gson-mapped reply with a token and a list of check-ins; checkins has no annotation, so its key
 * is its field name.
 */
package com.brataro.adfairs.expoxxi.utils.api;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class VisitorLoginRegisterResponse {

//* Backend token

	@SerializedName ("token")
	public String token;

//* List of checkins.

	public List<CheckinRegistrationItem> checkins;

	/**
	 * A null token comes back as "" rather than null.
	 */
	public String getToken() {
		return TextUtils.isEmpty(token) ? "" : token;
	}
}
