/*
 * Robolectric tests that drive the example game through the account screens by view id, clicking
 * and typing through ExampleGameRun, and check toasts, saved preferences and the callback strings
 * the game records. Test accounts are created beforehand with HTTP POSTs. Server options such as
 * forced real-name checks or activation are switched through StandIn and reset in finally blocks.
 * Each test must call start first: it resets the SDK's static singletons and flags by reflection,
 * so every test begins like a fresh process.
 */
package com.dalterio.module.account;

import static com.dalterio.example.ExampleGameRun.until;
import static com.dalterio.module.floatmenu.MenuRun.last;
import static com.dalterio.module.floatmenu.MenuRun.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalterio.StandIn;
import com.dalterio.example.ExampleGameActivity;
import com.dalterio.example.ExampleGameRun;
import com.dalterio.framework.config.SdkPrefs;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.module.account.data.AccountHistory;
import com.dalterio.msdk.SJoyMSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Random;

/**
 * 自有流程的帐号功能：从示例游戏启动（初始化后自动调用 userLogin），经游戏的调用与用户的点击，对着 stubs/ 的替身服务
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * One shared random source gives unique account names and phone numbers, so repeated runs
     * don't collide with accounts already on the server.
     */
    static final Random RND = new Random();
    ExampleGameActivity game;

    /**
     * nextInt(89999999) gives 0 to 89999998, so the suffix always has eight digits, from 10000000
     * to 99999998; "t12345678", for example, has nine characters.
     */
    static String name() {
        return "t" + (10000000 + RND.nextInt(89999999));
    }

    /**
     * Uses the same eight-digit suffix after 139, giving an eleven-digit number such as
     * 13912345678.
     */
    static String phone() {
        return "139" + (10000000 + RND.nextInt(89999999));
    }

    /** POST 到帐号服务（测试准备数据用） */
    static String post(String path, String... kv) throws Exception {
        // Every request carries app_id=1001. Values are URL-encoded but keys are appended raw, and
        // kv must alternate key and value, or the loop reads past the end.
        StringBuilder body = new StringBuilder("app_id=1001");
        for (int i = 0; i < kv.length; i += 2) {
            body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL("https://sy.publisher.example/sdk/v1" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        // getInputStream throws for error statuses, so a failed setup call stops the test with an
        // IOException rather than returning an error body.
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    static String account(String pwd) throws Exception {
        String n = name();
        // Only a reply that contains "code":200 counts as a registration; the generated name is
        // returned for logging in later.
        assertTrue(post("/reg/AccountReg/_do", "vname", n, "pwd", pwd).contains("\"code\":200"));
        return n;
    }

    /** 每个方法像新启动的游戏进程：清掉上一个方法留下的单例与状态位，再启动示例游戏 */
    void start() throws Exception {
        // Each entry is package.Class.field under com.dalterio. All listed fields are static, so
        // without this reset a previous test's login, pending switch or open dialog would carry
        // over into the next test.
        String cleared = "msdk.SJoyMSDK.instance msdk.SJoyMSDK.platform sdk.SJoySdkCore.instance module.account.LoginManager.instance"
                + " module.launch.LaunchManager.instance module.online.OnlineClient.instance module.floating.FloatingManager.dialog"
                + " msdk.base.MsdkManager.initialized msdk.base.MsdkManager.loggedIn msdk.base.MsdkManager.loggedOut"
                + " msdk.base.MsdkManager.pendingLogin msdk.base.MsdkManager.pendingUserSwitch msdk.login.SdkInitHandle.initStarted";
        for (String s : cleared.split(" ")) {
            // The last dot splits "msdk.base.MsdkManager.loggedIn" into the class
            // com.dalterio.msdk.base.MsdkManager and the field loggedIn.
            Field f = Class.forName("com.dalterio." + s.substring(0, s.lastIndexOf('.'))).getDeclaredField(s.substring(s.lastIndexOf('.') + 1));
            f.setAccessible(true);
            // boolean fields get false and all others null; passing null as the target works only
            // because every listed field is static.
            f.set(null, f.getType() == boolean.class ? (Object) false : null);
        }
        game = ExampleGameRun.start().get();
        view("rsdk_user_login_login_btn");
    }

    /** 逐步点击与输入；先等到要操作的控件出现 */
    void go(String... steps) {
        for (String s : steps) {
            if (s.startsWith("click:") || s.startsWith("type:")) {
                // For "type:rsdk_user_login_user_name_et=t12345678" this waits for
                // rsdk_user_login_user_name_et; steps such as back or code: run without waiting.
                view(s.substring(s.indexOf(':') + 1).split("=")[0]);
            }
            ExampleGameRun.step(game, s);
        }
    }

    View view(String id) {
        until(() -> ExampleGameRun.find(game, id) != null, 20000);
        return ExampleGameRun.find(game, id);
    }

    String text(String id) {
        return ((TextView) view(id)).getText().toString();
    }

    static String toast() {
        // String.valueOf turns a missing toast into "null", so startsWith checks can poll before
        // any toast exists.
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    static void assertToast(String expected) {
        until(() -> toast().startsWith(expected), 20000);
        // The check is repeated as an assertion after the wait, so a timeout fails with the actual
        // toast text as the message.
        assertTrue(toast(), toast().startsWith(expected));
    }

    void assertLoggedIn(String callback, String vname) {
        // Waits for both the callback and the saved user name, then requires the callback string
        // to carry the same token that was saved.
        until(() -> last().startsWith(callback) && vname.equals(SdkPrefs.getUserVname(game)), 20000);
        assertTrue(last(), last().startsWith(callback) && last().contains("token=" + SdkPrefs.getToken(game)));
        assertEquals(vname, SdkPrefs.getUserVname(game));
    }

    @Test // 登录：返回键取消、空输入与错误密码的提示，用户名框是文本输入，正确密码后游戏收到 uid 与 token
    public void loginWithPassword() throws Exception {
        String n = account("secret12");
        start();
        // Back on the first login page cancels, and the game gets onLoginFail with the reason
        // login_cancel.
        go("back");
        until(() -> last().startsWith("onLoginFail"), 20000);
        assertEquals("onLoginFail login_cancel", last());
        go("click:login", "click:rsdk_user_login_login_btn");
        assertToast("请输入您的用户名！");
        assertEquals(InputType.TYPE_CLASS_TEXT, ((TextView) view("rsdk_user_login_user_name_et")).getInputType() & InputType.TYPE_MASK_CLASS);
        go("type:rsdk_user_login_user_name_et=" + n, "click:rsdk_user_login_login_btn");
        assertToast("请输入您的密码！");
        login(game, n, "wrong999");
        assertToast("帐号或密码错误");
        login(game, n, "secret12");
        assertLoggedIn("onLoginSuccess", n);
        assertTrue(last().contains("uid=" + SdkPrefs.getUserId(game)));
    }

    @Test // 自动登录：保存的帐号显示“正在自动登录”与切换按钮后登录；点切换按钮进入切换页
    public void autoLogin() throws Exception {
        String n = account("secret12");
        start();
        login(game, n, "secret12");
        // A second login with a saved account shows the automatic-login page with the name and a
        // switch button.
        view("login").performClick();
        ExampleGameRun.pump(100);
        assertEquals(n, text("rsdk_user_verify_name_tv"));
        assertEquals(View.VISIBLE, view("rsdk_user_verify_switch_btn").getVisibility());
        // Two successes are expected in total, the manual login and the automatic one.
        assertTrue(until(() -> ExampleGameActivity.CALLBACKS.stream().filter(c -> c.startsWith("onLoginSuccess")).count() == 2, 20000));
        // A third login goes to the switch page through the switch button, and that page shows the
        // saved name.
        view("login").performClick();
        ExampleGameRun.pump(100);
        go("click:rsdk_user_verify_switch_btn");
        assertEquals(n, text("rsdk_user_sw_name_tv"));
        go("click:rsdk_user_sw_login_btn");
        assertLoggedIn("onLoginSuccess", n);
    }

    @Test // 切换帐号：进入当前帐号，或用其它帐号登录，游戏收到 onUserSwitchSuccess；切换页的下拉列表选中保存的另一个帐号进入游戏
    public void switchAccount() throws Exception {
        String a = account("secret12"), b = account("secret34");
        start();
        login(game, a, "secret12");
        go("click:switch");
        assertEquals(a, text("rsdk_user_sw_name_tv"));
        go("click:rsdk_user_sw_login_btn");
        assertLoggedIn("onUserSwitchSuccess", a);
        go("click:switch", "click:rsdk_user_sw_other_btn");
        login(game, b, "secret34");
        assertLoggedIn("onUserSwitchSuccess", b);
        go("click:switch", "click:rsdk_user_sw_extends_ibtn");
        ListView list = (ListView) shadowOf(game.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(2, list.getCount());
        // Position 1 holds a, which the assertion below confirms; b, which logged in last, is at
        // 0.
        list.performItemClick(null, 1, 1);
        assertEquals(a, text("rsdk_user_sw_name_tv"));
        go("click:rsdk_user_sw_login_btn");
        assertLoggedIn("onUserSwitchSuccess", a);
    }

    @Test // 手机注册：取验证码（60 秒倒计时，结束后可再取），用最新的验证码注册并登录
    public void registerByPhone() throws Exception {
        String p = phone();
        start();
        go("click:rsdk_user_login_registr_btn", "type:rsdk_user_rp_phone_et=" + p, "click:rsdk_user_rp_code_get_code_btn");
        assertToast("验证码已发送至");
        TextView codeButton = (TextView) view("rsdk_user_rp_code_get_code_btn");
        assertFalse(codeButton.isClickable());
        assertTrue(codeButton.getText().toString().matches("\\d+ S"));
        // Advancing the main looper by 61 seconds runs the whole 60-second countdown, so the
        // button is clickable again and shows its normal label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(codeButton.isClickable());
        assertEquals(ResourceUtil.getString("rsdk_user_get_phone_code", game), codeButton.getText().toString());
        ShadowToast.reset();
        go("click:rsdk_user_rp_code_get_code_btn");
        assertToast("验证码已发送至");
        // The code: step names the phone and the target field; go does not wait for that field
        // first.
        go("code:" + p + ">rsdk_user_rp_code_et", "type:rsdk_user_rp_pwd_et=phonepw1", "click:rsdk_user_rp_register_btn");
        assertLoggedIn("onLoginSuccess", p);
    }

    @Test // 帐号注册：服务端推荐的帐号名，已占用的名字给提示，注册成功即登录并保存
    public void registerByAccount() throws Exception {
        String taken = account("secret12"), n = name();
        start();
        go("click:rsdk_user_login_registr_btn", "click:rsdk_user_pr_register_btn");
        // The name field is filled with the server's suggestion, which starts with sj.
        assertTrue(until(() -> text("rsdk_user_ra_name_et").startsWith("sj"), 20000));
        go("type:rsdk_user_ra_name_et=" + taken, "type:rsdk_user_ra_pwd_et=secret12", "click:rsdk_user_ra_register_btn");
        assertToast("该帐号已被注册");
        go("type:rsdk_user_ra_name_et=" + n, "click:rsdk_user_ra_register_btn");
        assertLoggedIn("onLoginSuccess", n);
        // The new account comes first in the saved history.
        assertEquals(n, AccountHistory.getAccountList(game).get(0).getVName());
    }

    @Test // 用户协议：从两个注册页打开，关闭按钮或返回键回到打开它的页面；注册页的返回键回到登录页
    public void userAgreement() throws Exception {
        start();
        go("click:rsdk_user_login_registr_btn", "click:rsdk_user_rp_agreement_tv", "click:rsdk_user_user_agreement_back_btn");
        assertNotNull(view("rsdk_user_rp_phone_et"));
        go("click:rsdk_user_pr_register_btn", "click:rsdk_user_ra_agreement_tv");
        assertNotNull(view("rsdk_user_user_agreement_back_btn"));
        // The back key goes to the dialog itself: the first press closes the agreement, and the
        // second leaves the account page for the login page.
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNotNull(view("rsdk_user_ra_name_et"));
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNotNull(view("rsdk_user_login_login_btn"));
    }

    @Test // 找回密码：未绑定手机邮箱的帐号到联系客服页；绑定手机的帐号凭验证码重设密码后用新密码登录
    public void findPassword() throws Exception {
        String plain = account("secret12"), p = phone();
        // Sets up a phone-bound account: first asks for a registration code for p, then registers
        // p with that code and the password oldpass1.
        post("/Mobile/_do", "bind_val", p, "type", "reg");
        post("/reg/MobileReg/_do", "mobile", p, "code", ExampleGameRun.code(p), "pwd", "oldpass1");
        start();
        // Logging in as p makes it the saved account that the password reset later overwrites.
        login(game, p, "oldpass1");
        // plain has no bound phone or email, so next leads to the contact-service page.
        go("click:switch", "click:rsdk_user_sw_other_btn", "click:rsdk_user_find_pwd_btn", "type:rsdk_user_fpm_name_et=" + plain, "click:rsdk_user_fpm_next_btn");
        assertNotNull(view("rsdk_user_fpcn_service_btn"));
        go("click:rsdk_user_fpcn_back_ibtn", "type:rsdk_user_fpm_name_et=" + p, "click:rsdk_user_fpm_next_btn",
                "click:rsdk_user_fpsl_mobile_btn", "type:rsdk_user_fpc_account_et=" + p, "click:rsdk_user_fpc_get_code_btn");
        assertToast("验证码已发送至");
        // The confirm field differs from the new password on purpose, to trigger the mismatch
        // toast.
        go("code:" + p + ">rsdk_user_fpc_code_et", "click:rsdk_user_fpc_next_btn",
                "type:rsdk_user_fps_new_pwd_et=newpass9", "type:rsdk_user_fps_confirm_new_pwd_et=newpass8", "click:rsdk_user_fps_next_btn");
        assertToast("两次输入的密码不一致！");
        go("type:rsdk_user_fps_confirm_new_pwd_et=newpass9", "click:rsdk_user_fps_next_btn");
        assertEquals(p, text("rsdk_user_login_user_name_et"));
        // 登录过的帐号重设密码后只保存一次，且是新密码
        assertEquals(1, AccountHistory.getAccountList(game).size());
        assertEquals("newpass9", AccountStore.loadSavedAccount(game).getPwd());
        go("click:rsdk_user_login_login_btn");
        // The flow started from the switch page, so this login is reported as onUserSwitchSuccess.
        assertLoggedIn("onUserSwitchSuccess", p);
    }

    @Test // 登录时强制实名：不能关闭，错误身份证号给提示，认证成功后继续登录
    public void realNameAtLogin() throws Exception {
        String n = account("secret12");
        // Turns on forced real-name checks for app 1001; the finally block switches them back even
        // if start fails, so other tests do not inherit the setting.
        StandIn.call("config?app_id=1001&realname=1&real_force=1");
        try {
            start();
            login(game, n, "secret12");
            // The config is restored only after the real-name dialog appears, by which point the
            // SDK has already read it.
            view("rsdk_common_icd_submit_btn");
        } finally {
            StandIn.call("config?app_id=1001&realname=0&real_force=0");
        }
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(
                ResourceUtil.getId("rsdk_common_icd_close_ibtn", game)).getVisibility());
        // Back must neither dismiss the forced dialog nor finish the login.
        go("back");
        assertFalse(last().startsWith("onLoginSuccess"));
        // The first ID number is rejected by the format check; the second is accepted.
        go("type:rsdk_common_icd_name_et=张三", "type:rsdk_common_icd_id_et=110101199003071234", "click:rsdk_common_icd_submit_btn");
        assertToast("身份证号码格式错误");
        assertNotNull(view("rsdk_common_icd_submit_btn"));
        go("type:rsdk_common_icd_id_et=110101199003071233", "click:rsdk_common_icd_submit_btn");
        assertToast("实名认证成功");
        assertLoggedIn("onLoginSuccess", n);
    }

    @Test // 激活码：激活框不能取消，空码与服务端拒绝的码都给提示，游戏收不到 onLoginSuccess
    public void activationGate() throws Exception {
        String n = account("secret12");
        // Follows the same pattern as the real-name test, with activation required until the
        // dialog shows.
        StandIn.call("config?app_id=1001&active=1");
        try {
            start();
            login(game, n, "secret12");
            view("rsdk_common_al_enter_btn");
        } finally {
            StandIn.call("config?app_id=1001&active=0");
        }
        // Back does not close the dialog, and an empty code then gives the missing-code toast.
        go("back", "click:rsdk_common_al_enter_btn");
        assertToast("请输入您的内测资格码！");
        go("type:rsdk_common_al_input_et=ABCD2345", "click:rsdk_common_al_enter_btn");
        assertToast("内测资格码激活失败！");
        // After a rejected code the dialog stays open, and the game still has no login success.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(last().startsWith("onLoginSuccess"));
    }

    @Test // 游客绑定帐号：保存绑定的帐号，确认后注销，游戏收到 onLogoutSuccess
    public void visitorBindAccountLogsOut() throws Exception {
        String n = account("secret12"), bound = account("secret34");
        start();
        login(game, n, "secret12");
        // The game-facing bind call opens a confirm dialog, and confirming it logs the user out.
        SJoyMSDK.getInstance().visitorBindAccount(bound, "secret34");
        go("click:rsdk_common_dl_confirm_btn");
        assertEquals("onLogoutSuccess", last());
        assertEquals(bound, AccountStore.loadSavedAccount(game).getVName());
        assertFalse(LoginManager.getInstance().isLoggedIn());
    }
}
