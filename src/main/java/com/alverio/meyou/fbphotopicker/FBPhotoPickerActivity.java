package com.alverio.meyou.fbphotopicker;

import android.app.Activity;
import android.os.Bundle;

/**
 * Picker of the user's Facebook photos; its answer would be the String extra "photoUrl".
 * Facebook photos cannot be had here (the Facebook SDK is a stand-in), so it answers
 * RESULT_CANCELED at once.
 */
public class FBPhotoPickerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
