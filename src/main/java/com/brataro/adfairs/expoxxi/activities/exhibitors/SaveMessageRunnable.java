/*
 * Saves the attached VipMessage when run, so a draft save can happen off the calling thread.
 */
package com.brataro.adfairs.expoxxi.activities.exhibitors;

import com.brataro.adfairs.expoxxi.model.VipMessage;

import timber.log.Timber;

public class SaveMessageRunnable implements Runnable {

  public VipMessage vipMessage;

  @Override public void run() {
    vipMessage.save();
    Timber.tag("SaveMessageRunnable").d("vipMessage saved");
  }
}
