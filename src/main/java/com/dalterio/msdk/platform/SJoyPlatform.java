/*
 * Concrete channel on top of PlatformCore; its one override shows the extension bundle's text as a
 * message and sends nothing further.
 */
package com.dalterio.msdk.platform;

import android.os.Bundle;

import com.dalterio.framework.util.MessageUtil;
import com.dalterio.msdk.platform.api.PlatformCore;

/**
 * 渠道实现类
 */
public class SJoyPlatform extends PlatformCore{


    //调用渠道扩展接口，游戏->渠道
    @Override
    public void mCallExtendsAPI(Bundle bundle) {
        MessageUtil.showMessage(mContext,"mCallExtendsAPI bundle --> "+bundle.toString());
    }
}
