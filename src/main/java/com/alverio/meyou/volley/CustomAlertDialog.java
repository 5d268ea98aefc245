/*
 * Builds dialogs on the dialog_layout card and shows them. createDialog puts the card in a Holo
 * dialog with a transparent window and fills in the title and message. The two public builders
 * then add button texts and click handlers, and show displays the dialog and widens it to the
 * screen. Both builders return without doing anything when the activity is null or finishing, so
 * no dialog is built for a screen that is going away.
 */
package com.alverio.meyou.volley;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.alverio.meyou.R;
import com.alverio.meyou.listener.OnConfirmationListener;

/**
 * Message and confirmation dialogs in the app's dialog card (dialog_layout).
 */
public class CustomAlertDialog {

    /**
     * One-button (OK) message dialog.
     */
    public static void showSimpleAlertDialog(Activity activity, String title, String message) {
        // Guard: nothing is built or shown when there is no live activity to attach the dialog to.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final Dialog alert = createDialog(activity, title, message);
        ((TextView) alert.findViewById(R.id.dialog_ok_button)).setText("OK");
        alert.findViewById(R.id.dialog_ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes the dialog; no callback is run.
                alert.dismiss();
            }
        });
        show(alert);
    }

    /**
     * Two-button dialog: the positive button calls onConfirm(true), the negative one
     * onConfirm(false); either closes it.
     */
    public static void showConfirmationDialog(Activity activity, String title, String message,
                                              String positiveText, String negativeText,
                                              final OnConfirmationListener listener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final Dialog alert = createDialog(activity, title, message);
        // The divider and cancel button are made visible only for two-button dialogs.
        alert.findViewById(R.id.dialog_button_div_tv).setVisibility(View.VISIBLE);
        alert.findViewById(R.id.dialog_cancel_button).setVisibility(View.VISIBLE);
        ((TextView) alert.findViewById(R.id.dialog_ok_button)).setText(positiveText);
        ((TextView) alert.findViewById(R.id.dialog_cancel_button)).setText(negativeText);

        alert.findViewById(R.id.dialog_ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the listener runs, so whatever the listener does
                // next happens with it already dismissed; a null listener makes the button a plain
                // close.
                alert.dismiss();
                if (listener != null) {
                    listener.onConfirm(true);
                }
            }
        });
        alert.findViewById(R.id.dialog_cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same order as the positive button, reporting false.
                alert.dismiss();
                if (listener != null) {
                    listener.onConfirm(false);
                }
            }
        });
        show(alert);
    }

    /** The app's dialog card with its title and message; Utility's dialogs use it too. */
    public static Dialog createDialog(Activity activity, String title, String message) {
        // The transparent window background lets dialog_layout draw its own card without the
        // theme's frame around it, and the NoActionBar theme leaves dialog_title_tv as the only
        // title.
        Dialog alert = new Dialog(activity, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert.setContentView(R.layout.dialog_layout);
        ((TextView) alert.findViewById(R.id.dialog_title_tv)).setText(title);
        ((TextView) alert.findViewById(R.id.dialog_message_tv)).setText(message);
        ((TextView) alert.findViewById(R.id.dialog_message_tv)).setTextColor(Color.BLACK);
        // Returned unshown so callers can set up buttons first and then pass it to show().
        return alert;
    }

    /**
     * Shows the dialog, then stretches its window to full width, with the height following the
     * content.
     */
    public static void show(Dialog alert) {
        alert.show();
        // After show(): before it, the dialog's own layout would override the width.
        alert.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
