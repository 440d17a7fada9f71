/*
 * Base for view animations. A subclass fills animatorSet in setAnimation. playOn resets the view,
 * builds a fresh set, applies the subclass duration, wires the optional listener and starts the
 * set. listener returns this so it can be chained before playOn.
 */
package com.dalterio.framework.view.dialog;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.View;

/**
 * 对话框动画基类
 */
public abstract class BaseAnimatorSet {
    // 动画时长
    protected long duration = 500;
    /**
     * Replaced on every playOn, so setAnimation must add its animators to the current instance
     * rather than keep an older reference.
     */
    protected AnimatorSet animatorSet = new AnimatorSet();
    private AnimatorListener listener;

    public abstract void setAnimation(View view);

    public BaseAnimatorSet listener(AnimatorListener listener) {
        this.listener = listener;
        return this;
    }

    public void playOn(View view) {
        // Resetting first stops a previous run's alpha, scale, translation or rotation from
        // offsetting the new animation.
        reset(view);
        // A fresh set stops animators from earlier runs piling up on the same set.
        animatorSet = new AnimatorSet();
        setAnimation(view);
        animatorSet.setDuration(duration);
        // Only start, end and cancel are forwarded; repeat events are dropped because
        // AnimatorListener has no method for them.
        if (listener != null) {
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    listener.onAnimationStart(animator);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    listener.onAnimationEnd(animator);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    listener.onAnimationCancel(animator);
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
        }
        animatorSet.start();
    }

    // 还原视图状态
    public static void reset(View view) {
        view.setAlpha(1);
        view.setScaleX(1);
        view.setScaleY(1);
        view.setTranslationX(0);
        view.setTranslationY(0);
        view.setRotation(0);
    }

    public interface AnimatorListener {
        void onAnimationStart(Animator animator);

        void onAnimationEnd(Animator animator);

        void onAnimationCancel(Animator animator);
    }
}
