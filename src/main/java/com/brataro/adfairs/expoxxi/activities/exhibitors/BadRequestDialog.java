/*
 * Shows a dialog listing which of the web, email and phone requests were bad, and reports the
 * user's OK or Cancel choice to the host activity. newInstance stores three flags in the fragment
 * arguments, onCreate reads them back into fields, and onCreateDialog builds the message from
 * those fields. The arguments must therefore be set before the fragment is created. The callback
 * is wired only when the attaching activity implements BadRequestDialogCallback; otherwise the
 * buttons just close the dialog.
 */
package com.brataro.adfairs.expoxxi.activities.exhibitors;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.brataro.adfairs.expoxxi.R;

public class BadRequestDialog extends DialogFragment {
    public static final String ARGUMENT_WWW = "www_bad_request";
    public static final String ARGUMENT_PHONE = "phone_bad_request";
    public static final String ARGUMENT_EMAIL = "email_bad_request";

    private boolean mWww;
    private boolean mPhone;
    private boolean mEmail;

    private BadRequestDialogCallback mCallback;

    /**
     * The flags go through the arguments Bundle rather than constructor fields, so they survive
     * the system recreating the fragment.
     */
    static BadRequestDialog newInstance(boolean www, boolean phone, boolean email) {
        BadRequestDialog f = new BadRequestDialog();

        Bundle args = new Bundle();
        args.putBoolean(ARGUMENT_WWW, www);
        args.putBoolean(ARGUMENT_PHONE, phone);
        args.putBoolean(ARGUMENT_EMAIL, email);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each flag defaults to false when its key is absent from the arguments.
        mWww = getArguments().getBoolean(ARGUMENT_WWW, false);
        mPhone = getArguments().getBoolean(ARGUMENT_PHONE, false);
        mEmail = getArguments().getBoolean(ARGUMENT_EMAIL, false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities that don't implement the interface leave mCallback null, and both button
        // handlers check for that before calling it.
        if (activity instanceof BadRequestDialogCallback) {
            mCallback = (BadRequestDialogCallback) activity;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The pieces are appended in www, email, phone order, whatever order the flags were passed
        // in. No separator is added here, so any spacing must come from the string resources. With
        // www and phone set, for example, the www text is followed directly by the phone text.
        StringBuilder badRequests = new StringBuilder();
        if (mWww) {
            badRequests.append(getResources().getString(R.string.vip_bad_request_www));
        }
        if (mEmail) {
            badRequests.append(getResources().getString(R.string.vip_bad_request_email));
        }
        if (mPhone) {
            badRequests.append(getResources().getString(R.string.vip_bad_request_phone));
        }

        // The joined text fills the single format placeholder of the content resource.
        String content = String.format(
                  getResources().getString(R.string.vip_bad_request_content),
                badRequests.toString());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.vip_bad_request_title)
                .setMessage(content)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (mCallback != null) {
                            mCallback.onBadRequestOk();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (mCallback != null) {
                            mCallback.onBadRequestCancel();
                        }
                    }
                });
        // Making the fragment non-cancellable stops the back key from dismissing it, so the user
        // has to choose one of the two buttons.
        setCancelable(false);
        // This instance gets the outside-touch setting and is the dialog returned below.
        AlertDialog bd = builder.create();
        bd.setCanceledOnTouchOutside(false);

        return bd;
    }

    public interface BadRequestDialogCallback {
        void onBadRequestCancel();

        void onBadRequestOk();
    }

}
