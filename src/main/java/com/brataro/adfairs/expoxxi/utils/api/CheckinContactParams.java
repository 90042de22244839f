package com.brataro.adfairs.expoxxi.utils.api;

import com.google.gson.annotations.SerializedName;

/**
 * Contact details of a contact check-in attachment, sent as the contact_content part.
 */
public class CheckinContactParams {

	@SerializedName ("name")
	public String name;

	@SerializedName ("email")
	public String email;

	@SerializedName ("phone")
	public String phone;

	@SerializedName ("www")
	public String www;

	public CheckinContactParams(String name, String email, String phone, String www) {
		this.name = name;
		this.email = email;
		this.phone = phone;
		this.www = www;
	}

}
