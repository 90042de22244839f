/*
 * Reports a fair search: the list found, a success flag and a uuid string, all set by the
 * constructor.
 */
package com.brataro.adfairs.expoxxi.utils.bus;

import com.brataro.adfairs.expoxxi.model.FairEvent;

import java.util.List;

public class SearchFairFinishedEvent {

	public List<FairEvent> list;
	public boolean success;
	public String uuid;

	public SearchFairFinishedEvent(List<FairEvent> list, boolean success, String uuid) {
		this.list = list;
		this.success = success;
		this.uuid = uuid;
	}

}
