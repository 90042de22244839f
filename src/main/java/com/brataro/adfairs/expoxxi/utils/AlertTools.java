/*
 * Builds the app's confirmation dialogs, all styled with AdfairsDialogStyle. The two-button
 * variants go through the private showAlert, which turns button taps into calls on an
 * OnButtonSelectListener. The exhibitor and attachment helpers build title and message text from
 * resources and act only when the positive button is tapped: opening a website and logging it,
 * dialling a number, or starting login. The single-button and delete dialogs take a plain
 * DialogInterface.OnClickListener and cannot be cancelled by back or by touching outside.
 */
package com.brataro.adfairs.expoxxi.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.brataro.adfairs.expoxxi.R;
import com.brataro.adfairs.expoxxi.activities.login.LoginActivity;
import com.brataro.adfairs.expoxxi.model.Exhibitor;
import com.brataro.adfairs.expoxxi.utils.api.AdfairsTracker;

public class AlertTools {

    // interfaces
    public interface OnButtonSelectListener {
        void onSelectPositiveButton();
        void onSelectNegativeButton();
    }

    /**
     * Shared builder for the two-button dialogs; a null context makes it return without showing
     * anything.
     */
    private static void showAlert(final Context context, String alertTitle, String alertText,
                                 String positiveButtonTitle, String negativeButtonTitle, final OnButtonSelectListener listener) {
        if(context == null) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AdfairsDialogStyle);
        // An empty or null title is left off, so the dialog shows only the message.
        if(!TextUtils.isEmpty(alertTitle)) builder.setTitle(alertTitle);
        builder.setMessage(alertText);
        builder.setPositiveButton(positiveButtonTitle, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The listener may be null, in which case the buttons just dismiss the dialog.
                if(listener != null) listener.onSelectPositiveButton();
            }
        });
        builder.setNegativeButton(negativeButtonTitle, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if(listener != null) listener.onSelectNegativeButton();
            }
        });

        builder.show();
    }

    /**
     * Uses the app's standard positive and negative button labels; context must be non-null here,
     * since getString runs before showAlert's null check.
     */
    public static void showDefaultAlert(Context context, String alertTitle, String alertText, final OnButtonSelectListener listener) {
        showAlert(context, alertTitle, alertText, context.getString(R.string.alert_positive_title),
                    context.getString(R.string.alert_negative_title), listener);
    }

    /**
     * Resource-id variant: title and message ids are resolved with the same standard button
     * labels.
     */
    public static void showDefaultAlert(Context context, int alertTitle, int alertText, final OnButtonSelectListener listener) {
        showAlert(context, context.getString(alertTitle), context.getString(alertText),
                    context.getString(R.string.alert_positive_title), context.getString(R.string.alert_negative_title), listener);
    }

    /**
     * Non-cancellable, so the dialog closes only through its one button.
     */
    public static void showSingleButtonAlert(Context context, int title, int msg, int buttonTitle, final DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AdfairsDialogStyle);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(buttonTitle, listener);

        builder.show();
    }

    public static void showSingleButtonAlert(Context context, String title, String msg, String buttonTitle, final DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AdfairsDialogStyle);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(buttonTitle, listener);

        builder.show();
    }

    /**
     * A null context or exhibitor means no dialog is shown.
     */
    public static void showAlerOnExhibitorUrlOpen(final Context context, final Exhibitor exhibitor) {
        if(context == null || exhibitor == null) return;

        String title = context.getString(R.string.www_alert_title);
        // The message ends with the exhibitor title and a question mark, e.g. prompt text + "
        // Acme?".
        String msg = context.getString(R.string.www_exhibitor_alert_text) + " " + exhibitor.title + "?";
        // The website is read once, before the dialog shows, and captured for the positive action.
        final String www = exhibitor.getWebsite();

        AlertTools.showDefaultAlert(context, title, msg, new OnButtonSelectListener() {
            @Override
            public void onSelectPositiveButton() {
                IntentTools.startUrlIntent(context, www);
                // Records the opened link against this exhibitor's fair and exhibitor ids.
                AdfairsTracker.getInstance().exhibitorLinkOpened(exhibitor.fairID, exhibitor.exhibitorID, AdfairsTracker.LinkType.LINK);
            }

            @Override
            public void onSelectNegativeButton() {
            }
        });
    }

    /**
     * Unlike the website variant, this has no null checks, so context and exhibitor must be
     * non-null.
     */
    public static void showAlertOnExhibitorRing(final Context context, final Exhibitor exhibitor) {
        String title = context.getString(R.string.phone_alert_title);
        String msg = context.getString(R.string.phone_exhibitor_alert_text) + " " + exhibitor.title + "?";

        AlertTools.showDefaultAlert(context, title, msg, new OnButtonSelectListener() {
            @Override
            public void onSelectPositiveButton() {
                // Keeps only digits and '+', so "+48 (12) 345-67" is dialled as "+481234567".
                String str = exhibitor.getPhoneNumber().replaceAll("[^0-9+]", "");
                IntentTools.startPhoneCallIntent(context, str);
            }

            @Override
            public void onSelectNegativeButton() {
            }
        });
    }

    /**
     * On confirmation, opens the login screen from the given activity.
     */
    public static void showAlertOnAttachmentClickWithoutLogin(final Activity activity) {
        AlertTools.showDefaultAlert(activity, R.string.login_dialog_title, R.string.attachment_login_msg, new OnButtonSelectListener() {
            @Override
            public void onSelectPositiveButton() {
                LoginActivity.start(activity);
            }

            @Override
            public void onSelectNegativeButton() {
            }
        });
    }

    /**
     * The listener runs only for the delete button; the "no" button has no listener and just
     * dismisses.
     */
    public static void showDeleteCheckinDialog(Context context, final DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AdfairsDialogStyle);
        builder.setMessage(R.string.delete_checkin);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.delete, listener);
        builder.setNegativeButton(R.string.no, null);

        builder.show();
    }
}
