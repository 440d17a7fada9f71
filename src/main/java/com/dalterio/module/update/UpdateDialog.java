/*
 * Shows an update prompt and, on confirm, downloads the APK through OpenDownloadUtils, then offers
 * to install it, switching between a button panel and a progress panel. The forceUpdate flag, set
 * in the constructor, drives every branch. Forced updates hide Cancel, block back and outside
 * taps, and use confirm-only prompts. Optional updates use choice prompts whose cancel dismisses
 * this dialog. setUiBeforeShow uses the views bound in onCreateView, so it must run after it. The
 * flow runs confirm, checkWifiAndDownload, startDownload, and a failure loops back to
 * checkWifiAndDownload; any dismissal notifies the listener and pauses the download for the URL.
 */
package com.dalterio.module.update;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.util.ParamFormatter;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.framework.util.MessageUtil;
import com.dalterio.framework.log.SdkLogger;
import com.dalterio.framework.view.dialog.BaseDialog;
import com.dalterio.module.common.CommonDialog;
import com.dalterio.open.main.OpenDownloadUtils;

import java.io.File;

/**
 * 更新弹窗，用户可选择直接更新或退出。
 */

public class UpdateDialog extends BaseDialog<UpdateDialog> {
    public static final String TAG = "Update";

    /**
     * The true default is always replaced by the constructor argument.
     */
    private boolean forceUpdate = true;
    private OnDismissListener listener;

    private String content;
    private String downloadUrl;

    private LinearLayout contentLayout;
    private TextView contentText;

    private RelativeLayout normalLayout;
    private RelativeLayout loadingLayout;
    private Button confirmButton;
    private Button cancelButton;
    private ProgressBar progressBar;
    private TextView speedText;
    private TextView processText;


    public interface OnDismissListener {
        public void onDismissed();
    }


    public UpdateDialog(Context context, boolean forceUpdate, String downloadUrl, String content,
                        OnDismissListener listener) {
        super(context, false);

        this.listener = listener;

        this.forceUpdate = forceUpdate;
        this.content = content;
        this.downloadUrl = downloadUrl;

    }

    @Override
    public View onCreateView() {
        // Layout and views are looked up by resource name at runtime through ResourceUtil, so
        // these strings must match the names in the SDK resources.
        View dialogView = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId("rsdk_common_update_dialog", mContext), null);

        contentLayout = (LinearLayout) dialogView.findViewById(ResourceUtil.getViewId("rsdk_common_tl_content_rl",mContext));
        contentText = (TextView) dialogView.findViewById(ResourceUtil.getViewId("rsdk_common_u_content_tv",mContext));
        normalLayout = (RelativeLayout) dialogView.findViewById(ResourceUtil.getViewId("rsdk_common_u_normal_rl",mContext));
        loadingLayout = (RelativeLayout) dialogView.findViewById(ResourceUtil.getViewId("rsdk_common_u_loading_rl",mContext));
        confirmButton = (Button) dialogView.findViewById(ResourceUtil.getViewId("rsdk_common_u_confirm_btn",mContext));
        cancelButton = (Button) dialogView.findViewById(ResourceUtil.getViewId("rsdk_common_u_cancel_btn",mContext));
        progressBar = (ProgressBar) dialogView.findViewById(ResourceUtil.getViewId("rsdk_common_u_loading_pb",mContext));
        speedText = (TextView) dialogView.findViewById(ResourceUtil.getViewId("rsdk_common_u_speed_tv",mContext));
        processText = (TextView) dialogView.findViewById(ResourceUtil.getViewId("rsdk_common_u_process_tv",mContext));

        // 当前版本为强制更新版本，弹出的Dialog点击dialog以外的位置不取消显示，并禁止后退键
        if (forceUpdate) {
            setCanceledOnTouchOutside(false);
            setCancelable(false);
        } else {
            // An optional update can be closed by tapping outside or pressing back, and either way
            // triggers the dismiss listener below.
            setCanceledOnTouchOutside(true);
            setCancelable(true);
        }

        // This listener runs on every dismissal path (Cancel, a choice prompt's cancel, back or an
        // outside tap), so closing mid-download pauses that URL's transfer. The pause is skipped
        // when the URL is null or empty.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (listener != null) {
                    listener.onDismissed();
                }

                if (!TextUtils.isEmpty(downloadUrl)) {
                    OpenDownloadUtils.getInstance().pause(downloadUrl);
                }
            }
        });

        return dialogView;
    }

    @Override
    public void setUiBeforeShow() {

        // The dialog opens on the button panel; the progress panel appears only after the download
        // reports onStart.
        normalLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);

        if (forceUpdate) {
            cancelButton.setVisibility(View.GONE);
        } else {
           cancelButton.setVisibility(View.VISIBLE);
        }

        // Null or empty content keeps whatever text the layout already holds.
        if (!TextUtils.isEmpty(content)) {
            contentText.setText(content);
        }

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkWifiAndDownload();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    private void checkWifiAndDownload() {
        // Switching back to the button panel matters on retry, because onFail leaves the progress
        // panel showing until this runs.
        normalLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);

        //如果当前是非WiFi环境,先弹框提醒
        if (!ParamFormatter.getNetworkType(mContext).equals("WIFI")) {
            if (forceUpdate) {

                // On a forced update the prompt only confirms, so the download starts only once
                // the user acknowledges the warning.
                MessageUtil.showConfirmDialog(mContext, mContext.getString(ResourceUtil.getStringId("rsdk_common_not_wifi_type_download_tips",mContext)),
                        new CommonDialog.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                startDownload();
                            }
                        });
            } else {

                // On an optional update, cancelling the warning closes the whole update dialog
                // instead of only the prompt.
                MessageUtil.showChoice(mContext, true, mContext.getString(ResourceUtil.getStringId("rsdk_common_not_wifi_type_download_tips",mContext)),
                        new CommonDialog.OnChoiceListener() {
                            @Override
                            public void onCancel() {
                                dismiss();
                            }

                            @Override
                            public void onConfirm() {
                                startDownload();
                            }
                        });
            }
        } else {
            startDownload();
        }
    }

    private void startDownload() {
        // The local name comes from the last URL segment; see UpdateUtils.getApkFileName for how
        // it is cleaned.
        String fileName = UpdateUtils.getApkFileName(mContext, downloadUrl);

        SdkLogger.log(TAG, "startDownload. fileName --> "+fileName);

        OpenDownloadUtils.getInstance().download(fileName, downloadUrl, new OpenDownloadUtils.OpenDownLoadCallBack() {
            @Override
            public void onStart() {
                SdkLogger.log(TAG, "onStart.");

                normalLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
            }


            @Override
            public void onLoading(long current, long total, long speed, float percent) {
                //current和total，是当前已经下载的和总文件大小，单位byte；
                //speed是网络速度，单位是byte/s；percent是百分比，已经算好直接拿来用
                SdkLogger.log(TAG, "onLoading. " +
                        "\ncurrent --> " + current +
                        "\ntotal --> " + total +
                        "\nspeed --> " + speed +
                        "\npercent --> " + percent);

                // Casting to int truncates the percentage, so 42.9 shows as 42.
                progressBar.setProgress((int) percent);

                // formatSize truncates to whole units, so 1,536,000 bytes per second shows as
                // "1MB/S".
                speedText.setText(UpdateUtils.formatSize(speed) + "/S");
                processText.setText(UpdateUtils.formatSize(current) + "/" + UpdateUtils.formatSize(total) );

            }

            @Override
            public void onSuccess(final File apkFile) {
                SdkLogger.log(TAG, "onSuccess. file --> "+apkFile.getAbsolutePath());

                // The panel returns to the buttons once the file is complete, before the install
                // prompt appears.
                normalLayout.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);

                if (forceUpdate) {

                    // A forced update offers only install; this dialog stays open beneath the
                    // prompt.
                    MessageUtil.showConfirmDialog(mContext, "游戏包下载成功，请安装！",
                            new CommonDialog.OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    UpdateUtils.installApk(mContext, apkFile);
                                }
                            });
                } else {

                    MessageUtil.showChoice(mContext, true, "游戏包下载成功，请安装！",
                            new CommonDialog.OnChoiceListener() {
                                @Override
                                public void onCancel() {
                                    dismiss();
                                }

                                @Override
                                public void onConfirm() {
                                    UpdateUtils.installApk(mContext, apkFile);
                                }
                            });
                }
            }

            @Override
            public void onFail(String errMsg) {
                SdkLogger.log(TAG, "onFail. message --> "+errMsg);

                // A retry re-enters checkWifiAndDownload, which resets the panels and repeats the
                // network check before downloading again.
                if (forceUpdate) {
                    MessageUtil.showConfirmDialog(mContext, "游戏包下载异常，请重试！",
                            new CommonDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            checkWifiAndDownload();
                        }
                    });

                } else {
                    MessageUtil.showChoice(mContext, true, "游戏包下载异常，请重试！",
                            new CommonDialog.OnChoiceListener() {
                                @Override
                                public void onCancel() {
                                    dismiss();
                                }

                                @Override
                                public void onConfirm() {
                                    checkWifiAndDownload();
                                }
                            });
                }
            }
        });

    }

}
