/*
 * Shared fields of a check-in attachment, mapped to the backend's JSON keys, which the subclasses
 * extend with file_content; the kind constants are static and final, so the converter never writes
 * them.
 */
package com.brataro.adfairs.expoxxi.utils.api;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

public class CheckinAttachmentApi {
	public static final String FILE = "file";
	public static final String NOTE = "note";
	public static final String CONTACT = "contact";

	@SerializedName("id")
	public long id;
	@SerializedName("date_created_timestamp")
	public long createdDate;
	@SerializedName("text_content")
	public String noteContent;
	@SerializedName("kind")
	public String kind;
	@SerializedName("contact_content")
	public CheckinContactParams contactContent;
	@SerializedName("checkin")
	public long checkinId;

	public Uri fileUri;
}
