package com.brataro.adfairs.expoxxi.activities.menu;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.utils.AppUtils;

/**
 * Shown on the "powered by Adfairs" tap: offers to open the Adfairs website.
 */
public class GoToAdfairsDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.go_to_adfairs_dialog_title)
                .setMessage(R.string.go_to_adfairs_dialog_text)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (getActivity() != null) {
                            AppUtils.navigateToAdfairsWebsite(getActivity());
                        }
                    }
                })
                .setNegativeButton(R.string.no, null);
        return builder.create();
    }
}
