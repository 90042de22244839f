/*
 * Deletes one check-in attachment on the server and, only after the server confirms, removes the
 * local record and posts CheckinAttachmentDeletedEvent on the bus so listeners can refresh. The
 * request goes through a Retrofit callback, so run returns before the result is known.
 */
package com.brataro.adfairs.expoxxi.activities.checkin.attachments;

import com.brataro.adfairs.expoxxi.activities.login.LoginManager;
import com.brataro.adfairs.expoxxi.model.CheckinAttachment;
import com.brataro.adfairs.expoxxi.utils.api.ApiClient;
import com.brataro.adfairs.expoxxi.utils.bus.BusProvider;
import com.brataro.adfairs.expoxxi.utils.bus.CheckinAttachmentDeletedEvent;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DeleteCheckinAttachmentRunnable implements Runnable {

    private CheckinAttachment checkinAttachment;

    public DeleteCheckinAttachmentRunnable(CheckinAttachment checkin) {
        this.checkinAttachment = checkin;
    }

    @Override
    public void run() {
        // Nothing is sent and no event is posted when the attachment is null or the visitor token
        // is not valid.
        if (checkinAttachment != null && LoginManager.isVisitorTokenValid()) {
            ApiClient.getRetroClient().deleteAttachment(checkinAttachment.checkin.getCheckinId(), checkinAttachment.attachmentId, LoginManager.getVisitorToken(),
                    new Callback<Response>() {
                @Override
                public void success(Response response, Response response2) {
                    // The local record is removed only on server success; on failure both the
                    // record and the list stay unchanged.
                    checkinAttachment.delete();
                    BusProvider.getInstance().post(new CheckinAttachmentDeletedEvent());
                }

                @Override
                public void failure(RetrofitError error) {

                }
            });
        }
    }
}
