/*
 * Exercises the messaging screens against the local backend: inbox tabs and refresh, a
 * conversation's paging, sending and polling, a thread opened from a profile, and the unread
 * badges in the menu. Besides driving the UI, tests act as another seeded member through callAs,
 * which logs in over HTTP and reuses the session cookie. That lets server state change under an
 * open screen and be read back afterwards. Offline cases set the shadowed active network to null
 * and later restore the NetworkInfo held in the network field.
 */
package com.alverio.meyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;

/**
 * Messages: the inbox (matched / unmatched), a conversation, a message from a profile, the menu
 * badges. Seeded: aisha (101) is matched with arjun (105), who sent her an unread message;
 * harpreet (107, not matched) sent her one too.
 */
public class MessageJobsTest extends AppTestBase {

    /**
     * Login of the seeded member matched with the logged-in one; callAs pairs it with PASSWORD.
     */
    private static final String ARJUN = "arjun@example.com";

    /**
     * Null until the first setOnline call stores the active network; going online again restores
     * that same object.
     */
    private NetworkInfo network;

    private void openMessages() {
        phone.tap("flick_menu_iv");
        phone.tap("slide_menu_msg_layout");
    }

    @Test
    public void inboxShowsMatchedAndUnmatchedTabsAndRefreshes() throws Exception {
        server.setPremium(EMAIL, true);
        logIn();
        openMessages();
        assertShows("header_title_tv: MY MESSAGES");
        assertShows("conv_list_uname_tv: arjun");
        assertShows("conv_list_msg_tv: Busy but good. Fancy a coffee this weekend?");
        // The matched tab lists matched members only, so the unmatched sender must not appear
        // anywhere on screen.
        assertFalse(screen(), screen().contains("harpreet"));

        phone.tap("_message_unmatched_button");
        assertShows("conv_list_uname_tv: harpreet");
        assertFalse(screen(), screen().contains("arjun"));

        phone.tap("_message_matched_button");
        // Sent through the backend as the matched member, not through the UI; only the
        // pull-to-refresh that follows can bring it into the list.
        callAs(ARJUN, "sendMessage", new JSONObject().put("UserId", 101).put("Body", "Are you free on Saturday?"));
        phone.pull("msg_conv_listview");
        assertShows("conv_list_msg_tv: Are you free on Saturday?");
    }

    @Test
    public void conversationShowsThreadSendsAndPagesInOlderMessages() throws Exception {
        server.setPremium(EMAIL, true);
        // 25 more from arjun: the thread has two pages of 20.
        for (int i = 1; i <= 25; i++) {
            callAs(ARJUN, "sendMessage", new JSONObject().put("UserId", 101).put("Body", "note " + i));
        }
        logIn();
        openMessages();
        // Row 0 of the matched tab is the matched member's conversation.
        phone.pick("msg_conv_listview", 0);
        assertTrue(screen(), phone.top() instanceof ConversationActivity);
        assertShows("msg_thread_uname_tv: arjun");
        // Page 2 holds the oldest messages, at the top of the thread.
        assertShows("Hi Aisha, lovely to match with you!");

        phone.type("msg_thread_et", "Saturday works for me");
        phone.tap("msg_thread_send_button");
        assertShows("Saturday works for me");
        assertShows("Delivered");

        // Read back as the other member: entry 0 of page 1 is the message just sent, written by
        // the logged-in member. The array comes under the threats key.
        JSONArray thread = callAs(ARJUN, "getConversationDetails", new JSONObject().put("Page", 1).put("UserId", 101))
                .getJSONArray("threats");
        assertEquals("Saturday works for me", thread.getJSONObject(0).getString("Body"));
        assertEquals("aisha", thread.getJSONObject(0).getString("UserName"));

        // The open thread polls page 1 every 10 s and shows what arjun sends meanwhile, in the order sent.
        callAs(ARJUN, "sendMessage", new JSONObject().put("UserId", 101).put("Body", "Great, see you at ten"));
        callAs(ARJUN, "sendMessage", new JSONObject().put("UserId", 101).put("Body", "The market opens at nine"));
        // Moving the main looper clock on by 10 seconds fires one poll, and settle lets its reply
        // render.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        phone.settle();
        String shown = screen();
        // The first clause rejects a missing message (indexOf gives -1), and the second requires
        // the earlier send to be shown before the later one.
        assertTrue(shown, shown.indexOf("Great, see you at ten") >= 0
                && shown.indexOf("Great, see you at ten") < shown.indexOf("The market opens at nine"));
    }

    @Test
    public void messageButtonOnProfileOpensConversationWithThatMember() {
        server.setPremium(EMAIL, true);
        logIn();
        openMessages();
        phone.tap("conv_list_image_iv");
        assertTrue(screen(), phone.top() instanceof ProfileActivity);
        assertShows("profile_username_tv: arjun");
        phone.tap("profile_message_iv");
        assertTrue(screen(), phone.top() instanceof ConversationActivity);
        assertShows("msg_thread_uname_tv: arjun");
        assertShows("Busy but good. Fancy a coffee this weekend?");
    }

    @Test
    public void menuBadgesCountUnreadAndDropAfterReading() {
        server.setPremium(EMAIL, true);
        logIn();
        phone.tap("flick_menu_iv");
        // Two unread messages, one from each seeded sender. Reading the first conversation leaves
        // 1 once the menu is reopened from the inbox.
        assertShows("slide_menu_msg_notify_tv: 2");
        assertShows("slide_menu_wave_notify_tv: 1");
        assertShows("slide_menu_viewed_notify_tv: 3");
        phone.tap("slide_menu_msg_layout");
        phone.pick("msg_conv_listview", 0);
        phone.back();
        phone.tap("msg_menu_iv");
        assertShows("slide_menu_msg_notify_tv: 1");
    }

    /** A backend call as another seeded member (logs in first); returns Data. */
    private JSONObject callAs(String email, String method, JSONObject body) throws Exception {
        String base = "http://127.0.0.1:" + server.getPort() + "/api/";
        HttpURLConnection login = post(base + "performLoginCall",
                new JSONObject().put("Email", email).put("Password", PASSWORD), null);
        String cookie = login.getHeaderField("Set-Cookie").split(";")[0];
        // Closing the login reply's stream ends that exchange; its body is not needed.
        login.getInputStream().close();
        HttpURLConnection call = post(base + method, body, cookie);
        JSONObject reply = new JSONObject(new String(call.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        assertEquals(reply.toString(), 100, reply.getInt("StatusCode"));
        return reply.getJSONObject("Data");
    }

    /**
     * Writes the JSON body but reads nothing back; the caller gets the answer by reading headers
     * or the input stream.
     */
    private static HttpURLConnection post(String url, JSONObject body, String cookie) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return c;
    }

    @Test
    public void messageSentWhileThePageLoadsIsTheOneMarkedDelivered() throws Exception {
        server.setPremium(EMAIL, true);
        logIn();
        // Built directly and only created, never started or resumed, so the page request is still
        // being handled when the message is sent. The userId extra is the string 105.
        ConversationActivity conv = Robolectric.buildActivity(ConversationActivity.class,
                new Intent(phone.top(), ConversationActivity.class).putExtra("userId", "105")).create().get();
        // The page has answered but is not shown yet when the message is sent.
        Thread.sleep(1500);
        ((EditText) conv.findViewById(R.id.msg_thread_et)).setText("Saturday works for me");
        conv.findViewById(R.id.msg_thread_send_button).performClick();
        // After the wait, more than two rows must be held. Only the row whose Body is the sent
        // text may have a time starting with Delivered; every other row must not.
        phone.waitFor(1500);
        assertTrue(conv.threadAl.size() > 2);
        for (HashMap<String, String> row : conv.threadAl) {
            assertEquals(row.toString(), "Saturday works for me".equals(row.get("Body")),
                    String.valueOf(row.get("time")).startsWith("Delivered"));
        }
    }

    @Test
    public void inboxOpenedOfflineLoadsWhenTheAppIsBackOnline() {
        logIn();
        // Offline, the inbox shows a dialog, which is dismissed; the network comes back only after
        // that, so the inbox is still empty.
        setOnline(false);
        openMessages();
        phone.tap("dialog_ok_button");
        setOnline(true);
        // The user leaves the app and returns: the inbox loads again on resume.
        leaveAndReturn();
        assertShows("conv_list_uname_tv: arjun");
    }

    private void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the first call captures the network, so a later call made while offline cannot
        // store null.
        if (network == null) network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(online ? network : null);
    }

    /** The user leaves the app (home) and returns: the top screen pauses, stops, restarts, resumes. */
    private void leaveAndReturn() {
        // Reads the helper's private stack field by reflection, and getField fails if no field has
        // that name. The last controller is the top screen.
        List<ActivityController<?>> stack = ReflectionHelpers.getField(phone, "stack");
        // The lifecycle calls go in the order a real trip home and back would make; it is the
        // resume that must reload the inbox.
        stack.get(stack.size() - 1).pause().stop().restart().resume();
        phone.settle();
    }
}
