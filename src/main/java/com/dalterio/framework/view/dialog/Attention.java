/*
 * Attention-drawing animations. ShakeVertical moves a view up and down by 10 dp, eases to 5 dp,
 * and returns to zero over 800 ms.
 */
package com.dalterio.framework.view.dialog;

import android.animation.ObjectAnimator;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * 提示类动画
 */
public class Attention {

    // 上下抖动
    public static class ShakeVertical extends BaseAnimatorSet {
        public ShakeVertical() {
            duration = 800;
        }

        @Override
        public void setAnimation(View view) {
            DisplayMetrics dm = view.getContext().getResources().getDisplayMetrics();
            // At density 3, for example, the offset is 30 px, and 15 px in the last swings.
            float d = 10 * dm.density;
            animatorSet.playTogether(
                    ObjectAnimator.ofFloat(view, "translationY", 0, d, -d, d, -d, d, -d, d / 2, -d / 2, 0));
        }
    }
}
