/*
 * Exercises LoginManager's account rules under Robolectric. It checks whether startLogin logs in
 * automatically or shows the login dialog, and the check_type sent with each login. It also checks
 * how visitor and regular accounts are stored, which real-name and activation dialogs appear, and
 * how deletes from the switch-account dropdown change the saved account. setUp writes app id, key
 * and channel id into SdkPrefs and resets the LoginManager singleton before each test, so every
 * test starts with a fresh manager. Tests drive the manager through its dialogs, located via the
 * latest shown dialog and resource ids, or directly through handleLoginResponse with JSON built by
 * handle(). Request parameters the server received are read back with recorded() through
 * StandIn.call.
 */
package com.dalterio.module.account;

import static com.dalterio.example.ExampleGameRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalterio.StandIn;
import com.dalterio.example.ExampleGameRun;
import com.dalterio.framework.callback.RSActionCallback;
import com.dalterio.framework.config.SdkPrefs;
import com.dalterio.framework.config.UrlConfig;
import com.dalterio.framework.util.DeviceDataUtil;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.module.account.bean.AccountInfo;
import com.dalterio.module.account.data.AccountHistory;
import com.dalterio.module.common.ActivationDialog;
import com.dalterio.module.common.IdCardDialog;
import com.dalterio.module.common.active.ActiveFlow;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 帐号流程依赖的规则：自动登录与登录框的选择、登录次数与 check_type、游客与正式帐号的保存、实名状态、激活状态、帐号列表的删除
 */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    /**
     * App key written into SdkPrefs in setUp and also used by handle() and activationStates to
     * encrypt u_info and activation data, so both sides of those payloads share one key.
     */
    private static final String KEY = "a1b2c3d4e5f6";
    private Activity act;
    private LoginManager manager;
    /**
     * One string per callback event, in arrival order; tests wait on it with until and compare
     * whole lists, so any extra callback breaks the assertions.
     */
    private final List<String> results = new ArrayList<>();
    /**
     * Turns each outcome into a prefixed string; onSuccess records the vname from the bundle, e.g.
     * a visitor named yk1 gives "ok vyk1".
     */
    private final RSActionCallback callback = new RSActionCallback() {
        public void onSuccess(Bundle b) {
            results.add("ok " + b.getString("vname"));
        }

        public void onFailed(String m) {
            results.add("fail " + m);
        }

        public void onCancel(String m) {
            results.add("cancel " + m);
        }
    };

    @Before
    public void setUp() throws Exception {
        act = Robolectric.buildActivity(Activity.class).setup().get();
        SdkPrefs.setAppId(act, "1001");
        SdkPrefs.setAppKey(act, KEY);
        SdkPrefs.setCchId(act, "1");
        // LoginManager keeps a static instance; clearing it through reflection forces getInstance
        // to build a new manager, so dialogs and state from a previous test do not carry over.
        Field f = LoginManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        manager = LoginManager.getInstance();
    }

    /**
     * Latest dialog shown in the process as tracked by ShadowDialog; view() searches only this
     * dialog, so a lookup changes meaning as soon as another dialog is shown on top.
     */
    private static Dialog top() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Resolves the id name through ResourceUtil at runtime and looks it up in the top dialog; it
     * returns null when the top dialog lacks that view, which autoLoginOrDialog uses to tell the
     * login page apart.
     */
    private View view(String id) {
        return top().findViewById(ResourceUtil.getId(id, act));
    }

    /**
     * Derives every field from the name: account("b") gives uname b, vname vb and password pwb.
     */
    private static AccountInfo account(String name) {
        AccountInfo info = new AccountInfo();
        info.setUName(name);
        info.setVName("v" + name);
        info.setPwd("pw" + name);
        return info;
    }

    /** 服务端登录数据（u_info 按协议编码） */
    private void handle(String uname, String regType, String idCard) throws Exception {
        // reg_type 3 marks a visitor; only then is mpwd added, and visitorVsAccountStorage expects
        // that value to become the saved password.
        JSONObject u = new JSONObject().put("uid", "9").put("uname", uname).put("vname", "v" + uname).put("reg_type", regType);
        if (regType.equals("3")) {
            u.put("mpwd", "server1");
        }
        if (idCard != null) {
            // idCard is "id_confirm,state,force", e.g. "0,3,1" gives id_confirm 0, state 3 and
            // force 1; it needs three comma-separated parts or the indexing throws.
            String[] s = idCard.split(",");
            u.put("id_card", new JSONObject().put("id_confirm", s[0]).put("state", s[1]).put("force", s[2]));
        }
        // u_info is encrypted with KEY, the same key written as the app key in setUp.
        JSONObject data = new JSONObject().put("access_token", "tok").put("u_info", DeviceDataUtil.encryptData(u.toString(), KEY));
        // Names starting with acc also carry a server dialog with a url and state 0, which
        // visitorVsAccountStorage expects to show as a WebPopupDialog.
        if (uname.startsWith("acc")) {
            data.put("dialog", new JSONObject().put("url", "https://www.publisher.example/notice.html").put("state", "0"));
        }
        // The listener does nothing; outcomes are checked through prefs, stores, dialogs and
        // results. The password argument "pw" is what a regular account ends up saved with.
        manager.handleLoginResponse(act, data.toString(), "pw", true, new LoginManager.LoginListener() {
            public void onSuccess() {
            }

            public void onFailed(String errMsg) {
            }
        });
    }

    /**
     * Fetches what the collect service recorded for path and pulls each "param":"value" pair out
     * of the raw text with a regex, in reply order.
     */
    private static List<String> recorded(String path, String param) {
        List<String> values = new ArrayList<>();
        Matcher m = Pattern.compile("\"" + param + "\":\"([^\"]*)\"").matcher(StandIn.call("collect?path=" + path));
        while (m.find()) {
            values.add(m.group(1));
        }
        return values;
    }

    @Test // 首次登录、无保存帐号、关闭自动登录时显示登录框，否则自动登录；自动登录失败回到登录框；切换时无保存帐号显示登录页
    public void autoLoginOrDialog() {
        // First-ever login with nothing saved shows the login dialog.
        manager.startLogin(act, callback);
        assertTrue(top() instanceof LoginDialog);
        AccountInfo saved = account("nobody" + System.nanoTime());
        AccountStore.saveAccount(act, saved);
        AccountHistory.storeAccount(act, saved);
        // A saved account alone is not enough while the first-login flag is still set.
        manager.startLogin(act, callback);
        assertTrue(top() instanceof LoginDialog);
        // Once the first-login flag is cleared, the saved account is logged in automatically
        // through VerifyDialog, which offers a switch button.
        SdkPrefs.setRsdkIsFirstLogin(act, false);
        manager.startLogin(act, callback);
        assertTrue(top() instanceof VerifyDialog);
        assertEquals(View.VISIBLE, view("rsdk_user_verify_switch_btn").getVisibility());
        // The automatic login sends the made-up name and password to the server, so it is expected
        // to fail and fall back to the login page within 20 seconds.
        assertTrue(until(() -> view("rsdk_user_login_user_name_et") != null, 20000));
        // With auto login turned off, the login dialog returns even though an account is saved.
        SdkPrefs.setRsdkUserSupportAutoLogin(act, false);
        manager.startLogin(act, callback);
        assertTrue(top() instanceof LoginDialog);
        // Switching with a saved account shows its vname; after clearSavedAccount, switching goes
        // straight to the login page.
        manager.startSwitchAccount(act, callback);
        assertEquals(saved.getVName(), ((TextView) view("rsdk_user_sw_name_tv")).getText().toString());
        AccountStore.clearSavedAccount(act);
        manager.startSwitchAccount(act, callback);
        assertNotNull(view("rsdk_user_login_user_name_et"));
    }

    @Test // 本机第一次登录请求带 check_type 1，登录过一次后（含自动登录）带 2
    public void loginCountCheckType() {
        // A nanoTime-based path keeps this run's requests apart from earlier ones on the collect
        // service.
        String path = "t4login" + System.nanoTime();
        String loginUrl = UrlConfig.loginUrl;
        // loginUrl is a static field; finally restores it so later tests reach the usual endpoint.
        UrlConfig.loginUrl = "https://collect.publisher.example/" + path;
        try {
            manager.startLogin(act, callback);
            ((TextView) view("rsdk_user_login_user_name_et")).setText("someone1");
            ((TextView) view("rsdk_user_login_user_pwd_et")).setText("secret12");
            view("rsdk_user_login_login_btn").performClick();
            // The login count becomes "1" after the first manual login.
            assertTrue(until(() -> "1".equals(SdkPrefs.getRsdkSdkLoginTimes(act)), 20000));
            // The second startLogin logs in automatically with the saved account and sends the
            // second request.
            manager.startLogin(act, callback);
            // The result of until is ignored; the exact list is asserted after the URL has been
            // restored.
            until(() -> recorded(path, "check_type").size() == 2, 20000);
        } finally {
            UrlConfig.loginUrl = loginUrl;
        }
        assertEquals(List.of("1", "2"), recorded(path, "check_type"));
    }

    @Test // 游客（reg_type 3）存入游客列表、用服务端密码并提示绑定；正式帐号存入帐号列表并显示服务端弹窗；每次登录计数加一
    public void visitorVsAccountStorage() throws Exception {
        manager.startLogin(act, callback);
        // Visitor login leaves the account list empty, saves visitor data, sets the visitor flag
        // and saves the server's mpwd rather than the passed "pw".
        handle("yk1", "3", null);
        assertTrue(AccountHistory.getAccountList(act).isEmpty());
        assertFalse(SdkPrefs.getRsdkSdkVisitorData(act).isEmpty());
        assertTrue(SdkPrefs.getSdkBooleanVisitor(act));
        assertEquals("server1", AccountStore.loadSavedAccount(act).getPwd());
        // The success callback arrives asynchronously, so the test waits before comparing.
        until(() -> !results.isEmpty(), 20000);
        assertEquals(List.of("ok vyk1"), results);
        assertEquals(ResourceUtil.getString("rsdk_common_visitor_bind_tips", act),
                ((TextView) view("rsdk_common_dl_message_tv")).getText().toString());
        // A regular account goes into the account list, clears the visitor flag, keeps the passed
        // password and shows the server popup; two handled logins leave the count at "2".
        handle("acc1", "1", null);
        assertEquals("vacc1", AccountHistory.getAccountList(act).get(0).getVName());
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.getClass().getSimpleName().equals("WebPopupDialog")));
        assertFalse(SdkPrefs.getSdkBooleanVisitor(act));
        assertEquals("pw", AccountStore.loadSavedAccount(act).getPwd());
        assertEquals("2", SdkPrefs.getRsdkSdkLoginTimes(act));
    }

    @Test // 实名状态：已实名或 state 0 直接继续；1 强制；2 可关闭（关闭后继续登录）；3 按 force，非强制时定时上报实名状态（release 后再登录仍可）
    public void idCardStates() throws Exception {
        manager.startLogin(act, callback);
        // Each case pairs an "id_confirm,state,force" string with the expected result. Empty means
        // login continues to VerifyDialog. force means IdCardDialog with the close button gone and
        // the dialog not cancelable. optional means the close button is visible and the dialog
        // cancelable. E.g. "0,3,1" is state 3 with force 1, so forced; "0,3,0" is optional.
        String[][] cases = {{"1,1,1", ""}, {"0,0,0", ""}, {"0,1,0", "force"}, {"0,3,1", "force"}, {"0,3,0", "optional"}, {"0,2,0", "optional"}};
        for (String[] c : cases) {
            handle("id1", "1", c[0]);
            if (c[1].isEmpty()) {
                assertTrue(c[0], top() instanceof VerifyDialog);
            } else {
                assertTrue(c[0], top() instanceof IdCardDialog);
                assertEquals(c[0], c[1].equals("force") ? View.GONE : View.VISIBLE, view("rsdk_common_icd_close_ibtn").getVisibility());
                assertEquals(c[0], c[1].equals("optional"), shadowOf(top()).isCancelable());
            }
        }
        // The last case left open is optional, so closing it lets the login continue to
        // VerifyDialog.
        view("rsdk_common_icd_close_ibtn").performClick();
        ExampleGameRun.pump(200);
        assertTrue(top() instanceof VerifyDialog);

        String path = "t4identify" + System.nanoTime();
        String reportUrl = UrlConfig.identifyReportUrl;
        UrlConfig.identifyReportUrl = "https://collect.publisher.example/" + path;
        try {
            for (int n = 1; n <= 2; n++) {
                // release runs before each handle, so the second round starts from a released
                // manager and must still send its own report, giving one new access_token per
                // round.
                manager.release();
                handle("id1", "1", "0,3,0");
                // Moving the main looper clock on by 31 minutes lets the timed real-name report
                // run for the non-forced state 3.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
                // Copied into an effectively final local so the lambda can use the loop count.
                int reports = n;
                until(() -> recorded(path, "access_token").size() == reports, 20000);
            }
        } finally {
            UrlConfig.identifyReportUrl = reportUrl;
        }
        assertEquals(List.of("tok", "tok"), recorded(path, "access_token"));
    }

    @Test // 激活：无激活数据、state 0 或数据无法解析时直接继续；state 1 且帐号未激活时显示激活框
    public void activationStates() throws Exception {
        // Registers a new account through AccountJobsTest.post and stores its token, so the
        // activation check runs against that account.
        String reg = AccountJobsTest.post("/reg/AccountReg/_do", "vname", AccountJobsTest.name(), "pwd", "secret12");
        SdkPrefs.setToken(act, new JSONObject(reg).getJSONObject("data").getString("access_token"));
        // Activation fields shared by the encrypted blobs; state is added per blob.
        JSONObject active = new JSONObject().put("url", "").put("a_qq_group_key", "").put("i_qq_group_key", "")
                .put("i_qq_group_num", "").put("start", "").put("end", "").put("code_id", "act1001");
        // Blobs in order: empty, state 0, undecodable text, state 1. put changes active itself, so
        // the fourth blob carries state 1 only after the second was already encrypted with state
        // 0.
        String[] blobs = {"", DeviceDataUtil.encryptData(active.put("state", "0").toString(), KEY), "not-a-blob",
                DeviceDataUtil.encryptData(active.put("state", "1").toString(), KEY)};
        // The first three blobs are expected to run the continuation at once and the fourth to
        // show ActivationDialog instead, so results ends with exactly three "done".
        for (String blob : blobs) {
            ActiveFlow.runActiveFlow(act, blob, () -> results.add("done"));
        }
        assertTrue(ExampleGameRun.until(() -> top() instanceof ActivationDialog, 20000));
        assertEquals(List.of("done", "done", "done"), results);
    }

    @Test // 下拉列表删除：删别的帐号保留当前帐号；删当前帐号清除最后登录（不再自动登录）；删光后回到登录页
    public void popupDeleteCurrentVsOther() {
        // History holds a, b and c, and b is saved as the last login.
        for (String n : new String[]{"a", "b", "c"}) {
            AccountHistory.storeAccount(act, account(n));
        }
        AccountStore.saveAccount(act, account("b"));
        manager.startSwitchAccount(act, callback);
        // Opening the dropdown shows a popup whose content is the ListView of saved accounts.
        view("rsdk_user_sw_extends_ibtn").performClick();
        ListView list = (ListView) shadowOf(act.getApplication()).getLatestPopupWindow().getContentView();
        // The assertions imply the list shows c, b, a: deleting position 2 removes a, position 1
        // removes b (the saved account) and position 0 removes c.
        int[] deletes = {2, 1, 0};
        for (int position : deletes) {
            // Each delete takes a fresh row view from the adapter and clicks its delete image;
            // counting positions down keeps each index valid as rows disappear.
            list.getAdapter().getView(position, null, list).findViewById(ResourceUtil.getId("rsdk_user_api_del_img", act)).performClick();
            if (position == 2) {
                assertEquals(2, AccountHistory.getAccountList(act).size());
                assertEquals("b", AccountStore.loadSavedAccount(act).getUName());
                assertEquals("vc", ((TextView) view("rsdk_user_sw_name_tv")).getText().toString());
            } else if (position == 1) {
                assertEquals("vc", AccountHistory.getAccountList(act).get(0).getVName());
                assertNull(AccountStore.loadSavedAccount(act));
            }
        }
        // Emptying the list leaves the switch dialog and shows the login page.
        assertTrue(AccountHistory.getAccountList(act).isEmpty());
        assertNotNull(view("rsdk_user_login_user_name_et"));
    }
}
