// Stand-in for com.urbanairship.push.PushManager of the Urban Airship SDK (push service, not rebuilt here).
// Only the members the app calls (alias, registration) and the tag members the Utility helpers use. Alias and
// tags are kept in memory.
package com.urbanairship.push;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class PushManager {

    private String alias;
    private final Set<String> tags = new HashSet<>();

    public synchronized void setAlias(String alias) {
        this.alias = alias;
    }

    public synchronized String getAlias() {
        return alias;
    }

    /**
     * Returns a copy of the tags.
     */
    public synchronized Set<String> getTags() {
        return new HashSet<>(tags);
    }

    /**
     * Replaces all tags.
     */
    public synchronized void setTags(Set<String> newTags) {
        tags.clear();
        if (newTags != null) {
            tags.addAll(newTags);
        }
    }

    /**
     * There is no push service to register with: only logged.
     */
    public synchronized void updateRegistration() {
        Log.i("PushManager", "updateRegistration: alias=" + alias + " tags=" + tags);
    }
}
