/*
 * Slides a view out by one screen width to the left over 300 ms, the reverse of the left slide-in,
 * fading alpha from 1 to 0.2.
 */
package com.dalterio.framework.view.dialog;

import android.animation.ObjectAnimator;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * 滑出动画
 */
public class SlideExit {

    // 向左侧滑出
    public static class SlideLeftExit extends BaseAnimatorSet {
        public SlideLeftExit() {
            duration = 300;
        }

        @Override
        public void setAnimation(View view) {
            DisplayMetrics dm = view.getContext().getResources().getDisplayMetrics();
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(view, "translationX", 0, -dm.widthPixels),
                    ObjectAnimator.ofFloat(view, "alpha", 1, 0.2f));
        }
    }
}
