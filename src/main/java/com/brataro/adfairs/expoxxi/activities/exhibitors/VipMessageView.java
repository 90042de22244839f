/*
 * Screen side of the VIP message flow. The presenter fills the VIP list and draft, and reports
 * empty input, connection errors, a needed login or success.
 */
package com.brataro.adfairs.expoxxi.activities.exhibitors;

import android.content.Context;

import com.brataro.adfairs.expoxxi.model.ExhibitorVIP;

import java.util.List;

public interface VipMessageView {
  void setVipsList(List<ExhibitorVIP> list);
  void setMessageTitle(String title);
  void setMessageContent(String content);
  Context getContext();
  void showConnectionError();
  void openLoginScreen();
  void showMessageIsEmpty();

  void showSuccessAndClose();
}
