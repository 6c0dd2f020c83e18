/*
 * Animates a view's layout height from its current value to a target over 200 ms. It makes the
 * view visible before growing it and hides it once it has shrunk to zero.
 */
package com.calmezo.grtc.utils;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Grows and shrinks a view's height, as the tab bar does when screens open over it.
 */
public class AnimationUtils {
    private static final long DURATION = 200;

    public static void expand(View v, int targetHeight) {
        v.setVisibility(View.VISIBLE);
        animateHeight(v, targetHeight);
    }

    public static void collapse(View v) {
        animateHeight(v, 0);
    }

    private static void animateHeight(final View v, final int targetHeight) {
        // The start value comes from the layout params, so the animation begins at whatever height
        // was last written there, such as the final value of an earlier animation.
        ValueAnimator animator = ValueAnimator.ofInt(v.getLayoutParams().height, targetHeight);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                v.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                v.requestLayout();
                // Only a collapse to 0 hides the view, and only on the last frame; an expand
                // leaves the visibility that expand set.
                if (animation.getAnimatedFraction() == 1 && targetHeight == 0) {
                    v.setVisibility(View.GONE);
                }
            }
        });
        animator.start();
    }
}
