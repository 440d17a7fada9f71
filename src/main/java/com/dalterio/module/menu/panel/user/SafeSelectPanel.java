/*
 * Shows one row for the phone and one for the email. The label and click target of each row depend
 * on the bind info that the presenter delivers through showCredentials. initView wires the clicks
 * and requests that info, onShown requests it again each time the panel reappears, and
 * onRequestClose stops the presenter. A click goes through select, which opens the bind page for
 * an empty contact or the change page for a filled one, handing over the type through static
 * fields on those panels.
 */
package com.dalterio.module.menu.panel.user;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.module.contract.BindContract;
import com.dalterio.module.floatmenu.BasePage;
import com.dalterio.module.floatmenu.UserCenterPanel;
import com.dalterio.module.menu.panel.base.ActivityResultListener;
import com.dalterio.module.model.Credentials;

/**
 * 选择绑定手机还是邮箱：未绑定的直接去绑定，已绑定的先验证旧的再更换
 */
public class SafeSelectPanel extends ActivityResultListener implements BindContract.BindView {

    private RelativeLayout backLayout;
    private TextView titleText, mobileItem, emailItem;

    // 最近一次读到的绑定信息
    private Credentials credentials;

    private BindContract.BindCallback presenter;

    public SafeSelectPanel(BasePage page) {
        super(page);
        setPresenter(new SafeMainPanel.BindPresenter(activity, this));
    }

    @Override
    public void setPresenter(BindContract.BindCallback presenter) {
        this.presenter = presenter;
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId("rsdk_user_uc_safe_select_layout", activity), null);
        backLayout = (RelativeLayout) view.findViewById(ResourceUtil.getId("rsdk_fw_header_back_rl", activity));
        titleText = (TextView) view.findViewById(ResourceUtil.getId("rsdk_fw_header_title_tv", activity));
        mobileItem = (TextView) view.findViewById(ResourceUtil.getId("rsdk_user_uc_ss_mobile_tv", activity));
        emailItem = (TextView) view.findViewById(ResourceUtil.getId("rsdk_user_uc_ss_email_tv", activity));
        return view;
    }

    @Override
    protected void initView() {
        titleText.setText(ResourceUtil.getStringId("rsdk_user_uc_ss_title", activity));
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page.handleBack(true);
            }
        });
        mobileItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select("mobile");
            }
        });
        emailItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                select("email");
            }
        });
        presenter.start();
        presenter.loadBindInfo();
    }

    /**
     * type is "mobile" or "email"; only "email" picks the email field, so any other value reads
     * the mobile slot.
     */
    private void select(String type) {
        // A click before the bind info arrives only shows a toast and requests the info again, so
        // the user must click once more after it loads.
        if (credentials == null) {
            showToast("正在读取绑定信息，请稍候");
            presenter.loadBindInfo();
            return;
        }
        String bound = "email".equals(type) ? credentials.email : credentials.mobile;
        UserCenterPanel userCenter = (UserCenterPanel) page;
        if (TextUtils.isEmpty(bound)) {
            // The choice reaches the next page through static fields, so they are set before
            // openPage. changeBound is reset to false here because a static value left from an
            // earlier flow would otherwise still be in place.
            SafeBindPanel.bindType = type;
            SafeBindPanel.changeBound = false;
            userCenter.openPage(UserCenterPanel.SAFE_BIND);
        } else {
            // The contact is already bound, so the change page opens with only the type set;
            // changeBound is not touched on this path.
            SafeChangeBoundPanel.bindType = type;
            userCenter.openPage(UserCenterPanel.SAFE_CHANGE_BOUND);
        }
    }

    @Override
    public void onShown() {
        presenter.loadBindInfo();
    }

    @Override
    public void onRequestClose() {
        presenter.stop();
    }

    @Override
    public void showHint(String msg) {
        showToast(TextUtils.isEmpty(msg) ? "绑定信息加载失败" : msg);
    }

    @Override
    public void showCredentials(Credentials credentials) {
        this.credentials = credentials;
        // For example, an empty mobile gives "绑定手机", while a bound one is shown inside the label,
        // as in "更换手机（number）".
        mobileItem.setText(TextUtils.isEmpty(credentials.mobile) ? "绑定手机" : "更换手机（" + credentials.mobile + "）");
        emailItem.setText(TextUtils.isEmpty(credentials.email) ? "绑定邮箱" : "更换邮箱（" + credentials.email + "）");
    }
}
