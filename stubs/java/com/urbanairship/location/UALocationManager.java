// Stand-in for com.urbanairship.location.UALocationManager of the Urban Airship SDK (push service, not rebuilt
// here). Only the members the app calls. There is no device location here: every single request ends without
// a fix, i.e. its callbacks get onResult(null), posted on the main looper.
package com.urbanairship.location;

import android.location.Location;
import android.util.Log;

import com.urbanairship.PendingResult;

public class UALocationManager {

    private boolean locationUpdatesEnabled;

    public synchronized void setLocationUpdatesEnabled(boolean enabled) {
        locationUpdatesEnabled = enabled;
    }

    public PendingResult<Location> requestSingleLocation() {
        return requestSingleLocation(null);
    }

    public PendingResult<Location> requestSingleLocation(LocationRequestOptions options) {
        Log.i("UALocationManager", "single location request: no location here, ends without a fix");
        PendingResult<Location> pending = new PendingResult<>();
        pending.setResult(null);
        return pending;
    }
}
