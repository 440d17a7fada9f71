/*
 * Shows a real-name verification panel. It shows either a form for a name and an ID number, or a
 * read-only result panel once both are already on record. The constructor wires this view and a
 * RealNameController presenter to each other. initView starts the presenter, sets up every widget,
 * shows the loading indicator and asks the presenter for existing data. Answers come back through
 * showOrder, showError or showHint, and submitting the form hands the trimmed inputs to
 * presenter.submitRealName.
 */
package com.dalterio.module.menu.panel;

import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.module.account.LoginManager;
import com.dalterio.module.account.binding.RealNameController;
import com.dalterio.module.contract.ChangeContract;
import com.dalterio.module.floatmenu.BasePage;
import com.dalterio.module.model.PayOrder;
import com.dalterio.module.menu.panel.base.ActivityResultListener;

public class IdVerifyView extends ActivityResultListener implements ChangeContract.ChangeView {
    /**
     * Read only in initView, so it must be set before the panel is built: true shows the back
     * header and false hides it. Being static, the value is shared by every instance.
     */
    public static boolean showHeader = false;

    private RelativeLayout headerBackLayout;
    private TextView titleText, resultNameText, resultIdText;
    private ImageButton clearNameButton, clearIdButton;
    private Button submitButton;
    private EditText nameEdit, idEdit;
    private ImageView nameIcon, idIcon;
    private LinearLayout verifyLayout, resultLayout;

    /**
     * Assigned once in the constructor and used by initView, the submit button and onRequestClose,
     * so it is not null once construction has finished.
     */
    private ChangeContract.ChangeCallback presenter;

    @Override
    public void setPresenter(ChangeContract.ChangeCallback presenter) {
        this.presenter = presenter;
    }

    /**
     * Builds the presenter right after super(page) and passes this view, so results come back
     * through this view's ChangeView methods.
     */
    public IdVerifyView(BasePage page) {
        super(page);
        setPresenter(new RealNameController(activity, this));
    }

    @Override
    protected View createView() {
        // Every layout and view is looked up by resource name through ResourceUtil. The references
        // stored here are what initView and the callbacks use, so they stay null until createView
        // has run.
        View view = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId("rsdk_fw_id_verify_layout", activity), null);
        headerBackLayout = (RelativeLayout) view.findViewById(ResourceUtil.getViewId("rsdk_fw_header_back_rl", activity));
        titleText = (TextView) view.findViewById(ResourceUtil.getViewId("rsdk_fw_header_title_tv", activity));
        verifyLayout = (LinearLayout) view.findViewById(ResourceUtil.getViewId("rsdk_fw_iv_v_ll", activity));
        resultLayout = (LinearLayout) view.findViewById(ResourceUtil.getViewId("rsdk_fw_iv_s_ll", activity));
        nameEdit = (EditText) view.findViewById(ResourceUtil.getViewId("rsdk_fw_iv_name_et", activity));
        idEdit = (EditText) view.findViewById(ResourceUtil.getViewId("rsdk_fw_iv_id_et", activity));
        submitButton = (Button) view.findViewById(ResourceUtil.getViewId("rsdk_fw_iv_now_btn", activity));
        nameIcon = (ImageView) view.findViewById(ResourceUtil.getViewId("rsdk_fw_iv_name_img", activity));
        idIcon = (ImageView) view.findViewById(ResourceUtil.getViewId("rsdk_fw_iv_id_img", activity));
        resultNameText = (TextView) view.findViewById(ResourceUtil.getViewId("rsdk_fw_iv_s_name_tv", activity));
        resultIdText = (TextView) view.findViewById(ResourceUtil.getViewId("rsdk_fw_iv_s_id_tv", activity));
        clearNameButton = (ImageButton) view.findViewById(ResourceUtil.getViewId("rsdk_fw_iv_name_clear_ibtn", activity));
        clearIdButton = (ImageButton) view.findViewById(ResourceUtil.getViewId("rsdk_fw_iv_id_clear_ibtn", activity));
        return view;
    }

    @Override
    protected void initView() {
        // The presenter is started before any widget is set up, and well before loadRealNameInfo
        // at the end of this method.
        presenter.start();

        if (showHeader) {
            headerBackLayout.setVisibility(View.VISIBLE);
        } else {
            headerBackLayout.setVisibility(View.GONE);
        }
        headerBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes true to page.handleBack.
                page.handleBack(true);
            }
        });
        titleText.setText(ResourceUtil.getStringId("rsdk_fw_id_verify", activity));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields are trimmed first, so input made only of spaces counts as empty. The
                // name is checked before the ID number, so with both empty only the name prompt
                // appears and nothing is submitted.
                String inputName = nameEdit.getText().toString().trim();
                String inputIdCard = idEdit.getText().toString().trim();
                if (TextUtils.isEmpty(inputName)) {
                    showToast("请输入您的姓名！");
                } else if (TextUtils.isEmpty(inputIdCard)) {
                    showToast("请输入您的身份证号！");
                } else {
                    // Reached only with two non-empty trimmed strings; the presenter performs the
                    // actual submission.
                    presenter.submitRealName(inputName, inputIdCard);
                }
            }
        });
        // The panel starts in form mode; showOrder may switch to the result panel once data
        // arrives.
        verifyLayout.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.GONE);

        // Both clear buttons start hidden; the focus listeners below show each one only while its
        // own field has focus.
        clearNameButton.setVisibility(View.GONE);
        clearIdButton.setVisibility(View.GONE);
        clearNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                nameEdit.getText().clear();
            }
        });
        clearIdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                idEdit.getText().clear();
            }
        });

        // Both fields use the text input class, so letters can be typed; the ID field also carries
        // the URI text variation.
        nameEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        idEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        // On focus, the field's icon switches to the selected drawable and the clear button
        // appears; losing focus restores the normal drawable and hides the button.
        nameEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                if (focus) {
                    nameIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_user_select", activity));
                    clearNameButton.setVisibility(View.VISIBLE);
                } else {
                    nameIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_user", activity));
                    clearNameButton.setVisibility(View.GONE);
                }
            }
        });
        idEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                if (focus) {
                    idIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_verify_id_select", activity));
                    clearIdButton.setVisibility(View.VISIBLE);
                } else {
                    idIcon.setImageResource(ResourceUtil.getDrawableId("rsdk_fw_verify_id", activity));
                    clearIdButton.setVisibility(View.GONE);
                }
            }
        });
        // The loading indicator is shown before the load starts; showOrder or showError hides it.
        showLoading();

        // Issued last, after every listener is wired, so an early answer finds a fully prepared
        // view.
        presenter.loadRealNameInfo();
    }

    /**
     * Every call closes the whole panel through page.listener and reports the account as verified
     * to LoginManager, whatever the message says. Plain messages that should leave the panel open
     * go through showError.
     */
    @Override
    public void showHint(String msg) {
        showToast(msg);
        page.listener.dismiss();
        LoginManager.getInstance().onRealNameVerified();
    }

    /**
     * Switches to the result panel only when order is non-null and both realName and idNumber are
     * non-empty. For example, realName "A" with an empty idNumber keeps the form. Each result line
     * is a label string resource followed directly by the value, with no separator added. The
     * loading indicator is hidden on both paths.
     */
    @Override
    public void showOrder(PayOrder order) {
        if (order != null && !TextUtils.isEmpty(order.realName) && !TextUtils.isEmpty(order.idNumber)) {
            verifyLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);

            resultNameText.setText(activity.getString(ResourceUtil.getStringId("rsdk_fw_name", activity)) + order.realName);
            resultIdText.setText(activity.getString(ResourceUtil.getStringId("rsdk_fw_id_card", activity)) + order.idNumber);
        } else {
            verifyLayout.setVisibility(View.VISIBLE);
            resultLayout.setVisibility(View.GONE);
        }
        hideLoading();
    }

    @Override
    public void showError(String msg) {
        // A failed load reports a null msg: the form stays, the indicator goes, no empty toast.
        hideLoading();
        if (!TextUtils.isEmpty(msg)) {
            showToast(msg);
        }
    }

    @Override
    public void onRequestClose() {
        // Stops the presenter when the panel is asked to close, pairing with presenter.start in
        // initView.
        presenter.stop();
    }
}
