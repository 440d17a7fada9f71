/*
 * Tests the user-center pages as a new visitor. loginVisitor registers a visitor by calling the
 * registration URL directly, decrypts the returned name and password, starts the example game and
 * logs in through its login dialog. openMenu then dismisses the bind prompt and opens the menu on
 * UserCenterPanel. After that, the view, text, type and click helpers act only on the page at the
 * top of that panel's stack. The order is loginVisitor, then openMenu or the bind-prompt path,
 * then the helpers, because each step fills the fields the next one reads. click clears old toasts
 * so waitToast only sees toasts caused by that click.
 */
package com.dalterio.module.menu.panel.user;

import static com.dalterio.example.ExampleGameRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dalterio.example.ExampleGameActivity;
import com.dalterio.example.ExampleGameRun;
import com.dalterio.framework.config.SdkPrefs;
import com.dalterio.framework.config.UrlConfig;
import com.dalterio.framework.http.HttpRequest;
import com.dalterio.framework.http.ParamsBuilder;
import com.dalterio.framework.net.ApiResponse;
import com.dalterio.framework.net.ResultCallback;
import com.dalterio.framework.util.DeviceDataUtil;
import com.dalterio.module.account.AccountStore;
import com.dalterio.module.account.data.AccountSettings;
import com.dalterio.module.floatmenu.MenuRun;
import com.dalterio.module.floatmenu.UserCenterPanel;
import com.dalterio.module.menu.panel.base.ActivityResultListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/**
 * 用户中心各页面：从示例游戏的登录框以游客身份登录（替身服务 bash stubs/start.sh），点浮球进用户中心后逐页操作
 */
@RunWith(RobolectricTestRunner.class)
public class UserPanelsTest {

    /**
     * Written into SdkPrefs before the registration request. APP_KEY is also the key that decrypts
     * u_info, so the two must agree.
     */
    private static final String APP_ID = "1001";
    private static final String APP_KEY = "a1b2c3d4e5f6";

    /**
     * Set by loginVisitor; userCenter is set by openMenu or read directly from MenuRun.panel, and
     * visitorPwd is kept so the password test can enter the correct old password.
     */
    private ExampleGameActivity activity;
    private UserCenterPanel userCenter;
    private String visitorPwd;

    @After
    public void tearDown() {
        MenuRun.close();
    }

    // 替身服务里注册一个新游客（新设备），再在游戏的登录框里用它登录；登录后弹出绑定提示
    private void loginVisitor() throws Exception {
        // A bare Activity provides a context for prefs and common params, because the game is
        // started only after the visitor exists.
        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
        SdkPrefs.setAppId(plain, APP_ID);
        SdkPrefs.setAppKey(plain, APP_KEY);
        SdkPrefs.setCchId(plain, "0");
        HashMap<String, String> params = new HashMap<>();
        // The device id comes from nanoTime, so every run registers a brand-new visitor.
        params.put("device_id", "uc-test-" + System.nanoTime());
        ParamsBuilder.addCommonParams(plain, params);
        // One-element array used as a holder the anonymous callback can write to. The test polls
        // until onSuccess fills it.
        final ApiResponse[] result = new ApiResponse[1];
        HttpRequest.request(UrlConfig.visitorRegUrl, params, new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse response) {
                result[0] = response;
            }

            @Override
            public void onFailure(int code, String msg) {
                throw new AssertionError("visitor reg failed: " + code + " " + msg);
            }
        });
        assertTrue(until(() -> result[0] != null, 20000));
        // u_info holds text encrypted with APP_KEY. After decrypting it, the test reads uname and
        // mpwd from the resulting JSON.
        JSONObject data = new JSONObject(result[0].data);
        JSONObject uinfo = new JSONObject(DeviceDataUtil.decryptData(data.getString("u_info"), APP_KEY));
        visitorPwd = uinfo.getString("mpwd");
        // Stored in MenuRun.game so tearDown closes this game.
        MenuRun.game = ExampleGameRun.start();
        activity = MenuRun.game.get();
        MenuRun.login(activity, uinfo.getString("uname"), visitorPwd);
        // The "下次再说" button belongs to the bind prompt shown after login, so its appearance means
        // the visitor login has finished.
        assertTrue(until(() -> ExampleGameRun.find(activity, "下次再说") != null, 20000));
        assertTrue(AccountSettings.isVisitor);
    }

    // 点掉绑定提示，点浮球打开菜单，停在用户中心
    private void openMenu() throws Exception {
        // Dismisses the bind prompt, taps the ball, and casts the open tab, which is the user
        // center.
        ExampleGameRun.step(activity, "click:下次再说");
        MenuRun.openMenu(activity);
        userCenter = (UserCenterPanel) MenuRun.panel();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * view() searches only this page, so an id on a page lower in the stack is never matched by
     * mistake.
     */
    private ActivityResultListener top() {
        return userCenter.getPageStack().peek();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(String name) {
        // The id is resolved by name in the activity's package. The cast is unchecked, so a wrong
        // type fails where the caller assigns the result.
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        T v = (T) top().getView().findViewById(id);
        assertNotNull(name, v);
        return v;
    }

    private String text(String name) {
        return ((TextView) view(name)).getText().toString();
    }

    private void type(String name, String value) {
        ((EditText) view(name)).setText(value);
    }

    // 点击前清掉旧的提示，waitToast 只认点击之后的
    private void click(String name) {
        ShadowToast.reset();
        // performClick returns false when the view has no click listener, which catches a dead
        // button.
        assertTrue(name, view(name).performClick());
        // Runs work the click posted to the main looper before the caller makes its checks.
        idle();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Polls until the latest toast contains part, then returns its full text.
     */
    private static String waitToast(String part) {
        assertTrue(until(() -> toast() != null && toast().contains(part), 20000));
        return toast();
    }

    /**
     * "139" plus the last 8 digits of nanoTime gives 11 digits. For example, 123456789012345 gives
     * "13989012345". Later checks use substring(7), the last four digits, to find the number in
     * masked displays.
     */
    private static String newPhone() {
        String n = String.valueOf(System.nanoTime());
        return "139" + n.substring(n.length() - 8);
    }

    @Test
    public void mainShowsInfoVipAndSignsIn() throws Exception {
        loginVisitor();
        openMenu();
        assertTrue(top() instanceof UserMainPanel);
        // Nickname and VIP level load asynchronously, so the test polls until both are filled in.
        assertTrue(until(() -> text("rsdk_user_uc_main_nick_tv").length() > 0 && text("rsdk_user_uc_main_vip_tv").startsWith("VIP"), 20000));
        assertEquals(AccountSettings.vname, text("rsdk_user_uc_main_account_tv"));
        // The visitor-bind entry is visible here because the user is a visitor.
        assertEquals(View.VISIBLE, view("rsdk_user_uc_main_visitor_tv").getVisibility());
        assertTrue(until(() -> "签到".equals(text("rsdk_user_uc_main_sign_btn")), 20000));
        click("rsdk_user_uc_main_sign_btn");
        waitToast("签到成功");
        // After signing in, the button becomes disabled and reads "已签到".
        assertTrue(until(() -> !view("rsdk_user_uc_main_sign_btn").isEnabled(), 20000));
        assertEquals("已签到", text("rsdk_user_uc_main_sign_btn"));

        click("rsdk_user_uc_main_safe_tv");
        assertTrue(top() instanceof SafeMainPanel);
        // One back press pops SafeMainPanel and returns to UserMainPanel.
        userCenter.handleBack(true);
        assertTrue(top() instanceof UserMainPanel);
    }

    @Test
    public void detailChangesSexBirthdayAndArea() throws Exception {
        loginVisitor();
        openMenu();
        click("rsdk_user_uc_main_detail_tv");
        assertTrue(top() instanceof UserDetailPanel);
        assertTrue(until(() -> text("rsdk_user_uc_detail_nick_tv").length() > 0, 20000));

        click("rsdk_user_uc_detail_sex_tv");
        // Item 1 in the sex dialog is stored as 1 and displayed as "男".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitToast("性别修改成功");
        assertEquals(1, SdkPrefs.getDetailSex(activity));
        assertEquals("男", text("rsdk_user_uc_detail_sex_tv"));

        click("rsdk_user_uc_detail_birth_tv");
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so (2001, 1, 3) is 3 February, shown as "2001-2-3".
        picker.updateDate(2001, 1, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitToast("生日修改成功");
        assertEquals("2001-2-3", text("rsdk_user_uc_detail_birth_tv"));

        click("rsdk_user_uc_detail_area_tv");
        // Item 18 of the first dialog opens a second dialog; idle lets it appear, and its item 0
        // completes the choice "广东 广州".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(18);
        idle();
        AlertDialog areaDialog = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(areaDialog).clickOnItem(0);
        waitToast("地区修改成功");
        assertEquals("广东 广州", text("rsdk_user_uc_detail_area_tv"));
    }

    @Test
    public void avatarAndNicknameAreSaved() throws Exception {
        loginVisitor();
        openMenu();
        click("rsdk_user_uc_main_detail_tv");
        click("rsdk_user_uc_detail_avatar_rl");
        assertTrue(top() instanceof AvatarPanel);
        // Waits until all 8 avatars are loaded, then selects position 2 (the third). Saving pops
        // back to UserDetailPanel.
        assertTrue(until(() -> ((GridView) view("rsdk_user_uc_avatar_gv")).getAdapter().getCount() == 8, 20000));
        GridView grid = view("rsdk_user_uc_avatar_gv");
        grid.performItemClick(null, 2, 2);
        click("rsdk_user_uc_avatar_save_btn");
        waitToast("头像修改成功");
        assertTrue(top() instanceof UserDetailPanel);

        click("rsdk_user_uc_detail_nick_rl");
        assertTrue(top() instanceof NickNamePanel);
        type("rsdk_user_uc_nick_et", "新的昵称");
        click("rsdk_user_uc_nick_save_btn");
        waitToast("昵称修改成功");
        assertTrue(top() instanceof UserDetailPanel);
        assertTrue(until(() -> "新的昵称".equals(text("rsdk_user_uc_detail_nick_tv")), 20000));
    }

    @Test
    public void visitorBindsByPhoneWithCode() throws Exception {
        loginVisitor();
        // "去绑定" on the bind prompt opens the user center directly on VisitorBindPanel, so openMenu
        // is skipped and userCenter is read straight from MenuRun.panel.
        ExampleGameRun.step(activity, "click:去绑定");
        userCenter = (UserCenterPanel) MenuRun.panel();
        assertTrue(top() instanceof VisitorBindPanel);
        String phone = newPhone();
        click("rsdk_user_uc_vb_phone_tab_tv");
        type("rsdk_user_uc_vb_phone_et", phone);
        // Requesting a code starts a 60 s countdown on the disabled button and sets codeType to
        // "mobile".
        click("rsdk_user_uc_vb_code_btn");
        Button code = view("rsdk_user_uc_vb_code_btn");
        assertFalse(code.isEnabled());
        assertEquals("60s", code.getText().toString());
        assertEquals("mobile", AccountSettings.codeType);
        waitToast("验证码已发送");
        // The "code:" step takes the phone number and, after '>', the field that receives the
        // code.
        ExampleGameRun.step(activity, "code:" + phone + ">rsdk_user_uc_vb_code_et");
        type("rsdk_user_uc_vb_phone_pwd_et", "abc12345");
        click("rsdk_user_uc_vb_submit_btn");
        // After binding, the saved account's name is the phone and its password is the one typed,
        // and a dialog asks the player to log in again.
        assertTrue(until(() -> AccountStore.loadSavedAccount(activity) != null && phone.equals(AccountStore.loadSavedAccount(activity).getUName()), 20000));
        assertEquals("abc12345", AccountStore.loadSavedAccount(activity).getPwd());
        assertNotNull(ExampleGameRun.find(activity, "帐号绑定成功，请重新登录游戏！"));
    }

    @Test
    public void visitorBindsByAccount() throws Exception {
        loginVisitor();
        openMenu();
        click("rsdk_user_uc_main_visitor_tv");
        assertTrue(top() instanceof VisitorBindPanel);
        String name = "uc" + Long.toString(System.nanoTime(), 36);
        type("rsdk_user_uc_vb_account_et", name);
        type("rsdk_user_uc_vb_pwd_et", "abc12345");
        click("rsdk_user_uc_vb_submit_btn");
        // Binding by account saves the new name as the account's user name.
        assertTrue(until(() -> AccountStore.loadSavedAccount(activity) != null && name.equals(AccountStore.loadSavedAccount(activity).getUName()), 20000));
    }

    @Test
    public void changePasswordChecksTheOldOne() throws Exception {
        loginVisitor();
        openMenu();
        click("rsdk_user_uc_main_pwd_tv");
        assertTrue(top() instanceof ChangePwdPanel);
        type("rsdk_user_uc_cp_old_et", "wrong-old");
        type("rsdk_user_uc_cp_new_et", "newpass123");
        type("rsdk_user_uc_cp_confirm_et", "newpass123");
        click("rsdk_user_uc_cp_submit_btn");
        // A wrong old password keeps ChangePwdPanel on top. With the real visitorPwd, the new
        // password is saved in SdkPrefs and the page returns to UserMainPanel.
        waitToast("原密码错误");
        assertTrue(top() instanceof ChangePwdPanel);

        type("rsdk_user_uc_cp_old_et", visitorPwd);
        click("rsdk_user_uc_cp_submit_btn");
        waitToast("密码修改成功");
        assertEquals("newpass123", SdkPrefs.getPwd(activity));
        assertTrue(top() instanceof UserMainPanel);
    }

    @Test
    public void safeCentreBindsThenChangesThePhone() throws Exception {
        loginVisitor();
        openMenu();
        click("rsdk_user_uc_main_safe_tv");
        // The mobile line first reads "未绑定", because the new visitor has no phone yet.
        assertTrue(until(() -> text("rsdk_user_uc_safe_mobile_tv").contains("未绑定"), 20000));

        // 绑定：安全中心 → 选择 → 绑定，成功后退两页
        click("rsdk_user_uc_safe_bind_tv");
        assertTrue(top() instanceof SafeSelectPanel);
        // Each poll clicks the mobile entry again while SafeSelectPanel is still on top, and stops
        // once SafeBindPanel has been pushed.
        assertTrue(until(() -> {
            if (top() instanceof SafeSelectPanel) {
                click("rsdk_user_uc_ss_mobile_tv");
            }
            return top() instanceof SafeBindPanel;
        }, 20000));
        type("rsdk_user_uc_sb_account_et", "someone@example.com");
        click("rsdk_user_uc_sb_code_btn");
        // An address that is not a phone number is rejected at once: the toast is already there
        // and no countdown starts, so the button stays enabled.
        assertEquals("请输入正确的手机号", toast());
        assertTrue(view("rsdk_user_uc_sb_code_btn").isEnabled());
        String phone = newPhone();
        type("rsdk_user_uc_sb_account_et", phone);
        click("rsdk_user_uc_sb_code_btn");
        waitToast("验证码已发送");
        ExampleGameRun.step(activity, "code:" + phone + ">rsdk_user_uc_sb_code_et");
        // A successful bind pops both the bind page and the select page, leaving SafeMainPanel on
        // top with two fewer pages.
        int before = userCenter.getPageStack().size();
        click("rsdk_user_uc_sb_submit_btn");
        assertTrue(until(() -> top() instanceof SafeMainPanel, 20000));
        assertEquals(before - 2, userCenter.getPageStack().size());
        assertTrue(until(() -> text("rsdk_user_uc_safe_mobile_tv").contains(phone.substring(7)), 20000));

        // 更换：选择 → 验证旧手机 → 绑定新手机，成功后退三页
        click("rsdk_user_uc_safe_bind_tv");
        // With a phone bound, the select page offers "更换手机".
        assertTrue(until(() -> text("rsdk_user_uc_ss_mobile_tv").startsWith("更换手机"), 20000));
        click("rsdk_user_uc_ss_mobile_tv");
        assertTrue(top() instanceof SafeChangeBoundPanel);
        assertTrue(until(() -> text("rsdk_user_uc_scb_account_tv").contains(phone.substring(7)), 20000));
        // A code request for a phone other than the bound one is refused with "不是此帐号绑定".
        type("rsdk_user_uc_scb_account_et", newPhone());
        click("rsdk_user_uc_scb_code_btn");
        waitToast("不是此帐号绑定");
        type("rsdk_user_uc_scb_account_et", phone);
        click("rsdk_user_uc_scb_code_btn");
        waitToast("验证码已发送");
        ExampleGameRun.step(activity, "code:" + phone + ">rsdk_user_uc_scb_code_et");
        click("rsdk_user_uc_scb_next_btn");
        assertTrue(until(() -> top() instanceof SafeBindPanel, 20000));
        // After verifying the old phone, SafeBindPanel is pushed with popTwoOnBack set and the
        // title "更换手机". Success then pops the bind, change-bound and select pages (three in all)
        // and clears the flag.
        assertTrue(userCenter.popTwoOnBack);
        assertEquals("更换手机", text("rsdk_fw_header_title_tv"));
        String newPhone = newPhone();
        type("rsdk_user_uc_sb_account_et", newPhone);
        click("rsdk_user_uc_sb_code_btn");
        waitToast("验证码已发送");
        ExampleGameRun.step(activity, "code:" + newPhone + ">rsdk_user_uc_sb_code_et");
        before = userCenter.getPageStack().size();
        click("rsdk_user_uc_sb_submit_btn");
        assertTrue(until(() -> top() instanceof SafeMainPanel, 20000));
        assertEquals(before - 3, userCenter.getPageStack().size());
        assertFalse(userCenter.popTwoOnBack);
        assertTrue(until(() -> text("rsdk_user_uc_safe_mobile_tv").contains(newPhone.substring(7)), 20000));
    }

    @Test
    public void backFromBindAfterVerifySkipsTheVerifyPage() throws Exception {
        loginVisitor();
        openMenu();
        // Pages are pushed directly, without taps. bindType must be set before SAFE_CHANGE_BOUND
        // opens, and showPrompt("VERIFY", "ok") acts as a passed verification that pushes
        // SafeBindPanel.
        userCenter.openPage(UserCenterPanel.SAFE_MAIN);
        userCenter.openPage(UserCenterPanel.SAFE_SELECT);
        SafeChangeBoundPanel.bindType = "mobile";
        userCenter.openPage(UserCenterPanel.SAFE_CHANGE_BOUND);
        ((SafeChangeBoundPanel) top()).showPrompt("VERIFY", "ok");
        assertTrue(top() instanceof SafeBindPanel);
        // A single back press from that bind page skips the verify page and lands on
        // SafeSelectPanel.
        userCenter.handleBack(true);
        assertTrue(top() instanceof SafeSelectPanel);
    }
}
