/*
 * Wraps a single id, passed to the constructor and serialised under the JSON key source.
 */
package com.brataro.adfairs.expoxxi.utils.api;

import com.google.gson.annotations.SerializedName;

public class VisitorEvent {
	@SerializedName("source") public String source;

    public VisitorEvent(String remoteEventId) {
        this.source = remoteEventId;
	}
}
