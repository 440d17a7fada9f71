/*
 * Tests the SDK's own pay flow from the example game. Clicking "pay" creates an order on the
 * service and opens RSDKPayActivity, whose RaStarPay bridge reports success, failure or close back
 * to the game. The amount picker rejects bad input and pays the amount typed in. Debug mode
 * previews calls in a confirmation dialog, and MsdkManager refuses pay calls made without login,
 * made too fast or missing keys. The static helpers expect, started and openPayPage are shared
 * with ChannelPayTest, and they all use the game's static CALLBACKS log.
 */
package com.dalterio.module.pay;

import static com.dalterio.example.ExampleGameRun.find;
import static com.dalterio.example.ExampleGameRun.pump;
import static com.dalterio.example.ExampleGameRun.step;
import static com.dalterio.example.ExampleGameRun.until;
import static com.dalterio.example.ExampleGameRun.webView;
import static com.dalterio.module.floatmenu.MenuRun.last;
import static com.dalterio.module.floatmenu.MenuRun.registerAndLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalterio.StandIn;
import com.dalterio.example.ExampleGameActivity;
import com.dalterio.example.ExampleGameRun;
import com.dalterio.framework.webview.PayWebInterface;
import com.dalterio.module.floatmenu.MenuRun;
import com.dalterio.msdk.SJoyMSDK;
import com.dalterio.msdk.base.MsdkManager;
import com.dalterio.msdk.model.bean.AppBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

/**
 * 自有流程的支付：游戏点“pay”下单并打开支付中心，选金额，调试预览，以及 MsdkManager 的支付前检查（替身服务 stubs/）
 */
@RunWith(RobolectricTestRunner.class)
public class SelfPayTest {

    /**
     * This is the game's static list, so entries from earlier steps or tests stay in it until
     * something clears it.
     */
    static final List<String> CALLBACKS = ExampleGameActivity.CALLBACKS;
    ExampleGameActivity game;

    // 自上次检查以来游戏收到的回调正好是这些
    static void expect(String... lines) {
        // Order and count must match exactly; calling expect() with no arguments asserts that no
        // callback arrived.
        assertEquals(java.util.Arrays.asList(lines), CALLBACKS);
        CALLBACKS.clear();
    }

    // 游戏打开的下一个页面（宿主已启动的或仍在排队的），最多等 ms
    static Intent started(Activity activity, long ms) {
        // A page may be queued in ExampleGameRun.STARTED or in Robolectric's list of started
        // activities, so both are polled; with ms 0, the tests use it to assert that nothing
        // opened.
        until(() -> !ExampleGameRun.STARTED.isEmpty() || shadowOf(activity).peekNextStartedActivity() != null, ms);
        // STARTED is preferred, and both poll and getNextStartedActivity remove what they return,
        // so each intent is handed out once; when both queues are empty the result is null.
        return ExampleGameRun.STARTED.isEmpty() ? shadowOf(activity).getNextStartedActivity() : ExampleGameRun.STARTED.poll();
    }

    // 打开游戏发起的支付页，返回页面上的 RaStarPay 桥
    static PayWebInterface openPayPage(Intent intent, String[] url) {
        assertNotNull(intent);
        assertEquals(RSDKPayActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs the activity through create, start and resume, so the page has loaded its
        // URL before it is read; url is a one-slot array used as an out parameter.
        RSDKPayActivity page = Robolectric.buildActivity(RSDKPayActivity.class, intent).setup().get();
        WebView web = webView(page.getWindow().getDecorView());
        url[0] = shadowOf(web).getLastLoadedUrl();
        return (PayWebInterface) shadowOf(web).getJavascriptInterface("RaStarPay");
    }

    static String orderOf(String url) {
        return url.replaceAll(".*[?&]order=([^&]*).*", "$1");
    }

    @Test
    public void payCreatesOrderAndPayPageReportsResult() {
        game = registerAndLogin();
        String[] url = new String[1];
        step(game, "click:pay");
        PayWebInterface bridge = openPayPage(started(game, 20000), url);
        String order = orderOf(url[0]);
        // The order number starts with "R", is also sent as trade_data, and must already be in the
        // service's order list.
        assertTrue(url[0], url[0].startsWith("https://paycenter.publisher.example/") && order.startsWith("R"));
        assertTrue(url[0], url[0].contains("trade_data=" + order));
        assertTrue(StandIn.call("orders").contains(order));
        CALLBACKS.clear();
        bridge.paySuccess();
        pump(500);
        expect("onPaySuccess Bundle[{}]");

        step(game, "click:pay");
        // payFail reports "pay_fail", while payClose counts as a cancel.
        openPayPage(started(game, 20000), url).payFail();
        pump(500);
        expect("onPayFail pay_fail");

        step(game, "click:pay");
        openPayPage(started(game, 20000), url).payClose();
        pump(500);
        expect("onPayFail pay_cancel");
    }

    @Test
    public void amountPickerRefusesBadAmountsAndPaysTheChosenOne() {
        game = registerAndLogin();
        CALLBACKS.clear();
        step(game, "click:pay any amount");
        assertNotNull(find(game, "rsdk_pay_sml_input_et"));
        // Pairs of typed input and expected toast: empty, zero, and just over 100000; the loop
        // steps by two.
        String[] bad = {"", "请输入正常金额！", "0", "当前金额为0！", "100001", "当前金额大于十万！"};
        for (int i = 0; i < bad.length; i += 2) {
            step(game, "type:rsdk_pay_sml_input_et=" + bad[i]);
            step(game, "click:rsdk_pay_sml_confirm_btn");
            assertEquals(bad[i + 1], ShadowToast.getTextOfLatestToast());
            assertNotNull(bad[i], find(game, "rsdk_pay_sml_input_et"));
            // Each rejection keeps the picker open and starts no page.
            assertNull(bad[i], started(game, 0));
        }
        expect();
        step(game, "type:rsdk_pay_sml_input_et=12");
        step(game, "click:rsdk_pay_sml_confirm_btn");
        assertNull(find(game, "rsdk_pay_sml_input_et"));
        String[] url = new String[1];
        openPayPage(started(game, 20000), url);
        // The service stores the chosen amount as "12.00" for the order taken from the page URL;
        // (?s) lets .* match across line breaks in the reply.
        assertTrue(StandIn.call("orders").matches("(?s).*\"r_order_no\":\"" + orderOf(url[0]) + "\",[^}]*\"money\":\"12.00\".*"));

        CALLBACKS.clear();
        step(game, "click:pay any amount");
        // Both the back key and the cancel button report pay_cancel and close the picker.
        step(game, "back");
        expect("onPayFail pay_cancel");
        step(game, "click:pay any amount");
        step(game, "click:rsdk_pay_sml_cancel_btn");
        expect("onPayFail pay_cancel");
        assertNull(find(game, "rsdk_pay_sml_input_et"));
    }

    @Test
    public void debugPreviewShowsOrderBeforePayAndRoleCalls() throws Exception {
        game = registerAndLogin();
        // appConfig is a private field of the MsdkManager held in sdkCore; turning on debug makes
        // the pay and role calls show a preview dialog first.
        Field f = MsdkManager.class.getDeclaredField("appConfig");
        f.setAccessible(true);
        ((AppBean) f.get(SJoyMSDK.getInstance().sdkCore)).setDebug(true);

        CALLBACKS.clear();
        step(game, "click:pay");
        TextView message = (TextView) find(game, "rsdk_common_dl_message_tv");
        // The preview shows the 6-yuan amount; cancelling it reports pay_cancel and opens no page.
        assertTrue(message.getText().toString().contains("充值金额：6元"));
        step(game, "click:rsdk_common_dl_cancel_btn");
        expect("onPayFail pay_cancel");
        assertNull(started(game, 0));

        step(game, "click:role create");
        message = (TextView) find(game, "rsdk_common_dl_message_tv");
        assertTrue(message.getText().toString().contains("调用接口：roleCreate"));
        step(game, "click:rsdk_common_dl_cancel_btn");

        step(game, "click:pay");
        // Confirming the preview continues to the normal pay page.
        step(game, "click:rsdk_common_dl_confirm_btn");
        openPayPage(started(game, 20000), new String[1]);
    }

    @Test
    public void payIsRefusedWithoutLoginTooFastOrWithoutRequiredKeys() {
        game = ExampleGameRun.start().get();
        step(game, "click:pay");
        // Before anyone is logged in, the click fails at once with the not-logged-in message.
        assertEquals("onPayFail 支付失败，用户未登录！", last());
        MenuRun.register(game);

        // The map holds only money and lacks the order and role keys that payInfo supplies; two
        // calls in a row must give the too-fast refusal and then the empty-parameters refusal, and
        // no page may start.
        HashMap<String, String> info = new HashMap<>();
        info.put("money", "6");
        CALLBACKS.clear();
        SJoyMSDK.getInstance().userPay(game, info);
        SJoyMSDK.getInstance().userPay(game, info);
        pump(300);
        expect("onPayFail pay fail. api call fast.", "onPayFail 支付参数为空");
        assertNull(started(game, 0));
    }
}
