/*
 * Runs phone registration: the user requests an SMS code for a phone number, then submits phone,
 * code and password to the presenter. A sixty-second CountDownTimer relabels the get-code button
 * each second after onCodeSent and restores it when done, with all its UI writes posted through a
 * handler on the main looper. Each bind clears the code and password fields, resets the toggle and
 * calls onFinish directly to put the button in its ready state, while prepare cancels any running
 * countdown before the base content is returned. Other buttons lead to the login, agreement and
 * "account" pages.
 */
package com.dalterio.module.account.page;

import android.app.Activity;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.module.account.LoginPageManager;
import com.dalterio.module.account.contract.registerphone.RegisterPhonePresenter;
import com.dalterio.module.account.contract.registerphone.RegisterPhoneView;
import com.dalterio.module.account.presenter.RegisterPhonePresenterImpl;
import com.dalterio.module.account.page.base.BasePage;

public class RegisterPhonePage extends BasePage implements RegisterPhoneView {

    private RegisterPhonePresenter presenter;
    private EditText phoneInput;
    private EditText codeInput;
    private EditText pwdInput;
    private Button registerButton;
    private Button switchToAccountButton;
    private Button getCodeButton;
    private ImageButton backButton;
    private ImageButton passwordEyeButton;

    private ImageView phoneIcon;
    private ImageView codeIcon;
    private ImageView pwdIcon;
    private TextView agreementText;

    private boolean pwdVisible = false;

    /**
     * Bound to the main looper; the timer callbacks post to it so button changes run on the UI
     * thread.
     */
    private Handler mainHandler;

    public RegisterPhonePage(Activity activity, LoginPageManager pageManager) {
        super(activity, pageManager);
        mainHandler = new Handler(Looper.getMainLooper());
        setPresenter(new RegisterPhonePresenterImpl(this));
    }

    public void setPresenter(RegisterPhonePresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected View createView() {
        View root = LayoutInflater.from(activity).inflate(ResourceUtil.getLayout("rsdk_user_register_phone_layout", activity), null);
        backButton = root.findViewById(ResourceUtil.getId("rsdk_user_rp_back_btn", activity));
        passwordEyeButton = root.findViewById(ResourceUtil.getId("rsdk_user_rp_pwd_see_pwd_ibtn", activity));
        phoneInput = root.findViewById(ResourceUtil.getId("rsdk_user_rp_phone_et", activity));
        codeInput = root.findViewById(ResourceUtil.getId("rsdk_user_rp_code_et", activity));
        pwdInput = root.findViewById(ResourceUtil.getId("rsdk_user_rp_pwd_et", activity));
        registerButton = root.findViewById(ResourceUtil.getId("rsdk_user_rp_register_btn", activity));
        switchToAccountButton = root.findViewById(ResourceUtil.getId("rsdk_user_pr_register_btn", activity));
        getCodeButton = root.findViewById(ResourceUtil.getId("rsdk_user_rp_code_get_code_btn", activity));
        phoneIcon = root.findViewById(ResourceUtil.getId("rsdk_user_rp_phone_img", activity));
        codeIcon = root.findViewById(ResourceUtil.getId("rsdk_user_rp_code_img", activity));
        pwdIcon = root.findViewById(ResourceUtil.getId("rsdk_user_rp_pwd_img", activity));
        agreementText = root.findViewById(ResourceUtil.getId("rsdk_user_rp_agreement_tv", activity));
        return root;
    }

    /**
     * 60000 ms in total with a 1000 ms interval, so onTick fires about once a second; the single
     * instance is reused, so start and cancel always act on the same countdown.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(1000 * 60, 1000) {
        @Override
        public void onTick(final long millisUntilFinished) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Whole seconds by integer division: 59500 ms left shows "59 S", 1500 ms shows
                    // "1 S".
                    getCodeButton.setText(String.valueOf(millisUntilFinished / 1000) + " S");
                }
            });
        }

        @Override
        public void onFinish() {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Reverses onCodeSent: clickable again, grey text, the transparent background
                    // drawable and the label from string resources.
                    getCodeButton.setEnabled(true);
                    getCodeButton.setClickable(true);
                    getCodeButton.setTextColor(Color.parseColor("#999999"));
                    getCodeButton.setBackgroundResource(ResourceUtil.getDrawable("rsdk_btn_bg_tran", activity));
                    getCodeButton.setText(ResourceUtil.getString("rsdk_user_get_phone_code", activity));
                }
            });
        }
    };

    @Override
    protected void bindListeners() {
        presenter.start();
        // Clears state a previous visit may have left: code and password text, the toggle flag and
        // the get-code button.
        pwdInput.getText().clear();
        codeInput.getText().clear();
        pwdInput.getText().clear();
        pwdVisible = false;
        // Called directly, not by the timer, to restore the button at once; it does not stop a
        // countdown already running.
        countDownTimer.onFinish();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageManager.showPage("login");
            }
        });

        // setRawInputType only changes the keyboard type asked of the input method; no digit
        // filter is added, so other characters can still end up in the field.
        phoneInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focused fields get the "select" icon and go back on focus loss; the other two
                // fields work the same way.
                if (hasFocus) {
                    phoneIcon.setImageResource(ResourceUtil.getDrawable("rsdk_user_phone_select", activity));
                } else {
                    phoneIcon.setImageResource(ResourceUtil.getDrawable("rsdk_user_phone", activity));
                }
            }
        });
        pwdInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    pwdIcon.setImageResource(ResourceUtil.getDrawable("rsdk_user_pwd_select", activity));
                } else {
                    pwdIcon.setImageResource(ResourceUtil.getDrawable("rsdk_user_pwd", activity));
                }
            }
        });
        codeInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        codeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    codeIcon.setImageResource(ResourceUtil.getDrawable("rsdk_user_verify_select", activity));
                } else {
                    codeIcon.setImageResource(ResourceUtil.getDrawable("rsdk_user_verify", activity));
                }
            }
        });

        passwordEyeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flip, then the branch reads the new state: false masks the password, true shows
                // it as plain text.
                if (pwdVisible) {
                    pwdVisible = false;
                } else {
                    pwdVisible = true;
                }

                if (!pwdVisible) {
                    pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    passwordEyeButton.setImageResource(ResourceUtil.getDrawable("rsdk_user_eyes_close", activity));
                } else {
                    pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    passwordEyeButton.setImageResource(ResourceUtil.getDrawable("rsdk_user_eyes_open", activity));
                }

                // Caret returns to the end after the input type change.
                pwdInput.setSelection(pwdInput.getText().length());
            }
        });

        agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before showing the agreement page, whose back button reads this static
                // field, so back returns to the phone page.
                UserAgreementPage.closeTarget = LoginPageManager.PHONE_PAGE;
                pageManager.showPage(LoginPageManager.AGREEMENT_PAGE);
            }
        });

        switchToAccountButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageManager.replacePage("account");
            }
        });

        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness of the trimmed number is checked; the button is not locked on
                // click, only once onCodeSent is called back.
                String phone = phoneInput.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    showToast("请输入您的手机号码！");
                } else {
                    presenter.requestCode(phone);
                    hideKeyboard();
                }
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks phone, then code, then password, stopping at the first empty trimmed
                // value with a toast; presenter.register runs and the keyboard hides only when all
                // three are present.
                String phone = phoneInput.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    showToast("请输入您的手机号码！");
                } else {
                    String code = codeInput.getText().toString().trim();
                    if (TextUtils.isEmpty(code)) {
                        showToast("请输入短信验证码！");
                    } else {
                        String pwd = pwdInput.getText().toString().trim();
                        if (TextUtils.isEmpty(pwd)) {
                            showToast("请输入您的密码！");
                        } else {
                            presenter.register(phone, code, pwd);
                            hideKeyboard();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onCodeSent(String notice) {
        showToast(notice);
        // Starts the shared countdown; the lines below set a transparent colour background, turn
        // clickable off and set blue text, and onFinish reverses these.
        countDownTimer.start();
        getCodeButton.setBackgroundColor(Color.TRANSPARENT);
        getCodeButton.setClickable(false);
        getCodeButton.setTextColor(Color.parseColor("#4C8BF5"));
    }

    @Override
    public void onError(String msg) {
        showToast(msg);
    }

    @Override
    public Object getContent() {
        return prepare();
    }

    public RegisterPhonePage prepare() {
        presenter.load();
        // Cancelling stops further ticks and the onFinish callback, so the button keeps whatever
        // the last tick set until onFinish is called again, as bindListeners does.
        countDownTimer.cancel();
        return (RegisterPhonePage) super.getContent();
    }
}
