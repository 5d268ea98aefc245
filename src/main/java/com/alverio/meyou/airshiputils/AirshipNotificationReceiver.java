package com.alverio.meyou.airshiputils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alverio.meyou.SplashActivity;
import com.urbanairship.AirshipReceiver;
import com.urbanairship.push.PushMessage;

/**
 * The app's push receiver (declared in the manifest).
 * <ul>
 * <li>A push received while a MainActivity is alive (listner set) goes to it: with its deep link
 * when the push carries one, else with the message alone.</li>
 * <li>An opened notification goes to the live MainActivity the same way; with none alive it
 * starts the app at SplashActivity, which forwards the DEEPLINK extra, or a fragment_no picked
 * from the alert the way MainActivity does, to the login or main screen.</li>
 * </ul>
 */
public class AirshipNotificationReceiver extends AirshipReceiver {

    /** Intent extra (String): the push's deep link. */
    public static final String DEEPLINK = "deeplink";

    /** The live MainActivity, set and cleared by it. */
    public static NotificationListner listner;

    // MainActivity's fragment numbers (extra fragment_no).
    private static final int FRG_MESSAGING = 2;
    private static final int FRG_WAVES = 3;
    private static final int FRG_FLICK_SEARCH = 5;

    public interface NotificationListner {
        void onNotificationReceived(PushMessage message);

        void onNotificationReceived(PushMessage message, String deepLink);
    }

    @Override
    protected void onPushReceived(Context context, PushMessage message, boolean notificationPosted) {
        notifyListener(message);
    }

    @Override
    protected boolean onNotificationOpened(Context context, PushMessage message) {
        if (notifyListener(message)) {
            return true;
        }
        Intent intent = new Intent(context, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String deepLink = getDeepLink(message);
        if (deepLink != null) {
            intent.putExtra(DEEPLINK, deepLink);
        } else {
            String alert = message.getAlert();
            if (alert != null) {
                // The same alert prefixes as MainActivity.onNotificationReceived.
                if (alert.startsWith("message")) {
                    intent.putExtra("fragment_no", FRG_MESSAGING);
                } else if (alert.startsWith("wave")) {
                    intent.putExtra("fragment_no", FRG_WAVES);
                } else if (alert.startsWith("flick")) {
                    intent.putExtra("fragment_no", FRG_FLICK_SEARCH);
                }
            }
        }
        context.startActivity(intent);
        return true;
    }

    /**
     * Hands the push to the live MainActivity, if any. A push with neither a deep link nor an
     * alert is not handed on (MainActivity reads the alert). Returns whether it was handed on.
     */
    private static boolean notifyListener(PushMessage message) {
        NotificationListner current = listner;
        if (current == null) {
            return false;
        }
        String deepLink = getDeepLink(message);
        if (deepLink != null) {
            current.onNotificationReceived(message, deepLink);
            return true;
        }
        if (message.getAlert() != null) {
            current.onNotificationReceived(message);
            return true;
        }
        return false;
    }

    /**
     * The push's deep link, or null when it has none.
     */
    private static String getDeepLink(PushMessage message) {
        String deepLink = message.getExtra(PushMessage.EXTRA_DEEP_LINK);
        return TextUtils.isEmpty(deepLink) ? null : deepLink;
    }
}
