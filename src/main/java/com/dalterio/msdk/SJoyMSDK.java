/*
 * Lazily creates one SJoyMSDK and one SJoyPlatform on first request. Both getters are synchronized
 * on the class, so concurrent first calls still create one object each. The private constructor
 * stops other code from making more instances.
 */
package com.dalterio.msdk;

import com.dalterio.msdk.platform.SJoyPlatform;
import com.dalterio.msdk.platform.api.PlatformCore;

/**
 * 游戏调用入口：进程内唯一的MsdkCore，游戏和SDK内部（登录解析、网页桥）都通过getInstance()拿到同一个对象
 */
public class SJoyMSDK extends MsdkCore {

    private static SJoyMSDK instance;
    private static PlatformCore platform;

    private SJoyMSDK() {
        super();
    }

    public static synchronized SJoyMSDK getInstance() {
        if (instance == null) {
            instance = new SJoyMSDK();
        }
        return instance;
    }

    /**
     * 当前渠道实现，首次调用时创建，之后一直返回同一个对象
     */
    public static synchronized PlatformCore getPlatform() {
        if (platform == null) {
            platform = new SJoyPlatform();
        }
        return platform;
    }
}
