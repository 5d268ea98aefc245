/*
 * Small helpers for checking that a string is an http or https URL, showing one toast at a time
 * and writing verbose logs.
 */
package com.alverio.meyou.utils;

import android.app.Activity;
import android.util.Log;
import android.util.Patterns;
import android.widget.Toast;

public class LocalUtils
{
    /**
     * A single shared toast lets each new message cancel the one still showing instead of queueing
     * behind it.
     */
    private static Toast sToast;

    public static boolean isUrlOpenable(String url) {
        return Patterns.WEB_URL.matcher(url).matches() &&
                (url.startsWith("http://") || url.startsWith("https://"));
    }

    public static void showToastMsg(Activity activity, String msg) {
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = Toast.makeText(activity, msg, Toast.LENGTH_SHORT);
        sToast.show();
    }

    public static void showLog(String key, String msg) {
        Log.v(key,msg);
    }

}
