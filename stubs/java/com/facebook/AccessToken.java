// Stand-in for com.facebook.AccessToken of the Facebook Android SDK (sign-in service, not rebuilt here).
// LoginButton issues one at a tap; the app hands it to GraphRequest.newMeRequest.
package com.facebook;

public class AccessToken {
}
