/*
 * Shows a dialog that asks for an activation code and closes itself only when the server accepts
 * the code. onCreateView inflates the layout and finds its views, and setUiBeforeShow then wires
 * the buttons to them, so it relies on BaseDialog calling these two methods in that order. A typed
 * code goes to ApiClient.submitActiveCode, and the reply is decoded and checked for an "active"
 * value of "1". Every dismissal, including the one after a successful check, reports completion
 * through the ActiveFlow callback. Other buttons open a website URL, a qq link, and an optional
 * scrolling notice configured in UiConfig.
 */
package com.dalterio.module.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.net.ApiResponse;
import com.dalterio.framework.net.ResultCallback;
import com.dalterio.framework.config.UiConfig;
import com.dalterio.framework.util.DeviceDataUtil;
import com.dalterio.framework.util.MessageUtil;
import com.dalterio.framework.util.ParamFormatter;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.framework.util.WebPageOpener;
import com.dalterio.framework.view.dialog.BaseDialog;
import com.dalterio.module.common.active.ActiveFlow;
import com.dalterio.module.common.api.ApiClient;

import org.json.JSONObject;

public class ActivationDialog extends BaseDialog<ActivationDialog> {

    private EditText codeInput;
    private Button enterButton;
    private Button websiteButton;
    private Button qqButton;
    private TextView noticeText;
    private LinearLayout containerLayout;
    private RelativeLayout noticeLayout;
    private RelativeLayout contentLayout;
    private String appId;
    private String websiteUrl;
    private String qqUrl;
    /**
     * Invoked from the dismiss listener; when null, dismissing the dialog has no further effect.
     */
    private ActiveFlow.ActiveCallback dismissListener;

    public ActivationDialog(Activity activity,String appId, String websiteUrl, String qqUrl,ActiveFlow.ActiveCallback dismissListener) {
        super(activity,true);
        this.appId = appId;
        this.websiteUrl= websiteUrl;
        this.qqUrl = qqUrl;
        this.dismissListener = dismissListener;
        
    }
    
    @Override
    public View onCreateView() {
        // Views are looked up by resource name strings, so each name here must match an id in the
        // inflated layout resource.
        View view = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId("rsdk_common_active_layout", mContext), null);
        codeInput = (EditText) view.findViewById(ResourceUtil.getId("rsdk_common_al_input_et", mContext));
        enterButton = (Button) view.findViewById(ResourceUtil.getId("rsdk_common_al_enter_btn", mContext));
        websiteButton = (Button) view.findViewById(ResourceUtil.getId("rsdk_common_al_website_btn", mContext));
        qqButton = (Button) view.findViewById(ResourceUtil.getId("rsdk_common_al_qq_btn", mContext));
        noticeText = (TextView) view.findViewById(ResourceUtil.getId("rsdk_common_al_notice_tv", mContext));
        containerLayout = (LinearLayout) view.findViewById(ResourceUtil.getId("rsdk_common_al_container_ll", mContext));
        noticeLayout = (RelativeLayout) view.findViewById(ResourceUtil.getId("rsdk_common_al_notice_rl", mContext));
        contentLayout = (RelativeLayout) view.findViewById(ResourceUtil.getId("rsdk_common_al_content_rl", mContext));
        // Neither the back key nor a tap outside can close the dialog, so normally the only way
        // out is a successful activation calling dismiss.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // Runs on every dismissal, not only after success, so anything that dismisses this dialog
        // also advances the activation flow.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(dismissListener != null){
                    dismissListener.onComplete();
                }
            }
        });
        return view;
    }

    @Override
    public void setUiBeforeShow() {
        // The notice strip appears only when both a title and a URL are set; if either is empty
        // the whole strip is hidden.
        if (TextUtils.isEmpty(UiConfig.topScrollTitle) || TextUtils.isEmpty(UiConfig.topScrollUrl)) {
            noticeLayout.setVisibility(View.GONE);
        } else {
            noticeLayout.setVisibility(View.VISIBLE);
            // The title is joined with itself five times, separated by spaces. setSelected(true)
            // is needed for a TextView using marquee ellipsizing to start scrolling.
            noticeText.setText(UiConfig.topScrollTitle + "     " + UiConfig.topScrollTitle + "     " + UiConfig.topScrollTitle + "      " + UiConfig.topScrollTitle + "     " + UiConfig.topScrollTitle);
            noticeText.setSelected(true);
            noticeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast requires mContext to be an Activity, which holds because the
                    // constructor accepts only an Activity.
                    WebPageOpener.openUrl((Activity) mContext, UiConfig.topScrollUrl);
                }
            });
        }

        websiteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null or empty URL the button does nothing, and no message is shown.
                if (!TextUtils.isEmpty(websiteUrl)) {
                    WebPageOpener.openUrl((Activity) mContext, websiteUrl);
                }
            }
        });
        qqButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(qqUrl)) {
                    ParamFormatter.openQq(mContext, qqUrl);
                }
            }
        });
        enterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means input made only of spaces counts as empty, so it shows the prompt
                // toast and sends no request.
                String code = codeInput.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    MessageUtil.showToast(mContext, "请输入您的内测资格码！");
                } else {
                    verifyCode(code);
                }
            }
        });
    }
    
    /**
     * Sends the trimmed code with appId and interprets the reply. Only a successful decode that
     * finds "active" equal to "1" closes the dialog, which in turn triggers the completion
     * callback.
     */
    private void verifyCode(String code) {
        ApiClient.submitActiveCode(mContext, appId, code, new ResultCallback() {
            @Override
            public void onSuccess(ApiResponse data) {
                boolean success = false;
                try {
                    // A failed decode, malformed JSON or a missing "active" key throws here. The
                    // catch leaves success false, so the user sees the activation-failed toast and
                    // the app does not crash.
                    JSONObject response = new JSONObject(DeviceDataUtil.decodeData(mContext, data.data));
                    if (response.getString("active").equals("1")) {
                        success = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (success) {
                    ActivationDialog.this.dismiss();
                } else {
                    MessageUtil.showToast(mContext, "内测资格码激活失败！");
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                // Request failures show the message from the failure callback as it is, with no
                // local prefix.
                MessageUtil.showToast(mContext, msg);
            }
        });
    }


}
