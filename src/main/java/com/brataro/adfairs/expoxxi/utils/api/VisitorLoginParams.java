/*
 * Login credentials that Gson serialises; both fields start null until the caller assigns them.
 */
package com.brataro.adfairs.expoxxi.utils.api;

import com.google.gson.annotations.SerializedName;

public class VisitorLoginParams {

	@SerializedName ("password")
	public String password = null;

	//* Visitors email address.

	@SerializedName ("email")
	public String email = null;

}
