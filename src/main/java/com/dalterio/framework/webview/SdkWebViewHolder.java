/*
 * Builds a FrameLayout holding a JavaScript-enabled WebView with a thin horizontal progress bar
 * along its top, and wires the WebView's clients. Page start and finish toggle the bar and are
 * reported to an optional StatusCallback, which also receives the page's focus requests. http and
 * https links load in place, and other schemes are handed to the system as ACTION_VIEW intents.
 * File picking from the page starts a chooser activity under REQUEST_FILE_CHOOSER and keeps the
 * page's callback. That callback is completed when the host activity forwards its result through
 * handleOnActivityResult.
 */
package com.dalterio.framework.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.Map;

/**
 * 配置好的 WebView 容器
 */
public class SdkWebViewHolder {
    // 文件选择请求码
    public static final int REQUEST_FILE_CHOOSER = 0x5DF1;

    private final Activity activity;
    private final FrameLayout holderView;
    private final WebView webView;
    private final ProgressBar progressBar;
    private StatusCallback statusCallback;
    /**
     * The page's pending file-chooser callback. At most one is held, and it is null whenever no
     * chooser result is awaited.
     */
    private ValueCallback<Uri[]> filePathCallback;

    /**
     * Optional listener for page load and focus events; every call site checks it for null, so it
     * may be left unset.
     */
    public interface StatusCallback {
        void onPageStartLoad();

        void onPageFinish();

        void onRequestFocus();
    }

    public SdkWebViewHolder(Activity activity) {
        // Defaults to requesting focus on touch.
        this(activity, true);
    }

    /**
     * @param focusOnTouch 触摸时让 WebView 获取焦点（对话框、悬浮面板中的网页输入框需要）
     */
    @SuppressLint("SetJavaScriptEnabled")
    public SdkWebViewHolder(Activity activity, boolean focusOnTouch) {
        this.activity = activity;
        holderView = new FrameLayout(activity);
        webView = new WebView(activity);
        // Horizontal bar on a 0 to 100 scale to match WebChromeClient progress values; hidden
        // until a page starts.
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setVisibility(View.GONE);

        holderView.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The height is 3 dp cast down to whole pixels, e.g. 3 × 2.75 = 8.25 → 8 px. It is added
        // after the WebView so it draws on top.
        holderView.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (3 * activity.getResources().getDisplayMetrics().density)));

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Wide viewport with overview mode lets the page's viewport width apply and zooms out to
        // fit its content to the screen width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Compatibility mode lets an https page load some http content, such as images, instead of
        // blocking all of it.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        if (focusOnTouch) {
            webView.setFocusable(true);
            webView.setFocusableInTouchMode(true);
            webView.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Requests focus on a touch only when the view is not already focused, so
                    // input fields can take keyboard input inside dialogs or panels. Returning
                    // false leaves the touch to the WebView.
                    if (event.getAction() == MotionEvent.ACTION_DOWN && !v.hasFocus()) {
                        v.requestFocus();
                    }
                    return false;
                }
            });
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView load web links itself.
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    return false;
                }
                // 其他协议交给系统处理（如支付、QQ等应用）
                try {
                    // Any other scheme becomes an ACTION_VIEW intent for whichever app handles it;
                    // if starting it throws, e.g. because no app matches, the error is only
                    // logged.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    SdkWebViewHolder.this.activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // True in both cases, so the WebView never tries to load a non-web URL itself.
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The bar shows on each page start and hides on finish or when progress reaches
                // 100, whichever comes first.
                progressBar.setVisibility(View.VISIBLE);
                if (statusCallback != null) {
                    statusCallback.onPageStartLoad();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
                if (statusCallback != null) {
                    statusCallback.onPageFinish();
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onRequestFocus(WebView view) {
                if (statusCallback != null) {
                    statusCallback.onRequestFocus();
                }
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback,
                                             FileChooserParams params) {
                // An earlier request still waiting is answered with null, closing it as cancelled
                // before the new callback is stored.
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(null);
                }
                filePathCallback = callback;
                try {
                    // createIntent builds a content-picking intent from the page's accept types,
                    // and wrapping it in a chooser lets the user pick the app.
                    Intent intent = params.createIntent();
                    SdkWebViewHolder.this.activity.startActivityForResult(
                            Intent.createChooser(intent, null), REQUEST_FILE_CHOOSER);
                } catch (Exception e) {
                    // On failure the callback is dropped, not answered; returning false tells the
                    // WebView that no chooser was shown.
                    filePathCallback = null;
                    return false;
                }
                return true;
            }
        });
    }

    public View getHolderView() {
        return holderView;
    }

    public WebView getSdkWebView() {
        return webView;
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void setWebJSObj(String name, Object obj) {
        // Exposes obj's methods to page JavaScript under name; the object becomes visible to pages
        // loaded after this call.
        webView.addJavascriptInterface(obj, name);
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void loadUrl(String url, Map<String, String> headers) {
        webView.loadUrl(url, headers);
    }

    public void setStatusCallback(StatusCallback callback) {
        this.statusCallback = callback;
    }

    /**
     * 转发 Activity 的 onActivityResult（网页选择文件）
     */
    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, and results with no pending callback, are ignored, so the host can
        // forward every result here.
        if (requestCode != REQUEST_FILE_CHOOSER || filePathCallback == null) {
            return;
        }
        // parseResult yields the picked URIs, or null when the user cancelled; the callback is
        // cleared afterwards so it is answered only once.
        filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
        filePathCallback = null;
    }
}
