/*
 * A check-in with display text, logo URL, attachments and timestamps; getAllUserCheckins lists
 * these, and registerSingleCheckin sends one as its body.
 */
package com.brataro.adfairs.expoxxi.utils.api;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CheckinRegistrationItem {
	public static final String EXHIBITOR_TYPE = "EX";

	@SerializedName("id")
	public long checkinId;
	@SerializedName("logo_url")
	public String logoUrl;
	@SerializedName("subtitle")
	public String subtitle;
	@SerializedName("title")
	public String title;
	@SerializedName("attachments")
	public List<CheckinAttachmentResponse> attachments;
	@SerializedName("date_created_timestamp")
	public long date_created_timestamp;
	@SerializedName("date_modified_timestamp")
	public long date_modified_timestamp;
	@SerializedName("connected_type")
	public String connected_type;
	@SerializedName("connected_id")
	public long connected_id;

	/**
	 * Sets only the connection, so the other fields keep their defaults: Gson sends 0 for the
	 * numeric ones and leaves out the null ones.
	 */
	public CheckinRegistrationItem(String connected_type, long connected_id){
		this.connected_type = connected_type;
		this.connected_id = connected_id;
	}
}
