/*
 * Uploads one attachment (a note, a contact card or a photo file) for an existing check-in. Each
 * constructor fills a CheckinAttachmentParams with a kind string and the matching content. run
 * then sends these with the visitor token through the Retrofit backend. On success the response
 * gets the local file Uri, is stored against the check-in with CheckinAttachment.saveAttachment,
 * and a CheckinAttachmentSavedEvent is posted on the bus so listeners can reload.
 */
package com.brataro.adfairs.expoxxi.activities.checkin.add;

import android.net.Uri;
import android.text.TextUtils;

import com.brataro.adfairs.expoxxi.activities.login.LoginManager;
import com.brataro.adfairs.expoxxi.model.Checkin;
import com.brataro.adfairs.expoxxi.model.CheckinAttachment;
import com.brataro.adfairs.expoxxi.utils.api.ApiClient;
import com.brataro.adfairs.expoxxi.utils.api.CheckinAttachmentParams;
import com.brataro.adfairs.expoxxi.utils.api.CheckinAttachmentResponse;
import com.brataro.adfairs.expoxxi.utils.api.CheckinContactParams;
import com.brataro.adfairs.expoxxi.utils.api.RetroBackendApi;
import com.brataro.adfairs.expoxxi.utils.bus.BusProvider;
import com.brataro.adfairs.expoxxi.utils.bus.CheckinAttachmentSavedEvent;

import java.io.File;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedFile;

public class SendCheckinAttachmentRunnable implements Runnable {

    private Checkin checkin;
    /**
     * Holds the kind plus at most one filled content field; the unused fields stay null and are
     * passed to sendAttachment as null.
     */
    private CheckinAttachmentParams checkinParams;

    /**
     * Every other constructor chains here, so checkinParams is never null after construction; the
     * kind is left unset.
     */
    public SendCheckinAttachmentRunnable(Checkin checkin) {
        this.checkin = checkin;
        checkinParams = new CheckinAttachmentParams();
    }

    public SendCheckinAttachmentRunnable(Checkin checkin, String noteContent) {
        this(checkin);

        checkinParams = new CheckinAttachmentParams();
        checkinParams.kind = "note";
        checkinParams.noteContent = noteContent;
    }

    public SendCheckinAttachmentRunnable(Checkin checkin, String name, String mail, String phone, String www) {
        this(checkin);

        checkinParams.kind = "contact";
        checkinParams.contactContent = new CheckinContactParams(name, mail, phone, www);
    }

    /**
     * With a null file no kind or content is set, so run still sends a request carrying only the
     * check-in id and token.
     */
    public SendCheckinAttachmentRunnable(Checkin checkin, File photoFile) {
        this(checkin);

        if (photoFile != null) {
            checkinParams.kind = "file";
            // Kept so the success callback can copy it onto the response before saving.
            checkinParams.fileUri = Uri.fromFile(photoFile);
            checkinParams.fileContent = new TypedFile("image/*", photoFile);
        }
    }

    @Override
    public void run() {
        if (checkin == null || checkinParams == null) return;

        String token = LoginManager.getVisitorToken();

        if (TextUtils.isEmpty(token)) return;

        RetroBackendApi api = ApiClient.getRetroClient();

        // The call is asynchronous: run returns at once, and the callback below does the saving
        // later.
        api.sendAttachment(checkin.getCheckinId(), token, checkinParams.kind, checkinParams.fileContent, checkinParams.noteContent, checkinParams.contactContent, new Callback<CheckinAttachmentResponse>() {
            @Override
            public void success(CheckinAttachmentResponse checkinAttachmentApi, Response response) {
                // fileUri is null for notes and contacts, so only photo attachments get a local
                // Uri stored.
                checkinAttachmentApi.fileUri = checkinParams.fileUri;
                CheckinAttachment.saveAttachment(checkinAttachmentApi, checkin);

                // Posted after saveAttachment, so subscribers that reload see the new attachment.
                BusProvider.getInstance().post(new CheckinAttachmentSavedEvent());
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }
}
