/*
 * Hosts the payment web page inside the panel. initView hides the header, adds a SdkWebViewHolder,
 * registers a bridge under BRIDGE_NAME and loads H5UrlConfig.payUrl after UrlHelper.buildUrl.
 * Unlike NormalWebView, every closing path here passes true to page.handleBack, and the hardware
 * back key closes the page instead of walking web history. The inner bridge handles page calls for
 * the title bar, navigation and payment outcome. Payment-method calls either open another app,
 * load a URL in the same web view, or start RSDKPayActivity.
 */
package com.dalterio.module.menu.panel;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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
import com.dalterio.framework.util.ParamFormatter;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.framework.webview.CommonWebInterface;
import com.dalterio.framework.webview.PayWebInterface;
import com.dalterio.framework.webview.SdkWebBridge;
import com.dalterio.framework.webview.SdkWebViewHolder;
import com.dalterio.module.floatmenu.BasePage;
import com.dalterio.module.menu.panel.base.ActivityResultListener;
import com.dalterio.module.pay.RSDKPayActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayWebView extends ActivityResultListener {
    private static final String TAG = "WebPayView";
    /**
     * The name the pay page's scripts use to reach PayWebBridge.
     */
    private static final String BRIDGE_NAME = "RaStarPay";
    private RelativeLayout backLayout;
    private TextView titleText;
    private ViewGroup headerContent;
    private ImageButton fullScreenButton;
    private ImageView backIcon;
    private FrameLayout webContainer;
    private SdkWebViewHolder webHolder;

    public PayWebView(BasePage page) {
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
        // The header starts hidden, and only showTitleBar from the page makes it visible again.
        // The back button inside it is therefore unreachable until then.
        headerContent.setVisibility(View.GONE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps back in web history when possible, otherwise closes with handleBack(true).
                if (webHolder != null && webHolder.getSdkWebView() != null && webHolder.getSdkWebView().canGoBack()) {
                    webHolder.getSdkWebView().goBack();
                } else {
                    page.handleBack(true);
                }
            }
        });
        fullScreenButton.setVisibility(View.GONE);
        // Unlike NormalWebView, the holder is always created here, so webHolder is non-null once
        // initView has run.
        webHolder = new SdkWebViewHolder(activity);
        FrameLayout.LayoutParams webParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        webContainer.addView(webHolder.getHolderView(), webParam);

        PayWebBridge webBridge = new PayWebBridge(activity);
        // Registered before loadUrl, so the bridge is in place when the pay page first loads.
        webHolder.setWebJSObj(BRIDGE_NAME, webBridge);
        // The address is always H5UrlConfig.payUrl passed through UrlHelper.buildUrl; no static
        // fields feed into it.
        String url = UrlHelper.buildUrl(activity, H5UrlConfig.payUrl);
        webHolder.loadUrl(url);
        // Every back key event returns true, both down and up, so none reaches other handlers. The
        // page closes on ACTION_UP only, so one press closes it once. Web history is never walked
        // by this key.
        webHolder.getSdkWebView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean b = false;
                if (KeyEvent.KEYCODE_BACK == keyCode) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        page.handleBack(true);
                    }
                    b = true;
                }
                return b;
            }
        });
    }

    @Override
    public void onActivityResult(int request, int result, Intent data) {
        if (webHolder != null) {
            webHolder.handleOnActivityResult(request, result, data);
        }
    }

    /**
     * Bridge for page JavaScript that adds payment calls to the common ones. Each method posts its
     * work to mHandler, so views, navigation and activity starts happen off the JavaScript bridge
     * thread.
     */
    private class PayWebBridge extends SdkWebBridge implements CommonWebInterface, PayWebInterface {

        public PayWebBridge(Context context) {
            super(context);
        }

        // 公共接口
        @JavascriptInterface
        @Override
        public void enClose() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    page.handleBack(true);
                }
            });
        }

        @JavascriptInterface
        @Override
        public void hideTitleBar() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    headerContent.setVisibility(View.GONE);
                }
            });
        }

        @JavascriptInterface
        @Override
        public void showTitleBar(final String title) {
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
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Unlike the header back button, a goBack from the page closes the panel at
                    // once and ignores web history.
                    page.handleBack(true);
                }
            });
        }

        @JavascriptInterface
        @Override
        public void goForward() {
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

        // 支付接口
        @JavascriptInterface
        @Override
        public void payClose() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    page.handleBack(true);
                }
            });
        }

        @JavascriptInterface
        @Override
        public void paySuccess() {
            // Success and failure both show a toast and then close with handleBack(true); they
            // differ only in the message.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showToast("星币支付成功！");
                    page.handleBack(true);
                }
            });
        }

        @JavascriptInterface
        @Override
        public void payFail() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showToast("星币支付失败！");
                    page.handleBack(true);
                }
            });
        }

        @JavascriptInterface
        @Override
        public void payWeixin(final String payExt) {
            // An empty payExt only shows a toast. Otherwise payExt must be a JSON object string
            // carrying payUrl and queryUrl. Malformed JSON or a missing key throws JSONException,
            // which the catch below turns into a toast.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(payExt)) {
                        showToast("WeChat pay fail.");
                    } else {
                        try {
                            JSONObject obj = new JSONObject(payExt);
                            String payUrl = obj.getString("payUrl");
                            // Reading queryUrl throws when the key is absent, so such a payload
                            // fails like bad JSON; the value itself is not kept.
                            obj.getString("queryUrl");
                            if (payUrl.contains("weixin://")) {
                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                Uri uri = Uri.parse(payUrl);
                                intent.setData(uri);
                                // Starts the other app only when ParamFormatter.isIntentAvailable
                                // accepts the intent; otherwise a toast asks for the app to be
                                // installed.
                                if (ParamFormatter.isIntentAvailable(mContext, intent)) {
                                    mContext.startActivity(intent);
                                } else {
                                    showToast("需安装微信");
                                }
                            } else {
                                Map<String, String> extraHeaders = new HashMap<>();
                                extraHeaders.put("Referer", "https://pay.vendor.example");
                                // The pay page's own web view navigates away to payUrl, and the
                                // header map adds Referer to that request.
                                webHolder.getSdkWebView().loadUrl(payUrl, extraHeaders);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showToast("WeChat pay exception.");
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        @Override
        public void payUpomp(final String payExt) {
            // An empty payExt only shows a toast. Otherwise payExt is passed unchanged as payData,
            // together with a fixed payType and pay_source, to RSDKPayActivity, which is started
            // from mContext.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(payExt)) {
                        showToast("upop pay fail.");
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("payType", "upopPay");
                        bundle.putString("payData", payExt);
                        bundle.putString("pay_source", "rs_pay");
                        Intent payIntent = new Intent(mContext, RSDKPayActivity.class);
                        payIntent.putExtras(bundle);
                        mContext.startActivity(payIntent);
                    }
                }
            });
        }

        @Override
        public void openTemplate(String templateUrl) {

        }
    }
}
