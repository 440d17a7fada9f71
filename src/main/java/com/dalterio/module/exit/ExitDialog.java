/*
 * Builds and drives the exit confirmation dialog. onCreateView inflates a layout looked up by
 * resource name and caches its views, and setUiBeforeShow fills those views from the static fields
 * of ExitConfig and wires every click handler, so it relies on onCreateView having run first. The
 * banner and the three function entries each load an image and open a web page, falling back to a
 * fixed page when the configured target is empty. The exit and continue buttons report through the
 * ExitCallback given to the constructor and then dismiss, and a cancel also reports continue.
 */
package com.dalterio.module.exit;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalterio.framework.config.H5UrlConfig;
import com.dalterio.framework.image.ImageCallback;
import com.dalterio.framework.image.ImageLoader;
import com.dalterio.framework.util.ResourceUtil;
import com.dalterio.framework.util.WebPageOpener;
import com.dalterio.framework.view.dialog.BaseDialog;
import com.dalterio.module.exit.config.ExitConfig;

public class ExitDialog extends BaseDialog<ExitDialog> {
    private LinearLayout contentLayout;
    private ImageView bannerImage;

    private LinearLayout functionLayout;
    private RelativeLayout functionOneLayout;
    private ImageView functionOneImage;
    private TextView functionOneText;
    private RelativeLayout functionTwoLayout;
    private ImageView functionTwoImage;
    private TextView functionTwoText;
    private RelativeLayout functionThreeLayout;
    private ImageView functionThreeImage;
    private TextView functionThreeText;

    private Button exitButton;
    private Button continueButton;

    /**
     * Receives onExit or onContinue from the buttons and the cancel listener; only the cancel
     * listener checks it for null before calling it.
     */
    private ExitManager.ExitCallback callback;

    public ExitDialog(Context context, ExitManager.ExitCallback callback) {
        super(context, false);
        this.callback = callback;
    }

    @Override
    public View onCreateView() {
        // Inflating with a null root returns the layout's own root view, which is handed back to
        // the base dialog as its content.
        View v = LayoutInflater.from(mContext).
                inflate(ResourceUtil.getLayoutId("rsdk_exit_type_normal_layout",mContext), null);

        contentLayout = (LinearLayout) v.findViewById(ResourceUtil.getId("rsdk_exit_n_content_ll",mContext));

        bannerImage = (ImageView) v.findViewById(ResourceUtil.getId("rsdk_exit_n_banner_img", mContext));

        functionLayout = (LinearLayout) v.findViewById(ResourceUtil.getId("rsdk_exit_n_function_ll", mContext));
        functionOneLayout = (RelativeLayout) v.findViewById(ResourceUtil.getId("rsdk_exit_n_function_one_rl", mContext));
        functionOneImage = (ImageView) v.findViewById(ResourceUtil.getId("rsdk_exit_n_function_one_img", mContext));
        functionOneText = (TextView) v.findViewById(ResourceUtil.getId("rsdk_exit_n_function_one_tv", mContext));

        functionTwoLayout = (RelativeLayout) v.findViewById(ResourceUtil.getId("rsdk_exit_n_function_two_rl", mContext));
        functionTwoImage = (ImageView) v.findViewById(ResourceUtil.getId("rsdk_exit_n_function_two_img", mContext));
        functionTwoText = (TextView) v.findViewById(ResourceUtil.getId("rsdk_exit_n_function_two_tv", mContext));

        functionThreeLayout = (RelativeLayout) v.findViewById(ResourceUtil.getId("rsdk_exit_n_function_three_ll", mContext));
        functionThreeImage = (ImageView) v.findViewById(ResourceUtil.getId("rsdk_exit_n_function_three_img", mContext));
        functionThreeText = (TextView) v.findViewById(ResourceUtil.getId("rsdk_exit_n_function_three_tv", mContext));

        exitButton = (Button) v.findViewById(ResourceUtil.getId("rsdk_exit_n_exit_btn", mContext));
        continueButton = (Button) v.findViewById(ResourceUtil.getId("rsdk_exit_n_continue_btn", mContext));

        // Touches outside the dialog do not cancel it, so a tap beside it cannot count as a
        // choice; any other cancel reaches the listener below and is reported as continue.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(callback != null){
                    callback.onContinue();
                }
            }
        });
        return v;
    }


    @Override
    public void setUiBeforeShow() {
        // The banner is loaded only for a non-empty URL, and a failed load is ignored, so the view
        // keeps whatever image the layout gives it.
        if(!TextUtils.isEmpty(ExitConfig.bannerUrl)){
            ImageLoader.getInstance(mContext).loadImage(ExitConfig.bannerUrl, bannerImage,
                    new ImageCallback() {
                        @Override
                        public void onSuccess(ImageView view, Bitmap bitmap, String loadedUrl) {
                            view.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onFailure(ImageView view, String imgUrl, String msg) {

                        }
                    });
        }
        // The click handler is installed even when no banner was loaded, and the target is read at
        // click time, so a later ExitConfig.parse changes where the click goes; an empty target
        // falls back to a fixed portal page.
        bannerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TextUtils.isEmpty(ExitConfig.targetUrl)){
                    WebPageOpener.open(mContext, "http://m.portal.example");
                }else {
                    WebPageOpener.open(mContext, ExitConfig.targetUrl);
                }
            }
        });



        // The function row is only shown when all three entries have a name
        if(!TextUtils.isEmpty(ExitConfig.exitItems.get(0).getDisplayName()) && !TextUtils.isEmpty(ExitConfig.exitItems.get(1).getDisplayName())
                && !TextUtils.isEmpty(ExitConfig.exitItems.get(2).getDisplayName())){
            // Indexes 0 to 2 are read here and below, so ExitConfig.exitItems must already hold
            // three entries, as parse adds for display type 1.
            functionLayout.setVisibility(View.VISIBLE);
        }else {
            functionLayout.setVisibility(View.GONE);
        }

        // Icon and text are set only when both the icon URL and the name are present; otherwise
        // the views keep their layout defaults, while the click handler below is still installed.
        if(!TextUtils.isEmpty(ExitConfig.exitItems.get(0).getIconUrl()) && !TextUtils.isEmpty(ExitConfig.exitItems.get(0).getDisplayName())){
            ImageLoader.getInstance(mContext).loadImage(ExitConfig.exitItems.get(0).getIconUrl(),functionOneImage,
                    new ImageCallback() {
                        @Override
                        public void onSuccess(ImageView view, Bitmap bitmap, String loadedUrl) {
                            view.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onFailure(ImageView view, String imgUrl, String msg) {

                        }
                    });
            functionOneText.setText(ExitConfig.exitItems.get(0).getDisplayName());
        }

        // When entry 0 has no target URL at click time, the gift page from H5UrlConfig opens
        // instead.
        functionOneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TextUtils.isEmpty(ExitConfig.exitItems.get(0).getTargetUrl())){
                    WebPageOpener.open(mContext, H5UrlConfig.giftUrl);
                }else {
                    WebPageOpener.open(mContext, ExitConfig.exitItems.get(0).getTargetUrl());
                }
            }
        });

        if(!TextUtils.isEmpty(ExitConfig.exitItems.get(1).getIconUrl()) && !TextUtils.isEmpty(ExitConfig.exitItems.get(1).getDisplayName())){
            ImageLoader.getInstance(mContext).loadImage(ExitConfig.exitItems.get(1).getIconUrl(),functionTwoImage,
                    new ImageCallback() {
                        @Override
                        public void onSuccess(ImageView view, Bitmap bitmap, String loadedUrl) {
                            view.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onFailure(ImageView view, String imgUrl, String msg) {

                        }
                    });
            functionTwoText.setText(ExitConfig.exitItems.get(1).getDisplayName());
        }

        // Entry 1 falls back to H5UrlConfig.ltDisplayUrl when its target URL is empty.
        functionTwoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TextUtils.isEmpty(ExitConfig.exitItems.get(1).getTargetUrl())){
                    WebPageOpener.open(mContext, H5UrlConfig.ltDisplayUrl);
                }else {
                    WebPageOpener.open(mContext, ExitConfig.exitItems.get(1).getTargetUrl());
                }
            }
        });

        if(!TextUtils.isEmpty(ExitConfig.exitItems.get(2).getIconUrl()) && !TextUtils.isEmpty(ExitConfig.exitItems.get(2).getDisplayName())){
            ImageLoader.getInstance(mContext).loadImage(ExitConfig.exitItems.get(2).getIconUrl(),functionThreeImage,
                    new ImageCallback() {
                        @Override
                        public void onSuccess(ImageView view, Bitmap bitmap, String loadedUrl) {
                            view.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onFailure(ImageView view, String imgUrl, String msg) {

                        }
                    });
            functionThreeText.setText(ExitConfig.exitItems.get(2).getDisplayName());
        }

        // Entry 2 falls back to the same fixed page the banner uses.
        functionThreeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TextUtils.isEmpty(ExitConfig.exitItems.get(2).getTargetUrl())){
                    WebPageOpener.open(mContext, "http://m.portal.example");
                }else {
                    WebPageOpener.open(mContext, ExitConfig.exitItems.get(2).getTargetUrl());
                }
            }
        });

        // The callback runs before dismiss, so the caller gets onExit while the dialog is still
        // showing.
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onExit();
                dismiss();
            }
        });

        // dismiss does not fire the cancel listener, so onContinue is reported once for this
        // button and not again on closing.
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onContinue();
                dismiss();
            }
        });
    }


    @Override
    public void dismiss() {
        super.dismiss();
    }

}
