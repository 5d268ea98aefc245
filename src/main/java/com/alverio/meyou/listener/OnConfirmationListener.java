/*
 * Callback that reports a yes-or-no answer through onConfirm.
 */
package com.alverio.meyou.listener;

public interface OnConfirmationListener {
    void onConfirm(boolean isConfirm);
}
