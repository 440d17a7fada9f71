package com.dalterio.module.menu.panel.user;

import com.dalterio.module.floatmenu.BasePage;
import com.dalterio.module.menu.panel.IdVerifyView;

/**
 * 用户中心里的实名认证：与 IdVerifyView 相同，带标题栏和返回
 */
public class IdPanel extends IdVerifyView {

    public IdPanel(BasePage page) {
        super(page);
        // initView 在 createPage 时读取
        showHeader = true;
    }
}
