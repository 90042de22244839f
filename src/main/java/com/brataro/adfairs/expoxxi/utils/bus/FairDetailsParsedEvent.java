/*
 * Pairs an ActiveAndroid model with one of three outcomes; both fields start null.
 */
package com.brataro.adfairs.expoxxi.utils.bus;

import com.activeandroid.Model;

public class FairDetailsParsedEvent {
	public Model entity;
	public Result result;

	public enum Result {
		SUCCESS, CONNECTION_PROBLEM, NOT_FOUND
	}
}
