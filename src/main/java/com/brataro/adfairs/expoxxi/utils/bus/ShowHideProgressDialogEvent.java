/*
 * Holds one final boolean that the constructor sets once.
 */
package com.brataro.adfairs.expoxxi.utils.bus;

public class ShowHideProgressDialogEvent {

	public final boolean show;

	public ShowHideProgressDialogEvent(boolean show) {
		this.show = show;
	}

}
