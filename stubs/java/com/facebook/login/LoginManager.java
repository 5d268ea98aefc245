// Stand-in for com.facebook.login.LoginManager of the Facebook Android SDK (sign-in service, not rebuilt here).
// Only the members Utility.logoutFromFB calls. The stand-in keeps no Facebook session: each tap signs in anew.
package com.facebook.login;

import android.util.Log;

public class LoginManager {

    private static LoginManager instance;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * Nothing to end: the stand-in keeps no session. Only logged.
     */
    public void logOut() {
        Log.i("LoginManager", "logOut: no Facebook session");
    }
}
