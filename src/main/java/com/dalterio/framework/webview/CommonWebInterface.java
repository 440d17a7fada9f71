/*
 * Declares seven void operations for an implementer to expose; one takes a title string and the
 * rest take nothing.
 */
package com.dalterio.framework.webview;

/**
 * 网页通用JS接口
 */
public interface CommonWebInterface {
    void showTitleBar(String title);

    void hideTitleBar();

    void showSmallScreen();

    void showFullScreen();

    void goBack();

    void goForward();

    void enClose();
}
