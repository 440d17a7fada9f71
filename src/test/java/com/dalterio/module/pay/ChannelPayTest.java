/*
 * Calls MsdkDispatcher's private handlePayReqSuccess through reflection with hand-made server
 * replies and checks what each one causes: a failure callback, fields written into the order map,
 * or a pay page opened from an encrypted device payload. A second test opens the star-coin page
 * from the user centre and drives its RaStarPay bridge through the payment-app, card-payment and
 * success paths. Launching the page and checking callbacks use helpers from SelfPayTest and
 * MenuRun, and payInfo is public so other tests can build orders with it.
 */
package com.dalterio.module.pay;

import static com.dalterio.example.ExampleGameRun.find;
import static com.dalterio.example.ExampleGameRun.pump;
import static com.dalterio.example.ExampleGameRun.step;
import static com.dalterio.example.ExampleGameRun.webView;
import static com.dalterio.module.floatmenu.MenuRun.last;
import static com.dalterio.module.floatmenu.MenuRun.openMenu;
import static com.dalterio.module.floatmenu.MenuRun.registerAndLogin;
import static com.dalterio.module.pay.SelfPayTest.openPayPage;
import static com.dalterio.module.pay.SelfPayTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.dalterio.example.ExampleGameActivity;
import com.dalterio.example.ExampleGameRun;
import com.dalterio.framework.util.DeviceDataUtil;
import com.dalterio.framework.webview.PayWebInterface;
import com.dalterio.msdk.SJoyMSDK;
import com.dalterio.msdk.base.MsdkDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * 渠道流程下单回复的处理（MsdkDispatcher.handlePayReqSuccess）和用户中心的星币充值页
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelPayTest {

    /**
     * money is always "6"; every other key gets its own name plus System.nanoTime(), for example
     * "order_no" becomes "order_no" followed by the current nanosecond count, so each call gives
     * fresh values.
     */
    public static HashMap<String, String> payInfo() {
        HashMap<String, String> info = new HashMap<>();
        String[] keys = {"money", "order_no", "order_name", "role_id", "role_name", "role_level", "server_id", "server_name", "h5Rand", "h5AccessToken"};
        for (String key : keys) {
            info.put(key, key.equals("money") ? "6" : key + System.nanoTime());
        }
        return info;
    }

    @Test
    public void channelOrderReplyReachesThePlatformOrThePayPage() throws Exception {
        ExampleGameActivity game = ExampleGameRun.start().get();
        HashMap<String, String> order = payInfo();
        // The method is private; it takes the Context, the raw reply body and the order map.
        Method reply = MsdkDispatcher.class.getDeclaredMethod("handlePayReqSuccess", android.content.Context.class, String.class, HashMap.class);
        reply.setAccessible(true);
        MsdkDispatcher dispatcher = SJoyMSDK.getPlatform();
        // An empty body is reported as missing HTTP content, and last() gives the newest callback
        // line.
        reply.invoke(dispatcher, game, "", order);
        assertEquals("onPayFail pay fail. http content is null.", last());
        // A non-200 code forwards the reply's msg ("bad") in the failure text.
        reply.invoke(dispatcher, game, "{\"code\":2001,\"msg\":\"bad\",\"data\":\"\"}", order);
        assertEquals("onPayFail server error, msg --> bad", last());
        // Code 200 with no msg and an empty data object is reported as a parse failure.
        reply.invoke(dispatcher, game, "{\"code\":200,\"data\":{}}", order);
        assertEquals("onPayFail data parse exception.", last());
        HashMap<String, String> info = payInfo();
        // With only cch_data, the method writes order_cch_data and an empty order_no_m into the
        // map it was given, which is why a fresh map is used here.
        reply.invoke(dispatcher, game, "{\"code\":200,\"msg\":\"ok\",\"data\":{\"cch_data\":\"c\"}}", info);
        assertEquals("", info.get("order_no_m"));
        assertEquals("c", info.get("order_cch_data"));

        // The device field has to be encrypted with DeviceDataUtil.encrypt for the game's context;
        // it carries the pay_url that the opened page must load.
        String device = DeviceDataUtil.encrypt(game, "{\"id\":\"ff9aCXiM\",\"pay_url\":\"https://pay.publisher.example/sdk_web/html/pay/pay.html\"}");
        info = payInfo();
        reply.invoke(dispatcher, game, "{\"code\":200,\"msg\":\"ok\",\"data\":{\"device\":\"" + device + "\",\"trade_data\":\"T-1\"}}", info);
        // On the device branch order_no_m is never written, unlike the branch that only has
        // cch_data.
        assertNull(info.get("order_no_m"));
        String[] url = new String[1];
        // The page URL must start with the pay_url from the payload and carry trade_data from the
        // reply.
        PayWebInterface bridge = openPayPage(started(game, 20000), url);
        assertTrue(url[0], url[0].startsWith("https://pay.publisher.example/sdk_web/html/pay/pay.html") && url[0].contains("trade_data=T-1"));
        // Callbacks are cleared so that expect sees only the bridge's success.
        ExampleGameActivity.CALLBACKS.clear();
        bridge.paySuccess();
        pump(300);
        SelfPayTest.expect("onPaySuccess Bundle[{}]");
    }

    @Test
    public void starCoinPageInTheUserCentre() {
        ExampleGameActivity game = registerAndLogin();
        openMenu(game);
        step(game, "click:rsdk_user_uc_main_pay_tv");
        WebView web = webView(find(game, "rsdk_fw_web_fl"));
        // The menu's pay entry loads the pay page into the floating web frame rsdk_fw_web_fl, not
        // into a separate activity.
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://pay.publisher.example/sdk_web/html/pay/pay.html"));
        PayWebInterface bridge = (PayWebInterface) shadowOf(web).getJavascriptInterface("RaStarPay");

        // No app handles this URL scheme under Robolectric, so the bridge shows a toast asking for
        // the app to be installed.
        bridge.payWeixin("{\"payUrl\":\"weixin://wxpay/bizpayurl?pr=1\",\"queryUrl\":\"q\"}");
        pump(300);
        assertEquals("需安装微信", ShadowToast.getTextOfLatestToast());
        // payUpomp instead starts RSDKPayActivity with payType "upopPay", and that page loads the
        // given payUrl unchanged.
        bridge.payUpomp("{\"payUrl\":\"https://pay.publisher.example/upop.html\"}");
        Intent upop = started(game, 20000);
        assertEquals(RSDKPayActivity.class.getName(), upop.getComponent().getClassName());
        assertEquals("upopPay", upop.getStringExtra("payType"));
        String[] url = new String[1];
        openPayPage(upop, url);
        assertEquals("https://pay.publisher.example/upop.html", url[0]);

        // Success in the user centre shows a toast and removes the web frame, which leaves the
        // menu's pay entry on screen.
        bridge.paySuccess();
        pump(300);
        assertEquals("星币支付成功！", ShadowToast.getTextOfLatestToast());
        assertNull(find(game, "rsdk_fw_web_fl"));
        assertNotNull(find(game, "rsdk_user_uc_main_pay_tv"));
    }
}
