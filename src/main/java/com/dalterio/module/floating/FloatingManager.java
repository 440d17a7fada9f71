package com.dalterio.module.floating;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.dalterio.framework.config.UiConfig;
import com.dalterio.framework.core.FeatureFlags;
import com.dalterio.framework.view.dialog.SlideEnter.SlideLeftEnter;
import com.dalterio.framework.view.dialog.SlideExit.SlideLeftExit;
import com.dalterio.module.account.LoginManager;
import com.dalterio.module.floatmenu.FloatingBall;
import com.dalterio.module.floatmenu.SideMenuDialog;
import com.dalterio.module.floatmenu.UserCenterPanel;

/**
 * Thin wrapper around {@link FloatingBall} that encapsulates the show/dismiss
 * lifecycle for the floating menu.
 */
public class FloatingManager {

    private Activity activity;
    private FloatingBall floatController;
    /**
     * Static and shared by every instance. A dialog built with an earlier activity is reused by
     * showDialog until dismissDialog or destroy sets it to null.
     */
    private static SideMenuDialog dialog;
    /**
     * Shared across instances. setEnabled is ignored while the feature flag is off.
     */
    private static boolean enabled = true;

    /** Orientation requested by the activity when this manager was created. */
    public static int savedOrientation;

    public FloatingManager(Activity activity) {
        this.activity = activity;
        // Static, so each newly created manager overwrites the value.
        savedOrientation = activity.getRequestedOrientation();

        // floatController stays null when the flag is off. Every later use is guarded by the flag
        // or a null check.
        if (FeatureFlags.floatingEnabled) {
            floatController = new FloatingBall(activity, callback);
        }
    }

    /**
     * Instance field initializers run before the constructor body, so this is already non-null
     * when passed to FloatingBall.
     */
    private FloatingBall.FloatingBallCallback callback = new FloatingBall.FloatingBallCallback() {
        @Override
        public void onCollapseStart() {
            if (FeatureFlags.floatingEnabled) {
                showDialog();
            }
        }
    };

    public static void dismissDialog() {
        if (FeatureFlags.floatingEnabled) {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = null;
            }
            // Runs even when no dialog exists.
            SideMenuDialog.reset();
        }
    }

    public static void setEnabled(boolean value) {
        if (FeatureFlags.floatingEnabled) {
            enabled = value;
        }
    }

    /** Show the floating ball only when all guards pass. */
    public void showIfNeeded() {
        // UiConfig.floatDisplay must be non-null, and only "1" allows the ball to show.
        if (FeatureFlags.floatingEnabled
                && LoginManager.getInstance().isLoggedIn()
                && enabled
                && UiConfig.floatDisplay.equals("1")
                && !LoginManager.getInstance().isLoginFlowActive()
                && floatController != null) {
            floatController.show();
        }
    }

    /** Re-evaluate the show guard and optionally dismiss any open dialog first. */
    public void refreshState(boolean dismissDialogFirst) {
        if (FeatureFlags.floatingEnabled) {
            if (dismissDialogFirst) {
                FloatingManager.dismissDialog();
            }
            if (LoginManager.getInstance().isLoggedIn()
                    && enabled
                    && UiConfig.floatDisplay.equals("1")
                    && !LoginManager.getInstance().isLoginFlowActive()
                    && floatController != null) {
                floatController.show();
            }
        }
    }

    /** Hide the floating ball without destroying it. */
    public void hideFloat() {
        if (FeatureFlags.floatingEnabled && floatController != null) {
            floatController.dismiss();
        }
    }

    public void onResume() {
        if (FeatureFlags.floatingEnabled) {
            showIfNeeded();
        }
    }

    public void onPause() {
        if (FeatureFlags.floatingEnabled) {
            hideFloat();
        }
    }

    public void destroy() {
        if (FeatureFlags.floatingEnabled) {
            FloatingManager.dismissDialog();
            // Call at most once per manager, since floatController is null afterwards.
            floatController.detach();
            floatController = null;
            dialog = null;
        }
    }

    /** Open the side menu dialog with the visitor bind prompt. */
    public void forceShow() {
        if (FeatureFlags.floatingEnabled) {
            // Must be set before the dialog shows for the bind prompt to take effect. An open or
            // cached menu is dropped first, so the user center is rebuilt with the bind page on top.
            UserCenterPanel.showVisitorBind = true;
            FloatingManager.dismissDialog();
            hideFloat();
            showDialog();
        }
    }

    private void showDialog() {
        if (FeatureFlags.floatingEnabled && activity != null) {
            // A showing dialog is left as it is, so a second dialog never stacks.
            if (dialog != null && dialog.isShowing()) {
                return;
            }
            if (dialog == null) {
                dialog = new SideMenuDialog(activity).showAnim(new SlideLeftEnter()).dismissAnim(new SlideLeftExit());
                // The ball comes back once the menu is closed and no other menu is showing.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface d) {
                        if (dialog == null || !dialog.isShowing()) {
                            showIfNeeded();
                        }
                    }
                });
            }
            dialog.show();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results arriving while the dialog is hidden or absent are dropped.
        if (FeatureFlags.floatingEnabled && dialog != null && dialog.isShowing()) {
            dialog.forwardActivityResult(requestCode, resultCode, data);
        }
    }
}
