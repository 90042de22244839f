/*
 * Outgoing attachment that carries the file as a TypedFile under file_content.
 */
package com.brataro.adfairs.expoxxi.utils.api;

import com.google.gson.annotations.SerializedName;

import retrofit.mime.TypedFile;

public class CheckinAttachmentParams extends CheckinAttachmentApi{
	@SerializedName("file_content")
	public TypedFile fileContent;
}
