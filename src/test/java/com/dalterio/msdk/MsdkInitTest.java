/*
 * Drives SJoyMSDK.doInit against the service and checks the SDK's effects: run-log and device
 * collect entries, the splash holding back the init callback, falling back to local config after
 * three failed Init/_do requests, failure texts for bad replies, the 300 ms repeat-call guard,
 * update dialogs blocking init, and parsing of sjoys_app.ini. Network replies are controlled by
 * swapping OpenHttpUtils' private OkHttpClient for one with an interceptor, and tearDown puts the
 * original back. Different ini files are supplied through a temporary APK added to a new
 * AssetManager. init() records only init results in calls.
 */
package com.dalterio.msdk;

import static com.dalterio.example.ExampleGameRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalterio.StandIn;
import com.dalterio.example.ExampleGameActivity;
import com.dalterio.example.ExampleGameRun;
import com.dalterio.framework.config.SdkPrefs;
import com.dalterio.framework.config.UiConfig;
import com.dalterio.framework.core.FeatureFlags;
import com.dalterio.msdk.model.MAppConfig;
import com.dalterio.msdk.model.bean.AppBean;
import com.dalterio.module.common.SplashDialog;
import com.dalterio.module.update.UpdateDialog;
import com.dalterio.msdk.base.MsdkManager;
import com.dalterio.msdk.login.SdkInitHandle;
import com.dalterio.open.main.OpenHttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 初始化：游戏调用 SJoyMSDK.doInit，对着 stubs/ 的替身服务（bash stubs/start.sh）
 */
@RunWith(RobolectricTestRunner.class)
public class MsdkInitTest {

    /**
     * JUnit creates a new instance for each test, so calls starts empty in every test.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Saved in setUp before any swap, so tearDown can remove the interceptors before the next test
     * in the same process.
     */
    private OkHttpClient realClient;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // 同一进程内的前一个用例可能停在强制更新；闪屏每进程只显示一次
        SdkInitHandle.setInitStarted(false);
        SdkInitHandle.splashPending = true;
        // 350 ms is longer than the 300 ms window in which a repeat doInit is refused, so an init
        // from the previous test cannot trip the guard.
        Thread.sleep(350);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        realClient = OpenHttpUtils.getInstance().getClient();
    }

    @After
    public void tearDown() throws Exception {
        setClient(realClient);
    }

    @Test
    public void initSuccessThroughStandIn() throws Exception {
        // Device reports are counted before starting, because the collect service keeps entries
        // from earlier runs.
        int devices = collected("Device/cl").getInt("count");
        ExampleGameActivity game = ExampleGameRun.start().get();
        // [^}]* keeps the match inside a single JSON object, so init_success must belong to this
        // run's id.
        until(() -> StandIn.call("collect?path=SdkRunLog/cl").matches(".*" + SdkPrefs.getSdkRunId(game) + "[^}]*init_success.*"), 10000);
        assertEquals("onInitSuccess", ExampleGameActivity.CALLBACKS.get(0));
        // 替身服务的回复已解析（本地文件没有 top_scroll）
        assertNotNull(UiConfig.topScrollTitle);
        // 埋点：会话（run_id）、运行日志 init / init_success、设备激活
        String runId = SdkPrefs.getSdkRunId(game);
        // Logs are filtered by run_id because the service keeps logs from every earlier run.
        JSONArray logs = collected("SdkRunLog/cl").getJSONArray("list");
        List<String> actions = new ArrayList<>();
        for (int i = 0; i < logs.length(); i++) {
            JSONObject params = logs.getJSONObject(i).getJSONObject("params");
            if (runId.equals(params.optString("run_id"))) {
                actions.add(params.getString("action"));
            }
        }
        assertTrue(actions.toString(), actions.containsAll(Arrays.asList("init", "init_success")));
        assertTrue(collected("Device/cl").getInt("count") > devices);
    }

    private static JSONObject collected(String path) throws Exception {
        // Returns the data object of a collect reply and throws when it is missing.
        return new JSONObject(StandIn.call("collect?path=" + path)).getJSONObject("data");
    }

    @Test
    public void splashHoldsInitUntilDismissed() {
        init();
        Dialog splash = shown(SplashDialog.class);
        assertNotNull(splash);
        // 闪屏还在时游戏收不到回调，闪屏关闭后才收到
        boolean[] early = {false};
        assertTrue(until(() -> {
            // early stays true once any poll sees a callback while the splash is still showing.
            early[0] |= splash.isShowing() && !calls.isEmpty();
            return !calls.isEmpty();
        }, 10000));
        assertFalse(early[0] || splash.isShowing());
        assertEquals("[onInitSuccess]", calls.toString());
    }

    @Test
    public void localFallbackWhenServerUnreachable() throws Exception {
        AtomicInteger tries = new AtomicInteger();
        // Only Init/_do requests are counted and fail with IOException; every other request goes
        // through to the network.
        setClient(realClient.newBuilder().addInterceptor(chain -> {
            if (chain.request().url().encodedPath().endsWith("Init/_do")) {
                tries.incrementAndGet();
                throw new IOException("offline");
            }
            return chain.proceed(chain.request());
        }).build());
        init();
        until(() -> !calls.isEmpty(), 15000);
        // Exactly three failed attempts come before the local fallback, which still reports
        // success; the null title shows that the config did not come from a server reply.
        assertEquals(3, tries.get());
        assertEquals("[onInitSuccess]", calls.toString());
        assertNull(UiConfig.topScrollTitle);
    }

    @Test
    public void badInitRepliesFail() throws Exception {
        // Pairs of reply body and expected message: code 500 passes its msg through, code 200 with
        // empty data is a parse failure, and a dialog field holding a plain string is an api parse
        // failure.
        String[] replies = {
                "{\"code\":500,\"msg\":\"busy\",\"data\":{}}", "server error, msg --> busy",
                "{\"code\":200,\"data\":{}}", "data parse exception.",
                "{\"code\":200,\"msg\":\"ok\",\"data\":{\"dialog\":\"x\"}}", "api data parse exception."};
        for (int i = 0; i < replies.length; i += 2) {
            answerInit(replies[i]);
            calls.clear();
            init();
            until(() -> !calls.isEmpty(), 10000);
            assertEquals(replies[i], "[" + replies[i + 1] + "]", calls.toString().replace("onInitFail ", ""));
            // Waiting 350 ms moves past the repeat-call window before the next init.
            ExampleGameRun.pump(350);
        }
    }

    @Test
    public void repeatInitWithin300msRejected() throws Exception {
        init();
        until(() -> !calls.isEmpty(), 10000);
        // 上一次被接受的调用“刚刚”发生 / 300 ms 前发生（调用本身的耗时与机器有关，故直接设时间）
        Field last = MsdkManager.class.getDeclaredField("lastInitTime");
        last.setAccessible(true);
        // With lastInitTime set to now, the refusal is reported before doInit returns, which is
        // why it is asserted without waiting.
        last.set(SJoyMSDK.getInstance().sdkCore, System.currentTimeMillis());
        init();
        assertEquals("[onInitSuccess, onInitFail init fail. api call fast.]", calls.toString());
        // Exactly 300 ms after the last accepted call, init is allowed again.
        last.set(SJoyMSDK.getInstance().sdkCore, System.currentTimeMillis() - 300);
        init();
        until(() -> calls.size() > 2, 10000);
        assertEquals("onInitSuccess", calls.get(2));
    }

    @Test
    public void updateDialogGatesInit() throws Exception {
        try {
            for (String force : new String[]{"0", "1"}) {
                // Sets up app 1001 so that init shows an update dialog and a server popup, with
                // update_force choosing whether the update can be skipped.
                StandIn.call("config?app_id=1001&update_ver=100000&init_dialog=1&update_force=" + force);
                calls.clear();
                init();
                until(() -> shown(UpdateDialog.class) != null, 10000);
                // The config is reset as soon as the dialog appears, so later init requests see
                // the defaults.
                StandIn.call("config?app_id=1001&update_ver=0&init_dialog=0&update_force=0");
                Dialog update = shown(UpdateDialog.class);
                // Two seconds with no callback shows that init waits on the update dialog.
                ExampleGameRun.pump(2000);
                assertTrue(calls.isEmpty());
                View cancel = find(update, "rsdk_common_u_cancel_btn");
                if (force.equals("0")) {
                    // Skipping an optional update lets init finish, and only then is the server
                    // popup from dialog.init shown.
                    cancel.performClick();
                    until(() -> !calls.isEmpty(), 10000);
                    assertEquals("[onInitSuccess]", calls.toString());
                    // 更新弹窗关闭后才处理 dialog.init 的服务器弹窗
                    assertTrue(ShadowDialog.getLatestDialog().isShowing());
                    assertEquals("WebPopupDialog", ShadowDialog.getLatestDialog().getClass().getSimpleName());
                } else {
                    // For a forced update the cancel button is hidden and back is ignored;
                    // confirming and accepting the download prompt downloads the package to 100%,
                    // and even then the dialog stays and init never reports.
                    assertEquals(View.GONE, cancel.getVisibility());
                    update.onBackPressed();
                    assertTrue(update.isShowing());
                    find(update, "rsdk_common_u_confirm_btn").performClick();
                    until(() -> find(ShadowDialog.getLatestDialog(), "rsdk_common_dl_confirm_btn") != null, 10000);
                    find(ShadowDialog.getLatestDialog(), "rsdk_common_dl_confirm_btn").performClick();
                    assertTrue(until(() -> "游戏包下载成功，请安装！".contentEquals(
                            ((TextView) find(ShadowDialog.getLatestDialog(), "rsdk_common_dl_message_tv")).getText()), 20000));
                    assertEquals(100, ((ProgressBar) find(update, "rsdk_common_u_loading_pb")).getProgress());
                    assertTrue(update.isShowing());
                    assertTrue(calls.isEmpty());
                }
            }
        } finally {
            // Runs even when an assert fails, so other tests do not inherit the update settings.
            StandIn.call("config?app_id=1001&update_ver=0&init_dialog=0&update_force=0");
        }
    }

    @Test
    public void appConfigKeys() throws Exception {
        String base = "app_id=1001\ncch_id=100\nmd_id=1\n";
        // Each variant must be rejected with null: missing app_id, cch_id or md_id, no sdkversion,
        // or sdkversion 5.0.0.
        for (String bad : new String[]{"cch_id=100\nmd_id=1\nsdkversion=5.0.1", "app_id=1001\nmd_id=1\nsdkversion=5.0.1",
                "app_id=1001\ncch_id=100\nsdkversion=5.0.1", base, base + "sdkversion=5.0.0\ndebug=0"}) {
            assertNull(bad, MAppConfig.initConfig(withIni(bad)));
        }
        // With sdkversion 4.0, fw_open=true leaves floating off and debug defaults to off, and the
        // version is saved to SdkPrefs.
        AppBean bean = MAppConfig.initConfig(withIni(base + "sdkversion=4.0\nfw_open=true"));
        assertFalse(bean.isDebug() || FeatureFlags.floatingEnabled);
        assertEquals("4.0", SdkPrefs.getSdkVersion(activity));
        // The value "1" turns on both debug and the floating flag, which "true" did not.
        assertTrue(MAppConfig.initConfig(withIni(base + "sdkversion=5.0.1\ndebug=1\nfw_open=1")).isDebug());
        assertTrue(FeatureFlags.floatingEnabled);
        calls.clear();
        activity = Robolectric.buildActivity(IniActivity.class).setup().get();
        // The replacement assets are set only after setup, so only doInit reads the ini without
        // sdkversion; they are reset to null afterwards so later activities use their normal
        // assets.
        IniActivity.assets = withIni(base).getAssets();
        init();
        IniActivity.assets = null;
        assertEquals("[onInitFail 初始化失败，请检查sjoys_app.ini相关配置！]", calls.toString());
    }

    /** 游戏的 Activity，assets 里是另一份 sjoys_app.ini */
    public static class IniActivity extends Activity {
        /**
         * Static so the test can set it from outside the activity; null means the activity's own
         * assets are used.
         */
        static AssetManager assets;

        @Override
        public AssetManager getAssets() {
            return assets != null ? assets : super.getAssets();
        }
    }

    private Context withIni(String ini) throws Exception {
        // Packs the given text as assets/sjoys_app.ini into a temporary zip that is deleted when
        // the JVM exits.
        File apk = File.createTempFile("ini", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/sjoys_app.ini"));
            zip.write(ini.getBytes(StandardCharsets.UTF_8));
        }
        // AssetManager's constructor and addAssetPath are not public, so both are reached through
        // reflection; the wrapper returns these assets and passes everything else to the activity.
        AssetManager assets = AssetManager.class.getDeclaredConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(assets, apk.getPath());
        return new ContextWrapper(activity) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }

    private void init() {
        // Only the init results are recorded; the other callbacks do nothing.
        SJoyMSDK.getInstance().doInit(activity, ExampleGameActivity.APP_KEY, new SJoyMsdkCallback() {
            public void onInitSuccess() { calls.add("onInitSuccess"); }
            public void onInitFail(String msg) { calls.add("onInitFail " + msg); }
            public void onLoginSuccess(Bundle b) { }
            public void onLoginFail(String msg) { }
            public void onUserSwitchSuccess(Bundle b) { }
            public void onUserSwitchFail(String msg) { }
            public void onPaySuccess(Bundle b) { }
            public void onPayFail(String msg) { }
            public void onLogoutSuccess() { }
            public void onLogoutFail(String msg) { }
            public void onExitGameSuccess() { }
            public void onExitGameFail() { }
        });
    }

    private void answerInit(String body) throws Exception {
        // Init/_do gets the given body with HTTP 200 and never touches the network; all other
        // requests go through normally.
        setClient(realClient.newBuilder().addInterceptor(chain -> {
            if (!chain.request().url().encodedPath().endsWith("Init/_do")) {
                return chain.proceed(chain.request());
            }
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(body, MediaType.get("application/json"))).build();
        }).build());
    }

    private static void setClient(OkHttpClient client) throws Exception {
        Field field = OpenHttpUtils.class.getDeclaredField("client");
        field.setAccessible(true);
        // client is a field of the OpenHttpUtils singleton, so the swap affects every SDK request
        // until it is restored.
        field.set(OpenHttpUtils.getInstance(), client);
    }

    private static Dialog shown(Class<?> type) {
        // Returns the first dialog of the given type that is still showing, or null when there is
        // none.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    private static View find(Dialog dialog, String idName) {
        // View ids are looked up by name in the "com.dalterio.msdk" package's resources.
        return dialog.findViewById(dialog.getContext().getResources().getIdentifier(idName, "id", "com.dalterio.msdk"));
    }
}
