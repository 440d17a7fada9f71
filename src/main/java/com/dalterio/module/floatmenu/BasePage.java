/*
 * Base for a page hosted in the side menu dialog. It owns one FrameLayout that createView refills
 * with the subclass's page view, and it routes the back key to handleBack with the backEnabled
 * flag. Subclasses supply the page view, the back handling and a stack of activity-result
 * listeners.
 */
package com.dalterio.module.floatmenu;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalterio.module.menu.panel.base.ActivityResultListener;

import java.util.Stack;

public abstract class BasePage {

    //内容容器
    protected FrameLayout contentContainer;

    //当前界面 activity
    public Activity activity;

    //当前界面返回监听
    public SideMenuDialog listener;

    //是否处理back键
    protected boolean backEnabled = false;


    public BasePage(Activity activity, SideMenuDialog listener) {
        this.activity = activity;
        this.listener = listener;
        contentContainer = new FrameLayout(activity);
    }

    public View createView() {
        // Clearing first stops repeated createView calls from stacking several page views in the
        // same container.
        contentContainer.removeAllViews();
        contentContainer.addView(createPageView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return contentContainer;
    }

    public boolean onBackPressed(){
        return handleBack(backEnabled);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }


    //返回
    public abstract boolean handleBack(boolean notifyShown);

    //创建界面
    protected abstract View createPageView();

    //界面栈
    public abstract Stack<ActivityResultListener> getPageStack();

}
