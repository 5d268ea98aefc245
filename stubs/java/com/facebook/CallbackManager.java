// Stand-in for com.facebook.CallbackManager of the Facebook Android SDK (sign-in service, not rebuilt here).
// Only the members the app calls.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    /**
     * Hands an activity result to the manager. No Facebook activity is ever started here, so
     * the result is never Facebook's: always false.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {

        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
