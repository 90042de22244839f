/*
 * Reports an update of the fair list, with success and needUpdate flags.
 */
package com.brataro.adfairs.expoxxi.utils.bus;

import com.brataro.adfairs.expoxxi.model.FairEvent;

import java.util.Collections;
import java.util.List;

public class FairsUpdatedEvent {

	public boolean success;
	public boolean needUpdate;
	/**
	 * The constructor overwrites this empty-list default, so passing null leaves the field null.
	 */
	public List<FairEvent> list = Collections.emptyList();

	public FairsUpdatedEvent(boolean success, boolean needUpdate, List<FairEvent> list) {
		this.success = success;
		this.needUpdate = needUpdate;
		this.list = list;
	}

}
