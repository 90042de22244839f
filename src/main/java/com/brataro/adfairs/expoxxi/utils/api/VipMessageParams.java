package com.brataro.adfairs.expoxxi.utils.api;

import com.google.gson.annotations.SerializedName;

public class VipMessageParams {

	@SerializedName ("sender")
	public String sender;

	@SerializedName ("title")
	public String title;

	@SerializedName ("text")
	public String text;

	@SerializedName ("first_name")
	public String first_name;

	@SerializedName ("last_name")
	public String last_name;

	@SerializedName ("phone_number")
	public String phone_number;

	@SerializedName ("www")
	public String www;

	/**
	 * This constructor skips doCheck, so fields stay exactly as set until doCheck is called.
	 */
	public VipMessageParams() {
	}

	public VipMessageParams(String sender, String title, String text, String first_name, String last_name, String phone_number, String www) {
		this.sender = sender;
		this.title = title;
		this.text = text;
		this.first_name = first_name;
		this.last_name = last_name;
		this.phone_number = phone_number;
		this.www = www;
		doCheck();
	}

	public void checkPhone() {
		if (this.phone_number == null || "".equals(this.phone_number)) {
			this.phone_number = null;
		}
		else {
			// Each plus becomes 00 before non-digits are stripped, so "+48 600-100" becomes
			// "0048600100".
			this.phone_number = this.phone_number.replaceAll("[+]", "00");
			this.phone_number = this.phone_number.replaceAll("\\D", "");
		}
	}

	public void checkWww() {
		if ("".equals(this.www)) {
			this.www = null;
		}
		else if (this.www != null && !this.www.startsWith("http://") && !this.www.startsWith("https://")) {
			this.www = "http://" + this.www;
		}
	}

	public void checkName() {
		if (this.first_name == null || "".equals(this.first_name)) {
			this.first_name = null;
		}
		if (this.last_name == null || "".equals(this.last_name)) {
			this.last_name = null;
		}
	}

	public void doCheck() {
		checkName();
		checkWww();
		checkPhone();
	}

}
