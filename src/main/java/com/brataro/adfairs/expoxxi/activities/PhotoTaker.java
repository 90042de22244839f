package com.brataro.adfairs.expoxxi.activities;

/**
 * A screen that can take a photo for a check-in and attach it.
 */
public interface PhotoTaker {

    void takePhoto(long checkinDbId);
}
