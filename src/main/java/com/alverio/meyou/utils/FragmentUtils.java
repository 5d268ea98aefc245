/*
 * Adds a fragment to the container R.id.fragments_container_root_layout and records it on the back
 * stack, unless a fragment of the same class is already showing there.
 */
package com.alverio.meyou.utils;

import android.app.Activity;
import android.app.Fragment;

import com.alverio.meyou.R;

public class FragmentUtils {

    public static void replaceFragment(Activity activity, Fragment fragment, String tag) {

        Fragment frag = activity.getFragmentManager().findFragmentById(R.id.fragments_container_root_layout);

        // The check compares runtime class names only, so a new instance of the same class with
        // different arguments is ignored.
        if(frag != null && fragment.getClass().toString().equals(frag.getClass().toString())) {
            //fragment already loaded
        } else {
            // The transaction uses add, not replace, so the earlier fragment stays in the
            // container underneath and back navigation pops this entry by its tag.
            activity.getFragmentManager()
                    .beginTransaction()
                    .add(R.id.fragments_container_root_layout, fragment)
                    .addToBackStack(tag)
                    .commit();
        }
    }
}
