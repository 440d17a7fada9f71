/*
 * Robolectric tests that register a new account in the example game through MenuRun, then drive
 * the floating ball and the side menu like a player would. They check the ball's window as the
 * game pauses, resumes and is destroyed; dragging, snapping and hiding the ball; the ways the menu
 * closes; the web tab's URL and script bridge; the settings and real-name flows; and page routing
 * called straight on SideMenuDialog. Each test begins with registerAndLogin, which sets
 * MenuRun.game, and closeGame tears that game down after every test so the next one finds no
 * leftover ball window.
 */
package com.dalterio.module.floatmenu;

import static com.dalterio.example.ExampleGameRun.find;
import static com.dalterio.example.ExampleGameRun.step;
import static com.dalterio.example.ExampleGameRun.until;
import static com.dalterio.example.ExampleGameRun.webView;
import static com.dalterio.module.floatmenu.MenuRun.ball;
import static com.dalterio.module.floatmenu.MenuRun.openMenu;
import static com.dalterio.module.floatmenu.MenuRun.registerAndLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import com.dalterio.StandIn;
import com.dalterio.example.ExampleGameActivity;
import com.dalterio.framework.config.SdkPrefs;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.module.account.data.AccountSettings;

import com.dalterio.framework.config.H5UrlConfig;
import com.dalterio.framework.config.UiConfig;
import com.dalterio.module.floating.FloatingManager;
import com.dalterio.module.menu.panel.IdVerifyView;
import com.dalterio.module.menu.panel.MoreMenuPanel;
import com.dalterio.module.menu.panel.NormalWebView;
import com.dalterio.module.menu.panel.SettingsPanel;
import com.dalterio.module.menu.panel.base.ActivityResultListener;
import com.dalterio.module.model.FloatItemConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** The floating ball and its side menu, from the example game after a self-flow login (stand-in: bash stubs/start.sh). */
@RunWith(RobolectricTestRunner.class)
public class FloatMenuTest {

    /**
     * Reads x from the ball window's WindowManager.LayoutParams: 0 means snapped to the left edge
     * and 320 means the right edge of the default 320 px screen. ball(a) is null while the ball is
     * off screen, so call this only while the ball is shown.
     */
    private static int ballX(ExampleGameActivity a) {
        return ((WindowManager.LayoutParams) ball(a).getLayoutParams()).x;
    }

    /**
     * Looks the child up by resource name inside the ball window only, so the ball must be on
     * screen and the id must exist in its layout.
     */
    private static boolean shown(ExampleGameActivity a, String id) {
        View v = ball(a).findViewById(ResourceUtil.getId(id, a));
        return v.getVisibility() == View.VISIBLE;
    }

    /**
     * Runs after every test, including failed ones, so the ball window and the game's connection
     * do not leak into the next test.
     */
    @After
    public void closeGame() {
        MenuRun.close();
    }

    // 替身在线服务里这个用户的长连接是否为 open
    private static boolean online(String uid, boolean open) {
        // Matches the raw text returned by StandIn.call("online"). (?s) lets .* cross line breaks.
        // [^}]* keeps the uid and its open flag inside one JSON object, so another user's flag
        // cannot satisfy the match. This assumes uid is written before open in that object.
        return StandIn.call("online").matches("(?s).*\"uid\":\"" + uid + "\"[^}]*\"open\":" + open + ".*");
    }

    // 登录后显示浮球，随游戏 onPause/onResume 隐藏和恢复；游戏 onDestroy 时浮球窗口移除、在线长连接关闭
    @Test
    public void ballShowsAfterLoginAndFollowsTheGameLifecycle() {
        ExampleGameActivity a = registerAndLogin();
        assertNotNull(ball(a));
        MenuRun.game.pause();
        // Removing the ball is posted to the main looper, so the queue is drained before checking
        // that the window is gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ball(a));
        MenuRun.game.resume();
        assertNotNull(ball(a));
        // Copied once into a local so both later polls check the same user, even if the static
        // field changes during logout.
        String uid = AccountSettings.uid;
        // The long connection opens asynchronously, so the check is polled up to the 20000 limit
        // instead of asserted once.
        assertTrue(until(() -> online(uid, true), 20000));
        MenuRun.game.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ball(a));
        assertTrue(until(() -> online(uid, false), 20000));
    }

    // 拖动后贴边、空闲收起到侧边，再显示时展开并记住位置，拖到底部隐藏区弹出 HideTipsDialog
    // （Robolectric 默认屏幕 320x470 px，密度 1：手指落在隐藏区 x 95..225、y 350..440）
    @Test
    public void ballCollapsesSnapsAndHidesThroughTheBottomZone() {
        ExampleGameActivity a = registerAndLogin();
        // The ball snaps to the nearer edge: x 100 is left of the 160 midpoint and lands at 0,
        // while x 250 lands at 320.
        step(a, "drag:rsdk_fw_bl_content_rl=100,100");
        assertEquals(0, ballX(a));
        step(a, "drag:rsdk_fw_bl_content_rl=250,100");
        assertEquals(320, ballX(a));
        // Right after the drag the ball is already collapsed: the side image is shown and the logo
        // is hidden.
        assertTrue(shown(a, "rsdk_fw_bl_left_img"));
        assertFalse(shown(a, "rsdk_fw_bl_logo_img"));
        // Showing the ball again expands it (logo visible) while keeping the remembered right-edge
        // x.
        MenuRun.game.pause().resume();
        assertEquals(320, ballX(a));
        assertTrue(shown(a, "rsdk_fw_bl_logo_img"));

        // Dropping at 160,400 falls inside the hide zone (x 95..225, y 350..440), so the ball
        // window is removed while the hide prompt is up.
        step(a, "drag:rsdk_fw_bl_content_rl=160,400");
        assertNull(ball(a));
        step(a, "click:rsdk_fw_ht_cancel_btn");
        assertNotNull(ball(a));
        // Cancel brings the ball back. Hide turns the saved ball switch off, so the ball stays
        // gone even after the next resume.
        step(a, "drag:rsdk_fw_bl_content_rl=160,400");
        step(a, "click:rsdk_fw_ht_hide_btn");
        assertNull(ball(a));
        assertFalse(SdkPrefs.getFwBallSwitch(a));
        MenuRun.game.pause().resume();
        assertNull(ball(a));
    }

    // 点浮球打开侧边菜单（我的、两项配置、更多），按收起、点外面、返回键关闭，关闭后浮球回来
    @Test
    public void menuOpensFromTheBallAndClosesThreeWays() {
        ExampleGameActivity a = registerAndLogin();
        openMenu(a);
        assertNull(ball(a));
        // Each entry is found by its text or by an id name. The tab is passed as the message, so a
        // failure names the missing entry.
        for (String tab : new String[] {"我的", "礼包", "客服", "更多", "rsdk_user_uc_main_pay_tv"}) {
            assertNotNull(tab, find(a, tab));
        }
        // 游客绑定入口只给游客
        assertNull(find(a, "rsdk_user_uc_main_visitor_tv"));
        // The collapse button, a tap on the outer container and the back key each close the menu
        // on their own. Success is judged only by the menu content disappearing.
        step(a, "click:rsdk_fw_ml_shrink_ibtn");
        assertNull(find(a, "rsdk_fw_ml_content_rl"));
        openMenu(a);
        step(a, "click:rsdk_fw_ml_container_rl");
        assertNull(find(a, "rsdk_fw_ml_content_rl"));
        openMenu(a);
        step(a, "back");
        assertNull(find(a, "rsdk_fw_ml_content_rl"));
        assertNotNull(ball(a));
    }

    // 配置的网页项：NormalWebView 加载 UrlHelper 拼好的地址，并挂上 RaStarWeb
    @Test
    public void webTabLoadsItsPageWithTheBridge() {
        ExampleGameActivity a = registerAndLogin();
        openMenu(a);
        step(a, "click:客服");
        // The shadow records the last loadUrl argument without any network access. The URL itself
        // is passed as the assertion message so a mismatch prints it.
        WebView web = webView(find(a, "rsdk_fw_ml_content_rl"));
        assertNotNull(web);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://sy.publisher.example/sdk/v5/html/serve/serve.html?") && url.contains("access_token="));
        assertNotNull(shadowOf(web).getJavascriptInterface("RaStarWeb"));
    }

    // 更多 → 设置：关闭自动登录后切换帐号，回到游戏的注销，下次登录弹出登录框
    @Test
    public void moreOpensSettingsWhoseSwitchesWork() {
        ExampleGameActivity a = registerAndLogin();
        openMenu(a);
        step(a, "click:更多");
        step(a, "click:设置");
        // The header back button returns from settings to the More page, so the auto-login switch
        // is no longer found.
        step(a, "click:rsdk_fw_header_back_rl");
        assertNull(find(a, "rsdk_fw_setting_auto_switch"));
        step(a, "click:设置");
        // Turning auto-login off is persisted in SdkPrefs. Because of that, switching account only
        // logs out, and clicking login brings up the login dialog ("进入游戏") instead of logging
        // straight back in.
        step(a, "click:rsdk_fw_setting_auto_switch");
        assertFalse(SdkPrefs.getRsdkUserSupportAutoLogin(a));
        step(a, "click:rsdk_fw_switch_account_rl");
        assertNull(find(a, "rsdk_fw_ml_content_rl"));
        assertNull(ball(a));
        assertTrue(ExampleGameActivity.CALLBACKS.toString(), ExampleGameActivity.CALLBACKS.contains("onLogoutSuccess"));
        step(a, "click:login");
        assertNotNull(find(a, "进入游戏"));
        // Exactly one onLoginSuccess, the one from registration, proves that no silent second
        // login happened.
        assertEquals(1, ExampleGameActivity.CALLBACKS.stream().filter(c -> c.startsWith("onLoginSuccess")).count());
    }

    // 更多 → 实名认证：提交姓名和身份证，提示成功、关闭菜单，确认后注销
    @Test
    public void realNameSubmitsAndLogsOut() {
        ExampleGameActivity a = registerAndLogin();
        openMenu(a);
        step(a, "click:更多");
        step(a, "click:实名认证");
        step(a, "type:rsdk_fw_iv_name_et=张三");
        // Builds a new number with a valid check character on each run.
        step(a, "type:rsdk_fw_iv_id_et=" + idNumber());
        step(a, "click:rsdk_fw_iv_now_btn");
        // The toast comes after an asynchronous submit, so it is polled. The menu is already
        // closed when the confirmation is clicked, and that confirmation leads to onLogoutSuccess.
        assertTrue(until(() -> "实名认证成功".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertNull(find(a, "rsdk_fw_ml_content_rl"));
        step(a, "click:确定");
        assertTrue(ExampleGameActivity.CALLBACKS.toString(), ExampleGameActivity.CALLBACKS.contains("onLogoutSuccess"));
    }

    /**
     * Top of the page stack of the open tab, which MenuRun.panel reads by reflection from
     * SideMenuDialog's static currentPanel.
     */
    private static ActivityResultListener top() throws Exception {
        return MenuRun.panel().getPageStack().peek();
    }

    /**
     * The name selects which page showPanel or navigate opens, and targetUrl is the URL a web item
     * may load.
     */
    private static FloatItemConfig item(String name, String url) {
        FloatItemConfig c = new FloatItemConfig(name);
        c.targetUrl = url;
        return c;
    }

    // 规则：显示条件（float_display、开关），按菜单项名选页面，页面栈返回不弹出根页
    @Test
    public void showGuardsTabRoutingAndBackStack() throws Exception {
        ExampleGameActivity a = registerAndLogin();
        // Either guard alone hides the ball on resume: float_display "0" with the switch on, or
        // the switch off with float_display "1". The ball returns only when both allow it.
        UiConfig.floatDisplay = "0";
        MenuRun.game.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ball(a));
        UiConfig.floatDisplay = "1";
        FloatingManager.setEnabled(false);
        MenuRun.game.pause().resume();
        assertNull(ball(a));
        FloatingManager.setEnabled(true);
        MenuRun.game.pause().resume();
        assertNotNull(ball(a));

        openMenu(a);
        SideMenuDialog menu = (SideMenuDialog) ShadowDialog.getLatestDialog();
        // The page is picked by the item's name. "setting_display" opens SettingsPanel.
        // "lt_display" opens NormalWebView with H5UrlConfig.ltDisplayUrl, ignoring the item's own
        // targetUrl.
        menu.showPanel(SideMenuDialog.ONE_TAB, SideMenuDialog.NORMAL_TYPE, item("setting_display", ""));
        assertTrue(top() instanceof SettingsPanel);
        menu.showPanel(SideMenuDialog.TWO_TAB, SideMenuDialog.WEB_TYPE, item("lt_display", "https://x.example/a"));
        assertTrue(top() instanceof NormalWebView);
        assertEquals(H5UrlConfig.ltDisplayUrl, NormalWebView.url);
        menu.showPanel(SideMenuDialog.MORE_TAB, SideMenuDialog.MORE_TYPE, null);
        PageRouter more = (PageRouter) top().page;
        // Unlike "lt_display", an "ext_display" item loads its own targetUrl.
        more.navigate(PageRouter.PAGE_WEB, item("ext_display", "https://www.publisher.example/ext.html"));
        assertEquals("https://www.publisher.example/ext.html", NormalWebView.url);
        more.navigate(PageRouter.PAGE_ID, null);
        assertTrue(top() instanceof IdVerifyView);
        // Each back press inside More pops one pushed page and returns true: first IdVerifyView,
        // then the web page. At the MoreMenuPanel root it returns false and keeps the root. Only
        // then does the back key close the whole dialog.
        assertTrue(more.handleBack(true));
        assertTrue(more.handleBack(true));
        assertTrue(top() instanceof MoreMenuPanel);
        assertFalse(more.handleBack(true));
        step(a, "back");
        assertNull(find(a, "rsdk_fw_ml_content_rl"));
    }

    private static String idNumber() {
        String base = "11010119900307" + String.format("%03d", (System.nanoTime() / 1000) % 1000);
        // The 14 fixed digits get three more from the microsecond part of nanoTime, zero-padded (7
        // becomes "007"), making 17 digits. Each digit is multiplied by its weight, and the sum
        // modulo 11 picks the check character; a remainder of 2 gives 'X'.
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (base.charAt(i) - '0') * w[i];
        }
        return base + "10X98765432".charAt(sum % 11);
    }
}
