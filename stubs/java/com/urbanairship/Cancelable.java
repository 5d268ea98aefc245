// Stand-in for com.urbanairship.Cancelable of the Urban Airship SDK (push service, not rebuilt here).
package com.urbanairship;

public interface Cancelable {

    /**
     * Cancels the operation. Returns true if it was still pending.
     */
    boolean cancel();
}
