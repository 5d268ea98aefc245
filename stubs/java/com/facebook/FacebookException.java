// Stand-in for com.facebook.FacebookException of the Facebook Android SDK (sign-in service, not rebuilt here).
// The app names it as a type only (its callback's onError); sign-in here never fails.
package com.facebook;

public class FacebookException extends RuntimeException {
}
