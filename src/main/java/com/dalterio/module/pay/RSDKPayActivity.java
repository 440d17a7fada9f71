/*
 * Hosts a web page for payment, exposes PayBridge to it, and turns the page's calls into a finish
 * plus, for third-party payments, one report to PayLauncher. onCreate picks the URL by pay type:
 * upopPay reads it from the pay data, and every other type builds it from the pay URL and trade
 * data. Back, close, bridge calls and onDestroy all end in finishWithCancel or finishWithResult.
 * These share the resultReported flag, so at most one of success, failure or cancel is sent.
 */
package com.dalterio.module.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.url.UrlHelper;
import com.dalterio.framework.util.ParamFormatter;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.framework.webview.CommonWebInterface;
import com.dalterio.framework.webview.PayWebInterface;
import com.dalterio.framework.webview.SdkWebBridge;
import com.dalterio.framework.webview.SdkWebViewHolder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付页面。
 * payType 为 thirdPay（PayLauncher 打开）时加载支付地址并附带 trade_data，页面结果经 PayLauncher 回调；
 * payType 为 upopPay（星币充值页打开）时 payData 为支付参数，加载其中的 payUrl，结果只关闭页面。
 */
public class RSDKPayActivity extends Activity {

    public static final String EXTRA_PAY_TYPE = "payType";
    public static final String EXTRA_PAY_DATA = "payData";
    public static final String EXTRA_PAY_URL = "payUrl";

    public static final String PAY_TYPE_THIRD = "thirdPay";
    public static final String PAY_TYPE_UPOP = "upopPay";

    /**
     * The name passed with the bridge to setWebJSObj.
     */
    private static final String BRIDGE_NAME = "RaStarPay";

    private Activity activity;
    private RelativeLayout headerLayout;
    private TextView titleText;
    private RelativeLayout contentLayout;
    private SdkWebViewHolder webViewHolder;
    /**
     * True only for thirdPay. Any other or missing type still loads a page but never reports to
     * PayLauncher.
     */
    private boolean reportResult;
    /**
     * Set by the first report so later finishes, including the one in onDestroy, send nothing
     * more.
     */
    private boolean resultReported;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        String payType = getIntent().getStringExtra(EXTRA_PAY_TYPE);
        String payData = getIntent().getStringExtra(EXTRA_PAY_DATA);
        reportResult = PAY_TYPE_THIRD.equals(payType);

        setContentView(ResourceUtil.getLayoutId("rsdk_common_web_layout", activity));
        headerLayout = (RelativeLayout) findViewById(ResourceUtil.getId("rsdk_common_wl_header_rl", activity));
        titleText = (TextView) findViewById(ResourceUtil.getId("rsdk_common_wl_title_tv", activity));
        contentLayout = (RelativeLayout) findViewById(ResourceUtil.getId("rsdk_common_wl_content_rl", activity));
        ImageButton backButton = (ImageButton) findViewById(ResourceUtil.getId("rsdk_common_wl_back_btn", activity));
        ImageButton closeButton = (ImageButton) findViewById(ResourceUtil.getId("rsdk_common_wl_close_btn", activity));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithCancel();
            }
        });

        webViewHolder = new SdkWebViewHolder(activity, false);
        contentLayout.addView(webViewHolder.getHolderView(), new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webViewHolder.setWebJSObj(BRIDGE_NAME, new PayBridge(activity));

        String url;
        if (PAY_TYPE_UPOP.equals(payType)) {
            url = readPayUrl(payData);
        } else {
            url = buildPayUrl(getIntent().getStringExtra(EXTRA_PAY_URL), payData);
        }
        // An empty URL, such as a missing pay URL or pay data without payUrl, finishes at once and
        // reports pay_fail to third-party callers.
        if (TextUtils.isEmpty(url)) {
            finishWithResult(false, "pay_fail");
            return;
        }
        webViewHolder.loadUrl(url);
    }

    /**
     * If the built URL already has a '?' the trade data is added with '&', otherwise with '?'. For
     * example, a built URL ending in pay?a=1 with trade data "a b&c" becomes
     * pay?a=1&trade_data=a+b%26c.
     */
    private String buildPayUrl(String payUrl, String tradeData) {
        if (TextUtils.isEmpty(payUrl)) {
            return "";
        }
        String url = UrlHelper.buildUrl(activity, payUrl);
        if (!TextUtils.isEmpty(tradeData)) {
            try {
                url += (url.contains("?") ? "&" : "?") + "trade_data=" + URLEncoder.encode(tradeData, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return url;
    }

    /**
     * 支付参数与微信支付相同，为含 payUrl 的 JSON；不是 JSON 时按地址使用
     */
    private String readPayUrl(String payData) {
        if (TextUtils.isEmpty(payData)) {
            return "";
        }
        try {
            return new JSONObject(payData).optString("payUrl");
        } catch (JSONException e) {
            return payData;
        }
    }

    /**
     * Walks back through the web history first; only when there is none does back cancel and
     * close.
     */
    @Override
    public void onBackPressed() {
        if (webViewHolder != null && webViewHolder.getSdkWebView() != null && webViewHolder.getSdkWebView().canGoBack()) {
            webViewHolder.getSdkWebView().goBack();
        } else {
            finishWithCancel();
        }
    }

    /**
     * Lets the web view holder see results of activities started from the page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (webViewHolder != null) {
            webViewHolder.handleOnActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Covers finishing by other means. After an earlier report, resultReported and isFinishing
     * make this call do nothing: close button, then finishWithCancel reports and finishes, then
     * onDestroy calls it again and nothing happens.
     */
    @Override
    protected void onDestroy() {
        // 页面未返回结果就被关闭，按取消处理
        if (isFinishing()) {
            finishWithCancel();
        }
        super.onDestroy();
    }

    /**
     * Reporting and finishing are guarded separately, so it is safe to call repeatedly from the
     * button, the bridge and onDestroy.
     */
    private void finishWithCancel() {
        if (reportResult && !resultReported) {
            resultReported = true;
            PayLauncher.notifyCancel("pay_cancel");
        }
        if (!isFinishing()) {
            finish();
        }
    }

    private void finishWithResult(boolean success, String msg) {
        if (reportResult && !resultReported) {
            resultReported = true;
            if (success) {
                PayLauncher.notifySuccess(new Bundle());
            } else {
                PayLauncher.notifyFailed(msg);
            }
        }
        if (!isFinishing()) {
            finish();
        }
    }

    private class PayBridge extends SdkWebBridge implements CommonWebInterface, PayWebInterface {

        public PayBridge(Context context) {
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
                    onBackPressed();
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

        /**
         * Behaves exactly like payClose.
         */
        @Override
        @JavascriptInterface
        public void enClose() {
            payClose();
        }

        @Override
        @JavascriptInterface
        public void payClose() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    finishWithCancel();
                }
            });
        }

        /**
         * Success carries an empty Bundle to the PayLauncher callback.
         */
        @Override
        @JavascriptInterface
        public void paySuccess() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    finishWithResult(true, "");
                }
            });
        }

        @Override
        @JavascriptInterface
        public void payFail() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    finishWithResult(false, "pay_fail");
                }
            });
        }

        /**
         * payExt 为含 payUrl 的 JSON：weixin:// 地址交给微信，其它地址在本页加载
         */
        @Override
        @JavascriptInterface
        public void payWeixin(final String payExt) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    String payUrl = readPayUrl(payExt);
                    if (TextUtils.isEmpty(payUrl)) {
                        showToast("WeChat pay fail.");
                    } else if (payUrl.contains("weixin://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(payUrl));
                        if (ParamFormatter.isIntentAvailable(mContext, intent)) {
                            mContext.startActivity(intent);
                        } else {
                            showToast("需安装微信");
                        }
                    } else {
                        Map<String, String> extraHeaders = new HashMap<>();
                        extraHeaders.put("Referer", "https://pay.vendor.example");
                        webViewHolder.getSdkWebView().loadUrl(payUrl, extraHeaders);
                    }
                }
            });
        }

        @Override
        @JavascriptInterface
        public void payUpomp(final String payExt) {
            // Unlike payWeixin, a non-empty URL always loads in this page, without extra headers.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    String payUrl = readPayUrl(payExt);
                    if (TextUtils.isEmpty(payUrl)) {
                        showToast("upop pay fail.");
                    } else {
                        webViewHolder.loadUrl(payUrl);
                    }
                }
            });
        }

        @Override
        public void openTemplate(String templateUrl) {

        }
    }
}
