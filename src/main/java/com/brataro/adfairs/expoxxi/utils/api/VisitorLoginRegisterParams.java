package com.brataro.adfairs.expoxxi.utils.api;

import com.google.gson.annotations.SerializedName;

/**
 * Registration defaults to the "facebook" source; other sources must overwrite registration_source
 * before sending.
 */
public class VisitorLoginRegisterParams {

// * Source of registration

	@SerializedName ("registration_source")
	public String registration_source = "facebook";

// * Access token from Facebook

	@SerializedName ("access_token")
	public String access_token = null;

// * Visitor full name

	@SerializedName ("full_name")
	public String fullName = null;

// * Visitors email address.

	@SerializedName ("email")
	public String email = null;

}
