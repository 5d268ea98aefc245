// Stand-in for com.facebook.login.widget.LoginButton of the Facebook Android SDK (sign-in service, not rebuilt
// here). Only the members the app calls. A tap signs in: the registered callback gets onSuccess with a
// LoginResult holding an AccessToken, whose identity GraphRequest answers (me.json). An OnClickListener set on
// the button still runs first.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;

public class LoginButton extends Button {

    private final List<String> readPermissions = new ArrayList<>();
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        super(context);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setReadPermissions(List<String> permissions) {
        readPermissions.clear();
        if (permissions != null) {
            readPermissions.addAll(permissions);
        }
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        Log.i("LoginButton", "Facebook sign-in with " + readPermissions);
        if (callback != null) {
            callback.onSuccess(new LoginResult(new AccessToken()));
            return true;
        }
        return handled;
    }
}
