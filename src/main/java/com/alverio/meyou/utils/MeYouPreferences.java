/*
 * Persists app flags, counters, a saved cookie and login fields in the private "meyou_preference"
 * SharedPreferences file, with one getter and one setter per key. Each setter opens a fresh editor
 * and commits synchronously, so a value written is visible to the next getter once the setter
 * returns. Getters fall back to fixed defaults when a key was never written. Instances cache no
 * values, so separate instances share state through the same file.
 */
package com.alverio.meyou.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class MeYouPreferences {
    final String MeYou_PREFERENCE = "meyou_preference";

    SharedPreferences preferences;
    Context context;

    final String SHOW_START_INTRO = "show_start_intro";

    final String SHOW_FLICK_INTRO = "show_flick_intro";

    final String OVERLAY_COUNT = "overlay_count";

    /* swipe count for urban airship */
    final String URBAN_SWIPE_COUNT = "swipe_count_for_urban_airship";

    final String SHOW_LOGIN_SCREEN = "showLoginScreen";

    final String COOKIE_NAME = "cookie_name";

    final String COOKIE_VALUE = "cookie_value";

    final String COOKIE_DOMAIN = "cookie_domain";

    final String USERNAME = "username";

    final String PASSWORD = "password";

    /**
     * The context is kept only here; the preferences handle is fetched once and reused by every
     * accessor.
     */
    public MeYouPreferences(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(MeYou_PREFERENCE, Context.MODE_PRIVATE);
    }

    /**
     * Defaults to true, so the start intro counts as due until setShowStartUpIntro(false) has been
     * stored.
     */
    public boolean showStartUpIntro() {
        return preferences.getBoolean(SHOW_START_INTRO, true);
    }

    public void setShowStartUpIntro(boolean showIntro) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(SHOW_START_INTRO, showIntro);
        // commit() writes on the calling thread and returns a success flag, which is not checked
        // here; apply() would return before the disk write finished.
        editor.commit();
    }

    public boolean showFlickIntro() {
        return preferences.getBoolean(SHOW_FLICK_INTRO, true);
    }

    public void setShowFlickIntro(boolean showIntro) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(SHOW_FLICK_INTRO, showIntro);
        editor.commit();
    }

    /**
     * Overwrites the stored value rather than adding to it; a counter that was never written reads
     * as 0 from getOverlayCount.
     */
    public void updateOverlayCounter(int iOverlayCount) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(OVERLAY_COUNT, iOverlayCount);
        editor.commit();
    }

    public int getOverlayCount() {
        return preferences.getInt(OVERLAY_COUNT, 0);
    }

    public int getSwipeCount() {
        return preferences.getInt(URBAN_SWIPE_COUNT, 0);
    }

    public void setSwipeCount(int swipeCount) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(URBAN_SWIPE_COUNT, swipeCount);
        editor.commit();
    }

    /**
     * Defaults to true, like the two intro flags above.
     */
    public boolean showLoginScreen() {
        return preferences.getBoolean(SHOW_LOGIN_SCREEN, true);
    }

    public void setShowLoginScreen(boolean showLoginScreen) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(SHOW_LOGIN_SCREEN, showLoginScreen);
        editor.commit();
    }

    public String getCookieDomain() {
        return preferences.getString(COOKIE_DOMAIN, "");
    }

    public String getCookieName() {
        return preferences.getString(COOKIE_NAME, "");
    }

    public String getCookieValue() {
        return preferences.getString(COOKIE_VALUE, "");
    }

    /**
     * All three cookie parts go through one editor and one commit, so they are saved together;
     * each cookie getter returns an empty string when nothing was saved.
     */
    public void setCookies(String cookieName, String cookieValue, String cookieDomain) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(COOKIE_NAME, cookieName);
        editor.putString(COOKIE_VALUE, cookieValue);
        editor.putString(COOKIE_DOMAIN, cookieDomain);
        editor.commit();
    }

    public String getUserName() {
        return preferences.getString(USERNAME, "");
    }

    public void setUserName(String userName) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(USERNAME, userName);
        editor.commit();
    }

    public String getPassword() {
        return preferences.getString(PASSWORD, "");
    }

    public void setPassword(String password) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PASSWORD, password);
        editor.commit();
    }

}
