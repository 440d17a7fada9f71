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
import com.dalterio.StandIn;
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
import com.dalterio.module.floatmenu.SideMenuDialog;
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

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

/**
 * 用户中心各页面：从示例游戏的登录框以游客身份登录（替身服务 bash stubs/start.sh），点浮球进用户中心后逐页操作
 */
@RunWith(RobolectricTestRunner.class)
public class UserPanelsTest {

    private static final String APP_ID = "1001";
    private static final String APP_KEY = "a1b2c3d4e5f6";

    private ExampleGameActivity activity;
    private UserCenterPanel userCenter;
    private String visitorPwd;

    @After
    public void tearDown() {
        MenuRun.close();
    }

    // 替身服务里注册一个新游客（新设备），再在游戏的登录框里用它登录；登录后弹出绑定提示
    private void loginVisitor() throws Exception {
        Activity plain = Robolectric.buildActivity(Activity.class).setup().get();
        SdkPrefs.setAppId(plain, APP_ID);
        SdkPrefs.setAppKey(plain, APP_KEY);
        SdkPrefs.setCchId(plain, "0");
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", "uc-test-" + System.nanoTime());
        ParamsBuilder.addCommonParams(plain, params);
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
        waitFor(() -> result[0] != null);
        JSONObject data = new JSONObject(result[0].data);
        JSONObject uinfo = new JSONObject(DeviceDataUtil.decryptData(data.getString("u_info"), APP_KEY));
        visitorPwd = uinfo.getString("mpwd");
        activity = MenuRun.login(uinfo.getString("uname"), visitorPwd);
        waitFor(() -> ExampleGameRun.find(activity, "下次再说") != null);
        assertTrue(AccountSettings.isVisitor);
    }

    // 点掉绑定提示，点浮球打开菜单，停在用户中心
    private void openMenu() throws Exception {
        MenuRun.tap(activity, "下次再说");
        MenuRun.openMenu(activity);
        userCenter = currentPanel();
    }

    private static UserCenterPanel currentPanel() throws Exception {
        Field f = SideMenuDialog.class.getDeclaredField("currentPanel");
        f.setAccessible(true);
        return (UserCenterPanel) f.get(null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) {
        assertTrue(until(condition, 15000));
    }

    private ActivityResultListener top() {
        return userCenter.getPageStack().peek();
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(String name) {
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

    private void click(String name) {
        assertTrue(name, view(name).performClick());
        idle();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private static String waitToast(String part) {
        waitFor(() -> toast() != null && toast().contains(part));
        return toast();
    }

    // 替身服务记下的最后一个验证码（发码请求可能还在路上）
    private static String lastCode(String target) throws Exception {
        for (int i = 0; ; i++) {
            JSONObject data = new JSONObject(StandIn.call("code?target=" + target)).optJSONObject("data");
            if (data != null && data.has("code") && !data.optBoolean("used") || i == 50) {
                return data.getString("code");
            }
            ExampleGameRun.pump(200);
        }
    }

    private static String newPhone() {
        String n = String.valueOf(System.nanoTime());
        return "139" + n.substring(n.length() - 8);
    }

    @Test
    public void mainShowsInfoVipAndSignsIn() throws Exception {
        loginVisitor();
        openMenu();
        assertTrue(top() instanceof UserMainPanel);
        waitFor(() -> text("rsdk_user_uc_main_nick_tv").length() > 0 && text("rsdk_user_uc_main_vip_tv").startsWith("VIP"));
        assertEquals(AccountSettings.vname, text("rsdk_user_uc_main_account_tv"));
        assertEquals(View.VISIBLE, view("rsdk_user_uc_main_visitor_tv").getVisibility());
        waitFor(() -> "签到".equals(text("rsdk_user_uc_main_sign_btn")));
        click("rsdk_user_uc_main_sign_btn");
        waitToast("签到成功");
        waitFor(() -> !view("rsdk_user_uc_main_sign_btn").isEnabled());
        assertEquals("已签到", text("rsdk_user_uc_main_sign_btn"));

        click("rsdk_user_uc_main_safe_tv");
        assertTrue(top() instanceof SafeMainPanel);
        userCenter.handleBack(true);
        assertTrue(top() instanceof UserMainPanel);
    }

    @Test
    public void detailChangesSexBirthdayAndArea() throws Exception {
        loginVisitor();
        openMenu();
        click("rsdk_user_uc_main_detail_tv");
        assertTrue(top() instanceof UserDetailPanel);
        waitFor(() -> text("rsdk_user_uc_detail_nick_tv").length() > 0);

        click("rsdk_user_uc_detail_sex_tv");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitToast("性别修改成功");
        assertEquals(1, SdkPrefs.getDetailSex(activity));
        assertEquals("男", text("rsdk_user_uc_detail_sex_tv"));

        click("rsdk_user_uc_detail_birth_tv");
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2001, 1, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitToast("生日修改成功");
        assertEquals("2001-2-3", text("rsdk_user_uc_detail_birth_tv"));

        click("rsdk_user_uc_detail_area_tv");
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
        waitFor(() -> ((GridView) view("rsdk_user_uc_avatar_gv")).getAdapter().getCount() == 8);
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
        waitFor(() -> "新的昵称".equals(text("rsdk_user_uc_detail_nick_tv")));
    }

    @Test
    public void visitorBindsByPhoneWithCode() throws Exception {
        loginVisitor();
        MenuRun.tap(activity, "去绑定");
        userCenter = currentPanel();
        assertTrue(top() instanceof VisitorBindPanel);
        String phone = newPhone();
        click("rsdk_user_uc_vb_phone_tab_tv");
        type("rsdk_user_uc_vb_phone_et", phone);
        click("rsdk_user_uc_vb_code_btn");
        Button code = view("rsdk_user_uc_vb_code_btn");
        assertFalse(code.isEnabled());
        assertEquals("60s", code.getText().toString());
        assertEquals("mobile", AccountSettings.codeType);
        waitToast("验证码已发送");
        type("rsdk_user_uc_vb_code_et", lastCode(phone));
        type("rsdk_user_uc_vb_phone_pwd_et", "abc12345");
        click("rsdk_user_uc_vb_submit_btn");
        waitFor(() -> AccountStore.loadSavedAccount(activity) != null && phone.equals(AccountStore.loadSavedAccount(activity).getUName()));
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
        waitFor(() -> AccountStore.loadSavedAccount(activity) != null && name.equals(AccountStore.loadSavedAccount(activity).getUName()));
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
        waitFor(() -> text("rsdk_user_uc_safe_mobile_tv").contains("未绑定"));

        // 绑定：安全中心 → 选择 → 绑定，成功后退两页
        click("rsdk_user_uc_safe_bind_tv");
        assertTrue(top() instanceof SafeSelectPanel);
        waitFor(() -> {
            if (top() instanceof SafeSelectPanel) {
                click("rsdk_user_uc_ss_mobile_tv");
            }
            return top() instanceof SafeBindPanel;
        });
        type("rsdk_user_uc_sb_account_et", "someone@example.com");
        click("rsdk_user_uc_sb_code_btn");
        assertEquals("请输入正确的手机号", toast());
        assertTrue(view("rsdk_user_uc_sb_code_btn").isEnabled());
        String phone = newPhone();
        type("rsdk_user_uc_sb_account_et", phone);
        click("rsdk_user_uc_sb_code_btn");
        waitToast("验证码已发送");
        type("rsdk_user_uc_sb_code_et", lastCode(phone));
        int before = userCenter.getPageStack().size();
        click("rsdk_user_uc_sb_submit_btn");
        waitFor(() -> top() instanceof SafeMainPanel);
        assertEquals(before - 2, userCenter.getPageStack().size());
        waitFor(() -> text("rsdk_user_uc_safe_mobile_tv").contains(phone.substring(7)));

        // 更换：选择 → 验证旧手机 → 绑定新手机，成功后退三页
        click("rsdk_user_uc_safe_bind_tv");
        waitFor(() -> text("rsdk_user_uc_ss_mobile_tv").startsWith("更换手机"));
        click("rsdk_user_uc_ss_mobile_tv");
        assertTrue(top() instanceof SafeChangeBoundPanel);
        waitFor(() -> text("rsdk_user_uc_scb_account_tv").contains(phone.substring(7)));
        type("rsdk_user_uc_scb_account_et", newPhone());
        click("rsdk_user_uc_scb_code_btn");
        waitToast("不是此帐号绑定");
        type("rsdk_user_uc_scb_account_et", phone);
        click("rsdk_user_uc_scb_code_btn");
        waitToast("验证码已发送");
        type("rsdk_user_uc_scb_code_et", lastCode(phone));
        click("rsdk_user_uc_scb_next_btn");
        waitFor(() -> top() instanceof SafeBindPanel);
        assertTrue(userCenter.popTwoOnBack);
        assertEquals("更换手机", text("rsdk_fw_header_title_tv"));
        String newPhone = newPhone();
        type("rsdk_user_uc_sb_account_et", newPhone);
        click("rsdk_user_uc_sb_code_btn");
        waitToast("验证码已发送");
        type("rsdk_user_uc_sb_code_et", lastCode(newPhone));
        before = userCenter.getPageStack().size();
        click("rsdk_user_uc_sb_submit_btn");
        waitFor(() -> top() instanceof SafeMainPanel);
        assertEquals(before - 3, userCenter.getPageStack().size());
        assertFalse(userCenter.popTwoOnBack);
        waitFor(() -> text("rsdk_user_uc_safe_mobile_tv").contains(newPhone.substring(7)));
    }

    @Test
    public void backFromBindAfterVerifySkipsTheVerifyPage() throws Exception {
        loginVisitor();
        openMenu();
        userCenter.openPage(UserCenterPanel.SAFE_MAIN);
        userCenter.openPage(UserCenterPanel.SAFE_SELECT);
        SafeChangeBoundPanel.bindType = "mobile";
        userCenter.openPage(UserCenterPanel.SAFE_CHANGE_BOUND);
        ((SafeChangeBoundPanel) top()).showPrompt("VERIFY", "ok");
        assertTrue(top() instanceof SafeBindPanel);
        userCenter.handleBack(true);
        assertTrue(top() instanceof SafeSelectPanel);
    }
}
