// Stand-in for com.urbanairship.push.PushMessage of the Urban Airship SDK (push service, not rebuilt here).
// Only getAlert(), which the app calls, plus what a receiver needs to read a push.
package com.urbanairship.push;

import android.os.Bundle;

/**
 * A push, read from the extras of the push broadcast.
 *
 * <p>Push contract in this build (no Airship service): a push reaches the app as a broadcast with action
 * {@code com.urbanairship.push.RECEIVED} (a push arrived) or {@code com.urbanairship.push.OPENED} (the user
 * opened its notification), see {@link com.urbanairship.AirshipReceiver}. The manifest's receiver filter also
 * names the category {@code com.alverio.meyou}: add it, or address the receiver class directly. Extras:
 * <ul>
 * <li>{@value #EXTRA_ALERT} (String): the alert text, e.g. "message from Anna"; {@link #getAlert()}.</li>
 * <li>{@value #EXTRA_DEEP_LINK} (String, optional): a deep link such as
 * "https://host/messageview/1234"; {@code getExtra(PushMessage.EXTRA_DEEP_LINK)}.</li>
 * <li>{@value com.urbanairship.AirshipReceiver#EXTRA_NOTIFICATION_POSTED} (boolean, optional, RECEIVED only,
 * default false): whether a notification was shown for it.</li>
 * </ul>
 * Any other String extra can be read with {@link #getExtra(String)}.
 */
public class PushMessage {

    public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";
    public static final String EXTRA_DEEP_LINK = "deep_link";

    private final Bundle pushBundle;

    public PushMessage(Bundle pushBundle) {
        this.pushBundle = pushBundle == null ? new Bundle() : new Bundle(pushBundle);
    }

    /**
     * The alert text, or null when the push has none.
     */
    public String getAlert() {
        return pushBundle.getString(EXTRA_ALERT);
    }

    /**
     * A String extra of the push, or null when absent.
     */
    public String getExtra(String key) {
        Object value = pushBundle.get(key);
        return value == null ? null : value.toString();
    }
}
