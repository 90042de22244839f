package com.brataro.adfairs.expoxxi.activities.menu.qrscanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.brataro.adfairs.expoxxi.R;

/**
 * Tells the user that a scanned business card cannot be saved while no fair is chosen. OK reaches
 * the host activity's NoFairDialogCallback, which resumes scanning.
 */
public class NoFairDialog extends DialogFragment {
    private NoFairDialogCallback mCallback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof NoFairDialogCallback) {
            mCallback = (NoFairDialogCallback) activity;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.no_fair_dialog_title)
                .setMessage(R.string.no_fair_dialog_text)
                .setPositiveButton(R.string.alert_positive_title, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (mCallback != null) {
                            mCallback.onOk();
                        }
                    }
                });
        // OK is the only way out, so the preview is always restarted through onOk.
        setCancelable(false);
        return builder.create();
    }

    public interface NoFairDialogCallback {
        void onOk();
    }
}
