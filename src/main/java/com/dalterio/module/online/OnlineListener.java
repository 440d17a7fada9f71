/*
 * Connection event callbacks with empty default bodies, so a subclass overrides only the events it
 * needs, as OnlineClient's listener does.
 */
package com.dalterio.module.online;

import okhttp3.Response;
import okio.ByteString;

/**
 * 信息回调
 */
public abstract class OnlineListener {

    public void onOpen(Response response) {

    }

    public void onMessage(String text) {

    }

    public void onBytesMessage(ByteString bytes) {

    }

    public void onReconnect() {

    }

    public void onClosing(int code, String reason) {

    }

    public void onClosed(int code, String reason) {

    }

    public void onFailure(Throwable t, Response response) {

    }

}
