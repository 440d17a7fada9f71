/*
 * Locks a verification-code button for SECONDS seconds and shows the time left on it. start, reset
 * and cancel share one timer field, so a restart cancels the running timer first.
 */
package com.dalterio.module.menu.panel.user;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 获取验证码按钮的倒计时：发送后 60 秒内不能再点，失败或结束后恢复
 */
class CodeCountdown {

    static final int SECONDS = 60;

    private final Button button;
    private CountDownTimer timer;

    CodeCountdown(Button button) {
        this.button = button;
    }

    void start() {
        cancel();
        button.setEnabled(false);
        timer = new CountDownTimer(SECONDS * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up to whole seconds: 59001 ms left gives (59001 + 999) / 1000 = 60, and
                // any positive remainder shows at least "1s".
                button.setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                reset();
            }
        };
        timer.start();
    }

    void reset() {
        cancel();
        button.setEnabled(true);
        button.setText("获取验证码");
    }

    void cancel() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * 验证码类型由帐号的形式决定：带 @ 的是邮箱，其它按手机号
     */
    static String codeTypeOf(String account) {
        return account != null && account.contains("@") ? "email" : "mobile";
    }
}
