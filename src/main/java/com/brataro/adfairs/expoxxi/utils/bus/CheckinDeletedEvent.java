/*
 * Carries one check-in in a final field that the constructor sets once.
 */
package com.brataro.adfairs.expoxxi.utils.bus;

import com.brataro.adfairs.expoxxi.model.Checkin;

public class CheckinDeletedEvent {
	public final Checkin checkin;

	public CheckinDeletedEvent(Checkin checkin) {
		this.checkin = checkin;
	}
}
