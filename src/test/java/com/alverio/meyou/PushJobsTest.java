package com.alverio.meyou;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Pushes (broadcasts to the manifest's push receiver) and meyou:// deep links. Seeded: arjun is
 * member 105, matched with aisha, who is logged in.
 */
public class PushJobsTest extends AppTestBase {

    @Test
    public void pushWhileRunningReopensMainOnMessagesOrOpensTheConversation() {
        logIn();
        // An alert of no known kind reopens main on its default screen.
        phone.push("RECEIVED", null, "Your new photo is approved");
        assertTrue(screen(), phone.top() instanceof MainActivity);
        // This push has the same kind and no URL but a message text, so main is shown on its
        // messages screen, as the header check below confirms.
        phone.push("RECEIVED", null, "message from arjun");
        assertTrue(screen(), phone.top() instanceof MainActivity);
        assertShows("header_title_tv: MY MESSAGES");

        // With a messageview URL ending in member 105's id, the same received push opens that
        // conversation instead.
        phone.push("RECEIVED", "https://www.meyou.example/messageview/105", "message from arjun");
        assertTrue(screen(), phone.top() instanceof ConversationActivity);
        assertShows("msg_thread_uname_tv: arjun");
    }

    @Test
    public void openedPushWithAppNotRunningStartsAtSplashAndEndsInConversation() {
        logIn();
        // The push arrives after restartProcess, so the conversation is reached through the
        // start-up path. Back then shows main on messages, which proves main was placed beneath
        // it.
        restartProcess();
        phone.push("OPENED", "https://www.meyou.example/messageview/105", "message from arjun");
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

    @Test
    public void mainRelaunchedBeforeTheOldOneIsDestroyedStillHearsPushes() {
        logIn();
        Activity old = phone.top();
        // As Android relaunches: the new instance is created before the old one is destroyed.
        Robolectric.buildActivity(MainActivity.class).create();
        // settle lets the old instance's teardown run before the push is sent, so the check shows
        // the newer instance still responds once the old one is gone.
        old.finish();
        phone.settle();
        phone.push("RECEIVED", null, "message from arjun");
        assertTrue(screen(), phone.top() instanceof MainActivity);
        assertShows("header_title_tv: MY MESSAGES");
    }
}
