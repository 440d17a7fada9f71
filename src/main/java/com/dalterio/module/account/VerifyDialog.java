/*
 * Shows a non-cancelable popup with the account name and a tip, then reports once to
 * OnVerifyResult, either from the switch button or from a main-thread timer. Each show schedules
 * the timer in setUiBeforeShow. finish marks the dialog done, dismisses it and then calls the
 * listener. dismiss always drops pending timer callbacks, so a dialog closed from outside reports
 * nothing.
 */
package com.dalterio.module.account;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.framework.view.dialog.BaseDialog;

/**
 * 登录提示框。自动登录模式：显示“正在登录”与切换帐号按钮，稍后自动继续；
 * 否则为登录成功的欢迎提示，稍后自动关闭。
 */
public class VerifyDialog extends BaseDialog<VerifyDialog> {
    /**
     * Wait before continuing on its own: 2 s when the switch button is shown, 1.5 s for the
     * welcome tip alone.
     */
    private static final long AUTO_LOGIN_DELAY_MS = 2000;
    private static final long WELCOME_DELAY_MS = 1500;

    public interface OnVerifyResult {
        // result 为 true 表示点击了切换帐号
        void onResult(boolean result);
    }

    private boolean autoLoginMode;
    private String vname;
    private OnVerifyResult listener;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by the first finish call, so the button and the timer cannot both report a result.
     */
    private boolean finished = false;

    private TextView nameText;
    private TextView tipsText;
    private Button switchButton;

    public VerifyDialog(Activity activity, boolean autoLoginMode, String vname, OnVerifyResult listener) {
        super(activity, true);
        this.autoLoginMode = autoLoginMode;
        this.vname = vname;
        this.listener = listener;
    }

    @Override
    public View onCreateView() {
        // The layout and view ids are looked up by resource name through ResourceUtil.
        View view = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId("rsdk_user_verify_layout", mContext), null);
        nameText = (TextView) view.findViewById(ResourceUtil.getId("rsdk_user_verify_name_tv", mContext));
        tipsText = (TextView) view.findViewById(ResourceUtil.getId("rsdk_user_verify_tips_tv", mContext));
        switchButton = (Button) view.findViewById(ResourceUtil.getId("rsdk_user_verify_switch_btn", mContext));
        // Back and outside taps cannot close the dialog; setCanceledOnTouchOutside(false) does not
        // re-enable cancelling.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        return view;
    }

    @Override
    public void setUiBeforeShow() {
        nameText.setText(vname);
        tipsText.setText(ResourceUtil.getString(autoLoginMode ? "rsdk_user_auto_login_tips" : "rsdk_user_welcome_tips", mContext));
        switchButton.setVisibility(autoLoginMode ? View.VISIBLE : View.GONE);
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(true);
            }
        });
        // The timer is posted on every show; when it fires, finish reports false unless the button
        // already reported.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish(false);
            }
        }, autoLoginMode ? AUTO_LOGIN_DELAY_MS : WELCOME_DELAY_MS);
    }

    // 被外部关闭（如重新登录）时不再自动回调
    @Override
    public void dismiss() {
        // A null token removes every pending callback on this handler, including the timer from
        // setUiBeforeShow.
        handler.removeCallbacksAndMessages(null);
        super.dismiss();
    }

    private void finish(boolean switchAccount) {
        if (finished) {
            return;
        }
        finished = true;
        // Dismissing first removes the timer; the listener then gets true for the switch button or
        // false for the timer.
        dismiss();
        listener.onResult(switchAccount);
    }
}
