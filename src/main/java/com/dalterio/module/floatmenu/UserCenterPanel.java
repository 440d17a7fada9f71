/*
 * Hosts the user-center pages as a stack, with the top page's view filling contentContainer.
 * createPageView seeds the stack with the main page, plus a visitor-bind page when requested.
 * openPage pushes further pages by name. handleBack normally pops one page, but after a caller
 * sets popTwoOnBack or popThreeOnBack it unwinds two or three pages at once and clears the flag.
 * Activity results go only to the top page.
 */
package com.dalterio.module.floatmenu;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.dalterio.module.menu.panel.PayWebView;
import com.dalterio.module.menu.panel.base.ActivityResultListener;
import com.dalterio.module.menu.panel.user.AvatarPanel;
import com.dalterio.module.menu.panel.user.ChangePwdPanel;
import com.dalterio.module.menu.panel.user.IdPanel;
import com.dalterio.module.menu.panel.user.NickNamePanel;
import com.dalterio.module.menu.panel.user.SafeBindPanel;
import com.dalterio.module.menu.panel.user.SafeChangeBoundPanel;
import com.dalterio.module.menu.panel.user.SafeMainPanel;
import com.dalterio.module.menu.panel.user.SafeSelectPanel;
import com.dalterio.module.menu.panel.user.UserDetailPanel;
import com.dalterio.module.menu.panel.user.UserMainPanel;
import com.dalterio.module.menu.panel.user.VisitorBindPanel;

import java.util.Stack;

public class UserCenterPanel extends BasePage {

    public static final String USER_MAIN = "user_main";
    public static final String USER_DETAIL = "user_detail";
    public static final String SET_AVATAR = "set_avatar";
    public static final String SET_NICK_NAME = "set_nick_name";
    public static final String VISITOR_BIND = "visitor_bind";
    public static final String CHANGE_PWD = "change_pwd";
    public static final String SAFE_MAIN = "safe_main";
    public static final String SAFE_SELECT = "safe_select";
    public static final String SAFE_BIND = "safe_bind";
    public static final String SAFE_CHANGE_BOUND = "safe_change_bound";
    public static final String ID = "id";
    public static final String PAY = "pay";
    /**
     * One-shot request: createPageView reads it while seeding an empty stack and resets it, so the
     * visitor-bind page appears above the main page only once.
     */
    public static boolean showVisitorBind = false;

    protected Stack<ActivityResultListener> pageStack = new Stack<>();
    // When set, the next back press unwinds two (or three) pages at once
    public boolean popTwoOnBack = false;
    /**
     * Checked after popTwoOnBack, so if both are set, one back press unwinds two pages and this
     * flag waits for the next press.
     */
    public boolean popThreeOnBack = false;

    public UserCenterPanel(Activity activity, SideMenuDialog dialog) {
        super(activity, dialog);
    }

    public void clearPages() {
        pageStack.clear();
    }

    @Override
    protected View createPageView() {
        // Runs only on an empty stack, so repeated view creation returns the current top page
        // rather than resetting navigation.
        if (pageStack.isEmpty()) {
            pageStack.push(new UserMainPanel(this).createPage());
            if (showVisitorBind) {
                pageStack.push(new VisitorBindPanel(this).createPage());
                showVisitorBind = false;
            }
        }
        return pageStack.peek().getView();
    }

    /**
     * Pushes the named page and swaps the container to it at full size; onShown is not called
     * here.
     */
    public void openPage(String pageName) {
        switch (pageName) {
            case USER_MAIN:
                pageStack.push(new UserMainPanel(this).createPage());
                break;
            case USER_DETAIL:
                pageStack.push(new UserDetailPanel(this).createPage());
                break;
            case SET_AVATAR:
                pageStack.push(new AvatarPanel(this).createPage());
                break;
            case SET_NICK_NAME:
                pageStack.push(new NickNamePanel(this).createPage());
                break;
            case VISITOR_BIND:
                pageStack.push(new VisitorBindPanel(this).createPage());
                break;
            case CHANGE_PWD:
                pageStack.push(new ChangePwdPanel(this).createPage());
                break;
            case SAFE_MAIN:
                pageStack.push(new SafeMainPanel(this).createPage());
                break;
            case SAFE_SELECT:
                pageStack.push(new SafeSelectPanel(this).createPage());
                break;
            case SAFE_BIND:
                pageStack.push(new SafeBindPanel(this).createPage());
                break;
            case SAFE_CHANGE_BOUND:
                pageStack.push(new SafeChangeBoundPanel(this).createPage());
                break;
            case ID:
                pageStack.push(new IdPanel(this).createPage());
                break;
            case PAY:
                pageStack.push(new PayWebView(this).createPage());
                break;
            // Unrecognised names push another main page on top rather than failing.
            default:
                pageStack.push(new UserMainPanel(this).createPage());
                break;
        }
        contentContainer.removeAllViews();
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentContainer.addView(pageStack.peek().getView(), lp);
    }

    /**
     * Needs at least three pages, or pop or the final peek throws EmptyStackException. For
     * example, main, detail and avatar leave main showing. The page that is revealed gets no
     * onShown call.
     */
    public void backTwoPages() {
        pageStack.pop().onRequestClose();
        pageStack.pop().onRequestClose();
        contentContainer.removeAllViews();
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentContainer.addView(pageStack.peek().getView(), lp);
        popTwoOnBack = false;
    }

    /**
     * Needs at least four pages stacked: for example, main, safe_main, safe_select and safe_bind
     * leave main on top.
     */
    public void backThreePages() {
        pageStack.pop().onRequestClose();
        pageStack.pop().onRequestClose();
        pageStack.pop().onRequestClose();
        contentContainer.removeAllViews();
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentContainer.addView(pageStack.peek().getView(), lp);
        popThreeOnBack = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Unlike the display panels, the result is not passed to the base class, only to the top
        // page.
        if (pageStack != null && !pageStack.isEmpty())
            pageStack.peek().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean handleBack(boolean notifyShown) {

        if (popTwoOnBack) {
            backTwoPages();
            return true;
        }

        if (popThreeOnBack) {
            backThreePages();
            return true;
        }

        // A single page is never popped; false lets the caller handle back. notifyShown controls
        // whether the revealed page hears onShown.
        if (pageStack != null && pageStack.size() > 1) {
            pageStack.pop().onRequestClose();
            contentContainer.removeAllViews();
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (notifyShown) {
                pageStack.peek().onShown();
            }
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
