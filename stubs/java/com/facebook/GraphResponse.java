// Stand-in for com.facebook.GraphResponse of the Facebook Android SDK (sign-in service, not rebuilt here).
// The app uses it as a type only.
package com.facebook;

public class GraphResponse {

    GraphResponse() {
    }
}
