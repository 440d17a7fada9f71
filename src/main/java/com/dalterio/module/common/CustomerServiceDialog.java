/*
 * Shows a web page inside a dialog with a close button. onCreateView inflates the layout, places
 * an SdkWebViewHolder's view in the content frame and loads the page. setUiBeforeShow wires the
 * close button, and onActivityResult passes activity results on to the holder so the page can
 * receive them.
 */
package com.dalterio.module.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.dalterio.framework.url.UrlHelper;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.framework.view.dialog.BaseDialog;
import com.dalterio.framework.webview.SdkWebViewHolder;

/**
 * 客服中心弹框，以网页形式显示客服页面。
 * 页面选择文件等操作的 Activity 结果需经 onActivityResult 转给网页。
 */
public class CustomerServiceDialog extends BaseDialog<CustomerServiceDialog> {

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
        closeButton = (ImageButton) view.findViewById(ResourceUtil.getId("rsdk_common_kf_close_btn", mContext));
        contentLayout = (FrameLayout) view.findViewById(ResourceUtil.getId("rsdk_common_kf_content_fl", mContext));
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        // The context is cast to Activity, so the dialog must be built with an Activity or this
        // line throws ClassCastException.
        webViewHolder = new SdkWebViewHolder((Activity) mContext);
        contentLayout.addView(webViewHolder.getHolderView(), new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // An empty or null url leaves the web view blank; otherwise the address goes through
        // UrlHelper.buildUrl before loading.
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
        // Before onCreateView has run there is no holder, and the result is dropped.
        if (webViewHolder != null) {
            webViewHolder.handleOnActivityResult(requestCode, resultCode, data);
        }
    }
}
