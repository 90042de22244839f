/*
 * Wraps the instance object returned by both forms of getInstanceData.
 */
package com.brataro.adfairs.expoxxi.utils.api;

import com.brataro.adfairs.expoxxi.model.Instance;
import com.google.gson.annotations.SerializedName;

public class InstanceResponse {
	@SerializedName("instance")
	public Instance instance;
}
