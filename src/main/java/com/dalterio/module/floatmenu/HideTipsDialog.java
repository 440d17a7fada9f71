/*
 * A two-button confirmation dialog that reports the user's choice through HideTipsCallback:
 * onCancel for the cancel button or back key, onHide for the hide button. onCreateView inflates
 * the layout and finds the views by resource name. setUiBeforeShow then wires the buttons, so it
 * relies on onCreateView having run first.
 */
package com.dalterio.module.floatmenu;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.framework.view.dialog.BaseDialog;

public class HideTipsDialog extends BaseDialog<HideTipsDialog>{

	private LinearLayout contentLayout;
	private Button cancelButton;
	private Button hideButton;
	/**
	 * May be null, in which case each button only dismisses.
	 */
	private HideTipsCallback callback;
	
	public HideTipsDialog(Context context , HideTipsCallback callback) {
		super(context , true);
		this.callback = callback;
	}

	@Override
	public View onCreateView() {
		View view = LayoutInflater.from(mContext).inflate(ResourceUtil.getLayoutId("rsdk_fw_hide_tips_layout", mContext), null);
		contentLayout = (LinearLayout) view.findViewById(ResourceUtil.getId("rsdk_fw_ht_content_ly", mContext));
		cancelButton = (Button) view.findViewById(ResourceUtil.getId("rsdk_fw_ht_cancel_btn", mContext));
		hideButton = (Button) view.findViewById(ResourceUtil.getId("rsdk_fw_ht_hide_btn", mContext));
		setCancelable(true);
		// Touches outside the dialog do not close it, so the only exits are the two buttons and
		// the back key.
		setCanceledOnTouchOutside(false);
		// Back-key cancellation reports onCancel, the same as the cancel button, so callers
		// handle one path.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if(callback != null)
					callback.onCancel();
			}
		});
		return view;
	}

	@Override
	public void setUiBeforeShow() {
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(callback != null)
					callback.onCancel();
				// dismiss does not fire the OnCancelListener, so onCancel is reported once, not
				// twice.
				HideTipsDialog.this.dismiss();
			}
		});
		hideButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(callback != null)
					callback.onHide();
				// The hide choice never reaches onCancel, because dismiss is not a cancel.
				HideTipsDialog.this.dismiss();
			}
		});

	}
	
	/**
	 * Exactly one of the two methods is called each time the dialog closes through a button or the
	 * back key.
	 */
	public static interface HideTipsCallback{
		void onCancel();
		void onHide();
	}

}
