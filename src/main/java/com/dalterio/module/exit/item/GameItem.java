/*
 * Holds one recommended game for the game-type exit dialog, with accessors generated by Lombok.
 */
package com.dalterio.module.exit.item;

import lombok.Data;

/**
 * 退出弹框（game 类型）的推荐游戏
 */
@Data
public class GameItem {
    private String appId;
    private String appName;
    private String categoryName;
    private String appIcon;
    private String downloadUrl;
}
