/*
 * Base class for the pages in the login box. onCreate builds the view and binds listeners,
 * onResume binds them again, and getContent hides the keyboard and returns the page cast to T.
 * Subclasses supply createView and bindListeners, and bindListeners must tolerate being called
 * more than once.
 */
package com.dalterio.module.account.page.base;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dalterio.framework.util.MessageUtil;
import com.dalterio.module.account.LoginPageManager;
import com.dalterio.module.account.contract.PageView;

/**
 * 登录框中页面的基类：onCreate 时创建视图并绑定事件，getContent 为销毁时的回调
 */
public abstract class BasePage<T> implements PageView {
    protected Activity activity;
    protected LoginPageManager pageManager;
    /**
     * Set only by onCreate; while it is null, hideKeyboard does nothing.
     */
    private View view;

    public BasePage(Activity activity, LoginPageManager pageManager) {
        this.activity = activity;
        this.pageManager = pageManager;
    }

    protected abstract View createView();

    protected abstract void bindListeners();

    public void onCreate() {
        view = createView();
        bindListeners();
    }

    /**
     * Binds again without recreating the view, so the listener setup runs once more against the
     * same widgets.
     */
    public void onResume() {
        bindListeners();
    }

    public View getView() {
        return view;
    }

    @SuppressWarnings("unchecked")
    public T getContent() {
        hideKeyboard();
        return (T) this;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public LoginPageManager getPageManager() {
        return pageManager;
    }

    @Override
    public void showToast(String msg) {
        MessageUtil.showToast(activity, msg);
    }

    protected void hideKeyboard() {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }
}
