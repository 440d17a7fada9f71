/*
 * Checks how doExitGame and the example game's exit button choose between ExitDialog and a system
 * confirm AlertDialog, and which exit callback each answer produces. exitDialogFromInitReply
 * relies on the init reply having set ExitConfig to the normal type with exit items.
 * exitRoutesByReadinessAndConfig changes the server config through StandIn.call before the
 * activity starts and restores it. It then overwrites ExitConfig and the platform config directly.
 * answer() checks the system dialog's text, clicks a button and idles the main looper, so the
 * callback is recorded before last() is read.
 */
package com.dalterio.module.exit;

import static com.dalterio.example.ExampleGameRun.find;
import static com.dalterio.example.ExampleGameRun.step;
import static com.dalterio.module.floatmenu.MenuRun.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.dalterio.StandIn;
import com.dalterio.example.ExampleGameActivity;
import com.dalterio.example.ExampleGameRun;
import com.dalterio.framework.config.H5UrlConfig;
import com.dalterio.module.common.CommonWebActivity;
import com.dalterio.module.exit.config.ExitConfig;
import com.dalterio.msdk.SJoyMSDK;
import com.dalterio.msdk.login.SdkInitHandle;
import com.dalterio.msdk.model.MacBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * 退出游戏：示例游戏的 exit 按钮，对着 stubs/ 的替身服务
 */
@RunWith(RobolectricTestRunner.class)
public class ExitFlowTest {

    // 初始化下发 dialog.logout（type 1）→ ExitDialog；继续/返回 → onExitGameFail，退出 → onExitGameSuccess
    @Test
    public void exitDialogFromInitReply() {
        // Starting the example game runs init, whose reply is expected to set displayType to the
        // normal type.
        ExampleGameActivity activity = ExampleGameRun.start().get();
        assertEquals(ExitConfig.TYPE_NORMAL, ExitConfig.displayType);

        step(activity, "click:exit");
        assertTrue(ShadowDialog.getLatestDialog() instanceof ExitDialog);
        // The first function slot shows exit item 0's name; clicking it opens CommonWebActivity
        // with the item's target URL, or giftUrl when the target is empty.
        assertNotNull(find(activity, "rsdk_exit_n_function_one_rl"));
        assertEquals(ExitConfig.exitItems.get(0).getDisplayName(),
                ((android.widget.TextView) find(activity, "rsdk_exit_n_function_one_tv")).getText().toString());
        step(activity, "click:rsdk_exit_n_function_one_rl");
        Intent page = ExampleGameRun.STARTED.poll();
        assertEquals(CommonWebActivity.class.getName(), page.getComponent().getClassName());
        String target = ExitConfig.exitItems.get(0).getTargetUrl();
        assertEquals(android.text.TextUtils.isEmpty(target) ? H5UrlConfig.giftUrl : target, page.getStringExtra(CommonWebActivity.EXTRA_WEB_URL));
        // Continue closes the dialog and reports onExitGameFail; pressing back does the same.
        step(activity, "click:rsdk_exit_n_continue_btn");
        assertEquals("onExitGameFail", last());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        step(activity, "click:exit");
        step(activity, "back");
        assertEquals("onExitGameFail", last());

        step(activity, "click:exit");
        // Only the exit button reports onExitGameSuccess.
        step(activity, "click:rsdk_exit_n_exit_btn");
        assertEquals("onExitGameSuccess", last());
    }

    // 规则：初始化完成前 → 本地确认框；game 类型（没有弹框类）→ 系统确认框；show_exit != 1 → 系统确认框
    @Test
    public void exitRoutesByReadinessAndConfig() {
        // Cleared so the later wait sees only this activity's onInitSuccess.
        ExampleGameActivity.CALLBACKS.clear();
        // 像新进程一样先显示闪屏：闪屏最短显示时间内主线程时钟不走，初始化结果不会处理
        SdkInitHandle.splashPending = true;
        // The config is changed before the activity is built, so its init reply carries the new
        // exit setting.
        StandIn.call("config?app_id=1001&exit_type=2");
        ExampleGameActivity activity = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        try {
            // Exit is requested while the splash holds the clock and init is unprocessed, so a
            // local confirm dialog appears; the positive answer gives success.
            SJoyMSDK.getInstance().doExitGame(activity);
            shadowOf(Looper.getMainLooper()).idle();
            answer(DialogInterface.BUTTON_POSITIVE);
            assertEquals("onExitGameSuccess", last());
            // Init still completes after the exit dialog was answered.
            assertTrue(ExampleGameRun.until(() -> ExampleGameActivity.CALLBACKS.contains("onInitSuccess"), 20000));
        } finally {
            StandIn.call("config?app_id=1001&exit_type=1");
        }
        // After init with the changed config, exit shows a system confirm instead of ExitDialog;
        // the negative answer gives onExitGameFail.
        step(activity, "click:exit");
        assertFalse(ShadowDialog.getLatestDialog() instanceof ExitDialog);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("onExitGameFail", last());

        // ExitConfig is forced back to display type 1 with empty tags, but show_exit 0 in the
        // platform config still routes exit to the system dialog.
        ExitConfig.parse("{\"display_type\":\"1\",\"tag_1\":{},\"tag_2\":{},\"tag_3\":{}}");
        MacBean config = new MacBean();
        config.setShowExit(0);
        SJoyMSDK.getPlatform().setPlatformConfig(config);
        step(activity, "click:exit");
        assertFalse(ShadowDialog.getLatestDialog() instanceof ExitDialog);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("onExitGameSuccess", last());
    }

    private static void answer(int which) {
        // Requires the latest AlertDialog to be showing with the exit question. Idling after the
        // click lets the dismissal and callback run before the dialog is checked as closed.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("您确定要退出游戏吗？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
