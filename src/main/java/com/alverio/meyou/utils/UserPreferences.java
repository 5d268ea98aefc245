/*
 * Stores the user's alias, launch count and search filters (age, religion, height, diet, drinker,
 * smoker and sort order) in a private preferences file, writing each with apply(). Height is kept
 * in two forms: the text written by setHeightFrom or setHeightTo, and separate feet and inch ints
 * that those setters derive through getFeetOrInches in the same edit. The single-part height
 * setters overwrite one int only and leave the text form as it was. The search-updated flag is a
 * separate value that none of the filter setters change.
 */
package com.alverio.meyou.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class UserPreferences {

    private static final String PREFERENCE_FILE_NAME = "asianD8_prefs";

    private static final String USER_ALIAS = "user_alias";

    private static final String LAUNCH_COUNT = "launch_count";

    private static final String AGE_FROM = "age_from";

    private static final String AGE_TO = "age_to";

    private static final String RELIGION_ALL = "religion_all";

    private static final String RELIGION = "religion";

    private static final String HEIGHT_FROM = "height_from";

    private static final String HEIGHT_TO = "height_to";

    private static final String DIET_ID = "diet";

    private static final String DRINKER_ID = "drinker";

    private static final String SMOKER_ID = "smoker";

    private static final String SORT_BY_OPTIONS = "sort_by_options";

    private static final String SORT_BY = "sort_by";

    private static final String HEIGHT_FROM_FEET = "height_from_feet";

    private static final String HEIGHT_FROM_INCH = "height_from_inch";

    private static final String HEIGHT_TO_FEET = "height_to_feet";

    private static final String HEIGHT_TO_INCH = "height_to_inch";

    private static final String IS_SEARCH_CHANGED = "isSearchChanged";

    private SharedPreferences mPreferences;

    /**
     * Each setter replaces this with a new editor, so it carries no pending edits from one call to
     * the next.
     */
    private SharedPreferences.Editor mEditor;

    /**
     * Selectors for getFeetOrInches: 0 picks the part before the apostrophe, 1 the part after.
     */
    private static final int HEIGHT_IN_FEET = 0;

    private static final int HEIGHT_IN_INCHES = 1;

    public UserPreferences(Context context) {

        // A null context leaves mPreferences unset, so any later call needs an instance built from
        // a real context.
        if (context == null) {
            return;
        }

        mPreferences = context.getSharedPreferences(PREFERENCE_FILE_NAME, Context
                .MODE_PRIVATE);
    }

    public String getUserAlias() {
        return mPreferences.getString(USER_ALIAS, "");
    }

    public void setUserAlias(String userAlias) {
        mEditor = mPreferences.edit();
        mEditor.putString(USER_ALIAS, userAlias);
        mEditor.apply();
    }

    /**
     * Returns 2 when no launch count has been stored.
     */
    public int getLaunchCount() {
        return mPreferences.getInt(LAUNCH_COUNT, 2);
    }

    public void setLaunchCount(int launchCount) {
        mEditor = mPreferences.edit();
        mEditor.putInt(LAUNCH_COUNT, launchCount);
        mEditor.apply();
    }

    public int getAgeFrom() {
        // The age range defaults to 18 through 60 until either end is saved.
        return mPreferences.getInt(AGE_FROM, 18);
    }

    public void setAgeFrom(int ageFrom) {
        mEditor = mPreferences.edit();
        mEditor.putInt(AGE_FROM, ageFrom);
        mEditor.apply();

    }

    public int getAgeTo() {
        return mPreferences.getInt(AGE_TO, 60);
    }

    public void setAgeTo(int ageTo) {
        mEditor = mPreferences.edit();
        mEditor.putInt(AGE_TO, ageTo);
        mEditor.apply();

    }

    public String getReligionAll() {
        return mPreferences.getString(RELIGION_ALL, "");
    }

    public void setReligionAll(String religionAll) {
        mEditor = mPreferences.edit();
        mEditor.putString(RELIGION_ALL, religionAll);
        mEditor.apply();

    }

    public String getReligion() {
        return mPreferences.getString(RELIGION, "");
    }

    public void setReligion(String religion) {
        mEditor = mPreferences.edit();
        mEditor.putString(RELIGION, religion);
        mEditor.apply();
    }

    public String getHeightFrom() {
        return mPreferences.getString(HEIGHT_FROM, "");
    }

    public void setHeightFrom(String heightFrom) {
        mEditor = mPreferences.edit();
        mEditor.putString(HEIGHT_FROM, heightFrom);
        // The text and both derived numbers go into one editor and one apply, so they are saved
        // together; for example, "5' 7" stores 5 feet and 7 inches.
        mEditor.putInt(HEIGHT_FROM_FEET, getFeetOrInches(heightFrom, HEIGHT_IN_FEET));
        mEditor.putInt(HEIGHT_FROM_INCH, getFeetOrInches(heightFrom, HEIGHT_IN_INCHES));
        mEditor.apply();
    }

    public String getHeightTo() {
        return mPreferences.getString(HEIGHT_TO, "");
    }

    public void setHeightTo(String heightTo) {
        mEditor = mPreferences.edit();
        mEditor.putString(HEIGHT_TO, heightTo);
        mEditor.putInt(HEIGHT_TO_FEET, getFeetOrInches(heightTo, HEIGHT_IN_FEET));
        mEditor.putInt(HEIGHT_TO_INCH, getFeetOrInches(heightTo, HEIGHT_IN_INCHES));
        mEditor.apply();
    }

    public int getDietId() {
        return mPreferences.getInt(DIET_ID, 0);
    }

    public void setDietId(int dietId) {
        mEditor = mPreferences.edit();
        mEditor.putInt(DIET_ID, dietId);
        mEditor.apply();
    }

    public int getDrinkerId() {
        return mPreferences.getInt(DRINKER_ID, 0);
    }

    public void setDrinkerId(int drinkerId) {
        mEditor = mPreferences.edit();
        mEditor.putInt(DRINKER_ID, drinkerId);
        mEditor.apply();
    }

    public int getSmokerId() {
        return mPreferences.getInt(SMOKER_ID, 0);
    }

    public void setSmokerId(int smokerId) {
        mEditor = mPreferences.edit();
        mEditor.putInt(SMOKER_ID, smokerId);
        mEditor.apply();
    }

    public String getSortByOptions() {
        return mPreferences.getString(SORT_BY_OPTIONS, "");
    }

    public void setSortByOptions(String sortByOptions) {
        mEditor = mPreferences.edit();
        mEditor.putString(SORT_BY_OPTIONS, sortByOptions);
        mEditor.apply();
    }

    public String getSortBy() {
        return mPreferences.getString(SORT_BY, "");
    }

    public void setSortBy(String sortBy) {
        mEditor = mPreferences.edit();
        mEditor.putString(SORT_BY, sortBy);
        mEditor.apply();
    }

    public int getHeightFromFeet() {
        return mPreferences.getInt(HEIGHT_FROM_FEET, 0);
    }

    public void setHeightFromFeet(String heightFromFeet) {
        mEditor = mPreferences.edit();
        // Integer.parseInt throws NumberFormatException on non-numeric text, and nothing catches
        // it here, unlike in getFeetOrInches; only the feet int changes.
        mEditor.putInt(HEIGHT_FROM_FEET, Integer.parseInt(heightFromFeet));
        mEditor.apply();
    }

    public int getHeightFromInch() {
        return mPreferences.getInt(HEIGHT_FROM_INCH, 0);
    }

    public void setHeightFromInch(String heightFromInches) {
        mEditor = mPreferences.edit();
        mEditor.putInt(HEIGHT_FROM_INCH, Integer.parseInt(heightFromInches));
        mEditor.apply();
    }

    public int getHeightToFeet() {
        return mPreferences.getInt(HEIGHT_TO_FEET, 0);
    }

    public void setHeightToFeet(String heightToFeet) {
        mEditor = mPreferences.edit();
        mEditor.putInt(HEIGHT_TO_FEET, Integer.parseInt(heightToFeet));
        mEditor.apply();
    }

    public int getHeightToInch() {
        return mPreferences.getInt(HEIGHT_TO_INCH, 0);
    }

    public void setHeightToInch(String heightToInch) {
        mEditor = mPreferences.edit();
        mEditor.putInt(HEIGHT_TO_INCH, Integer.parseInt(heightToInch));
        mEditor.apply();
    }

    private int getFeetOrInches(String value, int part) {
        String[] splitString;

        // TextUtils.isEmpty is true for null as well as empty, and either one reads as 0 feet 0
        // inches.
        if (TextUtils.isEmpty(value)) {
            splitString = new String[] { "0", "0" };
        } else {
            // Splits on the apostrophe: "5' 7" gives ["5", " 7"], and "5'" gives just ["5"]
            // because split drops trailing empty strings.
            splitString = value.split("'");
        }

        if (part == HEIGHT_IN_FEET) {
            String strFeet = splitString[0];
            // Only spaces are stripped, so " 5 " reads as 5, while any other non-digit, such as a
            // double-quote mark after the inches, makes parsing fail.
            strFeet = strFeet.replace(" ", "");
            try {
                return Integer.parseInt(strFeet);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return 0;
            }
        } else {
            // A missing inch part, as in "5'" or "6" with no apostrophe at all, gives 0 inches.
            String strInches = splitString.length > 1 ? splitString[1] : "0";
            strInches = strInches.replace(" ", "");
            try {
                return Integer.parseInt(strInches);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return 0;
            }
        }
    }

    public boolean isSearchUpdated() {
        // Returns false when the flag has never been stored.
        return mPreferences.getBoolean(IS_SEARCH_CHANGED, false);
    }

    public void setSearchUpdated(boolean searchUpdated) {
        mEditor = mPreferences.edit();
        mEditor.putBoolean(IS_SEARCH_CHANGED, searchUpdated);
        mEditor.apply();
    }
}
