/*
 * Keeps one VIP message draft per exhibitor and sends it to the backend. The constructor loads the
 * exhibitor, its saved draft or a new one, and its VIPs. onTextChanged copies text into that draft
 * and saves it on the shared executor. onSendPressed saves, checks for empty fields and a valid
 * login, then posts the message through Retrofit. onResume pushes the VIP list and draft into the
 * view and registers on the bus, and onPause unregisters, so the two are called in pairs.
 */
package com.brataro.adfairs.expoxxi.activities.exhibitors;

import com.brataro.adfairs.expoxxi.activities.login.LoginManager;
import com.brataro.adfairs.expoxxi.model.Exhibitor;
import com.brataro.adfairs.expoxxi.model.ExhibitorVIP;
import com.brataro.adfairs.expoxxi.model.VipMessage;
import com.brataro.adfairs.expoxxi.utils.ExecutorProvider;
import com.brataro.adfairs.expoxxi.utils.api.ApiClient;
import com.brataro.adfairs.expoxxi.utils.api.RetroBackendApi;
import com.brataro.adfairs.expoxxi.utils.api.VipMessageParams;
import com.brataro.adfairs.expoxxi.utils.api.VipMessageSentResp;
import com.brataro.adfairs.expoxxi.utils.bus.BusProvider;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import timber.log.Timber;

public class VipMessagePresenter {
  public static final String TAG = "VipMessagePres TestD";
  private Exhibitor mExhibitor;
  private VipMessage mVipMessage;
  private VipMessageView mView;
  private List<ExhibitorVIP> mVips;
  /**
   * One runnable is reused for every save and holds the same draft object that onTextChanged
   * overwrites, so a save stores whatever text the draft has when it runs.
   */
  private SaveMessageRunnable mSaveRunnable;

  public VipMessagePresenter(VipMessageView view, int exhibitorId, long fairId) {
    mView = view;
    mExhibitor = Exhibitor.getByExhibitorId(exhibitorId, fairId);
    mVipMessage = VipMessage.getMessageByExhibitor(mExhibitor.getId());
    if (mVipMessage == null) {
      mVipMessage = new VipMessage();
      mVipMessage.exhibitor = mExhibitor;
    }
    mVips = mExhibitor.getVIPs();
    mSaveRunnable = new SaveMessageRunnable();
    mSaveRunnable.vipMessage = mVipMessage;
  }

  public void onSendPressed(String title, String content, int vipId) {
    // The draft is saved before validation, so the typed text is kept even when the send is
    // rejected.
    onTextChanged(title, content);
    if ("".equals(title) || "".equals(content)) {
      mView.showMessageIsEmpty();
      return;
    }
    if (LoginManager.isVisitorTokenValid()) {

      RetroBackendApi api = ApiClient.getSecureRetroClient();
      VipMessageParams params = new VipMessageParams();
      params.text = content;
      params.title = title;
      params.doCheck();

      api.sendVipMessage(vipId, LoginManager.getVisitorToken(), params, new Callback<VipMessageSentResp>() {
        @Override public void success(VipMessageSentResp vipMessageSentResp, Response response) {
          // A successful callback with no Response is reported as a connection error; otherwise
          // the stored draft is deleted and the screen closes.
          if (response != null) {
            mVipMessage.delete();
            mView.showSuccessAndClose();
          } else {

            Timber.e("success Response is null - No wifi or connection error");
            mView.showConnectionError();
          }
        }

        @Override public void failure(RetrofitError error) {
          Timber.e("failure error.getResponse " + error.getLocalizedMessage());
          mView.showConnectionError();
        }
      });
    } else {
      Timber.w("invalid login !!!");
      // An invalid token opens the login screen without sending, and the draft stays saved.
      mView.openLoginScreen();
    }
  }

  public void onTextChanged(String title, String content) {
    mVipMessage.content = content;
    mVipMessage.title = title;

    ExecutorProvider.getInstance().execute(mSaveRunnable);
  }

  public void onPause() {
    BusProvider.getInstance().unregister(this);
  }

  public void onResume() {
    BusProvider.getInstance().register(this);
    mView.setVipsList(mVips);
    mView.setMessageTitle(mVipMessage.title);
    mView.setMessageContent(mVipMessage.content);
  }
}
