package com.alverio.meyou;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.urbanairship.AirshipReceiver;
import com.urbanairship.push.PushMessage;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Pushes (broadcasts to the manifest's push receiver) and meyou:// deep links. Seeded: arjun is
 * member 105, matched with aisha, who is logged in.
 */
public class PushJobsTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    /** A push as the push service delivers it: a broadcast to the app's package. */
    private void push(String action, String alert, String deepLink) {
        Intent intent = new Intent(action).setPackage(app.getPackageName())
                .addCategory(app.getPackageName()).putExtra(PushMessage.EXTRA_ALERT, alert);
        if (deepLink != null) intent.putExtra(PushMessage.EXTRA_DEEP_LINK, deepLink);
        app.sendBroadcast(intent);
        phone.settle();
    }

    @Test
    public void pushWhileRunningReopensMainOnMessagesOrOpensTheConversation() {
        logIn();
        push(AirshipReceiver.ACTION_PUSH_RECEIVED, "message from arjun", null);
        assertTrue(screen(), phone.top() instanceof MainActivity);
        assertShows("header_title_tv: MY MESSAGES");

        push(AirshipReceiver.ACTION_PUSH_RECEIVED, "message from arjun", "https://www.meyou.example/messageview/105");
        assertTrue(screen(), phone.top() instanceof ConversationActivity);
        assertShows("msg_thread_uname_tv: arjun");
    }

    @Test
    public void openedPushWithAppNotRunningStartsAtSplashAndEndsInConversation() {
        logIn();
        restartProcess();
        push(AirshipReceiver.ACTION_NOTIFICATION_OPENED, "message from arjun", "https://www.meyou.example/messageview/105");
        assertTrue(screen(), phone.top() instanceof ConversationActivity);
        assertShows("msg_thread_uname_tv: arjun");
        phone.back();
        assertTrue(screen(), phone.top() instanceof MainActivity);
        assertShows("header_title_tv: MY MESSAGES");
    }

    @Test
    public void deepLinksOpenProfileConversationAndLikes() {
        logIn();
        phone.open("meyou://open/profile?user_id=105");
        assertTrue(screen(), phone.top() instanceof ProfileActivity);
        assertShows("profile_username_tv: arjun");
        phone.back();

        phone.open("meyou://open/messageview?user_id=105");
        assertTrue(screen(), phone.top() instanceof ConversationActivity);
        assertShows("msg_thread_uname_tv: arjun");
        phone.back();

        phone.open("meyou://open/wave");
        assertTrue(screen(), phone.top() instanceof MainActivity);
        assertShows("MY LIKES");
    }
}
