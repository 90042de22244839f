/*
 * Reports one fair's download: the fair id, the fair object and whether the download succeeded.
 */
package com.brataro.adfairs.expoxxi.utils.bus;

import com.brataro.adfairs.expoxxi.model.FairEvent;

public class FairDownloadedEvent {

	public FairEvent fairEvent;
	public boolean success;
	public long fairId;

	public FairDownloadedEvent(long fairId, FairEvent fairEvent, boolean success) {
		this.fairId = fairId;
		this.success = success;
		this.fairEvent = fairEvent;
	}

}
