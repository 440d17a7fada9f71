/*
 * Account switch screen. On each bind it loads the saved account list and the last stored account,
 * falling back to the first list entry, and shows that account's user name. The expand button
 * opens a popup over the list that changes the selection. The login button sends the selected
 * account's vname and stored password to the login presenter, or goes to the login page when
 * nothing is selected. The presenter is started on bind and told to load in getContent.
 */
package com.dalterio.module.account.page;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalterio.framework.util.DimenUtil;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.module.account.AccountListPopup;
import com.dalterio.module.account.AccountStore;
import com.dalterio.module.account.LoginPageManager;
import com.dalterio.module.account.bean.AccountInfo;
import com.dalterio.module.account.contract.login.LoginPresenter;
import com.dalterio.module.account.contract.login.LoginView;
import com.dalterio.module.account.data.AccountHistory;
import com.dalterio.module.account.page.base.BasePage;
import com.dalterio.module.account.presenter.LoginPresenterImpl;

import java.util.ArrayList;

/**
 * 切换帐号页：选择一个保存的帐号进入游戏，或使用其它帐号登录
 */
public class SwitchPage extends BasePage implements LoginView {

    private LoginPresenter presenter;

    private TextView nameText;
    private ImageButton extendsButton;
    private View nameLine;
    private Button loginButton;
    private Button otherButton;

    /**
     * Reloaded from AccountHistory on each bind. The same list object is passed to the popup and
     * checked for emptiness when the popup closes.
     */
    private ArrayList<AccountInfo> savedAccounts;
    /**
     * The account the login button uses; null when nothing is saved.
     */
    private AccountInfo selected;

    public SwitchPage(Activity activity, LoginPageManager pageManager) {
        super(activity, pageManager);
        presenter = new LoginPresenterImpl(this);
    }

    @Override
    protected View createView() {
        View root = LayoutInflater.from(activity).inflate(ResourceUtil.getLayout("rsdk_user_switch_layout", activity), null);
        nameText = root.findViewById(ResourceUtil.getId("rsdk_user_sw_name_tv", activity));
        extendsButton = root.findViewById(ResourceUtil.getId("rsdk_user_sw_extends_ibtn", activity));
        nameLine = root.findViewById(ResourceUtil.getId("rsdk_user_sw_name_line", activity));
        loginButton = root.findViewById(ResourceUtil.getId("rsdk_user_sw_login_btn", activity));
        otherButton = root.findViewById(ResourceUtil.getId("rsdk_user_sw_other_btn", activity));
        return root;
    }

    @Override
    protected void bindListeners() {
        presenter.start();
        savedAccounts = AccountHistory.getAccountList(activity);
        selected = AccountStore.loadSavedAccount(activity);
        // The stored account takes priority. Only when it is null does the first history entry
        // replace it; with an empty list the selection stays null and the name text is left as it
        // was.
        if (selected == null && !savedAccounts.isEmpty()) {
            selected = savedAccounts.get(0);
        }
        if (selected != null) {
            nameText.setText(selected.getUserName());
        }

        extendsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup width is the current width of the underline view, so it lines up with
                // the name row. It is shown at that view with 15 dp, converted to pixels, and 0 as
                // its offsets.
                new AccountListPopup(activity, nameLine.getWidth(), savedAccounts, false, new AccountListPopup.AccountSelectListener() {
                    @Override
                    public void onAccountSelected(AccountInfo info) {
                        selected = info;
                        nameText.setText(info.getUserName());
                    }

                    @Override
                    public void onDismissed() {
                        // A list that is empty when the popup closes leaves nothing to switch to,
                        // so the page moves to the login page.
                        if (savedAccounts.isEmpty()) {
                            pageManager.showPage(LoginPageManager.LOGIN_PAGE);
                        }
                    }

                    @Override
                    public void onAccountDeleted(AccountInfo info) {
                        selected = info;
                        nameText.setText(info.getUserName());
                    }
                }).show(nameLine, DimenUtil.dip2px(activity, 15.0F), 0);
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no selection, e.g. an empty history and no stored account, the button goes
                // to the login page instead of calling the presenter.
                if (selected == null) {
                    pageManager.showPage(LoginPageManager.LOGIN_PAGE);
                } else {
                    // Logs in with the vname and password stored on the account, not with the user
                    // name shown in the text view.
                    presenter.login(selected.getVName(), selected.getPwd());
                }
            }
        });
        otherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageManager.showPage(LoginPageManager.LOGIN_PAGE);
            }
        });
    }

    @Override
    public Object getContent() {
        presenter.load();
        return super.getContent();
    }
}
