/*
 * Shows a dialog where the user types a whole-number amount, checks it and reports the result
 * through a MoneySelectListener. onCreateView inflates the layout by resource name and captures
 * the input and both buttons, and setUiBeforeShow then wires those views, so it relies on the
 * fields that onCreateView fills in. Confirming hands over the trimmed text only when it parses to
 * a nonzero value of at most 100000. The back key and the cancel button both end in onCancel.
 */
package com.dalterio.module.pay;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dalterio.framework.util.MessageUtil;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.framework.view.dialog.BaseDialog;

/**
 * 自定义金额输入弹框
 */

public class SelectMoneyDialog extends BaseDialog<SelectMoneyDialog> {

    private EditText amountInput;
    private Button confirmButton;
    private Button cancelButton;
    /**
     * May be null, so every callback site checks it before use.
     */
    private MoneySelectListener listener;

    public SelectMoneyDialog(Context context, MoneySelectListener listener) {
        super(context, true);
        this.listener = listener;
    }

    @Override
    public View onCreateView() {
        View contentView = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId("rsdk_pay_select_money_layout", mContext), null);
        amountInput = (EditText) contentView.findViewById(ResourceUtil.getId("rsdk_pay_sml_input_et", mContext));
        confirmButton = (Button) contentView.findViewById(ResourceUtil.getId("rsdk_pay_sml_confirm_btn", mContext));
        cancelButton = (Button) contentView.findViewById(ResourceUtil.getId("rsdk_pay_sml_cancel_btn", mContext));
        // A touch outside the dialog does not close it, but the back key does, and that goes
        // through the cancel listener below.
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        return contentView;
    }

    @Override
    public void setUiBeforeShow() {
        // Asks for a numeric keyboard, but the parse below still guards against text that is not a
        // plain integer.
        amountInput.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String amountText = amountInput.getText().toString().trim();
                int amount = 0;
                try {
                    // Empty text, non-digits and values beyond int range all make parseInt throw,
                    // which shows a toast and keeps the dialog open.
                    amount = Integer.parseInt(amountText);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    MessageUtil.showToast(mContext, "请输入正常金额！");
                    return;
                }
                if (amount == 0) {
                    MessageUtil.showToast(mContext, "当前金额为0！");
                    return;
                }
                // The bound is inclusive, so "100000" is accepted while "100001" is rejected.
                if (amount > 100000) {
                    MessageUtil.showToast(mContext, "当前金额大于十万！");
                    return;
                }
                if (listener != null) {
                    // The trimmed text is passed on rather than the parsed int, so an entry of
                    // "0150" is checked as 150 but arrives as "0150".
                    listener.onAmountConfirm(amountText);
                }
                dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCancel();
                }
                // dismiss does not invoke the OnCancelListener, so onCancel is reported once here
                // and not twice.
                dismiss();
            }
        });
    }


    public interface MoneySelectListener {
        void onAmountConfirm(String amount);

        void onCancel();
    }
}
