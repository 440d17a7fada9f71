/*
 * Shrinks a view to 30% of its size on both axes while fading it fully out over 300 ms.
 */
package com.dalterio.framework.view.dialog;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * 缩放退出动画
 */
public class ZoomExit {

    // 缩小并淡出
    public static class ZoomOutExit extends BaseAnimatorSet {
        public ZoomOutExit() {
            duration = 300;
        }

        @Override
        public void setAnimation(View view) {
            // Scaling runs around the view's pivot, which by default is its center, so the view
            // shrinks toward the middle.
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(view, "alpha", 1, 0),
                    ObjectAnimator.ofFloat(view, "scaleX", 1, 0.3f),
                    ObjectAnimator.ofFloat(view, "scaleY", 1, 0.3f));
        }
    }
}
