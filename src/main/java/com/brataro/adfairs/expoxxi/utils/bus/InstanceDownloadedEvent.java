/*
 * Reports an Instance download with a success flag and a uuId string. The constructor overwrites
 * the null and false defaults.
 */
package com.brataro.adfairs.expoxxi.utils.bus;

import com.brataro.adfairs.expoxxi.model.Instance;

public class InstanceDownloadedEvent {

	public Instance instance = null;
	public boolean success = false;
	public String uuId;

	public InstanceDownloadedEvent(Instance instance, boolean success, String uuId) {
		this.instance = instance;
		this.success = success;
		this.uuId = uuId;
	}

}
