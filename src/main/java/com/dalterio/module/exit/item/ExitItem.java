/*
 * Holds one entry of the normal exit dialog; Lombok generates its accessors.
 */
package com.dalterio.module.exit.item;

import lombok.Data;

/**
 * 退出弹框（normal 类型）的功能入口
 */
@Data
public class ExitItem {
    private String displayName;
    private String targetUrl;
    private String iconUrl;
}
