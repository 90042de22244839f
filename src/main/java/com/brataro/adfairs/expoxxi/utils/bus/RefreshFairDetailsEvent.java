/*
 * Carries one FairEvent, which the constructor stores by reference in a non-final field.
 */
package com.brataro.adfairs.expoxxi.utils.bus;

import com.brataro.adfairs.expoxxi.model.FairEvent;

public class RefreshFairDetailsEvent {
	public FairEvent fairEvent;

	public RefreshFairDetailsEvent(FairEvent fairEvent) {
		this.fairEvent = fairEvent;
	}
}
