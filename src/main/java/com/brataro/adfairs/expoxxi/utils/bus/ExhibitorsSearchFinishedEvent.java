/*
 * Reports a finished search: the phrase that was searched and whether a refresh is needed.
 */
package com.brataro.adfairs.expoxxi.utils.bus;

public class ExhibitorsSearchFinishedEvent {

	public String searchedPhrase;
	public boolean needRefresh;

	public ExhibitorsSearchFinishedEvent(String phrase, boolean needRefresh) {
		this.searchedPhrase = phrase;
		this.needRefresh = needRefresh;
	}

}
