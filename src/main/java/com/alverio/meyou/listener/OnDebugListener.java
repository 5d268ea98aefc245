/*
 * Callback for sending a message either as a toast or to the log.
 */
package com.alverio.meyou.listener;

public interface OnDebugListener {
    void showToastMsg(String msg);

    void showLog(String msg);
}
