/*
 * Lets the user set a new nickname. The save handler trims and checks the input, disables the
 * button and sends it with AccountApi.setNickname. On a 200 reply it goes back; any other outcome
 * re-enables the button and leaves the panel open with the message shown.
 */
package com.dalterio.module.menu.panel.user;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.net.ApiResponse;
import com.dalterio.framework.net.ResultCallback;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.module.floating.api.AccountApi;
import com.dalterio.module.floatmenu.BasePage;
import com.dalterio.module.menu.panel.base.ActivityResultListener;

/**
 * 修改昵称
 */
public class NickNamePanel extends ActivityResultListener {

    private RelativeLayout backLayout;
    private TextView titleText;
    private EditText nickEdit;
    private Button saveButton;

    public NickNamePanel(BasePage page) {
        super(page);
    }

    @Override
    protected View createView() {
        View view = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId("rsdk_user_uc_nick_layout", activity), null);
        backLayout = (RelativeLayout) view.findViewById(ResourceUtil.getId("rsdk_fw_header_back_rl", activity));
        titleText = (TextView) view.findViewById(ResourceUtil.getId("rsdk_fw_header_title_tv", activity));
        nickEdit = (EditText) view.findViewById(ResourceUtil.getId("rsdk_user_uc_nick_et", activity));
        saveButton = (Button) view.findViewById(ResourceUtil.getId("rsdk_user_uc_nick_save_btn", activity));
        return view;
    }

    @Override
    protected void initView() {
        titleText.setText(ResourceUtil.getStringId("rsdk_user_uc_nick_title", activity));
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page.handleBack(true);
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The input is trimmed before the check, so a nickname of only spaces is rejected
                // as empty, and leading or trailing spaces are not sent.
                String nickname = nickEdit.getText().toString().trim();
                if (TextUtils.isEmpty(nickname)) {
                    showToast("请输入昵称");
                    return;
                }
                // Blocks repeat taps while the request is pending. Both callbacks re-enable it.
                saveButton.setEnabled(false);
                AccountApi.setNickname(activity, nickname, new ResultCallback() {
                    @Override
                    public void onSuccess(ApiResponse response) {
                        saveButton.setEnabled(true);
                        // The message is shown for every reply, success or not, before the code is
                        // checked.
                        showToast(response.message);
                        if (response.code == 200) {
                            // 返回个人资料页并刷新昵称
                            page.handleBack(true);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        saveButton.setEnabled(true);
                        // A transport failure shows errorMsg as given, with no fallback text.
                        showToast(errorMsg);
                    }
                });
            }
        });
    }
}
