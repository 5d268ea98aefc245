// Stand-in for com.facebook.FacebookSdk of the Facebook Android SDK (sign-in service, not rebuilt here).
// Only the member the app calls. There is no Facebook service here: LoginButton's stand-in signs in.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {

    private static final String TAG = "FacebookSdk";

    private FacebookSdk() {
    }

    /**
     * Nothing to set up: there is no Facebook service here. Only logged.
     */
    public static void sdkInitialize(Context context) {
        Log.i(TAG, "sdkInitialize: nothing to set up");
    }
}
