// Stand-in for com.urbanairship.UAirship of the Urban Airship SDK (push service, not rebuilt here).
// Only the members the app calls. One instance per process, ready without takeOff.
package com.urbanairship;

import com.urbanairship.location.UALocationManager;
import com.urbanairship.push.PushManager;

public class UAirship {

    private static UAirship shared;

    private final PushManager pushManager = new PushManager();
    private final UALocationManager locationManager = new UALocationManager();

    private UAirship() {
    }

    public static synchronized UAirship shared() {
        if (shared == null) {
            shared = new UAirship();
        }
        return shared;
    }

    public PushManager getPushManager() {
        return pushManager;
    }

    public UALocationManager getLocationManager() {
        return locationManager;
    }
}
