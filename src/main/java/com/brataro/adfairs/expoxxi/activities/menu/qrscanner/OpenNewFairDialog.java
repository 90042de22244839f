/*
 * Asks a yes/no question about opening a new fair and reports the answer to the hosting activity
 * through OpenNewFairDialogCallback. The fair and exhibitor ids read from the fragment arguments
 * are passed along with a yes. The dialog is not cancelable, so a back press does not close it.
 */
package com.brataro.adfairs.expoxxi.activities.menu.qrscanner;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.brataro.adfairs.expoxxi.R;

public class OpenNewFairDialog extends DialogFragment {
    public static final String FAIR_KEY = "fair_id_key";
    public static final String EXHIBITOR_KEY = "exhibitor_id_key";
    private OpenNewFairDialogCallback mCallback;
    private long mExhibitorId;
    private long mFairId;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that doesn't implement the callback is tolerated; both buttons then only close
        // the dialog.
        if (activity instanceof OpenNewFairDialogCallback) {
            mCallback = (OpenNewFairDialogCallback) activity;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        // Missing keys read as -1; with no arguments bundle at all, both ids keep their field
        // default of 0.
        if (arguments != null) {
            mExhibitorId = arguments.getLong(EXHIBITOR_KEY, -1);
            mFairId = arguments.getLong(FAIR_KEY, -1);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.open_new_fair_dialog_title)
                .setMessage(R.string.open_new_fair_dialog_text)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (mCallback != null) {
                            mCallback.onOk(mFairId, mExhibitorId);
                        }
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (mCallback != null) {
                            mCallback.onCancel();
                        }
                    }
                });
        setCancelable(false);
        final AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        return builder.create();
    }

    /**
     * Implemented by the hosting activity; onOk receives the ids exactly as they were read from
     * the arguments.
     */
    public interface OpenNewFairDialogCallback {
        void onOk(long fairId, long exhibitorId);

        void onCancel();
    }
}
