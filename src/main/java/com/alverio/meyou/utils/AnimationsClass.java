package com.alverio.meyou.utils;

import android.app.Activity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;

/**
 * Shows, hides and slides one view with view animations. The motions match the res/anim slides
 * (300 ms). "In" animations make the view visible at once; "out" animations apply the wanted
 * visibility when they end. That end step lives in the animation itself, not in its listener,
 * so callers are free to set their own listener on a returned animation and chain the next step
 * in onAnimationEnd. An animation replaced by a newer one on the same view never ends, so its
 * visibility is then not applied.
 */
public class AnimationsClass {

    private static final long DURATION = 300;

    private Activity activity;
    private View view;

    public AnimationsClass(Activity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    /**
     * Makes the view VISIBLE at once and fades it in. Returns the running animation.
     */
    public Animation fadeInView() {
        EndVisibilityAnimation animation = new EndVisibilityAnimation(view, -1);
        animation.addAnimation(new AlphaAnimation(0f, 1f));
        return start(animation, View.VISIBLE);
    }

    /**
     * Fades the view out, then sets visibilityAfter.
     */
    public void fadeOutView(int visibilityAfter) {
        EndVisibilityAnimation animation = new EndVisibilityAnimation(view, visibilityAfter);
        animation.addAnimation(new AlphaAnimation(1f, 0f));
        start(animation, -1);
    }

    /**
     * Sets the visibility at once and slides the view in from the right edge.
     */
    public void slideInFromRight(int visibility) {
        EndVisibilityAnimation animation = new EndVisibilityAnimation(view, -1);
        animation.addAnimation(translate(1f, 0f, 0f, 0f));
        start(animation, visibility);
    }

    /**
     * Slides the view out to the right, then sets the visibility.
     */
    public void slideOutToRight(int visibility) {
        EndVisibilityAnimation animation = new EndVisibilityAnimation(view, visibility);
        animation.addAnimation(translate(0f, 1f, 0f, 0f));
        start(animation, -1);
    }

    /**
     * Sets the visibility at once and slides the view up from the bottom.
     */
    public void slideInFromBottom(int visibility) {
        EndVisibilityAnimation animation = new EndVisibilityAnimation(view, -1);
        animation.addAnimation(translate(0f, 0f, 1f, 0f));
        start(animation, visibility);
    }

    /**
     * Slides the view back down out of sight (the reverse of slideInFromBottom, as
     * R.anim.slide_out_from_top), then sets the visibility. Returns the running animation.
     */
    public Animation slideOutFromTop(int visibility) {
        EndVisibilityAnimation animation = new EndVisibilityAnimation(view, visibility);
        animation.addAnimation(translate(0f, 0f, 0f, 1f));
        return start(animation, -1);
    }

    private static Animation translate(float fromX, float toX, float fromY, float toY) {
        return new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
    }

    /**
     * visibilityNow (when not -1) is applied before the animation starts.
     */
    private Animation start(Animation animation, int visibilityNow) {
        animation.setDuration(DURATION);
        if (visibilityNow != -1) {
            view.setVisibility(visibilityNow);
        }
        view.startAnimation(animation);
        return animation;
    }

    /**
     * An AnimationSet that sets its view's visibility once, when it ends (visibility -1: none).
     */
    private static class EndVisibilityAnimation extends AnimationSet {

        private final View view;
        private final int visibility;
        private boolean ended;

        EndVisibilityAnimation(View view, int visibility) {
            super(true);
            this.view = view;
            this.visibility = visibility;
        }

        @Override
        public boolean getTransformation(long currentTime, Transformation outTransformation) {
            boolean more = super.getTransformation(currentTime, outTransformation);
            if (!more && !ended) {
                ended = true;
                // Only while this is still the view's animation: a newer one takes over.
                if (visibility != -1 && (view.getAnimation() == this || view.getAnimation() == null)) {
                    view.setVisibility(visibility);
                }
            }
            return more;
        }
    }
}
