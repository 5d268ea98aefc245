/*
 * Callback that returns a request's result as success or failure text.
 */
package com.alverio.meyou.listener;

public interface OnResponseCallBack {

    void onSuccess(String response);

    void onFailure(String error);
}
