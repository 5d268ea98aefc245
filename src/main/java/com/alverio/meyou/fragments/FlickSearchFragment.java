package com.alverio.meyou.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alverio.meyou.R;

/**
 * Host of the flick-search intro: its root view, flickView, holds the intro panel
 * (R.id.flick_intro_layout) that FlickIntroAdapter hides when the intro is done. No layout
 * resource is named for it, so the view is built here.
 */
public class FlickSearchFragment extends Fragment {

    public View flickView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getActivity());
        root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Fragments are stacked in one container: the root takes the touches meant for it.
        root.setClickable(true);

        FrameLayout introLayout = new FrameLayout(getActivity());
        introLayout.setId(R.id.flick_intro_layout);
        root.addView(introLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));

        flickView = root;
        return flickView;
    }
}
