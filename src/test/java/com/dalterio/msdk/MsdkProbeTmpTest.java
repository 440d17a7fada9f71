package com.dalterio.msdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MsdkProbeTmpTest {
    final List<String> got = new ArrayList<>();

    void pump(String until, int ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(50);
            for (String s : got) if (s.startsWith(until)) return;
        }
    }

    @Test
    public void probe() throws Exception {
        final Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        SJoyMSDK.getInstance().doInit(a, "a1b2c3d4e5f6", new SJoyMsdkCallback() {
            public void onInitSuccess() { got.add("initOK"); }
            public void onInitFail(String m) { got.add("initFail " + m); }
            public void onLoginSuccess(Bundle b) { got.add("loginOK " + b); }
            public void onLoginFail(String m) { got.add("loginFail " + m); }
            public void onUserSwitchSuccess(Bundle b) { got.add("switchOK " + b); }
            public void onUserSwitchFail(String m) { got.add("switchFail " + m); }
            public void onPaySuccess(Bundle b) { got.add("payOK"); }
            public void onPayFail(String m) { got.add("payFail " + m); }
            public void onLogoutSuccess() { got.add("logout"); }
            public void onLogoutFail(String m) { got.add("logoutFail"); }
            public void onExitGameSuccess() { got.add("exitOK"); }
            public void onExitGameFail() { got.add("exitFail"); }
        });
        pump("init", 15000);
        System.out.println("PROBE after init: " + got + " dialog=" + ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        SJoyMSDK.getInstance().userLogin(a);
        pump("login", 3000);
        System.out.println("PROBE after login: " + got + " dialog=" + ShadowDialog.getLatestDialog());
        SJoyMSDK.getInstance().doExitGame(a);
        pump("exit", 2000);
        System.out.println("PROBE after exit: " + got + " dialog=" + ShadowDialog.getLatestDialog()
                + " exitType=" + com.dalterio.module.exit.config.ExitConfig.displayType);
    }
}
