/*
 * Hosts a stack of menu panels in the side menu dialog and shows the top panel's view in the
 * container inherited from BasePage. The first build pushes a MoreMenuPanel; navigate pushes an
 * id-verify, settings or web panel and redisplays the top, and handleBack pops back while more
 * than one panel remains. Activity results go only to the top panel. Panels are configured through
 * static fields set just before each one is constructed.
 */
package com.dalterio.module.floatmenu;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.dalterio.framework.config.H5UrlConfig;
import com.dalterio.module.model.FloatItemConfig;
import com.dalterio.module.menu.panel.IdVerifyView;
import com.dalterio.module.menu.panel.MoreMenuPanel;
import com.dalterio.module.menu.panel.NormalWebView;
import com.dalterio.module.menu.panel.SettingsPanel;
import com.dalterio.module.menu.panel.base.ActivityResultListener;

import java.util.Stack;

public class PageRouter extends BasePage {

    /**
     * PAGE_ID, PAGE_SETTING and PAGE_WEB are keys for navigate; the four display names are matched
     * against an item's itemName to pick a web URL.
     */
    public final static String PAGE_ID = "id";
    public final static String PAGE_KF_DISPLAY = "kf_display";
    public final static String PAGE_LT_DISPLAY = "lt_display";
    public final static String PAGE_MSG_DISPLAY = "msg_display";
    public final static String PAGE_GF_DISPLAY = "gf_display";
    public final static String PAGE_SETTING = "setting";
    public final static String PAGE_WEB = "web";

    public final static String PAGE_EXT = "ext";

    /**
     * The top entry is the panel on screen; the bottom entry is the menu panel pushed on the first
     * build.
     */
    protected Stack<ActivityResultListener> pageStack = new Stack<>();


    public PageRouter(Activity activity, SideMenuDialog listener) {
        super(activity, listener);
    }


    /**
     * Once cleared, the next createView starts again from a new MoreMenuPanel.
     */
    public void clearStack() {
        pageStack.clear();
    }


    @Override
    protected View createPageView() {

        // Pushes only when empty, so repeated createView calls keep the current page rather than
        // resetting to the menu.
        if (pageStack.isEmpty()) {
            pageStack.push(new MoreMenuPanel(this).createPage());
        }

        return pageStack.peek().getView();
    }

    public void navigate(String page, FloatItemConfig config) {
        // A null page throws, since a switch on a String dereferences it; an unknown page pushes
        // nothing and the current top is shown again.
        switch (page) {
            case PAGE_ID:
                IdVerifyView.showHeader = true;
                pageStack.push(new IdVerifyView(this).createPage());
                break;
            case PAGE_SETTING:
                SettingsPanel.backVisible = true;
                pageStack.push(new SettingsPanel(this).createPage());
                break;
            case PAGE_WEB:
                //打开网页
                openWebPage(config);
                break;
            default:
        }

        // Replaces whatever view is shown with the top panel's view, even when nothing was pushed.
        contentContainer.removeAllViews();
        contentContainer.addView(pageStack.peek().getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void openWebPage(FloatItemConfig config) {
        // Needs a non-null config; an itemName outside the four display names falls back to
        // config.targetUrl.
        switch (config.itemName) {
            case PAGE_LT_DISPLAY:
                NormalWebView.url = H5UrlConfig.ltDisplayUrl;
                break;
            case PAGE_KF_DISPLAY:
                NormalWebView.url = H5UrlConfig.kfDisplayUrl;
                break;
            case PAGE_MSG_DISPLAY:
                NormalWebView.url = H5UrlConfig.msgDisplayUrl;
                break;
            case PAGE_GF_DISPLAY:
                NormalWebView.url = H5UrlConfig.giftUrl;
                break;
            default:
                NormalWebView.url = config.targetUrl;
        }
        NormalWebView.title = config.showName;
        NormalWebView.showBack = true;
        pageStack.push(new NormalWebView(this).createPage());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the top panel receives the result; panels below it see nothing.
        if (pageStack != null && !pageStack.isEmpty()) {
            pageStack.peek().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean handleBack(boolean notifyShown) {
        boolean handled = false;

        // The root panel is never popped: with a single panel this returns false and leaves the
        // back key to the caller.
        if (pageStack != null && pageStack.size() > 1) {
            // The removed panel is told it is closing before the panel below becomes visible
            // again.
            pageStack.pop().onRequestClose();
            contentContainer.removeAllViews();
            // onShown runs before the panel's view is re-added.
            pageStack.peek().onShown();
            contentContainer.addView(pageStack.peek().getView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            handled = true;
        }

        return handled;
    }

    @Override
    public Stack<ActivityResultListener> getPageStack() {
        return pageStack;
    }
}
