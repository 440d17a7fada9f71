/*
 * Third step of password recovery: the user retypes the full bound mobile or email that the hint
 * shows masked, requests a code, then submits the account and code for checking. Its input comes
 * from the static codeType and target set by PwdSelectPage and from the user name held in
 * PwdSelectPage. A successful code request starts a 60-second countdown that locks the get-code
 * button, and getContent cancels it. A successful check stores the returned token and the user and
 * login names in FindPwdPage's static fields, then replaces this page with the set-password page.
 */
package com.dalterio.module.account.page;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalterio.framework.config.SdkPrefs;
import com.dalterio.framework.config.UrlConfig;
import com.dalterio.framework.net.ApiResponse;
import com.dalterio.framework.net.ResultCallback;
import com.dalterio.framework.util.DeviceDataUtil;
import com.dalterio.framework.util.JsonHelper;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.module.account.LoginPageManager;
import com.dalterio.module.account.data.BindService;
import com.dalterio.module.account.page.base.BasePage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码第三步：输入完整的绑定手机/邮箱并校验验证码，得到重设密码的 token
 */
public class PwdCheckPage extends BasePage {

    // 由 PwdSelectPage 设置："mobile" 或 "email"，以及打码后的显示值
    public static String codeType;
    /**
     * Masked value appended to the hint text; it is read on each bind, so it must be set before
     * this page binds.
     */
    public static String target;

    private TextView hintText;
    private EditText accountInput;
    private EditText codeInput;
    private Button getCodeButton;
    private Button nextButton;
    private ImageButton backButton;

    /**
     * Runs for 60 seconds with a 1-second tick. It starts only after the server accepts a code
     * request, and the button stays disabled until onFinish enables it again.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(1000 * 60, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left, truncated: 45300 ms gives "45 S".
            getCodeButton.setText(String.valueOf(millisUntilFinished / 1000) + " S");
        }

        @Override
        public void onFinish() {
            getCodeButton.setEnabled(true);
            getCodeButton.setText(ResourceUtil.getString("rsdk_user_get_phone_code", activity));
        }
    };

    public PwdCheckPage(Activity activity, LoginPageManager pageManager) {
        super(activity, pageManager);
    }

    @Override
    protected View createView() {
        View root = LayoutInflater.from(activity).inflate(ResourceUtil.getLayout("rsdk_user_find_pwd_check_layout", activity), null);
        backButton = root.findViewById(ResourceUtil.getId("rsdk_user_fpc_back_ibtn", activity));
        hintText = root.findViewById(ResourceUtil.getId("rsdk_user_fpc_hint_tv", activity));
        accountInput = root.findViewById(ResourceUtil.getId("rsdk_user_fpc_account_et", activity));
        codeInput = root.findViewById(ResourceUtil.getId("rsdk_user_fpc_code_et", activity));
        getCodeButton = root.findViewById(ResourceUtil.getId("rsdk_user_fpc_get_code_btn", activity));
        nextButton = root.findViewById(ResourceUtil.getId("rsdk_user_fpc_next_btn", activity));
        return root;
    }

    @Override
    protected void bindListeners() {
        // Picks the email prompt only when codeType equals "email"; any other value, null
        // included, gives the mobile prompt. The combined text is reused as the toast when the
        // account field is empty.
        hintText.setText(ResourceUtil.getString("email".equals(codeType) ? "rsdk_user_find_pwd_input_email"
                : "rsdk_user_find_pwd_input_mobile", activity) + target);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageManager.showPage(LoginPageManager.PWD_SELECT_PAGE);
            }
        });
        getCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = accountInput.getText().toString().trim();
                if (TextUtils.isEmpty(account)) {
                    showToast(hintText.getText().toString());
                } else {
                    // The get-code button stays enabled until the server replies with success, so
                    // it is disabled only on that path.
                    sendCode(account);
                    hideKeyboard();
                }
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = accountInput.getText().toString().trim();
                String code = codeInput.getText().toString().trim();
                if (TextUtils.isEmpty(account)) {
                    showToast(hintText.getText().toString());
                } else if (TextUtils.isEmpty(code)) {
                    showToast("请输入验证码！");
                } else {
                    checkCode(account, code);
                    hideKeyboard();
                }
            }
        });
    }

    private void sendCode(String account) {
        // After the callback it passes the user name from the lookup step, the typed bound value,
        // the fixed purpose "find" and the chosen code type.
        BindService.sendCode(activity, new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                showToast(response.message);
                getCodeButton.setEnabled(false);
                countDownTimer.start();
            }

            @Override
            public void onFailure(int code, String msg) {
                showToast(msg);
            }
        }, PwdSelectPage.userName, account, "find", codeType);
    }

    private void checkCode(String account, String code) {
        String reqData;
        try {
            JSONObject json = new JSONObject();
            json.put("uname", PwdSelectPage.userName);
            json.put("bind_val", account);
            json.put("code", code);
            // The user name, the typed bound value and the code go out as JSON encrypted with the
            // app key from SdkPrefs.
            reqData = DeviceDataUtil.encryptData(json.toString(), SdkPrefs.getAppKey(activity));
        } catch (JSONException e) {
            e.printStackTrace();
            // If building the JSON fails, a toast is shown and no request is sent.
            showToast("make request error.");
            return;
        }
        BindService.request(activity, UrlConfig.checkVcodeUrl, reqData, new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                try {
                    // A reply whose data is not JSON lands in the catch; the page then stays where
                    // it is and nothing is handed on.
                    FindPwdPage.resetToken = JsonHelper.getString(new JSONObject(response.data), "token");
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("data parse error.");
                    return;
                }
                // These static fields are the only way the set-password page receives the names,
                // so they are written before the replace.
                FindPwdPage.userName = PwdSelectPage.userName;
                FindPwdPage.loginNameHint = PwdSelectPage.loginName;
                pageManager.replacePage(LoginPageManager.PWD_SET_PAGE);
            }

            @Override
            public void onFailure(int code, String msg) {
                showToast(msg);
            }
        });
    }

    @Override
    public Object getContent() {
        // Stops the countdown when the page is torn down, so ticks no longer update this page's
        // button.
        countDownTimer.cancel();
        return super.getContent();
    }
}
