package com.alverio.meyou.utils;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ViewAnimator;

/**
 * Card-flip-like switch between the children of a ViewAnimator: the shown child narrows to an
 * edge during the first half of the duration, and the other child widens from the opposite edge
 * during the second half.
 */
public class AnimationFactory {

    public enum FlipDirection {
        /** The shown side turns away towards the left; the other side comes in from the right. */
        RIGHT_LEFT,
        /** The shown side turns away towards the right; the other side comes in from the left. */
        LEFT_RIGHT
    }

    /**
     * Shows the next child (after the last one: the first) with the flip animation.
     */
    public static void flipTransition(ViewAnimator viewAnimator, FlipDirection direction, long duration) {
        int count = viewAnimator.getChildCount();
        if (count < 2) {
            return;
        }
        long half = duration / 2;
        float outPivot = (direction == FlipDirection.LEFT_RIGHT) ? 1f : 0f;
        float inPivot = 1f - outPivot;

        Animation outAnimation = new ScaleAnimation(1f, 0f, 1f, 1f,
                Animation.RELATIVE_TO_SELF, outPivot, Animation.RELATIVE_TO_SELF, 0.5f);
        outAnimation.setDuration(half);
        outAnimation.setInterpolator(new AccelerateInterpolator());

        Animation inAnimation = new ScaleAnimation(0f, 1f, 1f, 1f,
                Animation.RELATIVE_TO_SELF, inPivot, Animation.RELATIVE_TO_SELF, 0.5f);
        inAnimation.setDuration(half);
        inAnimation.setStartOffset(half);
        inAnimation.setInterpolator(new DecelerateInterpolator());
        // Keeps the incoming side collapsed while it waits for its start offset.
        inAnimation.setFillBefore(true);

        viewAnimator.setOutAnimation(outAnimation);
        viewAnimator.setInAnimation(inAnimation);
        viewAnimator.setDisplayedChild((viewAnimator.getDisplayedChild() + 1) % count);
    }
}
