/*
 * Carries one check-in in a final field that the constructor sets once.
 */
package com.brataro.adfairs.expoxxi.utils.bus;

import com.brataro.adfairs.expoxxi.model.Checkin;

public class CheckinPerformedEvent  {
	public final Checkin checkin;

	public CheckinPerformedEvent(Checkin checkin) {
		this.checkin = checkin;
	}
}
