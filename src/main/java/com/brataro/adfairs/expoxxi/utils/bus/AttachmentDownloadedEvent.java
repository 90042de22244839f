/*
 * Carries a local URI string in a final field that the constructor sets once.
 */
package com.brataro.adfairs.expoxxi.utils.bus;

public class AttachmentDownloadedEvent {
	public final String localUri;

	public AttachmentDownloadedEvent(String localUri) {
		this.localUri = localUri;
	}
}
