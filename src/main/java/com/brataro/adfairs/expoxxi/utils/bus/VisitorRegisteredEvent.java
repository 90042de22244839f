/*
 * Reports a registration attempt: its source, whether an account was created and an error message
 * resource id.
 */
package com.brataro.adfairs.expoxxi.utils.bus;

import android.text.TextUtils;

import com.brataro.adfairs.expoxxi.activities.login.RegisterSource;

public class VisitorRegisteredEvent {

	public boolean accountCreated;
	public int errorMsgResId;
	public RegisterSource registerSource;
	public final String backendToken;

	/**
	 * Success depends only on the token: a null or empty token means failure, whatever
	 * accountCreated or errorMsgResId hold.
	 */
	public boolean isSuccess() {
		return !TextUtils.isEmpty(backendToken);
	}

	public VisitorRegisteredEvent(String backendToken, RegisterSource registerSource, boolean accountCreated, int errorMsgResId) {
		this.backendToken = backendToken;
		this.registerSource = registerSource;
		this.accountCreated = accountCreated;
		this.errorMsgResId = errorMsgResId;
	}

}
