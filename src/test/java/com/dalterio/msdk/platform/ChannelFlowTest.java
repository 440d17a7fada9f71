/*
 * Checks the channel login flow by putting a Channel subclass of PlatformCore into SJoyMSDK's
 * static platform field through reflection, so game calls made through SJoyMSDK reach it. setUp
 * initialises the SDK with a game callback that appends event names to events, switches cch_id to
 * 300, and waits for exactly "init". The tests fill channel.loginData, call userLogin, and read
 * the first game callback. Channel records what the SDK hands it (pay parameters, exit count, new
 * intents, extends info) so the tests can assert on it. Routing depends on shared state: the
 * cch_id and is-new-login values in SdkPrefs, plus the static UrlConfig and AccountSettings
 * fields.
 */
package com.dalterio.msdk.platform;

import static com.dalterio.example.ExampleGameRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dalterio.StandIn;
import com.dalterio.example.ExampleGameRun;
import com.dalterio.framework.callback.RSCLoginCallback;
import com.dalterio.framework.callback.RSHttpCallback;
import com.dalterio.framework.config.SdkPrefs;
import com.dalterio.framework.config.UrlConfig;
import com.dalterio.module.account.LoginDialog;
import com.dalterio.module.account.data.AccountSettings;
import com.dalterio.module.pay.ChannelPayTest;
import com.dalterio.msdk.SJoyMSDK;
import com.dalterio.msdk.SJoyMsdkCallback;
import com.dalterio.msdk.model.constant.MsdkConstant;
import com.dalterio.msdk.platform.api.PlatformCore;
import com.dalterio.msdk.platform.api.PlatformUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * 渠道流程：测试自己的 PlatformCore 子类代替渠道包的渠道类（放在 SJoyMSDK.getPlatform() 返回的位置），
 * 游戏照常经 SJoyMSDK 调用，cch_id 取非自有渠道；对着 stubs/ 的替身服务
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelFlowTest {

    /**
     * Passed to doInit, and used again in codecsWithStandIn as the key for decoding the server's
     * uinfo.
     */
    private static final String APP_KEY = "a1b2c3d4e5f6";

    /** 渠道类：登录走 loginToServer，结果经 handleLoginAndSwitchCallback* 交给游戏 */
    public static class Channel extends PlatformCore {
        /**
         * Filled by the userLogin helper before each login and posted by loginToServer; an empty
         * map makes the game receive "loginFail 渠道信息为空！".
         */
        HashMap<String, String> loginData;
        /**
         * Set only by onSwitchPlatform; deviceIdSwitchesToSelfFlow waits for it.
         */
        boolean switched;
        /**
         * Counts the onNewIntent calls the SDK forwards, so the routing tests can tell which calls
         * reached the channel and which did not.
         */
        int newIntents;
        /**
         * The type followed by the map's toString, e.g. "1" and {roleId=r1} give "1{roleId=r1}".
         */
        String extendsInfo;
        HashMap<String, String> payParams;
        int exits;

        @Override
        public void mInit(Context context) {
            // Reports success at once; setUp expects this to reach the game callback as the single
            // event "init".
            getPlatformCallBack().onInitSuccess();
        }

        @Override
        public void mUserLogin(Context context) {
            // 渠道自己的登录界面要过一会儿才交回渠道帐号，比 SDK 的 300 ms 防重复调用久
            try {
                Thread.sleep(400);
            } catch (InterruptedException e) {
                // On interrupt, loginToServer is never called, so no callback reaches the game and
                // login() returns "" after its 20 s wait.
                return;
            }
            // The server's answer is routed through the base-class handlers, which produce the
            // game's onLoginSuccess ("login") or onLoginFail ("loginFail " + msg).
            loginToServer(loginData, new RSCLoginCallback() {
                @Override
                public void onSuccess(Bundle bundle) {
                    handleLoginAndSwitchCallbackBundle(false, bundle);
                }

                @Override
                public void onFail(String msg) {
                    handleLoginAndSwitchCallbackFail(false, msg);
                }

                @Override
                public void onSwitchPlatform() {
                    // Only records the switch; the SDK's own login dialog is expected to take over
                    // afterwards.
                    switched = true;
                }
            });
        }

        @Override
        public void mUserPay(Context context, HashMap<String, String> payParams) {
            // Keeps the SDK's map so the test can compare order_no and read the server's
            // order_no_m.
            this.payParams = payParams;
        }

        @Override
        public void mExitGame(Context context) {
            exits++;
        }

        @Override
        public void mOnNewIntent(Intent intent) {
            newIntents++;
        }

        @Override
        public void mSubmitExtendsInfo(String type, HashMap<String, String> roleInfo) {
            extendsInfo = type + roleInfo;
        }

        /**
         * Lets routingByCchIdAndForceFlag push a bundle through the same success handler as a real
         * channel login, without a server round trip.
         */
        void loginSuccess(Bundle bundle) {
            handleLoginAndSwitchCallbackBundle(false, bundle);
        }
    }

    /**
     * Names of game callbacks in arrival order; cleared by userLogin so index 0 is the first
     * callback of the current call.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * The bundle from the latest onLoginSuccess, overwritten on each login.
     */
    private Bundle loginBundle;
    private Activity activity;
    private Channel channel;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        channel = new Channel();
        // Each test gets a fresh Channel. The field is set before doInit so that init and every
        // later call go to it; set(null, ...) only works because the field is static.
        Field f = SJoyMSDK.class.getDeclaredField("platform");
        f.setAccessible(true);
        f.set(null, channel);
        // 上一个测试的调用之后隔开 SDK 的 300 ms 防重复调用
        ExampleGameRun.pump(400);
        SJoyMSDK.getInstance().doInit(activity, APP_KEY, new SJoyMsdkCallback() {
            public void onInitSuccess() { events.add("init"); }
            public void onInitFail(String msg) { events.add("initFail " + msg); }
            public void onLoginSuccess(Bundle bundle) { loginBundle = bundle; events.add("login"); }
            public void onLoginFail(String msg) { events.add("loginFail " + msg); }
            public void onUserSwitchSuccess(Bundle bundle) { }
            public void onUserSwitchFail(String msg) { }
            public void onPaySuccess(Bundle bundle) { }
            public void onPayFail(String msg) { }
            public void onLogoutSuccess() { }
            public void onLogoutFail(String msg) { }
            public void onExitGameSuccess() { }
            public void onExitGameFail() { }
        });
        // sjoys_app.ini 的 cch_id 是自有渠道 100，读完配置后换成渠道包的 cch_id
        SdkPrefs.setCchId(activity, "300");
        // Waits up to 20 s. The exact "[init]" match also fails setup if initFail or any extra
        // event arrives.
        until(() -> !events.isEmpty(), 20000);
        assertEquals("[init]", events.toString());
    }

    /** 游戏调用 userLogin，渠道类用这些数据登录服务器 */
    private void userLogin(String... keyValues) {
        channel.loginData = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            channel.loginData.put(keyValues[i], keyValues[i + 1]);
        }
        // Cleared before the pause, so callbacks left over from earlier calls are not taken as
        // this login's result.
        events.clear();
        ExampleGameRun.pump(400);
        SJoyMSDK.getInstance().userLogin(activity);
    }

    /** userLogin，返回游戏收到的第一个回调 */
    private String login(String... keyValues) {
        userLogin(keyValues);
        until(() -> !events.isEmpty(), 20000);
        // Returns "" when nothing arrives within 20 s, because the result of until is ignored
        // here.
        return events.isEmpty() ? "" : events.get(0);
    }

    @Test
    public void channelLoginSucceeds() {
        // A random name and a nanoTime uid make each run a new channel account, so the vname
        // checked below comes from this login.
        String name = "n" + UUID.randomUUID().toString().substring(0, 8);
        assertEquals("login", login("uid", "c" + System.nanoTime(), "username", name));
        // 渠道流程把结果原样交给游戏，解开的 uinfo 存进 SdkPrefs 和 AccountSettings
        assertTrue(loginBundle.containsKey("cch_data") && loginBundle.containsKey("data"));
        String uid = loginBundle.getString("uid");
        assertFalse(uid.isEmpty());
        assertEquals(SdkPrefs.getToken(activity), loginBundle.getString("token"));
        assertEquals(AccountSettings.accessToken, loginBundle.getString("token"));
        assertEquals(uid, AccountSettings.uid);
        assertEquals(name, AccountSettings.vname);
        // The channel login leaves the is-new-login flag false; routingByCchIdAndForceFlag shows
        // that this value keeps calls on the channel path.
        assertFalse(SdkPrefs.getIsNewLogin(activity));
        // 游戏的扩展信息（类型与数据）交给渠道类
        HashMap<String, String> info = new HashMap<>();
        info.put("roleId", "r1");
        SJoyMSDK.getInstance().submitExtendsInfo("1", info);
        // The forward is awaited rather than asserted at once, with a 5 s limit.
        assertTrue(until(() -> channel.extendsInfo != null, 5000));
        assertEquals("1{roleId=r1}", channel.extendsInfo);
    }

    @Test
    public void channelLoginFailures() {
        assertEquals("loginFail 渠道信息为空！", login());
        String url = UrlConfig.cchLoginUrl;
        // The .invalid top-level domain never resolves, so the request fails with the SDK's
        // network-error message. finally restores the static URL for later tests.
        UrlConfig.cchLoginUrl = "https://nohost.invalid/v2/User/login";
        try {
            assertTrue(login("uid", "x1").startsWith("loginFail NetWork Error --> "));
        } finally {
            UrlConfig.cchLoginUrl = url;
        }
    }

    @Test // 渠道流程的支付（服务端下单后带着订单号）和退出交给渠道类
    public void payAndExitGoToTheChannel() {
        // A login comes first, so the pay call runs for a logged-in channel user.
        assertEquals("login", login("uid", "c" + System.nanoTime()));
        HashMap<String, String> order = ChannelPayTest.payInfo();
        SJoyMSDK.getInstance().userPay(activity, order);
        assertTrue(until(() -> channel.payParams != null, 20000));
        assertEquals(order.get("order_no"), channel.payParams.get("order_no"));
        // The server's order number is expected to begin with "R"; the message prints all
        // parameters if it does not.
        assertTrue(channel.payParams.toString(), channel.payParams.get("order_no_m").startsWith("R"));
        SJoyMSDK.getInstance().doExitGame(activity);
        // Equality with 1 also catches a doubled exit forward.
        assertTrue(until(() -> channel.exits == 1, 5000));
    }

    @Test
    public void deviceIdSwitchesToSelfFlow() {
        // Turns self_flow on for app 1001 on the server. finally turns it off even if the wait
        // fails, so later tests keep the channel flow.
        StandIn.call("config?app_id=1001&self_flow=1");
        try {
            userLogin("uid", "s" + System.nanoTime());
            assertTrue(until(() -> channel.switched, 20000));
        } finally {
            StandIn.call("config?app_id=1001&self_flow=0");
        }
        // 自有流程的登录界面接手，之后的调用不再到渠道类
        assertTrue(until(() -> ShadowDialog.getLatestDialog() instanceof LoginDialog && ShadowDialog.getLatestDialog().isShowing(), 10000));
        // After the switch the flag is true, the game has no "login" event, and onNewIntent no
        // longer reaches the channel.
        assertTrue(SdkPrefs.getIsNewLogin(activity));
        assertFalse(events.contains("login"));
        SJoyMSDK.getInstance().onNewIntent(new Intent());
        assertEquals(0, channel.newIntents);
    }

    @Test
    public void routingByCchIdAndForceFlag() {
        Bundle bundle = new Bundle();
        bundle.putString("token", "t");
        bundle.putString("uid", "u");
        bundle.putString("data", "d");
        // With cch_id 300 and the flag false this call reaches the channel, so newIntents becomes
        // 1.
        SJoyMSDK.getInstance().onNewIntent(new Intent());
        channel.loginSuccess(bundle);
        assertEquals(1, channel.newIntents);
        // On the channel path all three keys (token, uid, data) reach the game.
        assertEquals(3, loginBundle.size());
        // Own-channel cch_id 100, then 300 with the flag true: neither call is forwarded, so the
        // count stays 1.
        SdkPrefs.setCchId(activity, "100");
        SJoyMSDK.getInstance().onNewIntent(new Intent());
        SdkPrefs.setCchId(activity, "300");
        SdkPrefs.setIsNewLogin(activity, true);
        SJoyMSDK.getInstance().onNewIntent(new Intent());
        assertEquals(1, channel.newIntents);
        // 自有流程只把 token 和 uid 交给游戏
        channel.loginSuccess(bundle);
        assertEquals(2, loginBundle.size());
        assertEquals("u", loginBundle.getString("uid"));
        // Puts the flag back to false, the value the channel path needs.
        SdkPrefs.setIsNewLogin(activity, false);
    }

    @Test
    public void codecsWithStandIn() throws Exception {
        // SDK 编码的 data 由替身解开，替身编码的 uinfo 由 SDK 解开
        HashMap<String, String> cch = new HashMap<>();
        cch.put("uid", "z" + System.nanoTime());
        HashMap<String, String> body = new HashMap<>();
        body.put("cch_login_data", PlatformUtils.mapToJson(cch));
        HashMap<String, String> params = new HashMap<>();
        params.put("app_id", "1001");
        params.put("data", PlatformUtils.encodeServerZip(activity, PlatformUtils.mapToJson(body)));
        final String[] reply = {null};
        // Posts directly to the channel login URL, bypassing Channel and SJoyMSDK.
        PlatformUtils.CHttpPost(activity, UrlConfig.cchLoginUrl, params, new RSHttpCallback() {
            public void onSuccess(String response) { reply[0] = response; }
            public void onFail(int code, String msg) { reply[0] = "fail " + msg; }
        });
        until(() -> reply[0] != null, 20000);
        JSONObject data = new JSONObject(reply[0]).getJSONObject("data");
        // getString throws if uid is missing, so a bad decode fails the test without an assert.
        new JSONObject(PlatformUtils.decodeServerZip(data.getString("uinfo"), APP_KEY)).getString("uid");
        // 本地一对和服务端一对用不同的密钥；zipParam 以 SDK_HOST 为密钥
        String local = PlatformUtils.encodeLocalZip(activity, "abc");
        assertEquals("abc", PlatformUtils.decodeLocalZip(activity, local));
        // Text encoded with the local codec decodes to "" with the server codec, showing the two
        // pairs use different keys.
        assertEquals("", PlatformUtils.decodeServerZip(activity, local));
        assertEquals("abc", PlatformUtils.decodeServerZip(PlatformUtils.zipParam("abc"), MsdkConstant.SDK_HOST));
    }
}
