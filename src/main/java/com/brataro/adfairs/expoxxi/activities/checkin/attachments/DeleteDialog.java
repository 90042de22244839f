package com.brataro.adfairs.expoxxi.activities.checkin.attachments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;

import com.brataro.adfairs.expoxxi.R;

/**
 * Asks to confirm a removal with the given message. The host activity, when it implements
 * DeleteDialogCallback, hears onDelete on confirm and onCancel on cancel or back.
 */
public class DeleteDialog extends DialogFragment {
    public static final String MESSAGE_KEY = "message_key";

    private DeleteDialogCallback mCallback;

    public static DeleteDialog newInstance(@StringRes int message) {
        DeleteDialog dialog = new DeleteDialog();
        Bundle args = new Bundle();
        args.putInt(MESSAGE_KEY, message);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof DeleteDialogCallback) {
            mCallback = (DeleteDialogCallback) activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mCallback = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getArguments().getInt(MESSAGE_KEY))
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (mCallback != null) {
                            mCallback.onDelete();
                        }
                    }
                })
                .setNegativeButton(R.string.alert_negative_title, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (mCallback != null) {
                            mCallback.onCancel();
                        }
                    }
                });
        return builder.create();
    }

    /**
     * Back or a tap outside cancels like the negative button.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (mCallback != null) {
            mCallback.onCancel();
        }
    }

    public interface DeleteDialogCallback {
        void onDelete();

        void onCancel();
    }
}
