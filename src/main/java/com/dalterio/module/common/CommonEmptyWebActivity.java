/*
 * Hosts a web page with no header bar. It loads the URL passed in the "webUrl" extra into an
 * SdkWebViewHolder that fills the content layout. Page JavaScript reaches an EmptyWebBridge
 * registered as "webUtils", which can step through web history, close the activity, or ask
 * SJoyMSDK to bind a visitor account; title-bar and screen-size calls are accepted but do nothing.
 * The back key steps back through page history first and closes the activity only when no history
 * remains.
 */
package com.dalterio.module.common;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.RelativeLayout;

import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.framework.webview.CommonWebInterface;
import com.dalterio.framework.webview.SdkWebBridge;
import com.dalterio.framework.webview.SdkWebViewHolder;
import com.dalterio.msdk.SJoyMSDK;

public class CommonEmptyWebActivity extends Activity {

    /**
     * Key under which callers put the page URL; onCreate reads it and passes it unchanged to
     * loadUrl.
     */
    public static final String EXTRA_WEB_URL = "webUrl";

    private Activity activity;
    private RelativeLayout contentLayout;
    private SdkWebViewHolder webViewHolder;
    private String url;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        url = getIntent().getStringExtra(EXTRA_WEB_URL);
        setContentView(ResourceUtil.getLayoutId("rsdk_common_web_empty_layout", activity));
        initViews();
        // This has to run after initViews, because initWebView adds the web view into
        // contentLayout.
        initWebView();
    }

    private void initViews() {
        contentLayout = (RelativeLayout) findViewById(ResourceUtil.getId("rsdk_common_wl_empty_content_rl", activity));
    }

    private void initWebView() {
        webViewHolder = new SdkWebViewHolder(activity, false);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentLayout.addView(webViewHolder.getHolderView(), layoutParams);
        EmptyWebBridge emptyWebBridge = new EmptyWebBridge(activity);
        // Page scripts reach the bridge under the name webUtils.
        webViewHolder.setWebJSObj("webUtils", emptyWebBridge);
        webViewHolder.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Steps back through the page history first. The activity finishes only when there is no
        // earlier page or the web view does not exist yet.
        if (webViewHolder != null && webViewHolder.getSdkWebView() != null && webViewHolder.getSdkWebView().canGoBack()) {
            webViewHolder.getSdkWebView().goBack();
        } else {
            finish();
        }
    }

    /**
     * Calls from page JavaScript arrive on a WebView background thread, so every action here that
     * touches the web view or the activity is posted to a handler instead of running inline.
     */
    private class EmptyWebBridge extends SdkWebBridge implements CommonWebInterface {

        public EmptyWebBridge(Context context) {
            super(context);
        }

        /**
         * The title-bar and screen-size methods meet CommonWebInterface but leave this header-less
         * page unchanged.
         */
        @Override
        @JavascriptInterface
        public void showTitleBar(String title) {

        }

        @Override
        @JavascriptInterface
        public void hideTitleBar() {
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
            // Uses the same rule as the back key: go back in page history if possible, otherwise
            // finish.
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
            // Moves forward only when the page history allows it; otherwise the call is ignored.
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
            // Closes the activity no matter what page history remains.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    finish();
                }
            });
        }

        /**
         * This method is not part of CommonWebInterface. Page scripts call it with a visitor id
         * and an account to bind.
         */
        @JavascriptInterface
        public void formalizeSdkVisitorAccount(final String visitorId, final String bindAccount) {

            // Posts to a new Handler on the main looper instead of mHandler, so the SDK binding
            // call runs on the main thread.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    SJoyMSDK.getInstance().visitorBindAccount(visitorId, bindAccount);
                }
            });
        }
    }

}
