// Stand-in for com.facebook.AccessTokenTracker of the Facebook Android SDK (sign-in service, not rebuilt here).
// Only the members the app calls. The token reaches the app through LoginButton's callback; this change
// callback is never called.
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
