/*
 * Reports an API call's outcome: a result string, a success flag and a Context.
 */
package com.brataro.adfairs.expoxxi.utils.bus;

import android.content.Context;

public class ApiClientCallFinishedEvent {

	public String result;
	public boolean success;
	public Context context;

}
