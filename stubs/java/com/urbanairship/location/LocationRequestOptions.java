// Stand-in for com.urbanairship.location.LocationRequestOptions of the Urban Airship SDK (push service, not
// rebuilt here). Only the members the app calls.
package com.urbanairship.location;

public class LocationRequestOptions {

    private final int priority;

    private LocationRequestOptions(Builder builder) {
        this.priority = builder.priority;
    }

    public static class Builder {

        private int priority;

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public LocationRequestOptions create() {
            return new LocationRequestOptions(this);
        }
    }
}
