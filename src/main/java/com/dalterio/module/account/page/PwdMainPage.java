/*
 * First step of password recovery: the user enters an account name, which goes to the
 * find-password URL in a body built by AccountStore. The reply's uname, vname, mobile and email
 * are copied into PwdSelectPage's static fields. The page is then replaced by the select page when
 * at least one binding exists, or by the cannot page when both are empty. The back button returns
 * to the login page.
 */
package com.dalterio.module.account.page;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.dalterio.framework.config.UrlConfig;
import com.dalterio.framework.net.ApiResponse;
import com.dalterio.framework.net.ResultCallback;
import com.dalterio.framework.util.JsonHelper;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.module.account.AccountStore;
import com.dalterio.module.account.LoginPageManager;
import com.dalterio.module.account.data.BindService;
import com.dalterio.module.account.page.base.BasePage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码第一步：输入帐号，查询帐号绑定的手机/邮箱
 */
public class PwdMainPage extends BasePage {

    private EditText nameInput;
    private Button nextButton;
    private ImageButton backButton;

    public PwdMainPage(Activity activity, LoginPageManager pageManager) {
        super(activity, pageManager);
    }

    @Override
    protected View createView() {
        View root = LayoutInflater.from(activity).inflate(ResourceUtil.getLayout("rsdk_user_find_pwd_main_layout", activity), null);
        backButton = root.findViewById(ResourceUtil.getId("rsdk_user_fpm_back_ibtn", activity));
        nameInput = root.findViewById(ResourceUtil.getId("rsdk_user_fpm_name_et", activity));
        nextButton = root.findViewById(ResourceUtil.getId("rsdk_user_fpm_next_btn", activity));
        return root;
    }

    @Override
    protected void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageManager.showPage(LoginPageManager.LOGIN_PAGE);
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameInput.getText().toString().trim();
                // A trimmed, whitespace-only name shows the toast and sends nothing.
                if (TextUtils.isEmpty(name)) {
                    showToast("请输入您的用户名！");
                } else {
                    checkAccount(name);
                    hideKeyboard();
                }
            }
        });
    }

    private void checkAccount(String name) {
        String reqData;
        try {
            reqData = AccountStore.buildAccountCheckBody(activity, name);
        } catch (JSONException e) {
            e.printStackTrace();
            // If building the request body fails, a toast is shown and no request is made.
            showToast("make request error.");
            return;
        }
        BindService.request(activity, UrlConfig.findPwdUrl, reqData, new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                try {
                    JSONObject data = new JSONObject(response.data);
                    // All four fields are written before any page switch, because the following
                    // pages read them during their own bind.
                    PwdSelectPage.userName = JsonHelper.getString(data, "uname");
                    PwdSelectPage.loginName = JsonHelper.getString(data, "vname");
                    PwdSelectPage.mobile = JsonHelper.getString(data, "mobile");
                    PwdSelectPage.email = JsonHelper.getString(data, "email");
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("data parse error.");
                    return;
                }
                // Both values empty, e.g. mobile "" and email "", means there is no way to receive
                // a code, so the cannot page is shown. One non-empty value is enough for the
                // select page, which hides the button for the other.
                if (TextUtils.isEmpty(PwdSelectPage.mobile) && TextUtils.isEmpty(PwdSelectPage.email)) {
                    pageManager.replacePage(LoginPageManager.PWD_CANNOT_PAGE);
                } else {
                    pageManager.replacePage(LoginPageManager.PWD_SELECT_PAGE);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                showToast(msg);
            }
        });
    }
}
