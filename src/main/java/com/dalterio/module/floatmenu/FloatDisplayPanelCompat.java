/*
 * Shows one side-menu page chosen by the static arguments bundle. A type of "normal" leads to a
 * settings or ID verification page, and anything else leads to a web page whose URL comes from
 * H5UrlConfig or from float_target_url. The first page is pushed onto pageStack only while the
 * stack is empty, so rebuilding the view reuses it until clearPages. Back presses and activity
 * results act on the stack's top. In the settings path, unknown item names push the ID page
 * without touching IdVerifyView.showHeader.
 */
package com.dalterio.module.floatmenu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.dalterio.framework.config.H5UrlConfig;
import com.dalterio.module.menu.panel.IdVerifyView;
import com.dalterio.module.menu.panel.NormalWebView;
import com.dalterio.module.menu.panel.SettingsPanel;
import com.dalterio.module.menu.panel.base.ActivityResultListener;

import java.util.Stack;

public class FloatDisplayPanelCompat extends BasePage {

    public static final String LT_DISPLAY = "lt_display";
    public static final String KF_DISPLAY = "kf_display";
    public static final String MSG_DISPLAY = "msg_display";
    public static final String GF_DISPLAY = "gf_display";
    public static final String EXT = "ext";
    public static final String SETTING_DISPLAY = "setting_display";
    public static final String ID_DISPLAY = "id_display";

    /**
     * One bundle is shared across instances. It must hold non-null type and float_item_name values
     * before createPageView, which dereferences both.
     */
    public static Bundle arguments;

    private String floatItemName;
    private String floatShowName;
    private String floatTargetUrl;
    private String type;

    protected Stack<ActivityResultListener> pageStack = new Stack<>();

    public FloatDisplayPanelCompat(Activity activity, SideMenuDialog dialog) {
        super(activity, dialog);
    }

    /**
     * Lets a later createPageView rebuild from fresh arguments rather than returning the
     * previously created page.
     */
    public void clearPages() {
        pageStack.clear();
    }

    @Override
    protected View createPageView() {
        Bundle args = arguments;
        type = args.getString("type");
        floatItemName = args.getString("float_item_name");
        floatShowName = args.getString("float_show_name");
        floatTargetUrl = args.getString("float_target_url");
        if (type.equals("normal")) {
            return createSettingView();
        } else {
            return createDisplayView();
        }
    }


    /**
     * The static NormalWebView fields are assigned first, then a page is pushed only if none
     * exists. A stacked page therefore keeps whatever it was built with, even though the fields
     * now hold new values.
     */
    private View createDisplayView() {

        switch (floatItemName) {
            case LT_DISPLAY:
                NormalWebView.url = H5UrlConfig.ltDisplayUrl;
                break;
            case KF_DISPLAY:
                NormalWebView.url = H5UrlConfig.kfDisplayUrl;
                break;
            case MSG_DISPLAY:
                NormalWebView.url = H5UrlConfig.msgDisplayUrl;
                break;
            case GF_DISPLAY:
                NormalWebView.url = H5UrlConfig.giftUrl;
                break;
            // Any item name that is not one of the four known ones uses the caller-supplied
            // float_target_url.
            default:
                NormalWebView.url = floatTargetUrl;
                break;
        }
        NormalWebView.title = floatShowName;
        NormalWebView.showBack = false;

        if (pageStack.isEmpty()) {
            pageStack.push(new NormalWebView(this).createPage());
        }

        return pageStack.peek().getView();
    }

    private View createSettingView() {

        switch (floatItemName) {
            case SETTING_DISPLAY:
                SettingsPanel.backVisible = false;
                if (pageStack.isEmpty()) {
                    pageStack.push(new SettingsPanel(this).createPage());
                }
                break;
            case ID_DISPLAY:
                IdVerifyView.showHeader = false;
                if (pageStack.isEmpty()) {
                    pageStack.push(new IdVerifyView(this).createPage());
                }
                break;
            // Falls back to the ID verification page, but IdVerifyView.showHeader keeps whatever
            // value it last had.
            default:
                if (pageStack.isEmpty()) {
                    pageStack.push(new IdVerifyView(this).createPage());
                }
                break;
        }

        return pageStack.peek().getView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The base class sees the result first; afterwards the top page, if any, receives it.
        if (pageStack != null && !pageStack.isEmpty())
            pageStack.peek().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A page is removed only if another remains beneath it. For example, with two pages, the top
     * is closed and the root is re-shown and re-added at full size. With one page, false is
     * returned so the caller decides what back does.
     */
    @Override
    public boolean handleBack(boolean notifyShown) {
        if (pageStack != null && pageStack.size() > 1) {
            pageStack.pop().onRequestClose();
            contentContainer.removeAllViews();
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            pageStack.peek().onShown();
            contentContainer.addView(pageStack.peek().getView(), lp);
            return true;
        }
        return false;
    }

    @Override
    public Stack<ActivityResultListener> getPageStack() {
        return pageStack;
    }
}
