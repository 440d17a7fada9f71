package com.dalterio.module.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.url.UrlHelper;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.framework.view.dialog.BaseDialog;
import com.dalterio.framework.webview.CommonWebInterface;
import com.dalterio.framework.webview.SdkWebBridge;
import com.dalterio.framework.webview.SdkWebViewHolder;

/**
 * 客服中心弹框，以网页形式显示客服页面。
 * 页面选择文件等操作的 Activity 结果需经 onActivityResult 转给网页。
 */
public class CustomerServiceDialog extends BaseDialog<CustomerServiceDialog> {

    private static final String BRIDGE_NAME = "RaStarWeb";

    private RelativeLayout headerLayout;
    private TextView titleText;
    private ImageButton closeButton;
    private FrameLayout contentLayout;
    private SdkWebViewHolder webViewHolder;
    private String url;

    public CustomerServiceDialog(Context context, boolean isPopupStyle, String url) {
        super(context, isPopupStyle);
        this.url = url;
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId("rsdk_common_kf_layout", mContext), null);
        headerLayout = (RelativeLayout) view.findViewById(ResourceUtil.getId("rsdk_common_kf_header_rl", mContext));
        titleText = (TextView) view.findViewById(ResourceUtil.getId("rsdk_common_kf_title_tv", mContext));
        closeButton = (ImageButton) view.findViewById(ResourceUtil.getId("rsdk_common_kf_close_btn", mContext));
        contentLayout = (FrameLayout) view.findViewById(ResourceUtil.getId("rsdk_common_kf_content_fl", mContext));
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        webViewHolder = new SdkWebViewHolder((Activity) mContext);
        contentLayout.addView(webViewHolder.getHolderView(), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        webViewHolder.setWebJSObj(BRIDGE_NAME, new KfWebBridge(mContext));
        if (!TextUtils.isEmpty(url)) {
            webViewHolder.loadUrl(UrlHelper.buildUrl(mContext, url));
        }
        return view;
    }

    @Override
    public void setUiBeforeShow() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (webViewHolder != null) {
            webViewHolder.handleOnActivityResult(requestCode, resultCode, data);
        }
    }

    private class KfWebBridge extends SdkWebBridge implements CommonWebInterface {

        public KfWebBridge(Context context) {
            super(context);
        }

        @Override
        @JavascriptInterface
        public void showTitleBar(final String title) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    headerLayout.setVisibility(View.VISIBLE);
                    titleText.setText(title);
                }
            });
        }

        @Override
        @JavascriptInterface
        public void hideTitleBar() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    headerLayout.setVisibility(View.GONE);
                }
            });
        }

        @Override
        @JavascriptInterface
        public void showSmallScreen() {

        }

        @Override
        @JavascriptInterface
        public void showFullScreen() {

        }

        @Override
        @JavascriptInterface
        public void goBack() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (webViewHolder.getSdkWebView() != null && webViewHolder.getSdkWebView().canGoBack()) {
                        webViewHolder.getSdkWebView().goBack();
                    } else {
                        dismiss();
                    }
                }
            });
        }

        @Override
        @JavascriptInterface
        public void goForward() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (webViewHolder.getSdkWebView() != null && webViewHolder.getSdkWebView().canGoForward()) {
                        webViewHolder.getSdkWebView().goForward();
                    }
                }
            });
        }

        @Override
        @JavascriptInterface
        public void enClose() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
        }
    }
}
