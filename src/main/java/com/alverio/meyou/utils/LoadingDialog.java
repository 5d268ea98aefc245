/*
 * Manages a full-screen loading overlay that is inflated once, added hidden to the caller's
 * RelativeLayout, and faded in or out on demand while a frame animation runs. The overlay view's
 * visibility is the only state the public methods share: each one posts its work to the UI thread
 * and checks isDialogVisible first, so repeated show or hide calls do nothing.
 */
package com.alverio.meyou.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alverio.meyou.R;

public class LoadingDialog {
    Activity activity;
    private View view;
    RelativeLayout rootView;
    private ImageView loadinIv;
    private AnimationDrawable loadingAnim;
    AlertDialog alert;

    public LoadingDialog(Activity activity, RelativeLayout rootView) {
        this.activity = activity;
        this.rootView = rootView;

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.loading_dialog_layout, null);

        loadinIv = view.findViewById(R.id.loading_iv);
        // The loading_iv background must be an AnimationDrawable; any other drawable makes this
        // cast throw while the dialog is being built.
        loadingAnim = (AnimationDrawable) loadinIv.getBackground();

        view.setVisibility(View.GONE);
        // MATCH_PARENT on both axes makes the overlay cover the whole root layout.
        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Setting even a null click listener makes the view clickable, so the overlay consumes
        // taps instead of passing them to views beneath it.
        view.setOnClickListener(null);

        // The overlay is attached here in the constructor, so building a second LoadingDialog on
        // the same root adds a second overlay.
        rootView.addView(view);
    }

    public void showLoadingDialog() {
        if (activity == null)
            return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The visibility check prevents restarting the animation and fade when the overlay
                // is already shown.
                if (!isDialogVisible()) {
                    loadingAnim.start();
                    new AnimationsClass(activity, view)
                            .fadeInView();
                }
            }
        });
    }

    public void hideLoadingDialog() {
        if (activity == null)
            return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The animation is stopped before fading out, and GONE is the visibility the view
                // ends with once the fade finishes.
                if (isDialogVisible()) {
                    loadingAnim.stop();
                    new AnimationsClass(activity, view)
                            .fadeOutView(View.GONE);
                }
            }
        });
    }

    public void startLoadingAnim() {
        if (activity == null)
            return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The frame animation starts only while the overlay is hidden.
                if (!isDialogVisible())
                    loadingAnim.start();
            }
        });
    }

    public void stopLoadingAnim() {
        if (activity == null)
            return;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isDialogVisible()) {
                    loadingAnim.stop();
                }
            }
        });
    }

    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both count as hidden.
     */
    public boolean isDialogVisible() {
        return view.getVisibility() == View.VISIBLE;
    }
}
