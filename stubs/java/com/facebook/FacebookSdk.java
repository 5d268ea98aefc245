// Stand-in for com.facebook.FacebookSdk of the Facebook Android SDK (sign-in service, not rebuilt here).
// Only the member the app calls. Facebook sign-in is not available in this build.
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
        Log.i(TAG, "sdkInitialize: Facebook sign-in is not available in this build");
    }
}
