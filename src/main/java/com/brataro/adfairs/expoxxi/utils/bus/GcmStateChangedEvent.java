/*
 * Reports one of three states, with a success flag and an mConsumed flag that starts false.
 */
package com.brataro.adfairs.expoxxi.utils.bus;

public class GcmStateChangedEvent {

	public States mCurrentState;
	public boolean mSuccess;
	public boolean mConsumed = false;

	/**
	 * Passes the state on to the two-argument constructor with success set to true.
	 */
	public GcmStateChangedEvent(States currentState) {
		this(currentState, true);
	}

	public GcmStateChangedEvent(States currentState, boolean success) {
		mCurrentState = currentState;
		mSuccess = success;
	}


	public enum States {
		SENDING_MESSAGE, REGISTRATION_FINISHED, UNREGISTRATION_FINISHED
	}
}
