/*
 * Shows the exit prompt and reports the user's answer through ExitCallback. It picks the custom
 * ExitDialog or a plain AlertDialog from ExitConfig's display type and item count. A single lazily
 * created instance keeps the last ExitDialog, so a new request first closes any one still on
 * screen.
 */
package com.dalterio.module.exit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dalterio.module.exit.config.ExitConfig;

/**
 * 退出游戏管理：按初始化下发的退出弹框配置选择显示方式。
 * normal 类型显示 ExitDialog；其它类型（game 类型没有对应的弹框）或没有配置时显示系统确认框。
 */
public class ExitManager {

    private static ExitManager instance;

    private ExitDialog exitDialog;

    public interface ExitCallback {
        void onExit();

        void onContinue();
    }

    private ExitManager() {

    }

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized ExitManager getInstance() {
        if (instance == null) {
            instance = new ExitManager();
        }
        return instance;
    }

    public void showExit(Context context, final ExitCallback callback) {
        // Closing the earlier dialog before replacing the reference keeps two exit dialogs from
        // stacking.
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
        exitDialog = null;

        // ExitDialog 读取 exitItems 的前三项，只有 normal 类型的配置会填充它们
        if (ExitConfig.TYPE_NORMAL.equals(ExitConfig.displayType) && ExitConfig.exitItems.size() >= 3) {
            exitDialog = new ExitDialog(context, callback);
            exitDialog.show();
        } else {
            showSystemExit(context, callback);
        }
    }

    private void showSystemExit(Context context, final ExitCallback callback) {
        // The system prompt cannot be cancelled with back, so the user must pick one of the two
        // buttons; each button runs its callback before dismissing.
        new AlertDialog.Builder(context)
                .setMessage("您确定要退出游戏吗？")
                .setCancelable(false)
                .setPositiveButton("是的", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onExit();
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onContinue();
                        }
                        dialog.dismiss();
                    }
                }).show();
    }
}
