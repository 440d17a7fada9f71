/*
 * Slides a view in from one screen width to the left over 300 ms while raising its alpha from 0.2
 * to 1.
 */
package com.dalterio.framework.view.dialog;

import android.animation.ObjectAnimator;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * 滑入动画
 */
public class SlideEnter {

    // 从左侧滑入
    public static class SlideLeftEnter extends BaseAnimatorSet {
        public SlideLeftEnter() {
            duration = 300;
        }

        @Override
        public void setAnimation(View view) {
            DisplayMetrics dm = view.getContext().getResources().getDisplayMetrics();
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(view, "translationX", -dm.widthPixels, 0),
                    ObjectAnimator.ofFloat(view, "alpha", 0.2f, 1));
        }
    }
}
