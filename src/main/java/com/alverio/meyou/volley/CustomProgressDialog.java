/*
 * Holds one spinner progress dialog in a static field shared by both methods. showDialog first
 * asks hideDialog to dismiss the current one, then builds a new indeterminate spinner with the
 * given message and shows it. Both methods post the dialog call to the activity's UI thread and do
 * nothing for a null activity.
 */
package com.alverio.meyou.volley;

import android.app.Activity;
import android.app.ProgressDialog;

public class CustomProgressDialog {

    private static ProgressDialog progressDialog;

    public static void showDialog(Activity activity, String message) {

        if(activity==null) return;
        hideDialog(activity);

        progressDialog = new ProgressDialog(activity);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(message);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        // The dialog is built on the calling thread, but show() is posted to the UI thread so
        // callers off that thread can still use this.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog.show();
            }
        });

    }

    public static void hideDialog(Activity activity) {
        if(activity==null) return;
        if(progressDialog==null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(progressDialog!=null)
                    progressDialog.dismiss();
            }
        });

    }
}
