/*
 * Declares six void operations: three take no arguments and three each take one string payload or
 * URL.
 */
package com.dalterio.framework.webview;

/**
 * 支付网页JS接口
 */
public interface PayWebInterface {
    void payClose();

    void paySuccess();

    void payFail();

    void payWeixin(String payExt);

    void payUpomp(String payExt);

    void openTemplate(String templateUrl);
}
