/*
 * Shows a draggable floating ball in its own window over the activity. Touch events drive it: a
 * press expands the ball and stops the idle timer, a drag moves the window and shows a drop zone
 * at the bottom of the screen, and a release either snaps the ball to the nearer side edge, counts
 * as a click, or, inside the zone, removes the ball and opens a HideTipsDialog. After two idle
 * seconds the ball shrinks to a tab at its edge. Position, the on/off switch and a recover flag
 * persist through SdkPrefs between dismiss and show.
 */
package com.dalterio.module.floatmenu;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.config.SdkPrefs;
import com.dalterio.framework.config.UiConfig;
import com.dalterio.framework.image.ImageCallback;
import com.dalterio.framework.image.ImageLoader;
import com.dalterio.framework.util.DimenUtil;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.framework.util.ScreenUtil;
import com.dalterio.framework.util.VibrateUtil;
import com.dalterio.framework.view.dialog.Attention.ShakeVertical;
import com.dalterio.framework.view.dialog.ZoomExit.ZoomOutExit;

public class FloatingBall {
    /**
     * Drop zone box size in dp: 130 wide, 90 high, 30 above the bottom edge; used both to lay out
     * the zone and to hit-test it in isInHideArea.
     */
    private static final int hideWidth = 130;
    private static final int hideHeight = 90;
    private static final int hideMargin = 30;

    /**
     * Fetched once in initViews and reused for every add, update and remove of both windows.
     */
    private WindowManager windowManager;
    private Activity activity;
    private View ballView; // 悬浮球视图
    private View hideView; // 隐藏区域视图

    private RelativeLayout contentLayout;
    private ImageView logoImage;
    private ImageView outImage;
    private ImageView leftImage;
    private ImageView rightImage;

    private RelativeLayout hideContentLayout;
    private ImageView hideImage;
    private TextView hideText;

    private int screenWidth;
    private int screenHeight;
    /**
     * Gravity is top-left, so x and y are screen pixels measured from the top-left corner.
     */
    private WindowManager.LayoutParams ballParams; // 悬浮球窗口参数
    private WindowManager.LayoutParams hideParams; // 隐藏区域视图窗口参数
    /**
     * Read by the click listener to choose between expand and playCollapseAnimation.
     */
    private boolean isCollapsed = false; // 是否处于收缩状态
    /**
     * Guards addView and removeView so the ball view is never added twice or removed while
     * detached.
     */
    private boolean isShown = false; // 是否已显示
    /**
     * Same guard for the drop zone window; once set, checkDragToHide returns early, so the zone is
     * added at most once until removeHideArea clears it.
     */
    private boolean isHideViewShown = false; // 隐藏提示view是否显示
    /**
     * One-shot latch: the phone vibrates once on entering the zone and may vibrate again only
     * after the finger has left it.
     */
    private boolean canVibrate = true;//是否震动
    private Handler handler = new Handler(Looper.getMainLooper());
    private FloatingBallCallback callback; // 回调接口
    /**
     * Created on the first drop into the zone and reused afterwards.
     */
    private HideTipsDialog dialog;
    /**
     * Only onFinish matters: 2000 ms after start the ball collapses; the 1000 ms ticks do nothing.
     * It is started by show and by a release outside the zone, and cancelled by a press, a click,
     * dismiss, detach and the collapse itself.
     */
    private CountDownTimer autoCollapseTimer = new CountDownTimer(2000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            // Posts the collapse to the main looper so the view changes run on the UI thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setCollapsed(true);
                }
            });
        }
    };

    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        // Offset of the touch inside the view; subtracting it from the raw point keeps the grabbed
        // spot under the finger. Grab at (20, 30) with the finger at raw (500, 800) and the window
        // moves to (480, 770).
        float localX; //x轴上触点落点与view左上角的偏移
        float localY; //y轴上触点落点与view左上角的偏移
        float rawX;
        float rawY;
        // Raw point of the press, kept for the 12 px click-or-drag threshold at move and release.
        float downRawX;
        float downRawY;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    localX = event.getX();
                    localY = event.getY();
                    rawX = event.getRawX();
                    rawY = event.getRawY();
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();

                    // Expands the ball and stops the timer so it cannot collapse while being
                    // dragged.
                    setCollapsed(false);
                    autoCollapseTimer.cancel();

                    break;
                case MotionEvent.ACTION_MOVE:
                    rawX = event.getRawX();
                    rawY = event.getRawY();
                    moveBall(rawX - localX, rawY - localY);

                    // Adds the drop zone once the drag qualifies; updateHideLayout then highlights
                    // it while the finger is inside.
                    checkDragToHide(downRawX, rawX, downRawY, rawY);
                    updateHideLayout(rawX, rawY);

                    break;
                case MotionEvent.ACTION_UP:
                    // A move of more than 12 px on either axis is a drag. A press at (100, 200)
                    // released at (105, 210) stays within 12 px on both axes, so it becomes a
                    // click.
                    if (Math.abs(event.getRawX() - downRawX) > 12f || Math.abs(event.getRawY() - downRawY) > 12f) {
                        onRelease(event.getRawX(), event.getRawY());
                    } else {
                        ballView.performClick();
                    }
                    break;
            }
            // Consuming every event stops the system from producing a click, which is why the
            // click is fired here by hand through performClick.
            return true;
        }
    };

    public FloatingBall(Activity activity, FloatingBallCallback callback) {
        this.activity = activity;
        this.callback = callback;

        // Order matters: initLayoutParams reads screenWidth, which initViews sets at its end.
        initViews();
        initLayoutParams();
    }

    private void initViews() {
        if (windowManager == null) {
            windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        }

        // 初始化悬浮球视图
        ballView = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId("rsdk_fw_ball_layout", activity), null);
        contentLayout = ballView.findViewById(ResourceUtil.getId("rsdk_fw_bl_content_rl", activity));
        logoImage = ballView.findViewById(ResourceUtil.getId("rsdk_fw_bl_logo_img", activity));
        outImage = ballView.findViewById(ResourceUtil.getId("rsdk_fw_bl_out_img", activity));
        leftImage = ballView.findViewById(ResourceUtil.getId("rsdk_fw_bl_left_img", activity));
        rightImage = ballView.findViewById(ResourceUtil.getId("rsdk_fw_bl_right_img", activity));

        // 初始化隐藏提示视图
        hideView = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId("rsdk_fw_ball_hide_layout", activity), null);
        hideContentLayout = hideView.findViewById(ResourceUtil.getId("rsdk_fw_bh_content_rl", activity));
        hideImage = hideView.findViewById(ResourceUtil.getId("rsdk_fw_bh_img", activity));
        hideText = hideView.findViewById(ResourceUtil.getId("rsdk_fw_bh_tv", activity));

        // 设置触摸事件
        ballView.setOnTouchListener(touchListener);
        // Both branches end in playCollapseAnimation, which notifies the callback and then
        // dismisses the ball; the collapsed branch first brings back the full logo.
        ballView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoCollapseTimer.cancel();

                if (isCollapsed) {
                    expand();
                } else {
                    playCollapseAnimation();
                }
            }
        });

        loadImages();
        // Cached once for initLayoutParams and show; the other methods ask ScreenUtil again at
        // call time.
        screenWidth = ScreenUtil.getScreenWidth(activity);
        screenHeight = ScreenUtil.getScreenHeight(activity);
    }

    /**
     * The ball uses a sub panel window and the zone a panel window of the activity;
     * FLAG_NOT_FOCUSABLE with FLAG_NOT_TOUCH_MODAL passes keys and outside touches on to the
     * activity.
     */
    private void initLayoutParams() {
        // 悬浮球窗口参数
        ballParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.RGBA_8888);
        ballParams.gravity = Gravity.TOP | Gravity.LEFT;

        // 设置初始位置
        int lastX = SdkPrefs.getFwLastX(activity) > screenWidth / 2 ? screenWidth : 0;
        int lastY = SdkPrefs.getFwLastY(activity);
        ballParams.x = lastX;
        ballParams.y = lastY;

        // 隐藏区域窗口参数(屏幕底部)
        hideParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.RGBA_8888);
        // The zone window sits at the bottom and spans the full screen width.
        hideParams.gravity = Gravity.BOTTOM;
        hideParams.width = screenWidth;
        hideParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    /**
     * 移动悬浮球
     */
    private void moveBall(float x, float y) {
        int currentX = ballParams.x;
        int currentY = ballParams.y;
        ballParams.x = (int) x;
        ballParams.y = (int) y;
        // The view must already be attached, which holds for calls during a drag and a release.
        windowManager.updateViewLayout(ballView, ballParams);
    }

    /**
     * 显示悬浮球
     */
    public void show() {
        // Runs only when the ball is not already showing and the prefs switch is on; the hide
        // dialog's onHide turns that switch off.
        if (!isShown && SdkPrefs.getFwBallSwitch(activity)) {
            isShown = true;

            int lastX = SdkPrefs.getFwLastX(activity);
            int lastY = SdkPrefs.getFwLastY(activity);

            // 恢复位置
            int xx = lastX > screenWidth / 2 ? screenWidth : 0;
            // After a close through the dialog the ball returns at half the screen height instead
            // of the saved y; the flag is cleared so this happens once.
            int yy = SdkPrefs.getFwBallRecoverFromClose(activity) ? ScreenUtil.getScreenHeight(activity) / 2 : lastY;
            SdkPrefs.setFwBallRecoverFromClose(activity, false);
            ballParams.x = xx;
            ballParams.y = yy;
            // The ball is added, the idle timer starts, and then the full logo is shown.
            windowManager.addView(ballView, ballParams);
            autoCollapseTimer.start();
            setCollapsed(false);
        }
    }

    /**
     * 隐藏悬浮球
     */
    public void dismiss() {
        autoCollapseTimer.cancel();

        // Saves the position even when the ball is not showing; after a release, x holds the
        // snapped edge value.
        SdkPrefs.setFwLastX(activity, ballParams.x);
        SdkPrefs.setFwLastY(activity, ballParams.y);

        if (isShown) {
            isShown = false;
            windowManager.removeView(ballView);
        }
    }

    /**
     * 分离悬浮球(仅从窗口移除，不销毁视图)
     */
    public void detach() {
        // Unlike dismiss, this saves no position.
        autoCollapseTimer.cancel();
        if (isShown) {
            isShown = false;
            windowManager.removeView(ballView);
        }
    }

    /**
     * 设置悬浮球收缩/展开状态
     */
    private void setCollapsed(final boolean isCollapse) {
        if (isCollapse) {
            logoImage.setVisibility(View.GONE);
            outImage.setVisibility(View.GONE);

            // A ball on the right half shows the left-pointing tab, and one on the left half shows
            // the right one.
            if (ballParams.x > ScreenUtil.getScreenWidth(activity) / 2) {
                leftImage.setVisibility(View.VISIBLE);
                rightImage.setVisibility(View.GONE);
                leftImage.setAlpha(100);
            } else {
                leftImage.setVisibility(View.GONE);
                rightImage.setVisibility(View.VISIBLE);
                rightImage.setAlpha(100);
            }

            isCollapsed = true;
            // Stops any pending run, so a collapse from elsewhere is not followed by a second one.
            autoCollapseTimer.cancel();
        } else {
            logoImage.setVisibility(View.VISIBLE);
            outImage.setVisibility(View.VISIBLE);

            leftImage.setVisibility(View.GONE);
            rightImage.setVisibility(View.GONE);

            isCollapsed = false;
        }
        // updateViewLayout throws when the view is not attached to the window manager; the catch
        // only prints the trace so that case cannot crash the app.
        try {
            windowManager.updateViewLayout(ballView, ballParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 播放收缩动画并隐藏
     */
    private void playCollapseAnimation() {
        // Fades and shrinks the logo to 0.8 over 100 ms, pivoting at 80% of its width and height;
        // fill-after keeps the last frame.
        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        animationSet.setDuration(100);
        animationSet.setFillAfter(true);

        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 0.8f, 1f, 0.8f, Animation.RELATIVE_TO_SELF, 0.8f, Animation.RELATIVE_TO_SELF, 0.8f);
        scaleAnimation.setDuration(100);
        scaleAnimation.setFillAfter(true);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(scaleAnimation);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (callback != null) {
                    callback.onCollapseStart();
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal happens only after the animation, through dismiss, which also saves the
                // position.
                dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Only the logo animates, so the outer ring is hidden at once.
        outImage.setVisibility(View.GONE);
        logoImage.startAnimation(animationSet);
    }

    /**
     * 展开悬浮球
     */
    private void expand() {
        leftImage.setVisibility(View.GONE);
        rightImage.setVisibility(View.GONE);

        logoImage.setVisibility(View.VISIBLE);
        outImage.setVisibility(View.VISIBLE);
        playCollapseAnimation();
    }

    /**
     * 检查是否需要显示隐藏区域
     */
    private void checkDragToHide(float downX, float x, float downY, float y) {
        // Skips all work when the zone is already up or the window params or activity are missing.
        if (isHideViewShown || hideParams == null || activity == null) {
            return;
        }

        boolean needShow = false;
        int dragDistance = 10;
        int dragPadding = 35;
        int w = ScreenUtil.getScreenWidth(activity);
        int h = ScreenUtil.getScreenHeight(activity);

        // After a 12 px move, portrait shows the zone when the horizontal drag exceeds 10 dp or y
        // is not within 35 dp of the top or bottom; landscape swaps the axes. A portrait drag
        // straight down along the left edge ending near the bottom shows no zone.
        if (Math.abs(downX - x) > 12 || Math.abs(downY - y) > 12) {
            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (Math.abs(downY - y) > DimenUtil.dip2px(activity, dragDistance)) {
                    needShow = true;
                } else {
                    if (!(x < DimenUtil.dip2px(activity, dragPadding) ||
                            x > w - DimenUtil.dip2px(activity, dragPadding))) {
                        needShow = true;
                    }
                }
            } else {
                if (Math.abs(downX - x) > DimenUtil.dip2px(activity, dragDistance)) {
                    needShow = true;
                } else {
                    if (!(y < DimenUtil.dip2px(activity, dragPadding) ||
                            y > h - DimenUtil.dip2px(activity, dragPadding))) {
                        needShow = true;
                    }
                }
            }
        }

        if (needShow) {
            // This local shadows the field: it sizes the zone box inside hideView in px, while
            // this.hideParams stays the window params.
            RelativeLayout.LayoutParams hideParams = (RelativeLayout.LayoutParams) hideContentLayout.getLayoutParams();
            hideParams.width = DimenUtil.dip2px(activity, hideWidth);
            hideParams.height = DimenUtil.dip2px(activity, hideHeight);
            hideParams.setMargins(0, 0, 0, DimenUtil.dip2px(activity, hideMargin));

            windowManager.addView(hideView, this.hideParams);
            isHideViewShown = true;
        }
    }

    /**
     * 更新隐藏区域状态
     */
    private void updateHideLayout(float x, float y) {
        // Swaps the icon and text colour depending on whether the raw finger point is inside the
        // zone, then refreshes the zone window.
        if (isHideViewShown && hideParams != null && activity != null) {
            if (isInHideArea(x, y)) {
                hideImage.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_hide_closing", activity));
                hideText.setTextColor(Color.parseColor("#EC6B62"));

                if (canVibrate) {
                    VibrateUtil.vibrate(activity, 50);
                    canVibrate = false;
                }
            } else {
                hideImage.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_hide_close", activity));
                hideText.setTextColor(Color.WHITE);
                canVibrate = true;
            }
            windowManager.updateViewLayout(hideView, hideParams);
        }
    }

    /**
     * 移除隐藏区域
     */
    private void removeHideArea() {
        // Removes the zone only when it was added, keeping isHideViewShown in step with the
        // window.
        if (hideParams != null && isHideViewShown) {
            windowManager.removeView(hideView);
            isHideViewShown = false;
        }
    }

    /**
     * 触摸释放处理
     */
    private void onRelease(float x, float y) {
        // Dropped inside the zone: the zone and ball go away, and the dialog either turns the
        // switch off with the recover flag set, or, on cancel, shows the ball again.
        if (isInHideArea(x, y)) {
            removeHideArea();
            dismiss();
            if (dialog == null) {
                dialog = new HideTipsDialog(activity, new HideTipsDialog.HideTipsCallback() {
                    @Override
                    public void onHide() {
                        SdkPrefs.setFwBallSwitch(activity, false);
                        SdkPrefs.setFwBallRecoverFromClose(activity, true);
                    }

                    @Override
                    public void onCancel() {
                        show();
                    }
                }).showAnim(new ShakeVertical()).dismissAnim(new ZoomOutExit()).dimEnabled(true);
            }

            // A dialog still showing is dismissed first so the following show starts it fresh.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            dialog.show();
        } else {
            removeHideArea();
            // Snaps to the nearer side edge: with a width of 1080, an x of 600 goes to 1080 and
            // 400 goes to 0; the idle timer then restarts.
            int goalX = ballParams.x > ScreenUtil.getScreenWidth(activity) / 2 ?
                    ScreenUtil.getScreenWidth(activity) : 0;

            moveBall(goalX, ballParams.y);

            autoCollapseTimer.start();
        }
    }

    /**
     * 检查是否在隐藏区域内
     */
    private boolean isInHideArea(float x, float y) {
        // The zone spans half its width either side of the screen centre and ends m above the
        // bottom edge; all bounds are exclusive. With a 1080 × 1920 screen and w, h, m of 390, 270
        // and 90 px, a hit needs 345 < x < 735 and 1560 < y < 1830.
        int w = DimenUtil.dip2px(activity, hideWidth);
        int h = DimenUtil.dip2px(activity, hideHeight);
        int m = DimenUtil.dip2px(activity, hideMargin);

        int area1 = ScreenUtil.getScreenWidth(activity) / 2 - w / 2;
        int area2 = ScreenUtil.getScreenWidth(activity) / 2 + w / 2;
        int area3 = ScreenUtil.getScreenHeight(activity) - h - m;
        int area4 = h + area3;
        return x > area1 && x < area2 && y > area3 && y < area4;
    }

    /**
     * 加载悬浮球图片
     */
    private void loadImages() {
        // Each icon loads only when its UiConfig URL is non-empty; otherwise the layout's own
        // image stays, and failed loads are ignored.
        if (!TextUtils.isEmpty(UiConfig.floatFullIcon)) {
            ImageLoader.getInstance(activity).loadImage(UiConfig.floatFullIcon, logoImage, new ImageCallback() {
                @Override
                public void onSuccess(ImageView imageView, Bitmap bitmap, String url) {
                    // Sets the bitmap on the view handed back, which is the view the load was
                    // started for.
                    if (imageView != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onFailure(ImageView imageView, String url, String msg) {

                }
            });
        }

        if (!TextUtils.isEmpty(UiConfig.floatLeftIcon)) {
            ImageLoader.getInstance(activity).loadImage(UiConfig.floatLeftIcon, leftImage, new ImageCallback() {
                @Override
                public void onSuccess(ImageView imageView, Bitmap bitmap, String url) {
                    if (imageView != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onFailure(ImageView imageView, String url, String msg) {

                }
            });
        }

        if (!TextUtils.isEmpty(UiConfig.floatRightIcon)) {
            ImageLoader.getInstance(activity).loadImage(UiConfig.floatRightIcon, rightImage, new ImageCallback() {
                @Override
                public void onSuccess(ImageView imageView, Bitmap bitmap, String url) {
                    if (imageView != null) {
                        imageView.setImageBitmap(bitmap);
                    }
                }

                @Override
                public void onFailure(ImageView imageView, String url, String msg) {

                }
            });
        }
    }

    /**
     * onCollapseStart fires as the collapse animation begins, before the ball is removed.
     */
    public interface FloatingBallCallback {
        void onCollapseStart(); // 开始收缩回调
    }
}
