// Stand-in for com.facebook.FacebookCallback of the Facebook Android SDK (sign-in service, not rebuilt here).
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
