/*
 * Keeps profile image data, the main profile picture path and an updated flag in the private
 * "user_data_prefs" file. Writes use apply(), so the in-memory values change at once and the disk
 * write happens in the background.
 */
package com.alverio.meyou.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class UserDataRepository {

    private static final String PREFERENCE_FILE_NAME = "user_data_prefs";

    private static final String PROFILE_IMAGES = "profile_images";

    private static final String MAIN_PROFILE_PIC = "main_profile_pic";

    private static final String IS_UPDATED = "is_updated";

    private SharedPreferences mPreferences;

    private SharedPreferences.Editor mEditor;

    public UserDataRepository(Context context) {

        // With a null context mPreferences stays unset, so every accessor needs an instance built
        // from a real context.
        if(context == null){
            return;
        }

        mPreferences = context.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
    }

    public String getPrfileImages(){
        return mPreferences.getString(PROFILE_IMAGES, "");
    }

    public void setProfileImages(String profileImages){
        mEditor = mPreferences.edit();
        mEditor.putString(PROFILE_IMAGES, profileImages);
        mEditor.apply();
    }

    public String getMainProfilePic(){
        return mPreferences.getString(MAIN_PROFILE_PIC, "");
    }

    public void setMainProfilePic(String path){
        mEditor = mPreferences.edit();
        mEditor.putString(MAIN_PROFILE_PIC, path);
        mEditor.apply();
    }

    public boolean isUpdated(){
        // Returns true when the flag has never been stored.
        return mPreferences.getBoolean(IS_UPDATED, true);
    }

    public void setUpdated(boolean isUpdated){
        mEditor = mPreferences.edit();
        mEditor.putBoolean(IS_UPDATED, isUpdated);
        mEditor.apply();
    }
}
