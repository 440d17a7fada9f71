package com.dalterio.module.floatmenu;

import static com.dalterio.example.ExampleGameRun.find;
import static com.dalterio.example.ExampleGameRun.step;
import static com.dalterio.example.ExampleGameRun.until;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.dalterio.example.ExampleGameActivity;
import com.dalterio.example.ExampleGameRun;
import com.dalterio.framework.util.ResourceUtil;

import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;

/** The example game after a self-flow login, its last callback, the floating ball's window and the side menu's tab. */
public final class MenuRun {

    private MenuRun() {
    }

    /** The running example game (pause/resume it through this). */
    public static ActivityController<ExampleGameActivity> game;

    /** Closes the game unless a test did (the SDK takes the ball's window away), so the next test starts clean. */
    public static void close() {
        if (!game.get().isDestroyed()) {
            game.pause().stop().destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the example game and registers a fresh account in the SDK's login dialog. */
    public static ExampleGameActivity registerAndLogin() {
        game = ExampleGameRun.start();
        return register(game.get());
    }

    /** Registers a fresh account in the login dialog of the running game; the game gets onLoginSuccess. */
    public static ExampleGameActivity register(ExampleGameActivity a) {
        assertTrue(until(() -> find(a, "rsdk_user_login_registr_btn") != null, 20000));
        step(a, "click:rsdk_user_login_registr_btn");
        step(a, "click:rsdk_user_pr_register_btn");
        step(a, "type:rsdk_user_ra_name_et=fm" + Long.toString(System.nanoTime(), 36));
        step(a, "type:rsdk_user_ra_pwd_et=abc12345");
        step(a, "click:rsdk_user_ra_register_btn");
        assertTrue(ExampleGameActivity.CALLBACKS.toString(), until(() -> ExampleGameActivity.CALLBACKS.stream()
                .anyMatch(c -> c.startsWith("onLoginSuccess")), 20000));
        return a;
    }

    /** Logs in with this account in the SDK's login dialog of the running game. */
    public static void login(ExampleGameActivity a, String name, String pwd) {
        step(a, "type:rsdk_user_login_user_name_et=" + name);
        step(a, "type:rsdk_user_login_user_pwd_et=" + pwd);
        step(a, "click:rsdk_user_login_login_btn");
    }

    /** The last callback the example game got, or "". */
    public static String last() {
        List<String> c = ExampleGameActivity.CALLBACKS;
        return c.isEmpty() ? "" : c.get(c.size() - 1);
    }

    /** The side menu's open tab. */
    public static BasePage panel() throws Exception {
        Field f = SideMenuDialog.class.getDeclaredField("currentPanel");
        f.setAccessible(true);
        return (BasePage) f.get(null);
    }

    /** The ball's window, or null when it is not on screen. */
    public static View ball(ExampleGameActivity a) {
        for (View v : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (v.getContext() == a && v.findViewById(ResourceUtil.getId("rsdk_fw_bl_logo_img", a)) != null) {
                return v;
            }
        }
        return null;
    }

    /** Taps the ball: the side menu opens on the user tab. */
    public static void openMenu(ExampleGameActivity a) {
        View ball = ball(a);
        assertNotNull("ball", ball);
        ball.performClick();
        assertTrue("menu", until(() -> find(a, "rsdk_fw_ml_content_rl") != null, 10000));
    }
}
