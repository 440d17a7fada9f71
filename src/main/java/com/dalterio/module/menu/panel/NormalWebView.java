/*
 * Shows a web page inside the panel for whatever address the static url field holds, with an
 * optional header, title and back button. initView does its work only when url is non-empty. In
 * that case it sets up the header, places a SdkWebViewHolder in the container, registers a
 * JavaScript bridge and loads the address after UrlHelper.buildUrl. Back navigation walks web
 * history first and leaves through page.handleBack(false) only when there is none. The inner
 * bridge lets page scripts close the panel, change the title bar and move through history, posting
 * each call to mHandler before touching views.
 */
package com.dalterio.module.menu.panel;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.config.H5UrlConfig;
import com.dalterio.framework.url.UrlHelper;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.framework.webview.CommonWebInterface;
import com.dalterio.framework.webview.SdkWebBridge;
import com.dalterio.framework.webview.SdkWebViewHolder;
import com.dalterio.module.floatmenu.BasePage;
import com.dalterio.module.menu.panel.base.ActivityResultListener;

public class NormalWebView extends ActivityResultListener {
    /**
     * Static inputs read by initView. url must be set before the panel is built, otherwise the
     * panel stays empty. title replaces the header text only when non-empty. Both are shared by
     * all instances.
     */
    public static String url, title;

    private static final String TAG = "WebNormalView";
    /**
     * The name page scripts use to reach NormalWebBridge.
     */
    private static final String BRIDGE_NAME = "RaStarWeb";
    /**
     * When true, the back button is always shown. When false, it starts hidden and the status
     * callback below shows it only while the web view has history.
     */
    public static boolean showBack = false;

    private RelativeLayout backLayout;
    private TextView titleText;
    private ViewGroup headerContent;
    private ImageButton fullScreenButton;
    private ImageView backIcon;
    private FrameLayout webContainer;
    private SdkWebViewHolder webHolder;
    private boolean titleBarVisible = true;

    public NormalWebView(BasePage page) {
        super(page);
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId("rsdk_fw_web_layout", activity), null);
        webContainer = (FrameLayout) view.findViewById(ResourceUtil.getViewId("rsdk_fw_web_fl", activity));
        headerContent = (ViewGroup) view.findViewById(ResourceUtil.getViewId("rsdk_web_fw_header_content_rl", activity));
        backLayout = (RelativeLayout) view.findViewById(ResourceUtil.getViewId("rsdk_fw_web_header_back_rl", activity));
        titleText = (TextView) view.findViewById(ResourceUtil.getViewId("rsdk_web_fw_header_title_tv", activity));
        fullScreenButton = (ImageButton) view.findViewById(ResourceUtil.getViewId("rsdk_fw_web_header_screen_ibtn", activity));
        backIcon = (ImageView) view.findViewById(ResourceUtil.getViewId("rsdk_fw_web_back_img", activity));
        return view;
    }

    @Override
    protected void initView() {
        // A null or empty url skips everything and leaves webHolder null; onActivityResult checks
        // for that.
        if (!TextUtils.isEmpty(url)) {
            // These pages bring their own header
            if (url.contains(H5UrlConfig.kfDisplayUrl) || url.contains(H5UrlConfig.giftUrl) || url.contains(H5UrlConfig.msgDisplayUrl)) {
                headerContent.setVisibility(View.GONE);
            } else {
                headerContent.setVisibility(View.VISIBLE);
            }
            backLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Steps back in web history when there is any, otherwise leaves with
                    // handleBack(false). The null checks cover a click that arrives before the
                    // holder is created further down.
                    if (webHolder != null && webHolder.getSdkWebView() != null && webHolder.getSdkWebView().canGoBack()) {
                        webHolder.getSdkWebView().goBack();
                    } else {
                        page.handleBack(false);
                    }
                }
            });
            if (showBack) {
                backLayout.setVisibility(View.VISIBLE);
            } else {
                backLayout.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(title)) {
                titleText.setText(title);
            }
            fullScreenButton.setVisibility(View.GONE);
            // The holder is created and added only after the header is set up, and its layout
            // params make it fill the container in both directions.
            webHolder = new SdkWebViewHolder(activity);
            FrameLayout.LayoutParams webParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            webContainer.addView(webHolder.getHolderView(), webParam);

            NormalWebBridge webBridge = new NormalWebBridge(activity);
            // The bridge is registered before loadUrl, so the object is in place when the first
            // page loads.
            webHolder.setWebJSObj(BRIDGE_NAME, webBridge);
            // The stored address goes through UrlHelper.buildUrl with the activity, so the loaded
            // URL is not url as given.
            String urlHolder = UrlHelper.buildUrl(activity, url);
            webHolder.loadUrl(urlHolder);
            // The hardware back key is consumed only on ACTION_DOWN while the web view can go
            // back. Every other case returns false, so the event passes on; pressing back on the
            // first page is not handled here.
            webHolder.getSdkWebView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    boolean b = false;
                    if (KeyEvent.KEYCODE_BACK == keyCode) {
                        if (event.getAction() == KeyEvent.ACTION_DOWN && webHolder.getSdkWebView().canGoBack()) {
                            webHolder.getSdkWebView().goBack();
                            b = true;
                        }
                    }
                    return b;
                }
            });
            // With showBack false, the back button's visibility is recomputed on page start, page
            // finish and focus requests. It appears once a second page has been opened and hides
            // again whenever canGoBack turns false.
            if (!showBack) {
                webHolder.setStatusCallback(new SdkWebViewHolder.StatusCallback() {
                    @Override
                    public void onPageStartLoad() {
                        if (webHolder != null && webHolder.getSdkWebView() != null && webHolder.getSdkWebView().canGoBack()) {
                            backLayout.setVisibility(View.VISIBLE);
                        } else {
                            backLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onPageFinish() {
                        if (webHolder != null && webHolder.getSdkWebView() != null && webHolder.getSdkWebView().canGoBack()) {
                            backLayout.setVisibility(View.VISIBLE);
                        } else {
                            backLayout.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onRequestFocus() {
                        if (webHolder != null && webHolder.getSdkWebView() != null && webHolder.getSdkWebView().canGoBack()) {
                            backLayout.setVisibility(View.VISIBLE);
                        } else {
                            backLayout.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onActivityResult(int request, int result, Intent data) {
        if (webHolder != null) {
            webHolder.handleOnActivityResult(request, result, data);
        }
    }

    /**
     * Methods exposed to page JavaScript. Such calls arrive on a thread other than the UI thread,
     * so every method hands its work to mHandler instead of touching views or navigation directly.
     */
    private class NormalWebBridge extends SdkWebBridge implements CommonWebInterface {

        public NormalWebBridge(Context context) {
            super(context);
        }

        @JavascriptInterface
        @Override
        public void enClose() {
            // Closing from the page goes straight to handleBack(false), without stepping back
            // through web history.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    page.handleBack(false);
                }
            });
        }

        @JavascriptInterface
        @Override
        public void hideTitleBar() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    titleBarVisible = false;
                    headerContent.setVisibility(View.GONE);
                }
            });
        }

        @JavascriptInterface
        @Override
        public void showTitleBar(final String title) {
            // title is captured as final for the posted Runnable. The header is made visible even
            // on the pages whose header initView hid.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    headerContent.setVisibility(View.VISIBLE);
                    titleText.setText(title);
                }
            });
        }

        @JavascriptInterface
        @Override
        public void goBack() {
            // Follows the same rule as the header back button: web history first, then
            // handleBack(false).
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (webHolder != null && webHolder.getSdkWebView() != null && webHolder.getSdkWebView().canGoBack()) {
                        webHolder.getSdkWebView().goBack();
                    } else {
                        page.handleBack(false);
                    }
                }
            });
        }

        @JavascriptInterface
        @Override
        public void goForward() {
            // Moves forward only when the web view has forward history; otherwise the call does
            // nothing.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (webHolder != null && webHolder.getSdkWebView() != null && webHolder.getSdkWebView().canGoForward()) {
                        webHolder.getSdkWebView().goForward();
                    }
                }
            });
        }

        @JavascriptInterface
        @Override
        public void showFullScreen() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                }
            });
        }

        @JavascriptInterface
        @Override
        public void showSmallScreen() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {

                }
            });
        }
    }
}
