// Stand-in for com.facebook.AccessTokenTracker of the Facebook Android SDK (sign-in service, not rebuilt here).
// Only the members the app calls. No token is ever issued here, so the change callback is never called.
package com.facebook;

public abstract class AccessTokenTracker {

    private boolean tracking;

    public AccessTokenTracker() {
        tracking = true;
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken,
                                                        AccessToken currentAccessToken);

    public void stopTracking() {
        tracking = false;
    }
}
