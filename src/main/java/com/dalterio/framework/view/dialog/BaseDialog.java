/*
 * Provides a dialog base whose window fills the screen with a transparent, dimmed background and a
 * FrameLayout container around the subclass view. In popup style that view is centered at its own
 * size; in full-screen style it is stretched. onCreate builds the container once from
 * onCreateView, and every onStart resets the content, calls setUiBeforeShow and plays the optional
 * show animation. dismiss plays the optional exit animation and closes the window only when it
 * ends or is cancelled. While either animation runs, the two animation flags make touches and back
 * presses be swallowed, and taps on the container outside the content cancel the dialog when
 * cancelling is allowed.
 */
package com.dalterio.framework.view.dialog;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 对话框基类
 * isPopupStyle 为 true 时内容居中包裹显示，为 false 时内容铺满全屏容器
 */
public abstract class BaseDialog<T extends BaseDialog<T>> extends Dialog {

    /**
     * Context given to the constructor, kept for subclasses to inflate layouts and look up
     * resources with.
     */
    protected Context mContext;
    // 是否为弹窗样式（内容居中包裹）
    private final boolean isPopupStyle;
    // 全屏容器
    private FrameLayout mContainer;
    // 子类创建的内容
    private View mContentView;
    /**
     * Optional animations set through showAnim and dismissAnim; null means the dialog shows
     * without animation and dismisses at once.
     */
    private BaseAnimatorSet mShowAnim;
    private BaseAnimatorSet mDismissAnim;
    /**
     * Mirrors of the Dialog cancel flags, read by the container's own outside-tap check; both
     * start true as in Dialog.
     */
    private boolean mCanceledOnTouchOutside = true;
    private boolean mIsCancelable = true;
    // 动画进行中
    private boolean isShowAnim;
    /**
     * True from the dismiss animation's start until it ends or is cancelled; a second dismiss
     * during that time is ignored.
     */
    private boolean isDismissAnim;

    public BaseDialog(Context context) {
        this(context, true);
    }

    public BaseDialog(Context context, boolean isPopupStyle) {
        super(context);
        this.mContext = context;
        this.isPopupStyle = isPopupStyle;
        // Must run before any content is set, since the window rejects feature requests after
        // that.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        if (window != null) {
            // The transparent background means only the dim shows around the content; the 0.5 dim
            // is the default that dimEnabled can turn off.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.setDimAmount(0.5f);
        }
    }

    /**
     * 创建内容视图，onCreate 时调用一次
     */
    public abstract View onCreateView();

    /**
     * 每次显示前调用，在 onCreateView 之后
     */
    public abstract void setUiBeforeShow();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This container becomes the whole window content, so touches not consumed by the
        // content's views fall through to its onTouchEvent.
        mContainer = new FrameLayout(mContext) {
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                // 子视图未处理的触摸：判断是否为内容以外
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Claiming ACTION_DOWN is what makes the container receive the later ACTION_UP
                    // of the same gesture; returning false here would lose the outside-tap check.
                    return true;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Cancels only on the finger lift, and only when both flags allow it, the
                    // dialog is still showing, no animation runs and isOutside reports the lift
                    // point outside the content.
                    if (mIsCancelable && mCanceledOnTouchOutside && isShowing() && !isAnimating()
                            && isOutside((int) event.getX(), (int) event.getY())) {
                        cancel();
                    }
                    return true;
                }
                return super.onTouchEvent(event);
            }
        };

        mContentView = onCreateView();
        // A View can have only one parent, so a view returned again from onCreateView is detached
        // from its old parent before being added.
        if (mContentView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mContentView.getParent()).removeView(mContentView);
        }
        FrameLayout.LayoutParams lp;
        if (isPopupStyle) {
            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        } else {
            lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
        mContainer.addView(mContentView, lp);
        // The container fills the window, and the window is widened to the full screen below, so
        // taps around the content land on the container.
        setContentView(mContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Window window = getWindow();
        if (window != null) {
            // Without this the window would wrap the content, and taps beyond it would never reach
            // the container's check.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    // 触点是否在内容以外：弹窗样式看内容本身，全屏样式看内容的各个子视图
    private boolean isOutside(int x, int y) {
        Rect rect = new Rect();
        // Full-screen style with at least one child counts the point as inside if it hits any
        // visible child. Popup style, or content with no children, falls back to the content's own
        // bounds.
        if (!isPopupStyle && mContentView instanceof ViewGroup && ((ViewGroup) mContentView).getChildCount() > 0) {
            ViewGroup group = (ViewGroup) mContentView;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getVisibility() != View.VISIBLE) {
                    continue;
                }
                child.getHitRect(rect);
                // getHitRect gives the child's bounds in the content's coordinates, and shifting
                // by the content's left and top moves them into container coordinates, where the
                // touch point is. E.g. child rect (0,600,1080,1920) with content top 40 becomes
                // (0,640,1080,1960).
                rect.offset(mContentView.getLeft(), mContentView.getTop());
                if (rect.contains(x, y)) {
                    return false;
                }
            }
            // Reached when no visible child contains the point, including when every child is
            // hidden.
            return true;
        }
        mContentView.getHitRect(rect);
        return !rect.contains(x, y);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mContentView != null) {
            // Runs on every show, so a view left transformed by an earlier dismiss animation is
            // reset before setUiBeforeShow and the show animation run.
            BaseAnimatorSet.reset(mContentView);
        }
        setUiBeforeShow();
        if (mShowAnim != null && mContentView != null) {
            // The listener only tracks isShowAnim, which isAnimating uses to block touches, back
            // and outside cancel while the view animates in.
            mShowAnim.listener(new BaseAnimatorSet.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    isShowAnim = true;
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    isShowAnim = false;
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    isShowAnim = false;
                }
            }).playOn(mContentView);
        }
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        this.mCanceledOnTouchOutside = cancel;
        if (cancel) {
            // 与 Dialog 一致：允许点外部取消即允许取消
            this.mIsCancelable = true;
        }
        super.setCanceledOnTouchOutside(cancel);
    }

    @Override
    public void setCancelable(boolean flag) {
        this.mIsCancelable = flag;
        super.setCancelable(flag);
    }

    /**
     * 设置显示动画
     */
    @SuppressWarnings("unchecked")
    public T showAnim(BaseAnimatorSet showAnim) {
        this.mShowAnim = showAnim;
        // Returning the subclass type T lets calls such as showAnim(...).dismissAnim(...) be
        // chained without casting.
        return (T) this;
    }

    /**
     * 设置消失动画
     */
    @SuppressWarnings("unchecked")
    public T dismissAnim(BaseAnimatorSet dismissAnim) {
        this.mDismissAnim = dismissAnim;
        return (T) this;
    }

    /**
     * 背景是否变暗
     */
    @SuppressWarnings("unchecked")
    public T dimEnabled(boolean isDimEnabled) {
        // Toggles the dim flag that the constructor sets; the 0.5 dim amount itself is left as it
        // is.
        Window window = getWindow();
        if (window != null) {
            if (isDimEnabled) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
        }
        return (T) this;
    }

    protected boolean isAnimating() {
        return isShowAnim || isDismissAnim;
    }

    @Override
    public void dismiss() {
        // The animated path is taken only when an exit animation exists, the content was created
        // and the dialog is showing; otherwise the window closes at once.
        if (mDismissAnim != null && mContentView != null && isShowing()) {
            // A dismiss arriving while the exit animation runs is dropped, so the animation is not
            // restarted.
            if (isDismissAnim) {
                return;
            }
            mDismissAnim.listener(new BaseAnimatorSet.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    isDismissAnim = true;
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    isDismissAnim = false;
                    // The real close happens here, after the animation, through Dialog.dismiss, so
                    // this override is not entered again.
                    superDismiss();
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    isDismissAnim = false;
                    // A cancelled animation still closes the window, so the dialog cannot stay
                    // open after its flag is cleared.
                    superDismiss();
                }
            }).playOn(mContentView);
        } else {
            superDismiss();
        }
    }

    /**
     * 不播放动画直接关闭
     */
    public void superDismiss() {
        // Calls Dialog.dismiss directly, skipping the exit animation and any subclass dismiss
        // override.
        super.dismiss();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 动画进行中不响应触摸
        if (isAnimating()) {
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored during either animation; otherwise Dialog's handling applies, which
        // cancels only when the dialog is cancelable.
        if (isAnimating()) {
            return;
        }
        super.onBackPressed();
    }
}
