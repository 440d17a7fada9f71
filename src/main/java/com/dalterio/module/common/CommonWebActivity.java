/*
 * Hosts a web page under a header bar with back and close buttons and a title. It loads the URL
 * from the "webUrl" extra into an SdkWebViewHolder inside the content layout. Page JavaScript
 * reaches a WebBridge registered as "RaStarWeb", which can show or hide the header with a title,
 * step through page history, and close the activity; screen-size requests do nothing. initViews
 * must run before initWebView, because the web view is added to contentLayout and the bridge
 * changes the header views. The header back button and the system back key both step back through
 * page history before finishing, while close finishes at once.
 */
package com.dalterio.module.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.framework.webview.CommonWebInterface;
import com.dalterio.framework.webview.SdkWebBridge;
import com.dalterio.framework.webview.SdkWebViewHolder;

public class CommonWebActivity extends Activity {

    public static final String EXTRA_WEB_URL = "webUrl";

    /**
     * This is also the name under which the bridge is registered in setWebJSObj, so page scripts
     * use it to reach the bridge.
     */
    private static final String TAG = "RaStarWeb";

    private Activity activity;
    private RelativeLayout headerLayout;
    private ImageButton backButton;
    private TextView titleText;
    private ImageButton closeButton;
    private RelativeLayout contentLayout;
    private SdkWebViewHolder webViewHolder;
    private String url;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        url = getIntent().getStringExtra(EXTRA_WEB_URL);
        setContentView(ResourceUtil.getLayoutId("rsdk_common_web_layout", activity));
        initViews();
        initWebView();
    }

    private void initViews() {
        headerLayout = (RelativeLayout) findViewById(ResourceUtil.getId("rsdk_common_wl_header_rl", activity));
        backButton = (ImageButton) findViewById(ResourceUtil.getId("rsdk_common_wl_back_btn", activity));
        titleText = (TextView) findViewById(ResourceUtil.getId("rsdk_common_wl_title_tv", activity));
        closeButton = (ImageButton) findViewById(ResourceUtil.getId("rsdk_common_wl_close_btn", activity));
        contentLayout = (RelativeLayout) findViewById(ResourceUtil.getId("rsdk_common_wl_content_rl", activity));
        // The header starts out visible; a page can hide it later through hideTitleBar.
        headerLayout.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same history-first rule as onBackPressed, so the header back button and
                // the system back key behave alike.
                if (webViewHolder != null && webViewHolder.getSdkWebView() != null && webViewHolder.getSdkWebView().canGoBack()) {
                    webViewHolder.getSdkWebView().goBack();
                } else {
                    finish();
                }
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close finishes the activity at once and ignores any page history.
                finish();
            }
        });
    }

    private void initWebView() {
        webViewHolder = new SdkWebViewHolder(activity, false);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentLayout.addView(webViewHolder.getHolderView(), layoutParams);
        WebBridge webBridge = new WebBridge(activity);
        webViewHolder.setWebJSObj(TAG, webBridge);
        // The bridge is registered before loadUrl; with Android WebView, an added JavaScript
        // object is visible only to pages loaded after it was added.
        webViewHolder.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webViewHolder != null && webViewHolder.getSdkWebView() != null && webViewHolder.getSdkWebView().canGoBack()) {
            webViewHolder.getSdkWebView().goBack();
        } else {
            finish();
        }
    }

    /**
     * JavaScript calls arrive on a WebView background thread. Each method that changes views or
     * navigation therefore posts its work through mHandler instead of touching them directly.
     */
    private class WebBridge extends SdkWebBridge implements CommonWebInterface {

        public WebBridge(Context context) {
            super(context);
        }

        @Override
        @JavascriptInterface
        public void showTitleBar(final String title) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Also makes the header visible again, so a page can call hideTitleBar and
                    // later restore the header with a new title.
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

        /**
         * Screen-size requests are accepted from pages but have no effect in this activity.
         */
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
            // Follows the same history-first rule as the back key and finishes when the page
            // history is empty.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (webViewHolder != null && webViewHolder.getSdkWebView() != null && webViewHolder.getSdkWebView().canGoBack()) {
                        webViewHolder.getSdkWebView().goBack();
                    } else {
                        finish();
                    }
                }
            });
        }

        @Override
        @JavascriptInterface
        public void goForward() {
            // Moves forward only when history allows, otherwise the call is silently ignored.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (webViewHolder != null && webViewHolder.getSdkWebView() != null && webViewHolder.getSdkWebView().canGoForward()) {
                        webViewHolder.getSdkWebView().goForward();
                    }

                }
            });
        }

        @Override
        @JavascriptInterface
        public void enClose() {
            // Finishes the activity no matter what page history remains.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    finish();
                }
            });
        }
    }


}
