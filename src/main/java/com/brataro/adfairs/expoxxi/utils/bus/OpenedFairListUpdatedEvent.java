/*
 * The status flags start false, uuid starts empty and lang starts null.
 */
package com.brataro.adfairs.expoxxi.utils.bus;

public class OpenedFairListUpdatedEvent {
	public boolean success = false;
	public boolean refreshNeeded = false;
	public String lang;
	public String uuid = "";

}
