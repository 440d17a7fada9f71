/*
 * Provides two bounce-in animations that fade a view in while moving it vertically to rest with an
 * overshoot, one from below and one from above.
 */
package com.dalterio.framework.view.dialog;

import android.animation.ObjectAnimator;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * 弹入动画
 */
public class BounceEnter {

    // 从下方弹入
    public static class BounceBottomEnter extends BaseAnimatorSet {
        public BounceBottomEnter() {
            // 700 ms, written to the inherited duration field.
            duration = 700;
        }

        @Override
        public void setAnimation(View view) {
            DisplayMetrics dm = view.getContext().getResources().getDisplayMetrics();
            // Keyframes are spread evenly over the run: alpha reaches 1 by the first third, and
            // the offset goes from 250 dp below (750 px at density 3) to -30 px, 10 px, then 0.
            // Only the first value is scaled by density.
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(view, "alpha", 0, 1, 1, 1),
                    ObjectAnimator.ofFloat(view, "translationY", 250 * dm.density, -30, 10, 0));
        }
    }

    // 从上方弹入
    public static class BounceTopEnter extends BaseAnimatorSet {
        public BounceTopEnter() {
            duration = 700;
        }

        @Override
        public void setAnimation(View view) {
            DisplayMetrics dm = view.getContext().getResources().getDisplayMetrics();
            // Mirror of the bottom version: it starts 250 dp above, overshoots to 30 px below,
            // moves to -10 px, then settles at 0.
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(view, "alpha", 0, 1, 1, 1),
                    ObjectAnimator.ofFloat(view, "translationY", -250 * dm.density, 30, -10, 0));
        }
    }
}
