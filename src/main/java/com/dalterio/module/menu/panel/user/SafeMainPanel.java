/*
 * Shows the account's security status and opens its sub-pages. BindPresenter fetches bind info,
 * builds a Credentials from the fields present and passes it to showCredentials, which writes the
 * three status lines; any failure goes to showHint. The info is loaded in initView and again in
 * onShown, so coming back to this page reloads it. The entries open SAFE_SELECT, CHANGE_PWD and ID
 * through the hosting UserCenterPanel.
 */
package com.dalterio.module.menu.panel.user;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.net.ApiResponse;
import com.dalterio.framework.net.ResultCallback;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.module.contract.BindContract;
import com.dalterio.module.floating.api.AccountApi;
import com.dalterio.module.floatmenu.BasePage;
import com.dalterio.module.floatmenu.UserCenterPanel;
import com.dalterio.module.menu.panel.base.ActivityResultListener;
import com.dalterio.module.model.Credentials;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安全中心：手机、邮箱、实名的绑定状态，绑定/更换、修改密码、实名认证入口
 */
public class SafeMainPanel extends ActivityResultListener implements BindContract.BindView {

    private RelativeLayout backLayout;
    private TextView titleText, mobileText, emailText, idText, bindEntry, pwdEntry;

    private BindContract.BindCallback presenter;

    public SafeMainPanel(BasePage page) {
        super(page);
        setPresenter(new BindPresenter(activity, this));
    }

    @Override
    public void setPresenter(BindContract.BindCallback presenter) {
        this.presenter = presenter;
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId("rsdk_user_uc_safe_main_layout", activity), null);
        backLayout = (RelativeLayout) view.findViewById(ResourceUtil.getId("rsdk_fw_header_back_rl", activity));
        titleText = (TextView) view.findViewById(ResourceUtil.getId("rsdk_fw_header_title_tv", activity));
        mobileText = (TextView) view.findViewById(ResourceUtil.getId("rsdk_user_uc_safe_mobile_tv", activity));
        emailText = (TextView) view.findViewById(ResourceUtil.getId("rsdk_user_uc_safe_email_tv", activity));
        idText = (TextView) view.findViewById(ResourceUtil.getId("rsdk_user_uc_safe_id_tv", activity));
        bindEntry = (TextView) view.findViewById(ResourceUtil.getId("rsdk_user_uc_safe_bind_tv", activity));
        pwdEntry = (TextView) view.findViewById(ResourceUtil.getId("rsdk_user_uc_safe_pwd_tv", activity));
        return view;
    }

    @Override
    protected void initView() {
        titleText.setText(ResourceUtil.getStringId("rsdk_user_uc_safe_title", activity));
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page.handleBack(true);
            }
        });
        bindEntry.setOnClickListener(open(UserCenterPanel.SAFE_SELECT));
        pwdEntry.setOnClickListener(open(UserCenterPanel.CHANGE_PWD));
        // The identity status line doubles as the entry to identity verification.
        idText.setOnClickListener(open(UserCenterPanel.ID));
        presenter.start();
        presenter.loadBindInfo();
    }

    /**
     * Builds one listener per page name. The cast requires the panel to be hosted by a
     * UserCenterPanel.
     */
    private View.OnClickListener open(final String pageName) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((UserCenterPanel) page).openPage(pageName);
            }
        };
    }

    @Override
    public void onShown() {
        // Runs when the panel is shown again, for example when SafeBindPanel calls it after a
        // successful bind, so the status lines reflect the change.
        presenter.loadBindInfo();
    }

    @Override
    public void onRequestClose() {
        presenter.stop();
    }

    /**
     * 绑定信息读取失败
     */
    @Override
    public void showHint(String msg) {
        // Covers a non-200 reply, a transport failure and an unparseable body. An empty message
        // falls back to the fixed load-failure text.
        showToast(TextUtils.isEmpty(msg) ? "绑定信息加载失败" : msg);
    }

    /**
     * 与 AccountInfoPresenter 相同：手机、邮箱、实名分别在 mobile、email、id
     */
    @Override
    public void showCredentials(Credentials credentials) {
        // An empty mobile or email shows the not-bound label. For id, only whether it is non-empty
        // matters; the value itself is not displayed.
        mobileText.setText("手机：" + (TextUtils.isEmpty(credentials.mobile) ? "未绑定" : credentials.mobile));
        emailText.setText("邮箱：" + (TextUtils.isEmpty(credentials.email) ? "未绑定" : credentials.email));
        idText.setText("实名认证：" + (TextUtils.isEmpty(credentials.id) ? "未认证" : "已认证"));
    }

    /**
     * 读取绑定信息（loadBindInfo），结果放进 Credentials 交给 showCredentials，失败走 showHint
     */
    static class BindPresenter implements BindContract.BindCallback {

        private Activity activity;
        private BindContract.BindView listener;

        BindPresenter(Activity activity, BindContract.BindView listener) {
            this.activity = activity;
            this.listener = listener;
        }

        @Override
        public void onCreate() {

        }

        @Override
        public void onDestroy() {

        }

        @Override
        public void loadBindInfo() {
            AccountApi.getBindInfo(activity, new ResultCallback() {
                @Override
                public void onSuccess(ApiResponse response) {
                    // A non-200 reply passes the server message on, which showHint replaces with
                    // its fallback if it is empty.
                    if (response.code != 200) {
                        listener.showHint(response.message);
                        return;
                    }
                    try {
                        Credentials item = new Credentials();
                        JSONObject jsonObject = new JSONObject(response.data);
                        // Each key is optional. A missing one leaves that field unset, and
                        // showCredentials shows it as bound only when it is non-empty.
                        if (jsonObject.has("mobile")) {
                            item.mobile = jsonObject.getString("mobile");
                        }
                        if (jsonObject.has("email")) {
                            item.email = jsonObject.getString("email");
                        }
                        if (jsonObject.has("id")) {
                            item.id = jsonObject.getString("id");
                        }
                        listener.showCredentials(item);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // An unparseable body passes null, so showHint uses its fixed load-failure
                        // text.
                        listener.showHint(null);
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    listener.showHint(errorMsg);
                }
            });
        }
    }
}
