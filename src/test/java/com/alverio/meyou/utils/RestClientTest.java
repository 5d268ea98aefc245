/*
 * Runs RestClient against a local BackendServer that is started on a fixed port before each test
 * and stopped after it. setUp clears the static cookie store, the cookie saved in MeYouPreferences
 * and the static preference maps, so each test begins logged out. login then sets up a session
 * both in RestClient.cookieStore and in the preferences. The helpers parse replies: status
 * requires a reply and returns StatusCode, and data also requires 100 and returns the Data object.
 */
package com.alverio.meyou.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import stubserver.BackendServer;

/**
 * RestClient's own rules, against the running backend replacement: the session cookie, and the
 * calls that send stored state (search filter, e-mail and country preferences). The calls are
 * blocking, so they are made straight from the test thread.
 */
@RunWith(RobolectricTestRunner.class)
public class RestClientTest {

    private static final int PORT = 18080;

    /** A seeded member (stubs/server/stubserver/data). */
    private static final String EMAIL = "priya@example.com";
    private static final String PASSWORD = "secret123";

    private BackendServer server;

    private Context context;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(PORT);
        context = RuntimeEnvironment.getApplication();
        // These are statics that would otherwise carry over between tests in the same process.
        // Empty strings in the preferences are also what logout leaves behind.
        RestClient.cookieStore = null;
        new MeYouPreferences(context).setCookies("", "", "");
        Utility.emailPref.clear();
        Utility.userCountryPref.clear();
    }

    @After
    public void tearDown() {
        RestClient.cookieStore = null;
        // server is null when a test has already stopped it, as callReturnsNullWithoutServer does.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void sessionSurvivesNewClientAndRestart() throws Exception {
        login();
        MeYouPreferences prefs = new MeYouPreferences(context);
        assertFalse(prefs.getCookieName().isEmpty());
        // The saved value holds the whole name=value pair, not only the value, and the saved
        // domain is the app's server_url string.
        assertEquals(prefs.getCookieName() + "=", prefs.getCookieValue().substring(0,
                prefs.getCookieName().length() + 1));
        assertEquals(context.getString(com.alverio.meyou.R.string.server_url), prefs.getCookieDomain());

        assertEquals(100, status(new RestClient(context).getOwnProfileDetail()));

        RestClient.cookieStore = null; // a new process: only the preferences remain
        assertEquals(100, status(new RestClient(context).getOwnProfileDetail()));
        // The call above rebuilt the cookie store from the saved preferences.
        assertNotNull(RestClient.cookieStore);
    }

    @Test
    public void sessionIsGoneAfterLogout() throws Exception {
        login();
        MeYouPreferences prefs = new MeYouPreferences(context);
        String name = prefs.getCookieName();
        String value = prefs.getCookieValue();
        String domain = prefs.getCookieDomain();

        RestClient.cookieStore = null; // as ProfileVisibilityActivity does next to logoutCall
        assertEquals(100, status(new RestClient(context).logoutCall()));
        // Logout leaves the store empty and blanks the saved name and value.
        assertNull(RestClient.cookieStore);
        assertEquals("", prefs.getCookieName());
        assertEquals("", prefs.getCookieValue());
        // Without a session, the same call answers 901 instead of 100.
        assertEquals(901, status(new RestClient(context).getOwnProfileDetail()));

        prefs.setCookies(name, value, domain); // the old token was ended on the server too
        assertEquals(901, status(new RestClient(context).getOwnProfileDetail()));
    }

    @Test
    public void callReturnsNullWithoutServer() {
        server.stop();
        server = null;
        assertNull(new RestClient(context).getGenderList());
        // With a context or with null, a failed connection gives null rather than throwing.
        assertNull(new RestClient(null).getGenderList());
    }

    @Test
    public void flickSearchSendsStoredFilter() throws Exception {
        login();
        UserPreferences filter = new UserPreferences(context);
        JSONArray all = searchData();
        assertTrue(all.length() > 0);
        JSONObject member = all.getJSONObject(0);
        String userId = member.getString("UserId");
        int age = member.getInt("Age");

        // Narrowing the stored age range to one member's exact age must keep that member and
        // return only that age.
        filter.setAgeFrom(age);
        filter.setAgeTo(age);
        JSONArray same = searchData();
        assertTrue(userIds(same).contains(userId));
        for (int i = 0; i < same.length(); i++) {
            assertEquals(age, same.getJSONObject(i).getInt("Age"));
        }

        // Then chooses a range that excludes that age: below it when possible, otherwise from age
        // + 1 to 60. For example, age 30 gives 18 to 29, and age 18 gives 19 to 60.
        if (age > 18) {
            filter.setAgeFrom(18);
            filter.setAgeTo(age - 1);
        } else {
            filter.setAgeFrom(age + 1);
            filter.setAgeTo(60);
        }
        assertFalse(userIds(searchData()).contains(userId));
    }

    @Test
    public void setEmailPreferencesSendsStoredMap() throws Exception {
        login();
        JSONObject stored = data(new RestClient(context).getEmailPreferences());
        assertTrue(stored.length() > 0);
        for (Iterator<String> keys = stored.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // Each stored flag is flipped in the static map that setEmailPreferences sends; for
            // example, true becomes the string "false".
            Utility.emailPref.put(key, String.valueOf(!stored.getBoolean(key)));
        }

        assertEquals(100, status(new RestClient(context).setEmailPreferences()));

        JSONObject changed = data(new RestClient(context).getEmailPreferences());
        for (Iterator<String> keys = stored.keys(); keys.hasNext(); ) {
            String key = keys.next();
            assertEquals(key, !stored.getBoolean(key), changed.getBoolean(key));
        }
    }

    @Test
    public void setUserCountryPreferenceSendsStoredMap() throws Exception {
        login();
        JSONObject stored = data(new RestClient(context).getUserCountryPreference());
        List<String> regions = new ArrayList<String>();
        for (Iterator<String> keys = stored.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // UserId also comes back in the reply but is not a region, so it is kept out of the
            // map and the checks.
            if (!key.equals("UserId")) {
                regions.add(key);
                Utility.userCountryPref.put(key, String.valueOf(!stored.getBoolean(key)));
            }
        }
        assertFalse(regions.isEmpty());

        String reply = new RestClient(context).setUserCountryPreference();
        assertEquals(100, status(reply));
        assertFalse(data(reply).get("Value").toString().endsWith("false"));

        JSONObject changed = data(new RestClient(context).getUserCountryPreference());
        for (String region : regions) {
            assertEquals(region, !stored.getBoolean(region), changed.getBoolean(region));
        }
    }

    /**
     * A successful login must also fill the static cookie store, which the later calls depend on.
     */
    private void login() throws Exception {
        assertEquals(100, status(new RestClient(context).performLoginCall(EMAIL, PASSWORD)));
        assertNotNull(RestClient.cookieStore);
    }

    private JSONArray searchData() throws Exception {
        JSONObject reply = new JSONObject(new RestClient(context).flickSearchCall(1, 100));
        assertEquals(100, reply.getInt("StatusCode"));
        assertEquals("OK", reply.getString("StatusDesc"));
        return reply.getJSONArray("Data");
    }

    private static List<String> userIds(JSONArray members) throws Exception {
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < members.length(); i++) {
            ids.add(members.getJSONObject(i).getString("UserId"));
        }
        return ids;
    }

    private static int status(String reply) throws Exception {
        // Fails with "no reply" when a call returned null, as RestClient does when the server is
        // unreachable. A reply without StatusCode throws JSONException.
        assertNotNull("no reply", reply);
        return new JSONObject(reply).getInt("StatusCode");
    }

    private static JSONObject data(String reply) throws Exception {
        assertEquals(100, status(reply));
        return new JSONObject(reply).getJSONObject("Data");
    }
}
