package com.brataro.adfairs.expoxxi.widgets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.brataro.adfairs.expoxxi.R;

/**
 * Tells the visitor that the action needs an account; the listener runs when they choose to log
 * in, and cancelling only closes the dialog.
 */
public class NeedToLoginDialogBuilder {

    public interface ClickListener {
        void onClick();
    }

    public static void show(Activity activity, final ClickListener listener) {
        if (activity == null || activity.isFinishing()) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AdfairsDialogStyle);
        builder.setTitle(R.string.login_dialog_title)
                .setMessage(R.string.need_to_login_text)
                .setPositiveButton(R.string.login_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onClick();
                        }
                    }
                })
                .setNegativeButton(R.string.alert_negative_title, null);
        builder.show();
    }
}
