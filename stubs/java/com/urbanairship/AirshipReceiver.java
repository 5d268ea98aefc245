// Stand-in for com.urbanairship.AirshipReceiver of the Urban Airship SDK (push service, not rebuilt here):
// the base class of the app's push receiver. It turns the two push broadcasts into calls.
package com.urbanairship;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.urbanairship.push.PushMessage;

/**
 * Push broadcasts (extras: see {@link PushMessage}):
 * <ul>
 * <li>{@value #ACTION_PUSH_RECEIVED} calls {@link #onPushReceived(Context, PushMessage, boolean)}, with
 * notificationPosted from the boolean extra {@value #EXTRA_NOTIFICATION_POSTED} (default false);</li>
 * <li>{@value #ACTION_NOTIFICATION_OPENED} calls {@link #onNotificationOpened(Context, PushMessage)}.</li>
 * </ul>
 * Other actions are ignored.
 */
public abstract class AirshipReceiver extends BroadcastReceiver {

    public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.OPENED";
    public static final String EXTRA_NOTIFICATION_POSTED = "com.urbanairship.push.NOTIFICATION_POSTED";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        PushMessage message = new PushMessage(extras);
        if (ACTION_PUSH_RECEIVED.equals(intent.getAction())) {
            onPushReceived(context, message, intent.getBooleanExtra(EXTRA_NOTIFICATION_POSTED, false));
        } else if (ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            onNotificationOpened(context, message);
        }
    }

    /**
     * A push arrived.
     */
    protected void onPushReceived(Context context, PushMessage message, boolean notificationPosted) {
    }

    /**
     * The user opened the notification of a push. Returns true when the receiver handled it.
     */
    protected boolean onNotificationOpened(Context context, PushMessage message) {
        return false;
    }
}
