/*
 * Attachment as returned by the server, with file_content arriving as a string.
 */
package com.brataro.adfairs.expoxxi.utils.api;

import com.google.gson.annotations.SerializedName;

public class CheckinAttachmentResponse extends CheckinAttachmentApi{
	@SerializedName("file_content")
	public String fileContent;
}
