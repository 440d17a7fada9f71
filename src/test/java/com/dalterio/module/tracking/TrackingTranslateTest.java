/*
 * Checks reporting and lookups against the service. An unlogged pay click must reach the
 * exceptions collect log tagged with the device string from getSdkDev. Device activation reporting
 * is pointed at a local HttpServer that counts requests, to check the retry count. The translate,
 * detect and language buttons must produce game callbacks, and a direct detect call is checked
 * through a TranslateCallback built with Proxy.
 */
package com.dalterio.module.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalterio.StandIn;
import com.dalterio.example.ExampleGameActivity;
import com.dalterio.example.ExampleGameRun;
import com.dalterio.framework.config.UrlConfig;
import com.dalterio.module.common.GameCallsTest;
import com.dalterio.module.translate.TranslateCallback;
import com.dalterio.module.translate.TranslateModels.DetectResponse.DetectData.Detection;
import com.dalterio.msdk.SJoyMSDK;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 统计上报、设备/配置取值、翻译，对着 stubs/ 的替身服务
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingTranslateTest {

    private final SJoyMSDK sdk = SJoyMSDK.getInstance();

    // 未登录支付的错误日志到采集服务（会话与运行日志见 MsdkInitTest）；设备与配置取值
    @Test
    public void trackingAndDeviceGetters() {
        ExampleGameActivity activity = ExampleGameRun.start().get();
        // The device string is what the test later searches for in the exceptions log.
        String device = sdk.getSdkDev(activity);
        assertEquals("1001", sdk.getAppConfig(activity).getApp_id());

        ExampleGameRun.step(activity, "click:pay");
        // Reporting is asynchronous, so the collect log is polled for up to 20000 ms.
        assertTrue(ExampleGameRun.until(() -> StandIn.call("collect?path=/SdkRunLog/exceptions").contains(device), 20000));
    }

    // 规则：设备激活上报失败时重试，最多再试 3 次
    @Test
    public void deviceActiveRetriesThreeTimes() throws Exception {
        ExampleGameActivity activity = ExampleGameRun.start().get();
        AtomicInteger calls = new AtomicInteger();
        // GameCallsTest.failingServer increments calls once for each request it receives.
        HttpServer server = GameCallsTest.failingServer(calls);
        String url = UrlConfig.deviceCollectUrl;
        try {
            // deviceCollectUrl is static, so the finally block restores it even when an assert
            // fails; otherwise later tests would post to a stopped server.
            UrlConfig.deviceCollectUrl = "http://localhost:" + server.getAddress().getPort() + "/Device/cl";
            Tracker.startSession(activity);
            Tracker.trackDeviceActive(activity);
            // Four means the first attempt plus three retries; after another 1500 ms the count
            // must still be exactly 4, so there is no fifth attempt.
            assertTrue(ExampleGameRun.until(() -> calls.get() >= 4, 20000));
            ExampleGameRun.pump(1500);
            assertEquals(4, calls.get());
        } finally {
            UrlConfig.deviceCollectUrl = url;
            server.stop(0);
        }
    }

    // 翻译、语种检测、支持语言：示例游戏按钮 → TranslateClient → 替身翻译服务 → 游戏的 TranslateCallback
    @Test
    public void translateDetectLanguages() {
        ExampleGameActivity activity = ExampleGameRun.start().get();
        ExampleGameRun.step(activity, "click:translate");
        ExampleGameRun.step(activity, "click:detect");
        ExampleGameRun.step(activity, "click:languages");
        // The language count must be a positive integer, because the regex [1-9]\d* rejects "0".
        assertTrue(ExampleGameRun.until(() -> ExampleGameActivity.CALLBACKS.contains("onTranslateSuccess [en] 你好，世界")
                && ExampleGameActivity.CALLBACKS.contains("onDetectSuccess en")
                && ExampleGameActivity.CALLBACKS.stream().anyMatch(c -> c.matches("onLanguagesSuccess [1-9]\\d*")), 20000));
        // 检测结果的可靠性读自服务端字段 isReliable
        Detection[] detected = new Detection[1];
        // Only onDetectSuccess is captured; the proxy returns the assigned Detection from that
        // call, which a void callback ignores, and null from every other method.
        sdk.initGoogleTranslate((TranslateCallback) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{TranslateCallback.class},
                (proxy, method, args) -> method.getName().equals("onDetectSuccess") ? detected[0] = (Detection) args[0] : null));
        sdk.googleDetectLanguage("hello world");
        assertTrue(ExampleGameRun.until(() -> detected[0] != null, 20000));
        assertTrue(detected[0].isReliable());
    }
}
