/*
 * Carries attachments in four lists: all of them together, plus notes, images and contacts each on
 * their own.
 */
package com.brataro.adfairs.expoxxi.utils.bus;

import com.brataro.adfairs.expoxxi.model.CheckinAttachment;
import com.brataro.adfairs.expoxxi.model.CheckinContact;
import com.brataro.adfairs.expoxxi.model.CheckinImage;
import com.brataro.adfairs.expoxxi.model.CheckinNote;

import java.util.Collections;
import java.util.List;

public class AttachmentsLoadedEvent {

	/**
	 * Each list starts as the immutable empty list, so an unset list reads as empty rather than
	 * null but cannot be added to.
	 */
	public List<CheckinAttachment> all = Collections.emptyList();
	public List<CheckinNote> notes = Collections.emptyList();
	public List<CheckinImage> images = Collections.emptyList();
	public List<CheckinContact> contacts = Collections.emptyList();

}
