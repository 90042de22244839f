package com.brataro.adfairs.expoxxi.widgets;

import android.app.Activity;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.utils.AlertTools;

/**
 * Tells the visitor that the action needs an account; the listener runs when they choose to log
 * in, and cancelling only closes the dialog.
 */
public class NeedToLoginDialogBuilder {

    public interface ClickListener {
        void onClick();
    }

    public static void show(Activity activity, final ClickListener listener) {
        AlertTools.showDefaultAlert(activity, R.string.login_dialog_title, R.string.need_to_login_text,
                new AlertTools.OnButtonSelectListener() {
                    @Override
                    public void onSelectPositiveButton() {
                        listener.onClick();
                    }

                    @Override
                    public void onSelectNegativeButton() {
                    }
                });
    }
}
