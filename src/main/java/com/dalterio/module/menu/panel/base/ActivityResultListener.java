/*
 * Serves as the base for float-menu pages. Subclasses supply the content view, and createPage
 * wraps it in a FrameLayout that can also hold a loading spinner. The host page and its activity
 * are taken at construction, and the lifecycle hooks do nothing unless a subclass overrides them.
 */
package com.dalterio.module.menu.panel.base;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dalterio.module.floatmenu.BasePage;

/**
 * 浮窗菜单里所有页面的基类：createPage 先 createView 再 initView，
 * 页面视图外包一层 FrameLayout，用来显示加载中。
 */
public abstract class ActivityResultListener {

    //所属容器（UserCenterPanel、FloatDisplayPanel、PageRouter 等）
    public BasePage page;

    //当前界面 activity
    public Activity activity;

    //页面视图（外层容器）
    private FrameLayout rootView;

    //加载中
    private ProgressBar loadingView;

    public ActivityResultListener(BasePage page) {
        this.page = page;
        this.activity = page.activity;
    }

    //创建页面视图
    protected abstract View createView();

    //视图创建后初始化
    protected void initView() {
    }

    public ActivityResultListener createPage() {
        rootView = new FrameLayout(activity);
        // createView runs before initView, so subclasses can use their views in initView.
        rootView.addView(createView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initView();
        return this;
    }

    public View getView() {
        return rootView;
    }

    //页面重新回到栈顶
    public void onShown() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    //页面出栈（关闭）时调用
    public void onRequestClose() {
    }

    protected void showToast(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    protected void showLoading() {
        // Before createPage there is no container, so a call made that early does nothing.
        if (rootView == null) {
            return;
        }
        // The spinner is created once and added after the content, so it sits centred on top of
        // it; later calls only make it visible again.
        if (loadingView == null) {
            loadingView = new ProgressBar(activity);
            rootView.addView(loadingView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        loadingView.setVisibility(View.VISIBLE);
    }

    protected void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }
}
