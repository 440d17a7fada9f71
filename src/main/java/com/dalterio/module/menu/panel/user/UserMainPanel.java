/*
 * Fills the user center home page from an AccountInfoPresenter. initView starts the presenter and
 * fires four loads, and the answers come back through the show methods, each updating its own
 * views. onShown repeats the same loads whenever the page comes back into view, and onRequestClose
 * stops the presenter. The entry rows only open other UserCenterPanel pages by name, and the sign
 * button asks the presenter to sign in.
 */
package com.dalterio.module.menu.panel.user;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalterio.framework.image.ImageCallback;
import com.dalterio.framework.image.ImageLoader;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.module.account.binding.AccountInfoPresenter;
import com.dalterio.module.account.data.AccountSettings;
import com.dalterio.module.contract.SettingsContract;
import com.dalterio.module.floatmenu.BasePage;
import com.dalterio.module.floatmenu.UserCenterPanel;
import com.dalterio.module.menu.panel.base.ActivityResultListener;
import com.dalterio.module.model.Credentials;
import com.dalterio.module.model.SettingItem;
import com.dalterio.module.model.ShareItem;

/**
 * 用户中心首页：头像昵称、VIP、余额积分、签到，以及进入其它用户页面的入口
 */
public class UserMainPanel extends ActivityResultListener implements SettingsContract.SettingsView {

    private ImageView avatarImg;
    private TextView nickText, accountText, vipText, vipTipText, balanceText, scoreText, bindText;
    private ProgressBar vipProgress;
    private Button signButton;
    private TextView detailEntry, safeEntry, pwdEntry, idEntry, payEntry, visitorEntry;

    private SettingsContract.SettingsCallback presenter;

    public UserMainPanel(BasePage page) {
        super(page);
        setPresenter(new AccountInfoPresenter(activity, this));
    }

    @Override
    public void setPresenter(SettingsContract.SettingsCallback presenter) {
        this.presenter = presenter;
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId("rsdk_user_uc_main_layout", activity), null);
        avatarImg = (ImageView) view.findViewById(ResourceUtil.getId("rsdk_user_uc_main_avatar_img", activity));
        nickText = (TextView) view.findViewById(ResourceUtil.getId("rsdk_user_uc_main_nick_tv", activity));
        accountText = (TextView) view.findViewById(ResourceUtil.getId("rsdk_user_uc_main_account_tv", activity));
        vipText = (TextView) view.findViewById(ResourceUtil.getId("rsdk_user_uc_main_vip_tv", activity));
        vipProgress = (ProgressBar) view.findViewById(ResourceUtil.getId("rsdk_user_uc_main_vip_pb", activity));
        vipTipText = (TextView) view.findViewById(ResourceUtil.getId("rsdk_user_uc_main_vip_tip_tv", activity));
        balanceText = (TextView) view.findViewById(ResourceUtil.getId("rsdk_user_uc_main_balance_tv", activity));
        scoreText = (TextView) view.findViewById(ResourceUtil.getId("rsdk_user_uc_main_score_tv", activity));
        bindText = (TextView) view.findViewById(ResourceUtil.getId("rsdk_user_uc_main_bind_tv", activity));
        signButton = (Button) view.findViewById(ResourceUtil.getId("rsdk_user_uc_main_sign_btn", activity));
        detailEntry = (TextView) view.findViewById(ResourceUtil.getId("rsdk_user_uc_main_detail_tv", activity));
        safeEntry = (TextView) view.findViewById(ResourceUtil.getId("rsdk_user_uc_main_safe_tv", activity));
        pwdEntry = (TextView) view.findViewById(ResourceUtil.getId("rsdk_user_uc_main_pwd_tv", activity));
        idEntry = (TextView) view.findViewById(ResourceUtil.getId("rsdk_user_uc_main_id_tv", activity));
        payEntry = (TextView) view.findViewById(ResourceUtil.getId("rsdk_user_uc_main_pay_tv", activity));
        visitorEntry = (TextView) view.findViewById(ResourceUtil.getId("rsdk_user_uc_main_visitor_tv", activity));
        return view;
    }

    @Override
    protected void initView() {
        // start is called once here, before the loads below; onShown repeats only the loads.
        presenter.start();
        // The account name is set once from AccountSettings and is not refreshed by onShown.
        accountText.setText(AccountSettings.vname);
        // 只有游客才能绑定帐号
        visitorEntry.setVisibility(AccountSettings.isVisitor ? View.VISIBLE : View.GONE);

        // The avatar and the detail row lead to the same page.
        avatarImg.setOnClickListener(open(UserCenterPanel.USER_DETAIL));
        detailEntry.setOnClickListener(open(UserCenterPanel.USER_DETAIL));
        safeEntry.setOnClickListener(open(UserCenterPanel.SAFE_MAIN));
        pwdEntry.setOnClickListener(open(UserCenterPanel.CHANGE_PWD));
        idEntry.setOnClickListener(open(UserCenterPanel.ID));
        payEntry.setOnClickListener(open(UserCenterPanel.PAY));
        visitorEntry.setOnClickListener(open(UserCenterPanel.VISITOR_BIND));
        signButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.signIn();
            }
        });
        // Reset to the not-signed state, so the button stays usable until showSignedIn(true) is
        // called.
        showSignedIn(false);
        loadData();
    }

    /**
     * Builds a listener that opens the named page; the cast requires the owning page to be a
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

    // 个人信息、VIP、签到状态、绑定信息
    private void loadData() {
        // The four calls are made one after another, without waiting on any reply here.
        presenter.loadBaseInfo();
        presenter.loadVipInfo();
        presenter.checkSignIn();
        presenter.loadBindInfo();
    }

    @Override
    public void onShown() {
        loadData();
    }

    @Override
    public void onRequestClose() {
        presenter.stop();
    }

    @Override
    public void showCredentials(Credentials credentials) {
        // Builds the binding line from whichever contacts are set. Both give "手机：a  邮箱：b" with two
        // spaces between them, email alone gives "邮箱：b", and neither gives the not-bound text.
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(credentials.mobile)) {
            sb.append("手机：").append(credentials.mobile);
        }
        if (!TextUtils.isEmpty(credentials.email)) {
            if (sb.length() > 0) {
                sb.append("  ");
            }
            sb.append("邮箱：").append(credentials.email);
        }
        if (sb.length() == 0) {
            sb.append("未绑定手机或邮箱");
        }
        bindText.setText(sb.toString());
    }

    /**
     * signedIn 为今天是否已签到
     */
    @Override
    public void showSignedIn(boolean signedIn) {
        // Once signed in, the button is disabled so the sign request cannot be sent again from
        // here.
        signButton.setEnabled(!signedIn);
        signButton.setText(signedIn ? "已签到" : "签到");
    }

    @Override
    public void showShareItem(ShareItem item) {
        nickText.setText(item.nickname);
        // If the avatar fails to load, the default avatar drawable is set.
        ImageLoader.getInstance(activity).load(item.avatar, avatarImg, new ImageCallback() {
            @Override
            public void onSuccess(ImageView imageView, Bitmap bitmap, String url) {
                imageView.setImageBitmap(bitmap);
            }

            @Override
            public void onFailure(ImageView imageView, String url, String errorInfo) {
                imageView.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_default_avatar", activity));
            }
        });
        // 侧边栏的帐号图标也换成头像（菜单已关闭时侧边栏已不在）
        if (page.listener.isShowing()) {
            page.listener.loadAccountAvatar(item.avatar);
        }
    }

    @Override
    public void showSettingItem(SettingItem item) {
        vipText.setText("VIP" + item.vipLevel);
        vipProgress.setProgress(percentOf(item.percent));
        // For example, totalMoney 500, diffMoney 300 and upperLevel 3 read
        // "累计充值500元，再充值300元升级到VIP3".
        vipTipText.setText("累计充值" + item.totalMoney + "元，再充值" + item.diffMoney + "元升级到VIP" + item.upperLevel);
        balanceText.setText(item.balance);
        scoreText.setText(item.balanceScore);
    }

    // 进度：0-100 的数字（可带 %），其它为 0
    static int percentOf(String percent) {
        // Decimals are parsed and then truncated, and the value is pinned to 0..100: "85.6%" gives
        // 85, "150" gives 100 and "-5" gives 0. A null string or text such as "abc" throws, and
        // the catch turns that into 0.
        try {
            int value = (int) Float.parseFloat(percent.replace("%", "").trim());
            return Math.max(0, Math.min(100, value));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * 签到成功
     */
    @Override
    public void showHint(String hint) {
        // Besides the toast, any hint received here also switches the button to the signed state.
        showToast(hint);
        showSignedIn(true);
    }

    @Override
    public void showFailure(String tag, String msg) {
        // An empty message is replaced by a default chosen by tag: "SIGN_IN" gets the sign-in
        // failure text, and every other tag gets the load failure text.
        if (TextUtils.isEmpty(msg)) {
            if ("SIGN_IN".equals(tag)) {
                msg = "签到失败";
            } else {
                msg = "用户信息加载失败";
            }
        }
        showToast(msg);
    }
}
