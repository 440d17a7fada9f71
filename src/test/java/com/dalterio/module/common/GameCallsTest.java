/*
 * Drives the example game activity through customer service, web pages, role reporting and the
 * extension call. It checks started Activities, WebView URLs and JavaScript bridges, SdkPrefs
 * values and the requests seen by the collect service. The public static helpers serve these
 * tests: settle runs only due main-looper tasks, failingServer counts requests to a local HTTP 500
 * server, and actions filters collected requests by device id. registerAndLogin from MenuRun gives
 * each test a logged-in activity. ShadowChooserResult is installed only for the customer-service
 * test, so the file chooser result can be parsed under Robolectric.
 */
package com.dalterio.module.common;

import static com.dalterio.example.ExampleGameRun.find;
import static com.dalterio.example.ExampleGameRun.pump;
import static com.dalterio.example.ExampleGameRun.step;
import static com.dalterio.example.ExampleGameRun.until;
import static com.dalterio.example.ExampleGameRun.webView;
import static com.dalterio.module.floatmenu.MenuRun.registerAndLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dalterio.StandIn;
import com.dalterio.example.ExampleGameActivity;
import com.dalterio.example.ExampleGameRun;
import com.dalterio.framework.config.H5UrlConfig;
import com.dalterio.framework.config.SdkPrefs;
import com.dalterio.framework.config.UrlConfig;
import com.dalterio.framework.webview.SdkWebViewHolder;
import com.dalterio.module.account.AccountStore;
import com.dalterio.msdk.SJoyMSDK;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * 示例游戏的客服、网页、角色上报、扩展接口，对着 stubs/ 的替身服务
 */
@RunWith(RobolectricTestRunner.class)
public class GameCallsTest {

    /**
     * SDK entry point for direct calls made alongside the button steps.
     */
    private final SJoyMSDK sdk = SJoyMSDK.getInstance();

    /** 只跑主线程已到期的任务（不推进时钟），直到条件成立或约 2 秒 */
    public static void settle(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds of idle plus a 10 ms sleep, about 2 seconds. idle runs only tasks
        // already due, so delayed tasks wait for idleFor. On timeout it returns quietly, so
        // callers assert on their own.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** 本机的失败服务（HTTP 500），记下收到的请求数 */
    public static HttpServer failingServer(AtomicInteger calls) throws Exception {
        // Port 0 lets the system pick a free port, which callers read back from getAddress;
        // backlog 0 uses the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // The count is taken before replying, so it reflects requests received.
            calls.incrementAndGet();
            // A length of -1 sends the 500 with no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** 替身采集服务记下的、本设备在 path 上的 action 值 */
    public static Set<String> actions(String path, String deviceId) {
        Set<String> actions = new HashSet<>();
        try {
            // Expects data.list entries each holding a params object; entries from other devices
            // are skipped, so earlier runs on the same collect service do not mix in.
            JSONArray list = new JSONObject(StandIn.call("collect?path=" + path)).getJSONObject("data").getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                JSONObject params = list.getJSONObject(i).getJSONObject("params");
                if (deviceId.equals(params.optString("device_id"))) {
                    actions.add(params.optString("action"));
                }
            }
        } catch (JSONException e) {
            // A malformed reply fails the test instead of yielding an empty set.
            throw new AssertionError(e);
        }
        return actions;
    }

    // 客服（oldKfUrl 网页，接收 Activity 结果）、网页按类型分流、空地址/类型不打开、webUtils 桥的游客转正
    @Test
    @Config(shadows = ShadowChooserResult.class)
    public void customerServiceAndWebPages() throws Exception {
        ExampleGameActivity activity = registerAndLogin();
        step(activity, "click:customer service");
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomerServiceDialog);
        // The customer-service dialog's WebView is expected to load a page under oldKfUrl.
        WebView kf = webView(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(shadowOf(kf).getLastLoadedUrl().startsWith(H5UrlConfig.oldKfUrl));
        final Uri[][] chosen = new Uri[1][];
        // Calls the chrome client's file chooser directly with an image Chooser and a callback
        // that stores the returned Uris.
        shadowOf(kf).getWebChromeClient().onShowFileChooser(kf, value -> chosen[0] = value, new Chooser());
        Uri picked = Uri.parse("content://pick/1");
        // The result goes through the SDK's onActivityResult with the holder's request code;
        // ShadowChooserResult turns RESULT_OK plus data into a one-element array, so the callback
        // receives the picked Uri.
        sdk.onActivityResult(SdkWebViewHolder.REQUEST_FILE_CHOOSER, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, chosen[0][0]);
        ShadowDialog.getLatestDialog().dismiss();
        // Clears earlier starts so the null check after the empty-argument calls sees only starts
        // made from here on.
        shadowOf(activity).clearNextStartedActivities();

        step(activity, "click:web page");
        // The web-page type opens CommonWebActivity with the URL as an extra; building that
        // activity shows the URL loaded and the RaStarWeb bridge present.
        Intent page = ExampleGameRun.STARTED.poll();
        assertEquals(CommonWebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://www.publisher.example/news", page.getStringExtra(CommonWebActivity.EXTRA_WEB_URL));
        WebView full = webView(Robolectric.buildActivity(CommonWebActivity.class, page).setup().get()
                .getWindow().getDecorView());
        assertEquals("https://www.publisher.example/news", shadowOf(full).getLastLoadedUrl());
        assertNotNull(shadowOf(full).getJavascriptInterface("RaStarWeb"));
        step(activity, "click:web dialog");
        // The dialog type opens CommonEmptyWebActivity instead.
        Intent dialog = ExampleGameRun.STARTED.poll();
        assertEquals(CommonEmptyWebActivity.class.getName(), dialog.getComponent().getClassName());
        // An empty URL or an empty type must start nothing.
        sdk.openSdkWebPage(activity, "", "rs_web_dialog_type");
        sdk.openSdkWebPage(activity, "https://www.publisher.example/news", "");
        pump(300);
        assertNull(shadowOf(activity).getNextStartedActivity());

        Activity web = Robolectric.buildActivity(CommonEmptyWebActivity.class, dialog).setup().get();
        WebView view = webView(web.getWindow().getDecorView());
        assertEquals("https://www.publisher.example/news", shadowOf(view).getLastLoadedUrl());
        // The webUtils bridge is taken from the view and called by reflection, as page script
        // would call it; binding the visitor to a new name shows the success text and saves that
        // name.
        Object bridge = shadowOf(view).getJavascriptInterface("webUtils");
        java.lang.reflect.Method formalize = bridge.getClass().getMethod("formalizeSdkVisitorAccount", String.class, String.class);
        formalize.setAccessible(true);
        // nanoTime modulo 1e9 keeps the name at most 12 characters while still varying per run.
        String name = "t8b" + System.nanoTime() % 1000000000L;
        formalize.invoke(bridge, name, "pw654321");
        assertTrue(until(() -> find(activity, "帐号绑定成功，请重新登录游戏！") != null, 20000));
        assertEquals(name, AccountStore.loadSavedAccount(activity).getUName());
    }

    // 角色上报（创建、进入、升级、更新）：角色存入 SdkPrefs，创建时间取自 roleCreateTimeUrl，四个动作到采集服务；callExtendsAPI 到渠道类（SJoyPlatform 显示 bundle）
    @Test
    public void roleReportingAndExtends() {
        ExampleGameActivity activity = registerAndLogin();
        // The device id limits the actions query to this run's requests.
        String device = sdk.getSdkDev(activity);
        step(activity, "click:role create");
        step(activity, "click:role enter");
        // The creation time is fetched from roleCreateTimeUrl asynchronously; wait until it is
        // stored, then check it is positive.
        assertTrue(until(() -> !SdkPrefs.getCreatetime(activity).isEmpty(), 20000));
        assertTrue(Long.parseLong(SdkPrefs.getCreatetime(activity)) > 0);
        step(activity, "click:role upgrade");
        step(activity, "click:role update");
        assertEquals("Hero", SdkPrefs.getRoleName(activity));
        assertEquals("s1", SdkPrefs.getServerId(activity));
        // All four action names must reach roleActionCl for this device.
        assertTrue(until(() -> actions("/Game/roleActionCl", device).containsAll(Arrays.asList("create", "enter", "up_level", "update")), 20000));
        step(activity, "click:extends api");
        // The extension call reaches the channel class, which shows the received bundle in a
        // toast.
        assertEquals("mCallExtendsAPI bundle --> Bundle[{action=hello}]", ShadowToast.getTextOfLatestToast());
    }

    // 规则：创建时间取不到时 3 秒后重试一次，仍失败则记为 "-1" 照常上报
    @Test
    public void roleTimeRetriesOnceThenMinusOne() throws Exception {
        ExampleGameActivity activity = registerAndLogin();
        AtomicInteger calls = new AtomicInteger();
        // Every request to this server fails with 500, so each creation-time fetch fails and calls
        // counts the attempts.
        HttpServer server = failingServer(calls);
        String url = UrlConfig.roleCreateTimeUrl;
        try {
            // roleCreateTimeUrl is static; finally restores it and stops the server.
            UrlConfig.roleCreateTimeUrl = "http://localhost:" + server.getAddress().getPort() + "/Role/getCreatetime";
            HashMap<String, String> role = new HashMap<>();
            role.put("roleId", "r2");
            // A unique role name lets the collected report be found later.
            role.put("roleName", "Mage" + System.nanoTime());
            role.put("serverId", "s2");
            sdk.roleEnterGame(role);
            // First attempt; settle does not move the clock, so any delayed retry stays pending.
            settle(() -> calls.get() == 1);
            settle(() -> false);
            // 2.9 s is still short of the 3 s retry delay, so the count must stay at 1.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
            settle(() -> false);
            assertEquals(1, calls.get());
            // Another 0.2 s makes 3.1 s in total, so the single retry runs; once it fails,
            // createtime becomes "-1" after exactly two requests.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            settle(() -> "-1".equals(SdkPrefs.getCreatetime(activity)));
            assertEquals(2, calls.get());
            assertEquals(role.get("roleName"), SdkPrefs.getRoleName(activity));
            assertTrue(until(() -> StandIn.call("collect?path=/Game/roleActionCl").contains(role.get("roleName")), 20000));
            String all = StandIn.call("collect?path=/Game/roleActionCl");
            // Finds the object holding this role name, from the last "{" before it up to the next
            // "}", and checks its timeCreate; the raw text holds that value with backslash-escaped
            // quotes.
            int start = all.lastIndexOf("{", all.indexOf(role.get("roleName")));
            assertTrue(all.substring(start, all.indexOf("}", start)).contains("timeCreate\\\":\\\"-1\\\""));
        } finally {
            UrlConfig.roleCreateTimeUrl = url;
            server.stop(0);
        }
    }

    /** 选择结果的解析在 Robolectric 里没有 WebView 实现，按平台约定取 data 的 Uri */
    @Implements(WebChromeClient.FileChooserParams.class)
    public static class ShadowChooserResult {
        /**
         * On RESULT_OK with non-null data returns a one-element array of data.getData(), which may
         * itself be null; otherwise returns null.
         */
        @Implementation
        protected static Uri[] parseResult(int resultCode, Intent data) {
            return resultCode == Activity.RESULT_OK && data != null ? new Uri[]{data.getData()} : null;
        }
    }

    /**
     * Minimal chooser parameters: open mode for images, no capture, and no title or filename hint.
     */
    private static class Chooser extends WebChromeClient.FileChooserParams {
        public int getMode() { return MODE_OPEN; }
        public String[] getAcceptTypes() { return new String[]{"image/*"}; }
        public boolean isCaptureEnabled() { return false; }
        public CharSequence getTitle() { return null; }
        public String getFilenameHint() { return null; }
        public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"); }
    }
}
