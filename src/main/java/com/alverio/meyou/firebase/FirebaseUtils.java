/*
 * Sends Firebase Analytics events and current-screen names through static helpers that share one
 * lazily created FirebaseAnalytics instance. Events carry the given item under ITEM_ID and are
 * logged under the given event name. Screen names are either the simple class name of an activity
 * or fragment, or a string the caller supplies.
 */
package com.alverio.meyou.firebase;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FirebaseUtils {

    private static FirebaseAnalytics mFirebaseAnalytics;

    /**
     * The first context passed creates the shared instance, and later calls reuse it whichever
     * context they pass.
     */
    private static FirebaseAnalytics getAnalytics(Context context) {
        if(mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        }

        return mFirebaseAnalytics;
    }

    public static void logFireBaseEvent(Activity activity, final String item, String name) {

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, item);

        getAnalytics(activity).logEvent(name, bundle);
    }

    public static void setCurrentScreen(Fragment fragment) {

        // A null fragment is ignored, and no screen is reported.
        if (fragment != null) {
            Activity activity = fragment.getActivity();
            // The screen name is the fragment's simple class name, reported on its host activity.
            String fragName = fragment.getClass().getSimpleName();
            getAnalytics(activity).setCurrentScreen(activity, fragName, null);
        }
    }

    public static void setCurrentScreen(Activity activity) {

        if (activity != null) {
            getAnalytics(activity).setCurrentScreen(activity, activity.getClass().getSimpleName(), null);
        }
    }

    /**
     * The caller must pass a non-null activity, because this overload does not check for null as
     * the two above do.
     */
    public static void setCurrentScreen(Activity activity, String fragName) {
        getAnalytics(activity).setCurrentScreen(activity, fragName, null);
    }
}
