/*
 * Exercises the settings screens reached from the slide menu, checking both what they display and
 * what the backend stored afterwards. Checkbox state is read from the drawable resource a view was
 * created from. Stored values are read back through RestClient; visibility is checked by logging
 * in as another member over raw HTTP and running that member's search. Several tests reopen a
 * screen after saving or after restartProcess to prove the saved state is loaded again. For e-mail
 * this also happens after the cached map Utility.emailPref is cleared.
 */
package com.alverio.meyou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alverio.meyou.utils.RestClient;
import com.alverio.meyou.utils.Utility;
import com.urbanairship.UAirship;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Set;

/** Settings from the slide menu: e-mail and push preferences, countries, visibility; the web pages. */
public class SettingsJobsTest extends AppTestBase {

    /**
     * Reaches a settings row the way a user does: the menu icon, then the settings entry, then the
     * row by its id.
     */
    private void openSettings(String row) {
        phone.tap("flick_menu_iv");
        phone.tap("slide_menu_settings_layout");
        phone.tap(row);
    }

    /**
     * A box counts as ticked only when its drawable was inflated from checkbox_checked. A null
     * drawable or any other resource reads as not ticked.
     */
    private static boolean isTick(Drawable d) {
        return d != null && shadowOf(d).getCreatedFromResId() == R.drawable.checkbox_checked;
    }

    /** A checkbox drawn as an image. */
    private boolean ticked(String id) {
        return isTick(((ImageView) phone.find(id)).getDrawable());
    }

    /** A checkbox drawn left of its label. */
    private static boolean ticked(TextView label) {
        // Index 0 of getCompoundDrawables is the left drawable; a label without one reads as
        // unticked.
        return isTick(label.getCompoundDrawables()[0]);
    }

    private boolean tickedLabel(String id) {
        return ticked((TextView) phone.find(id));
    }

    /**
     * Depth-first search for the first TextView whose text equals the label exactly. It checks the
     * view itself before its children, in child order. It returns null when nothing matches, and
     * callers such as region pass that null on.
     */
    private static TextView labelled(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = labelled(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Region rows are found by their visible text inside the lay_flow container, for example
     * region("Asia").
     */
    private TextView region(String label) {
        return labelled(phone.find("lay_flow"), label);
    }

    /**
     * Preference replies wrap their values in a Data object. This unwraps it and throws
     * JSONException if Data is missing.
     */
    private JSONObject stored(String reply) throws Exception {
        return new JSONObject(reply).getJSONObject("Data");
    }

    /**
     * Posts straight to the test server without RestClient, so this second session lives only in
     * local strings and not in the app's cookie store. When a cookie is given, it is sent as a
     * Cookie header. When setCookie is given, its first slot receives the part of Set-Cookie
     * before the first semicolon, the name=value pair. An error status makes getInputStream throw,
     * which fails the test.
     */
    private String post(String method, String body, String cookie, String[] setCookie) throws Exception {
        URL url = new URL("http://127.0.0.1:" + server.getPort() + "/api/" + method);
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            if (setCookie != null) setCookie[0] = c.getHeaderField("Set-Cookie").split(";")[0];
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** What another member's search finds, asked of the backend in that member's own session. */
    private String searchOf(String email) throws Exception {
        // A single-slot array lets post hand back the session cookie from the login reply, which
        // the search call then sends.
        String[] cookie = new String[1];
        post("performLoginCall", "{\"Email\":\"" + email + "\",\"Password\":\"" + PASSWORD + "\"}", null, cookie);
        return post("flickSearchCall", "{\"Offset\":1,\"Limit\":50}", cookie[0], null);
    }

    @Test
    public void emailSettingsAreSavedAndShownAgainAfterRelaunch() throws Exception {
        logIn();
        openSettings("lay_email_pref");
        // Seeded: messages, likes and matches on; newsletter and offers off.
        assertTrue(ticked("img_email_pref1"));
        assertFalse(ticked("img_email_pref4"));
        // Tapping a row toggles its box: pref1 goes off and pref4 goes on. The stored map below
        // shows this as NewMessage false and Newsletter true.
        phone.tap("lay_email_pref1");
        phone.tap("lay_email_pref4");
        assertFalse(ticked("img_email_pref1"));
        phone.tap("save");
        // Gives the save call and the return to main time to finish before the top activity is
        // checked.
        phone.waitFor(2500);
        assertTrue(screen(), phone.top() instanceof MainActivity);
        JSONObject prefs = stored(new RestClient(phone.top()).getEmailPreferences());
        assertFalse(prefs.getBoolean("NewMessage"));
        assertTrue(prefs.getBoolean("NewLike"));
        assertTrue(prefs.getBoolean("Newsletter"));
        assertFalse(prefs.getBoolean("Offers"));

        restartProcess();
        // Clearing the static cache after the restart means the reopened screen's ticks cannot
        // come from values left over in memory by the first run.
        Utility.emailPref.clear();
        phone.launch().settle();
        openSettings("lay_email_pref");
        assertFalse(ticked("img_email_pref1"));
        assertTrue(ticked("img_email_pref2"));
        assertTrue(ticked("img_email_pref3"));
        assertTrue(ticked("img_email_pref4"));
        assertFalse(ticked("img_email_pref5"));
    }

    @Test
    public void notificationTogglesAreKeptAsPushTagsAndShownOnReopening() {
        logIn();
        openSettings("lay_push_notification_pref");
        // Push toggles are read back as push-manager tags. Each check compares against the tags
        // before tapping, so the test holds whatever the seeded tags were.
        Set<String> before = UAirship.shared().getPushManager().getTags();
        assertEquals(before.contains("optin_messages"), ticked("img_notification_pref1"));
        assertEquals(before.contains("optin_offers"), ticked("img_notification_pref4"));
        phone.tap("lay_notification_pref1");
        phone.tap("lay_notification_pref4");
        phone.tap("save");
        assertTrue(screen(), phone.top() instanceof MainActivity);
        Set<String> after = UAirship.shared().getPushManager().getTags();
        assertEquals(!before.contains("optin_messages"), after.contains("optin_messages"));
        assertEquals(!before.contains("optin_offers"), after.contains("optin_offers"));
        // optin_waves was never tapped, so it must be unchanged.
        assertEquals(before.contains("optin_waves"), after.contains("optin_waves"));

        // On reopening, tags map back to boxes: pref1 is messages, pref2 waves and pref4 offers.
        phone.tap("lay_push_notification_pref");
        assertEquals(after.contains("optin_messages"), ticked("img_notification_pref1"));
        assertEquals(after.contains("optin_waves"), ticked("img_notification_pref2"));
        assertEquals(after.contains("optin_offers"), ticked("img_notification_pref4"));
    }

    @Test
    public void countryPreferenceIsSavedAndShownAgain() throws Exception {
        logIn();
        openSettings("lay_country_pref");
        assertShows("religion_item_tv1: North America");
        assertTrue(ticked(region("North America")));
        // After these two clicks, North America and Asia are both unticked and UK stays ticked;
        // the stored values and the reopened screen both show this.
        region("North America").performClick();
        region("Asia").performClick();
        phone.tap("save");
        assertTrue(screen(), phone.top() instanceof MainActivity);
        JSONObject regions = stored(new RestClient(phone.top()).getUserCountryPreference());
        // Stored keys drop the space from the label, so the row North America maps to the key
        // NorthAmerica.
        assertFalse(regions.getBoolean("NorthAmerica"));
        assertFalse(regions.getBoolean("Asia"));
        assertTrue(regions.getBoolean("UK"));

        phone.tap("lay_country_pref");
        assertFalse(ticked(region("North America")));
        assertFalse(ticked(region("Asia")));
        assertTrue(ticked(region("UK")));
    }

    @Test
    public void hiddenProfileLeavesOthersSearchUntilMadeVisibleAgain() throws Exception {
        logIn();
        // Before hiding, the other seeded member's search finds this profile by user name in the
        // raw JSON.
        assertTrue(searchOf("arjun@example.com").contains("\"UserName\":\"aisha\""));
        openSettings("lay_profile_visibility");
        assertTrue(tickedLabel("txt_visible"));
        phone.tap("txt_hidden");
        // Index 2 picks the third entry of the reason spinner before saving.
        phone.pick("hidden_reason_spinner", 2);
        phone.tap("save");
        phone.waitFor(2500);
        assertTrue(screen(), phone.top() instanceof MainActivity);
        assertFalse(searchOf("arjun@example.com").contains("\"UserName\":\"aisha\""));

        phone.tap("lay_profile_visibility");
        assertTrue(tickedLabel("txt_hidden"));
        assertFalse(tickedLabel("txt_visible"));
        // Saved untouched, the loaded choice is what is sent.
        phone.tap("save");
        phone.waitFor(2500);
        assertFalse(searchOf("arjun@example.com").contains("\"UserName\":\"aisha\""));
        phone.tap("lay_profile_visibility");
        phone.tap("txt_visible");
        phone.tap("save");
        phone.waitFor(2500);
        assertTrue(searchOf("arjun@example.com").contains("\"UserName\":\"aisha\""));
    }

    @Test
    public void webPagesOpenFromLoginAndMenuAndBackReturns() {
        // Starts without logging in, so the terms page is reached from the login screen before any
        // session exists.
        phone.launch().settle();
        phone.tap("flick_intro_letsgo_button");
        phone.tap("login_terms_tv");
        assertTrue(screen(), phone.top() instanceof TandCActivity);
        assertEquals("https://servicev2.example/meyou/termsandconditions", loaded("webViewFaq"));
        phone.back();
        assertTrue(screen(), phone.top() instanceof LoginActivity);

        phone.tap("login_front_button");
        phone.type("login_email_et", EMAIL);
        phone.type("login_password_et", PASSWORD);
        // login_back_button submits the filled form here; the following menu taps depend on having
        // reached main.
        phone.tap("login_back_button");
        phone.tap("flick_menu_iv");
        phone.tap("slide_menu_support_layout");
        assertShows("tv_title: SUPPORT");
        assertEquals("https://service.datingapp.example/support/contactus", loaded("webViewSupport"));
        phone.back();
        // Back closes the web page, leaving no tv_title header on screen.
        assertFalse(screen(), screen().contains("tv_title"));

        phone.tap("flick_menu_iv");
        phone.tap("slide_menu_match_making_layout");
        assertShows("tv_title: MATCH MAKING");
        assertEquals("http://matchmaking.datingapp.example/", loaded("webViewSupport"));
        phone.back();
        assertFalse(screen(), screen().contains("tv_title"));
        assertTrue(screen(), phone.top() instanceof MainActivity);
    }

    /**
     * Returns the URL that the shadow WebView last received a load call for.
     */
    private String loaded(String webViewId) {
        return shadowOf((WebView) phone.find(webViewId)).getLastLoadedUrl();
    }

    @Test
    public void countryAndVisibilityOpenedOfflineAreNotLeftLoading() {
        logIn();
        openSettings("lay_country_pref");
        phone.back();
        // Setting the active network to null makes the device read as offline. The earlier online
        // visit lets the offline visit be checked for both a hidden loading image and North
        // America still ticked.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        phone.tap("lay_country_pref");
        assertFalse(screen(), phone.top().findViewById(R.id.loading_iv).isShown());
        assertTrue(ticked(region("North America")));
        phone.back();
        phone.back();
        phone.tap("lay_profile_visibility");
        assertFalse(screen(), phone.top().findViewById(R.id.loading_iv).isShown());
    }
}
