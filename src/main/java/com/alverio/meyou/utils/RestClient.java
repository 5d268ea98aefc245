/*
 * Wraps each backend operation as one method that builds a JSON body, with body, mapBody or a
 * prepared object, and hands it to post with the operation name. post forms the URL from the
 * static serverUrl, attaches the cookie found by sessionCookie, writes the body, records any
 * Set-Cookie reply through keepCookies and reads the reply as UTF-8 text. The server URL and the
 * cookie are static, so all instances share them, and a RestClient built with a Context has to
 * exist before calls made without one can reach the server. isNetworkAvailable is a separate
 * static check that callers can make first.
 */
package com.alverio.meyou.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.alverio.meyou.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's only backend client. Every call is a blocking POST of a JSON body to
 * {server_url}api/{method name}; it returns the reply text, or null when no reply arrives.
 * Callers run it on worker threads. The session cookie is kept in the static cookieStore and in
 * MeYouPreferences, so a restarted app stays logged in.
 */
public class RestClient {

    /**
     * Bounds the wait for a connection; a timeout throws inside post and ends as null.
     */
    private static final int CONNECT_TIMEOUT_MS = 15000;

    /**
     * Bounds each wait for reply bytes, not the whole transfer, so a slow but steady reply may
     * take longer in total.
     */
    private static final int READ_TIMEOUT_MS = 30000;

    /** The session cookie; null when there is none (set to null at logout). */
    public static volatile HttpCookie cookieStore;

    /**
     * server_url from the last non-null Context, used when a caller passes a null Context; null
     * (no reply) until a Context has given it.
     */
    private static volatile String serverUrl;

    /**
     * May be null; steps that need resources or preferences are then skipped, and the static URL
     * and cookie are used as they stand.
     */
    private final Context context;

    public RestClient(Context context) {
        this.context = context;
        // A missing resource or other failure is printed and leaves the previous serverUrl in
        // place.
        if (context != null) {
            try {
                String url = context.getString(R.string.server_url);
                if (!TextUtils.isEmpty(url)) {
                    // A value without a final slash gets one, so "api/" can be appended directly.
                    serverUrl = url.endsWith("/") ? url : url + "/";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True when a network is connected (or when there is no Context to ask). With a Utility and no
     * network, the "no internet" dialog (code 6) is shown.
     */
    public static boolean isNetworkAvailable(Context context, Utility utility) {
        if (context == null) {
            // Without a Context the check is skipped and answers true, so the call goes ahead and
            // any network failure shows up later as null from post.
            return true;
        }
        // Starts true, so a missing ConnectivityManager or an exception while asking counts as
        // connected.
        boolean connected = true;
        try {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager != null) {
                NetworkInfo info = manager.getActiveNetworkInfo();
                // Only the active network is checked; no active NetworkInfo means not connected.
                connected = info != null && info.isConnected();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!connected && utility != null) {
            utility.showErrorDialog(6);
        }
        return connected;
    }

    // ---------------------------------------------------------------- lookups

    public String getCountryPreference() {
        // Lookups post an empty JSON object, {}; only the method name in the URL and the cookie
        // differ between them.
        return post("getCountryPreference", new JSONObject());
    }

    public String getAgeRangeList() {
        return post("getAgeRangeList", new JSONObject());
    }

    public String getChildrenSelectList() {
        return post("getChildrenSelectList", new JSONObject());
    }

    public String getDietList() {
        return post("getDietList", new JSONObject());
    }

    public String getDrinkList() {
        return post("getDrinkList", new JSONObject());
    }

    public String getEducationList() {
        return post("getEducationList", new JSONObject());
    }

    public String getGenderList() {
        return post("getGenderList", new JSONObject());
    }

    public String getHeightFeetList() {
        return post("getHeightFeetList", new JSONObject());
    }

    public String getHeightInchesList() {
        return post("getHeightInchesList", new JSONObject());
    }

    public String getMaritalStatusList() {
        return post("getMaritalStatusList", new JSONObject());
    }

    public String getOccupationList() {
        return post("getOccupationList", new JSONObject());
    }

    public String getReligionListOrdered() {
        return post("getReligionListOrdered", new JSONObject());
    }

    public String getReferralChannelsList() {
        return post("getReferralChannelsList", new JSONObject());
    }

    public String getSmokeList() {
        return post("getSmokeList", new JSONObject());
    }

    public String getHideProfileReasonsList() {
        return post("getHideProfileReasonsList", new JSONObject());
    }

    public String getLocationByCountryISO(String countryIso) {
        // A null code is sent as JSON null, not left out of the body.
        return post("getLocationByCountryISO", body("CountryISO", countryIso));
    }

    public String getCardTypeList() {
        return post("getCardTypeList", new JSONObject());
    }

    public String getSortByOptions() {
        return post("getSortByOptions", new JSONObject());
    }

    // ---------------------------------------------------------------- account and session

    public String performLoginCall(String email, String password) {
        // Any Set-Cookie in the reply is captured inside post, which is how the login reply's
        // session cookie reaches cookieStore and the preferences.
        return post("performLoginCall", body("Email", email, "Password", password));
    }

    public String loginWithFb(String email, String fbId) {
        return post("loginWithFb", body("Email", email, "FBid", fbId));
    }

    public String resetPasswordCall(String email) {
        return post("resetPasswordCall", body("Email", email));
    }

    public String doesUsernameExistsCall(String siteId, String value, boolean isUsername) {
        // The boolean travels as a JSON boolean, the other two as strings.
        return post("doesUsernameExistsCall",
                body("SiteId", siteId, "Value", value, "IsUsername", isUsername));
    }

    public String registerUserCall(HashMap<String, String> map) {
        // Every value goes as a JSON string; mapBody copies the map, so later changes to it do not
        // touch the body.
        return post("registerUserCall", mapBody(map));
    }

    /** Ends the session on the server, then forgets the cookie here and in the preferences. */
    public String logoutCall() {
        // The logout request still carries the current cookie; clearing only afterwards, whatever
        // the outcome, also overrides any cookie the logout reply set through keepCookies.
        String response = post("logoutCall", new JSONObject());
        cookieStore = null;
        if (context != null) {
            try {
                // sessionCookie treats a stored name or value for which TextUtils.isEmpty holds as
                // no cookie, so a restart stays logged out.
                new MeYouPreferences(context).setCookies("", "", "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    public String changeEmailId(String currentEmail, String newEmail) {
        return post("changeEmailId", body("CurrentEmail", currentEmail, "NewEmail", newEmail));
    }

    public String changePassword(String oldPassword, String newPassword) {
        return post("changePassword", body("OldPassword", oldPassword, "NewPassword", newPassword));
    }

    // ---------------------------------------------------------------- own profile

    public String getOwnProfileDetail() {
        return post("getOwnProfileDetail", new JSONObject());
    }

    public String getImageProperties() {
        return post("getImageProperties", new JSONObject());
    }

    public String getAudioProperties() {
        return post("getAudioProperties", new JSONObject());
    }

    public String updatePictures(JSONArray pictures) {
        return post("updatePictures", body("Pictures", pictures));
    }

    public String deleteProfilePic(String slot) {
        return post("deleteProfilePic", body("Key", slot));
    }

    public String setAboutMe(HashMap<String, String> map) {
        return post("setAboutMe", mapBody(map));
    }

    public String updateAboutPartner(JSONObject aboutPartner) {
        // A null object becomes an empty body, since post calls toString on whatever body it gets.
        return post("updateAboutPartner", aboutPartner != null ? aboutPartner : new JSONObject());
    }

    public String setLifeStyleDetail(HashMap<String, String> map) {
        return post("setLifeStyleDetail", mapBody(map));
    }

    public String setRelationHistoryDetail(HashMap<String, String> map) {
        return post("setRelationHistoryDetail", mapBody(map));
    }

    public String getCounters() {
        return post("getCounters", new JSONObject());
    }

    public String getSplashBanner(String userAlias) {
        return post("getSplashBanner", body("UserId", userAlias));
    }

    // ---------------------------------------------------------------- search and members

    /** Sends the paging arguments with the search filter stored by the search screen. */
    public String flickSearchCall(int offset, int limit) {
        // Paging ints go in as JSON numbers; the filter fields are added only when there is a
        // Context.
        JSONObject json = body("Offset", offset, "Limit", limit);
        if (context != null) {
            try {
                UserPreferences prefs = new UserPreferences(context);
                json.put("AgeFrom", prefs.getAgeFrom());
                json.put("AgeTo", prefs.getAgeTo());
                // religionIds turns the stored text into a JSON array of ints.
                json.put("Religion", religionIds(prefs.getReligion()));
                json.put("HeightFromFeet", prefs.getHeightFromFeet());
                json.put("HeightFromInches", prefs.getHeightFromInch());
                json.put("HeightToFeet", prefs.getHeightToFeet());
                json.put("HeightToInches", prefs.getHeightToInch());
                json.put("DietId", prefs.getDietId());
                json.put("DrinkId", prefs.getDrinkerId());
                json.put("SmokeId", prefs.getSmokerId());
                json.put("SortBy", prefs.getSortBy());
                // A failing preference read stops the filling part way, and the body is still
                // posted with the fields added before it.
                json.put("IsSearchChanged", prefs.isSearchUpdated());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return post("flickSearchCall", json);
    }

    public String getProfileDetails(String userId) {
        return post("getProfileDetails", body("UserId", userId));
    }

    public String getWhoViewedMe() {
        return post("getWhoViewedMe", new JSONObject());
    }

    public String getShortList(String page, String limit, String type) {
        // Unlike flickSearchCall, paging values here travel as JSON strings.
        return post("getShortList", body("Page", page, "Limit", limit, "Type", type));
    }

    // ---------------------------------------------------------------- likes, ratings, blocks

    public String swipeMemberCall(String like, String userId) {
        return post("swipeMemberCall", body("Like", like, "UserId", userId));
    }

    public String rateProfile(String rating, String userId) {
        return post("rateProfile", body("Rating", rating, "UserId", userId));
    }

    public String sendWave(String userId) {
        return post("sendWave", body("UserId", userId));
    }

    public String getWaves(String sent, boolean unmatched, int page, int pageSize) {
        return post("getWaves",
                body("Sent", sent, "Unmatched", unmatched, "Page", page, "PageSize", pageSize));
    }

    public String blockUser(String userId) {
        return post("blockUser", body("UserId", userId));
    }

    public String blockUser(String userId, int reasonId, String description) {
        // Both overloads post to the same method; this one adds the reason id as a number and the
        // description.
        return post("blockUser",
                body("UserId", userId, "ReasonId", reasonId, "Description", description));
    }

    // ---------------------------------------------------------------- messages

    public String getConversationList(String offset, String limit, boolean unmatched) {
        return post("getConversationList",
                body("Offset", offset, "Limit", limit, "Unmatched", unmatched));
    }

    public String getConversationDetails(String page, String userId) {
        return post("getConversationDetails", body("Page", page, "UserId", userId));
    }

    public String sendMessage(String userId, String text) {
        return post("sendMessage", body("UserId", userId, "Body", text));
    }

    // ---------------------------------------------------------------- settings

    public String setProfileVisibilty(String visibility, String reasonId) {
        return post("setProfileVisibilty", body("IsVisible", visibility, "ReasonId", reasonId));
    }

    public String getEmailPreferences() {
        return post("getEmailPreferences", new JSONObject());
    }

    /** Sends Utility.emailPref (e-mail preference key -> "true"/"false"). */
    public String setEmailPreferences() {
        // A null map gives an empty body.
        return post("setEmailPreferences", mapBody(Utility.emailPref));
    }

    public String getUserCountryPreference() {
        return post("getUserCountryPreference", new JSONObject());
    }

    /** Sends Utility.userCountryPref (region -> "true"/"false"). */
    public String setUserCountryPreference() {
        return post("setUserCountryPreference", mapBody(Utility.userCountryPref));
    }

    // ---------------------------------------------------------------- membership and billing

    public String getMemberShipDetails() {
        return post("getMemberShipDetails", new JSONObject());
    }

    public String getWebPaymentOptions(String discountCode) {
        return post("getWebPaymentOptions", body("DiscountCode", discountCode));
    }

    public String processPayment(HashMap<String, String> map) {
        return post("processPayment", mapBody(map));
    }

    public String getRedirection(String data3DSecure, String url) {
        return post("getRedirection", body("Data3DSecure", data3DSecure, "Url", url));
    }

    // ---------------------------------------------------------------- helpers

    /** A JSON object from key, value pairs; a null value becomes JSON null. */
    private static JSONObject body(Object... keysAndValues) {
        JSONObject json = new JSONObject();
        try {
            // Walks key, value pairs; a trailing key with no value is dropped, so body("A", 1,
            // "B", null) gives {"A":1,"B":null}.
            for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
                Object value = keysAndValues[i + 1];
                // A non-String key throws ClassCastException, caught below, and the pairs put
                // before it are kept.
                json.put((String) keysAndValues[i], value == null ? JSONObject.NULL : value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /** The map as a JSON object, unchanged; a null value becomes JSON null. */
    private static JSONObject mapBody(Map<String, String> map) {
        JSONObject json = new JSONObject();
        if (map == null) {
            return json;
        }
        try {
            // Iterates a copy; keys reach the JSON in HashMap order, not the caller's insertion
            // order.
            for (Map.Entry<String, String> entry : new HashMap<String, String>(map).entrySet()) {
                String value = entry.getValue();
                json.put(entry.getKey(), value == null ? JSONObject.NULL : value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    /** The stored religion filter ("[2,5]" or "") as a JSON array of ints. */
    private static JSONArray religionIds(String religion) {
        JSONArray ids = new JSONArray();
        // A null or empty preference gives an empty array, which flickSearchCall sends as [].
        if (TextUtils.isEmpty(religion)) {
            return ids;
        }
        try {
            JSONArray stored = new JSONArray(religion);
            for (int i = 0; i < stored.length(); i++) {
                // Each element goes through toString, so both [2,5] and ["2","5"] give [2,5]; a
                // non-numeric entry ends the loop with the ids parsed so far.
                ids.put(Integer.parseInt(stored.get(i).toString().trim()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ids;
    }

    /** The session cookie: the static one, or the one stored in the preferences after a restart. */
    private HttpCookie sessionCookie() {
        HttpCookie cookie = cookieStore;
        // The static cookie wins; with none and no Context there is nothing to restore.
        if (cookie != null || context == null) {
            return cookie;
        }
        try {
            MeYouPreferences prefs = new MeYouPreferences(context);
            String name = prefs.getCookieName();
            String pair = prefs.getCookieValue();
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(pair)) {
                return null;
            }
            String prefix = name + "=";
            // The stored value may be the full name=value pair, as keepCookies writes it: name SID
            // and stored SID=abc restore the value abc, while a stored abc is taken as it is.
            String value = pair.startsWith(prefix) ? pair.substring(prefix.length()) : pair;
            cookie = new HttpCookie(name, value);
            // Cached statically, so later calls skip the preference read until logout or a
            // deleting Set-Cookie clears it.
            cookieStore = cookie;
        } catch (Exception e) {
            e.printStackTrace();
            cookie = null;
        }
        return cookie;
    }

    /** Keeps the cookie of a reply's Set-Cookie header, here and in the preferences. */
    private void keepCookies(HttpURLConnection connection) {
        // The status line comes under a null key, skipped below, and header names are matched
        // ignoring case because their case can vary.
        Map<String, List<String>> headers = connection.getHeaderFields();
        if (headers == null) {
            return;
        }
        for (Map.Entry<String, List<String>> header : headers.entrySet()) {
            if (header.getKey() == null || !header.getKey().equalsIgnoreCase("Set-Cookie")
                    || header.getValue() == null) {
                continue;
            }
            for (String line : header.getValue()) {
                try {
                    // A header line may hold several cookies, and the last one processed decides
                    // the session, so a second cookie name replaces the first.
                    for (HttpCookie cookie : HttpCookie.parse(line)) {
                        // An expired or empty cookie clears both stores, so a reply that deletes
                        // the cookie ends the local session too.
                        if (cookie.hasExpired() || TextUtils.isEmpty(cookie.getValue())) {
                            cookieStore = null;
                            storeCookie("", "", "");
                        } else {
                            // Only name and value are kept; the header's path, domain and expiry
                            // are dropped, and serverUrl is stored as the domain.
                            cookieStore = new HttpCookie(cookie.getName(), cookie.getValue());
                            storeCookie(cookie.getName(), cookie.getName() + "=" + cookie.getValue(),
                                    serverUrl);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void storeCookie(String name, String value, String domain) {
        // Without a Context the stored copy is not updated, so a restart falls back to whatever
        // was stored earlier.
        if (context != null) {
            new MeYouPreferences(context).setCookies(name, value, domain);
        }
    }

    /**
     * POSTs the body to {server_url}api/{method} with the session cookie and returns the reply
     * text (also for HTTP error replies), or null when no reply arrives. Never throws.
     */
    private String post(String method, JSONObject body) {
        HttpURLConnection connection = null;
        try {
            // method is appended unencoded, so it must be URL-safe; all callers pass fixed names.
            URL url = new URL(serverUrl + "api/" + method);
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
            connection.setReadTimeout(READ_TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setRequestProperty("Accept", "application/json");
            HttpCookie cookie = sessionCookie();
            if (cookie != null) {
                // Only the one session cookie is sent, as name=value.
                connection.setRequestProperty("Cookie", cookie.getName() + "=" + cookie.getValue());
            }
            // The length is counted in UTF-8 bytes, not chars: a body holding one two-byte
            // character is one byte longer than its string length.
            byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
            connection.setFixedLengthStreamingMode(bytes.length);
            OutputStream out = connection.getOutputStream();
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            // getResponseCode completes the request and waits for the status line, so the headers
            // are ready for keepCookies.
            int code = connection.getResponseCode();
            // Cookies are taken before the body is read, from error replies as well.
            keepCookies(connection);
            // Codes from 400 up are read from the error stream, since getInputStream throws for
            // them.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            if (in == null) {
                // A reply with no body stream gives an empty string, which callers can tell apart
                // from the null of a failed call.
                return "";
            }
            try {
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                // The whole reply is collected as bytes before decoding, so a multi-byte character
                // split across two reads decodes correctly.
                while ((read = in.read(buffer)) != -1) {
                    reply.write(buffer, 0, read);
                }
                return new String(reply.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as a malformed URL, a timeout or a read error, is reported as
            // null.
            return null;
        } finally {
            if (connection != null) {
                // Runs on every path, including the early empty-string return.
                connection.disconnect();
            }
        }
    }
}
