/*
 * Integer connection states plus close codes and reasons for the online connection; OnlineClient
 * sets STATE_FAILED when a heartbeat cannot be sent, and CloseCode's 1000 and 1001 are the
 * WebSocket normal and going-away codes.
 */
package com.dalterio.module.online;

/**
 * 在线沟通常量类
 */
public class OnlineConstants {

    // 连接状态管理
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTED = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_FAILED = -1;

    // 关闭状况码
    class CloseCode {
        /**
         * 正常关闭码
         */
        public static final int NORMAL_CLOSE_CODE = 1000;

        /**
         * 离开关闭码
         */
        public static final int GOING_AWAY_CLOSE_CODE = 1001;
    }

    // 关闭原因
    class CloseReason {
        /**
         * 正常关闭
         */
        public static final String NORMAL_CLOSE_REASON = "normal close";

        /**
         * 异常关闭
         */
        public static final String ABNORMAL_CLOSE_REASON = "abnormal close";
    }


}
