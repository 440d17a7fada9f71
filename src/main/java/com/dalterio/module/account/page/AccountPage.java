/*
 * Builds the account registration screen and registers through the login presenter, which reports
 * back through the LoginView methods. On each bind it asks the server for a suggested user name
 * and fills the name field only if that field is still empty. The register button checks the name
 * and password before handing both to the presenter. Back and the agreement link use showPage,
 * while the phone button uses replacePage; the agreement link first records this page as the
 * agreement page's close target. The presenter is started in bindListeners and told to load in
 * getContent.
 */
package com.dalterio.module.account.page;

import android.app.Activity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalterio.framework.config.UrlConfig;
import com.dalterio.framework.net.ApiResponse;
import com.dalterio.framework.net.ResultCallback;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.module.account.LoginPageManager;
import com.dalterio.module.account.contract.login.LoginPresenter;
import com.dalterio.module.account.contract.login.LoginView;
import com.dalterio.module.account.data.BindService;
import com.dalterio.module.account.page.base.BasePage;
import com.dalterio.module.account.presenter.LoginPresenterImpl;

import org.json.JSONObject;

/**
 * 帐号注册页：服务端推荐一个帐号名，注册成功即登录
 */
public class AccountPage extends BasePage implements LoginView {

    /**
     * Created once in the constructor with this page as its view; start runs again on every bind.
     */
    private LoginPresenter presenter;

    private EditText nameInput;
    private EditText pwdInput;
    private ImageButton backButton;
    private ImageButton eyeButton;
    private Button registerButton;
    private Button phoneButton;
    private TextView agreementText;

    /**
     * True while the password field shows plain text; the eye button flips it.
     */
    private boolean pwdVisible = false;

    public AccountPage(Activity activity, LoginPageManager pageManager) {
        super(activity, pageManager);
        presenter = new LoginPresenterImpl(this);
    }

    @Override
    protected View createView() {
        View root = LayoutInflater.from(activity).inflate(ResourceUtil.getLayout("rsdk_user_register_account_layout", activity), null);
        backButton = root.findViewById(ResourceUtil.getId("rsdk_user_ra_back_btn", activity));
        nameInput = root.findViewById(ResourceUtil.getId("rsdk_user_ra_name_et", activity));
        pwdInput = root.findViewById(ResourceUtil.getId("rsdk_user_ra_pwd_et", activity));
        eyeButton = root.findViewById(ResourceUtil.getId("rsdk_user_ra_pwd_eye_ibtn", activity));
        registerButton = root.findViewById(ResourceUtil.getId("rsdk_user_ra_register_btn", activity));
        phoneButton = root.findViewById(ResourceUtil.getId("rsdk_user_ra_phone_btn", activity));
        agreementText = root.findViewById(ResourceUtil.getId("rsdk_user_ra_agreement_tv", activity));
        return root;
    }

    @Override
    protected void bindListeners() {
        // bindListeners also runs from BasePage.onResume, so start and the name request repeat on
        // every resume, not just on creation.
        presenter.start();
        suggestName();

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageManager.showPage(LoginPageManager.LOGIN_PAGE);
            }
        });
        phoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageManager.replacePage(LoginPageManager.PHONE_PAGE);
            }
        });
        agreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Written before the agreement page is shown, so that page knows to return to the
                // account page when it closes.
                UserAgreementPage.closeTarget = LoginPageManager.ACCOUNT_PAGE;
                pageManager.showPage(LoginPageManager.AGREEMENT_PAGE);
            }
        });

        // Reset on each bind so the flag agrees with the closed-eye icon set on the next line.
        pwdVisible = false;
        eyeButton.setImageResource(ResourceUtil.getDrawable("rsdk_user_eyes_close", activity));
        eyeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwdVisible = !pwdVisible;
                // The flag has already been flipped here: false selects the masking password
                // variation, and true selects the visible-password variation with the open-eye
                // icon.
                if (!pwdVisible) {
                    pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    eyeButton.setImageResource(ResourceUtil.getDrawable("rsdk_user_eyes_close", activity));
                } else {
                    pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    eyeButton.setImageResource(ResourceUtil.getDrawable("rsdk_user_eyes_open", activity));
                }
                // Puts the cursor back at the end of the current text after the input type
                // changes.
                pwdInput.setSelection(pwdInput.getText().length());
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields are trimmed, so whitespace-only input counts as empty and is
                // rejected. The name is checked before the password, so at most one toast shows.
                String name = nameInput.getText().toString().trim();
                String pwd = pwdInput.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    showToast("请输入您的用户名！");
                } else if (TextUtils.isEmpty(pwd)) {
                    showToast("请输入您的密码！");
                } else {
                    // Only starts the request; the outcome comes back through the presenter's
                    // LoginView callbacks.
                    presenter.register(name, pwd);
                    hideKeyboard();
                }
            }
        });
    }

    // 向服务端取一个可用的帐号名填入
    private void suggestName() {
        // Sends a null body to the account-name URL; the reply data must be a JSON object with a
        // uname field.
        BindService.request(activity, UrlConfig.getAccountUrl, null, new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                try {
                    String name = new JSONObject(response.data).getString("uname");
                    // Fills only an empty field, so a name the user typed before the reply
                    // arrived, or one kept across a resume, is not overwritten. The cursor then
                    // goes after the last character, e.g. position 6 for a 6-character name.
                    if (TextUtils.isEmpty(nameInput.getText())) {
                        nameInput.setText(name);
                        nameInput.setSelection(name.length());
                    }
                } catch (Exception e) {
                    // Unparsable data or an absent uname is only logged; the field keeps what it
                    // had.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                showToast(msg);
            }
        });
    }

    @Override
    public Object getContent() {
        // Tells the presenter the page is going away before the base class hides the keyboard and
        // returns this page.
        presenter.load();
        return super.getContent();
    }
}
