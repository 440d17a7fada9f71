/*
 * Presents the login form, filled in from the first saved account in the stored history, with a
 * popup list of saved accounts whenever any exist. Login input is checked locally for an empty
 * name and then an empty password before presenter.login is called. Focus listeners swap the user
 * and lock icons, the eye button toggles password masking, and two buttons hand control to the
 * "pwdMain" and "phone" pages. getContent calls presenter.load through prepare before the base
 * content is returned.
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
import android.widget.ImageView;

import com.dalterio.framework.util.DimenUtil;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.module.account.AccountListPopup;
import com.dalterio.module.account.LoginPageManager;
import com.dalterio.module.account.contract.login.LoginPresenter;
import com.dalterio.module.account.contract.login.LoginView;
import com.dalterio.module.account.bean.AccountInfo;
import com.dalterio.module.account.presenter.LoginPresenterImpl;
import com.dalterio.module.account.data.AccountHistory;
import com.dalterio.module.account.page.base.BasePage;

import java.util.ArrayList;

public class LoginPage extends BasePage implements LoginView {

    private LoginPresenter presenter;

    private EditText userNameInput;
    private EditText pwdInput;

    private Button findPwdButton;
    private Button registerButton;
    private Button loginButton;

    private ImageButton eyeButton;
    private ImageButton extendsButton;

    private ImageView userIcon;
    private ImageView lockIcon;

    private View userNameLine;

    private AccountListPopup accountPopup;

    private boolean pwdVisible = false;

    /**
     * Read from AccountHistory when listeners are bound; index 0 supplies the filled-in
     * credentials and the whole list feeds the popup.
     */
    private ArrayList<AccountInfo> savedAccounts;

    public LoginPage(Activity activity, LoginPageManager pageManager) {
        super(activity, pageManager);
        setPresenter(new LoginPresenterImpl(this));
    }

    public void setPresenter(LoginPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected View createView() {
        View root = LayoutInflater.from(activity).inflate(ResourceUtil.getLayout("rsdk_user_login_layout", activity), null);
        extendsButton = root.findViewById(ResourceUtil.getId("rsdk_user_login_extends_ibtn", activity));
        eyeButton = root.findViewById(ResourceUtil.getId("rsdk_user_login_eyes_ibtn", activity));
        loginButton = root.findViewById(ResourceUtil.getId("rsdk_user_login_login_btn", activity));
        findPwdButton = root.findViewById(ResourceUtil.getId("rsdk_user_find_pwd_btn", activity));
        registerButton = root.findViewById(ResourceUtil.getId("rsdk_user_login_registr_btn", activity));
        userNameInput = root.findViewById(ResourceUtil.getId("rsdk_user_login_user_name_et", activity));
        pwdInput = root.findViewById(ResourceUtil.getId("rsdk_user_login_user_pwd_et", activity));
        userNameLine = root.findViewById(ResourceUtil.getId("rsdk_user_login_user_name_line", activity));
        userIcon = root.findViewById(ResourceUtil.getId("rsdk_user_login_normal_people_img", activity));
        lockIcon = root.findViewById(ResourceUtil.getId("rsdk_user_login_lock_img", activity));
        return root;
    }

    @Override
    protected void bindListeners() {
        presenter.start();
        userNameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        savedAccounts = AccountHistory.getAccountList(activity);
        // Null and empty lists are treated alike: both fields are cleared and the dropdown button
        // is hidden, with no click listener set on it in that case.
        if (savedAccounts != null && !savedAccounts.isEmpty()) {
            userNameInput.setText(savedAccounts.get(0).getUserName());
            pwdInput.setText(savedAccounts.get(0).getPassword());
            // Caret goes to the end of the filled-in name.
            userNameInput.setSelection(userNameInput.getText().length());
            extendsButton.setVisibility(View.VISIBLE);
            extendsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A new popup is built on each click, sized to the current width of the
                    // user-name underline and given the list captured at bind time.
                    accountPopup = new AccountListPopup(activity, userNameLine.getWidth(), savedAccounts, false, new AccountListPopup.AccountSelectListener() {
                        @Override
                        public void onAccountSelected(AccountInfo accountInfo) {
                            // Picking an account copies its name and password into the fields,
                            // with both carets at the end.
                            userNameInput.setText(accountInfo.getUserName());
                            userNameInput.setSelection(userNameInput.getText().length());
                            pwdInput.setText(accountInfo.getPassword());
                            pwdInput.setSelection(pwdInput.getText().length());
                        }

                        @Override
                        public void onDismissed() {
                            // On dismiss the history is read again instead of the captured list,
                            // so once no saved accounts remain the form is cleared and the
                            // dropdown hidden.
                            if (AccountHistory.getAccountList(activity) == null || AccountHistory.getAccountList(activity).isEmpty()) {
                                extendsButton.setVisibility(View.GONE);
                                userNameInput.getText().clear();
                                pwdInput.getText().clear();
                            }
                        }

                        @Override
                        public void onAccountDeleted(AccountInfo accountInfo) {
                            // After a delete the fields are filled from the account the popup
                            // passes back, the same way as a selection.
                            userNameInput.setText(accountInfo.getUserName());
                            userNameInput.setSelection(userNameInput.getText().length());
                            pwdInput.setText(accountInfo.getPassword());
                            pwdInput.setSelection(pwdInput.getText().length());
                        }
                    });
                    // Anchored on the underline view, with 15 dp run through DimenUtil.dip2px and
                    // 0 as the last two arguments.
                    accountPopup.show(userNameLine, DimenUtil.dip2px(activity, 15.0F), 0);
                }
            });
        } else {
            userNameInput.getText().clear();
            pwdInput.getText().clear();
            extendsButton.setVisibility(View.GONE);
        }

        userNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Selected icon while focused, plain icon otherwise; the password field below
                // follows the same rule.
                if (hasFocus) {
                    userIcon.setImageResource(ResourceUtil.getDrawable("rsdk_user_people_select", activity));
                } else {
                    userIcon.setImageResource(ResourceUtil.getDrawable("rsdk_user_people", activity));
                }
            }
        });
        pwdInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    lockIcon.setImageResource(ResourceUtil.getDrawable("rsdk_user_pwd_select", activity));
                } else {
                    lockIcon.setImageResource(ResourceUtil.getDrawable("rsdk_user_pwd", activity));
                }
            }
        });

        // Each bind starts the toggle at hidden and sets the closed-eye icon, whatever state was
        // shown before.
        pwdVisible = false;
        eyeButton.setImageResource(ResourceUtil.getDrawable("rsdk_user_eyes_close", activity));
        eyeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flip first, then the branch reads the new state: false masks the password, true
                // shows it.
                if (pwdVisible) {
                    pwdVisible = false;
                } else {
                    pwdVisible = true;
                }

                if (!pwdVisible) {
                    pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    eyeButton.setImageResource(ResourceUtil.getDrawable("rsdk_user_eyes_close", activity));
                } else {
                    pwdInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    eyeButton.setImageResource(ResourceUtil.getDrawable("rsdk_user_eyes_open", activity));
                }

                // Caret back to the end after the input type change.
                pwdInput.setSelection(pwdInput.getText().length());
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are trimmed, so a name of only spaces is rejected as empty; the password
                // is checked only once the name passes.
                String name = userNameInput.getText().toString().trim();
                String pwd = pwdInput.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    showToast("请输入您的用户名！");
                } else {
                    if (TextUtils.isEmpty(pwd)) {
                        showToast("请输入您的密码！");
                    } else {
                        // The keyboard is hidden only when a login request is actually made.
                        presenter.login(name, pwd);
                        hideKeyboard();
                    }
                }
            }
        });
        findPwdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageManager.replacePage("pwdMain");
            }
        });
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageManager.replacePage("phone");
            }
        });
    }

    @Override
    public Object getContent() {
        // Each content request reloads through the presenter before the base content is returned.
        return prepare();
    }

    public LoginPage prepare() {
        presenter.load();
        // The cast needs the base class to return this page itself.
        return (LoginPage) super.getContent();
    }
}
