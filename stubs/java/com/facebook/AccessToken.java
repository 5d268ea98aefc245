// Stand-in for com.facebook.AccessToken of the Facebook Android SDK (sign-in service, not rebuilt here).
// The app uses it as a type only; no token is ever issued here.
package com.facebook;

public class AccessToken {
}
