/*
 * Body of registerToPush, in which os_kind starts as android; it is sent only because it is not
 * final, and making it final would make the converter drop it.
 */
package com.brataro.adfairs.expoxxi.utils.api;

import com.google.gson.annotations.SerializedName;

public class GcmRegistrationParams {
	@SerializedName("platform_token")
	public String platform_token;
	@SerializedName("device_id")
	public String device_id;
	@SerializedName("os_kind")
	public String os_kind = "android";
	@SerializedName("notification_switch")
	public boolean notification_switch;
	public GcmRegistrationParams(String platform_token, String device_id, boolean notif){
		this.platform_token = platform_token;
		this.device_id = device_id;
		this.notification_switch = notif;
	}
}
