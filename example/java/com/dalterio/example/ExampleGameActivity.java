/*
 * Acts as a minimal host game for the SDK. onCreate builds a scrolling column of buttons, each
 * firing one SDK call, then registers the translate listener and calls doInit with the app key.
 * Every SDK result from either listener goes through log, which appends to the shared CALLBACKS
 * list that ExampleGameRun reads. A successful init chains straight into a login. Each lifecycle
 * method, activity result, new intent and configuration change is forwarded to the same SDK
 * singleton after the super call.
 */
package com.dalterio.example;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dalterio.module.translate.TranslateCallback;
import com.dalterio.module.translate.TranslateModels;
import com.dalterio.msdk.SJoyMSDK;
import com.dalterio.msdk.SJoyMsdkCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The example game: the host's part of a game that uses the SDK, and no more.
 * It calls the SDK as a game does, forwards its lifecycle, and logs every callback it gets.
 */
public class ExampleGameActivity extends Activity {

    /**
     * Passed to doInit as the app key when the activity is created.
     */
    public static final String APP_KEY = "a1b2c3d4e5f6";
    /** Every callback the game got, in order. */
    public static final List<String> CALLBACKS = new ArrayList<>();

    /**
     * getInstance returns one shared object, so every button, listener and lifecycle forward here
     * talks to the same SDK.
     */
    private final SJoyMSDK sdk = SJoyMSDK.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Buttons are built in code, not from a layout. ExampleGameRun finds them by their label
        // text, so changing a label changes the click:TEXT step that reaches it.
        LinearLayout buttons = new LinearLayout(this);
        buttons.setOrientation(LinearLayout.VERTICAL);
        addButton(buttons, "login", () -> sdk.userLogin(this));
        addButton(buttons, "switch", () -> sdk.userSwitch(this));
        // payInfo("6") sends a money value of 6, while the next button sends "0". Each click
        // builds a fresh map with a new time-based order_no.
        addButton(buttons, "pay", () -> sdk.userPay(this, payInfo("6")));
        addButton(buttons, "pay any amount", () -> sdk.userPay(this, payInfo("0")));
        addButton(buttons, "role create", () -> sdk.roleCreate(roleInfo()));
        addButton(buttons, "role enter", () -> sdk.roleEnterGame(roleInfo()));
        addButton(buttons, "role upgrade", () -> sdk.roleUpgrade(roleInfo()));
        addButton(buttons, "role update", () -> sdk.roleUpdate(roleInfo()));
        addButton(buttons, "extends info", () -> sdk.submitExtendsInfo("1", roleInfo()));
        // A new Bundle is built on each click and carries only the action key.
        addButton(buttons, "extends api", () -> {
            Bundle bundle = new Bundle();
            bundle.putString("action", "hello");
            sdk.callExtendsAPI(bundle);
        });
        addButton(buttons, "customer service", () -> sdk.openSdkCustomerService(this));
        // The two web buttons open the same URL and differ only in the type string,
        // rs_web_normal_type versus rs_web_dialog_type.
        addButton(buttons, "web page", () -> sdk.openSdkWebPage(this, "https://www.publisher.example/news", "rs_web_normal_type"));
        addButton(buttons, "web dialog", () -> sdk.openSdkWebPage(this, "https://www.publisher.example/news", "rs_web_dialog_type"));
        // The three translate buttons report only through the TranslateCallback registered below,
        // never through the doInit listener.
        addButton(buttons, "translate", () -> sdk.googleTranslate("你好，世界", "zh", "en"));
        addButton(buttons, "detect", () -> sdk.googleDetectLanguage("hello world"));
        addButton(buttons, "languages", () -> sdk.googleCheckSupportLanguage("en", "zh"));
        addButton(buttons, "exit", () -> sdk.doExitGame(this));
        // The ScrollView wraps the column so all seventeen buttons stay reachable on a small
        // screen.
        ScrollView scroll = new ScrollView(this);
        scroll.addView(buttons);
        setContentView(scroll);

        // Registered before doInit. Each handler only logs a one-line summary, such as the
        // translated text, the detected language or the number of languages returned.
        sdk.initGoogleTranslate(new TranslateCallback() {
            @Override
            public void onTranslateSuccess(TranslateModels.TranslateResponse.TranslateData.Translation t) {
                log("onTranslateSuccess " + t.getTranslatedText());
            }

            @Override
            public void onTranslateFail(String error) {
                log("onTranslateFail " + error);
            }

            @Override
            public void onDetectSuccess(TranslateModels.DetectResponse.DetectData.Detection t) {
                log("onDetectSuccess " + t.getLanguage());
            }

            @Override
            public void onDetectFail(String error) {
                log("onDetectFail " + error);
            }

            @Override
            public void onLanguagesSuccess(ArrayList<TranslateModels.LanguagesResponse.LanguagesData.Language> t) {
                log("onLanguagesSuccess " + t.size());
            }

            @Override
            public void onLanguagesFail(String error) {
                log("onLanguagesFail " + error);
            }
        });
        // doInit is the last call in onCreate. ExampleGameRun waits for the first CALLBACKS entry
        // after creating the activity, so one of these handlers ends that wait.
        sdk.doInit(this, APP_KEY, new SJoyMsdkCallback() {
            @Override
            public void onInitSuccess() {
                log("onInitSuccess");
                // Login starts automatically on a successful init, so a run sees onLoginSuccess or
                // onLoginFail without any click. The outer instance is named because this would be
                // the anonymous callback.
                sdk.userLogin(ExampleGameActivity.this);
            }

            @Override
            public void onInitFail(String msg) {
                log("onInitFail " + msg);
            }

            @Override
            public void onLoginSuccess(Bundle bundle) {
                log("onLoginSuccess " + bundle);
            }

            @Override
            public void onLoginFail(String msg) {
                log("onLoginFail " + msg);
            }

            @Override
            public void onUserSwitchSuccess(Bundle bundle) {
                log("onUserSwitchSuccess " + bundle);
            }

            @Override
            public void onUserSwitchFail(String msg) {
                log("onUserSwitchFail " + msg);
            }

            @Override
            public void onPaySuccess(Bundle bundle) {
                log("onPaySuccess " + bundle);
            }

            @Override
            public void onPayFail(String msg) {
                log("onPayFail " + msg);
            }

            @Override
            public void onLogoutSuccess() {
                log("onLogoutSuccess");
            }

            @Override
            public void onLogoutFail(String msg) {
                log("onLogoutFail " + msg);
            }

            @Override
            public void onExitGameSuccess() {
                log("onExitGameSuccess");
            }

            @Override
            public void onExitGameFail() {
                log("onExitGameFail");
            }
        });
    }

    /**
     * Wraps the action in a click listener, so it runs on the UI thread each time the button is
     * tapped.
     */
    private void addButton(LinearLayout parent, String label, Runnable action) {
        Button button = new Button(this);
        button.setText(label);
        button.setOnClickListener(v -> action.run());
        parent.addView(button);
    }

    /**
     * Appends to CALLBACKS, then writes the same line to logcat under the tag ExampleGame and to
     * standard output with a [game] prefix, which is what a Robolectric run prints.
     */
    private static void log(String line) {
        CALLBACKS.add(line);
        Log.i("ExampleGame", line);
        System.out.println("[game] " + line);
    }

    /**
     * The order number is G followed by the current millisecond clock, so each click gets a new
     * one. Pay keys use snake_case (role_id), while roleInfo uses camelCase (roleId) for the same
     * role values.
     */
    private static HashMap<String, String> payInfo(String money) {
        HashMap<String, String> info = new HashMap<>();
        info.put("money", money);
        info.put("order_no", "G" + System.currentTimeMillis());
        info.put("order_name", "60 gems");
        info.put("order_ext", "ext");
        info.put("role_id", "r1");
        info.put("role_name", "Hero");
        info.put("role_level", "10");
        info.put("server_id", "s1");
        info.put("server_name", "Server 1");
        info.put("h5Rand", "rand");
        info.put("h5AccessToken", "token");
        return info;
    }

    /**
     * One fixed role (r1, Hero, level 10, server s1) is shared by the four role calls and the
     * extends info call. A new map is built on each call.
     */
    private static HashMap<String, String> roleInfo() {
        HashMap<String, String> info = new HashMap<>();
        info.put("roleId", "r1");
        info.put("roleName", "Hero");
        info.put("roleLevel", "10");
        info.put("serverId", "s1");
        info.put("serverName", "Server 1");
        info.put("balance", "0");
        info.put("vip", "1");
        info.put("partyName", "Guild");
        return info;
    }

    /**
     * Each lifecycle override calls super first, then the SDK method of the same name, keeping the
     * SDK in step with the activity state.
     */
    @Override
    protected void onStart() {
        super.onStart();
        sdk.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        sdk.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdk.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sdk.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        sdk.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        sdk.onDestroy();
    }

    /**
     * Every result, whatever its request code, is passed to the SDK unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        sdk.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sdk.onNewIntent(intent);
    }

    /**
     * Android only calls this when the manifest says the activity handles the change itself. The
     * new configuration goes to the SDK after super.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        sdk.onConfigurationChanged(newConfig);
    }
}
