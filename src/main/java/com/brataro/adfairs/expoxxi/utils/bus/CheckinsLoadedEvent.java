/*
 * Carries a list of check-ins; the field stays null until assigned.
 */
package com.brataro.adfairs.expoxxi.utils.bus;

import com.brataro.adfairs.expoxxi.model.Checkin;

import java.util.List;

public class CheckinsLoadedEvent {
	public List<Checkin> checkins;
}
