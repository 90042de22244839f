/*
 * Base for runnables that each get a random UUID string at construction, returned as the request
 * ID.
 */
package com.brataro.adfairs.expoxxi.utils.gestures;

import java.util.UUID;

public abstract class UuidRunnable implements Runnable {

    protected String mRequestID;

    public UuidRunnable() {
        super();
        mRequestID = UUID.randomUUID().toString();
    }

    public String getRequestId() {
        return mRequestID;
    }
}
