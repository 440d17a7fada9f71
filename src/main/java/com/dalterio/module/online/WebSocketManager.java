/*
 * Holds one OkHttp WebSocket at a time, built from a Builder's context, client, URL and reconnect
 * flag. startConnect opens it and stopConnect closes it and silences later events. A failure or a
 * missing network leads into reconnect, which schedules reconnectTask on the main looper with a
 * growing delay. Each socket gets its own SocketListener, which posts every OkHttp event to the
 * main thread and drops it unless that socket is still current, the manager was not stopped and a
 * listener is set. The connection state lives in currentStatus and is written only through
 * setCurrentStatus.
 */
package com.dalterio.module.online;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * WebSocket 连接管理：连接、断开、发送消息，连接失败后按递增间隔重连。
 * OnlineListener 的回调都在主线程执行。
 */
public class WebSocketManager {

    // 重连间隔：第 n 次重连等待 (n - 1) * 10 秒，最多 120 秒
    private static final long RECONNECT_INTERVAL = 10 * 1000;
    private static final long RECONNECT_MAX_TIME = 120 * 1000;

    private final Context mContext;
    private final OkHttpClient mClient;
    private final String wsUrl;
    private final boolean needReconnect;

    private WebSocket mWebSocket;
    private OnlineListener listener;
    /**
     * Holds one of the OnlineConstants states: DISCONNECTED, CONNECTING, CONNECTED or FAILED.
     */
    private int currentStatus = OnlineConstants.STATE_DISCONNECTED;
    // 主动断开后不再重连，也不再回调
    private boolean isManualClose = false;
    /**
     * Attempts since the last successful open. reconnect raises it and onOpen sets it back to 0.
     */
    private int reconnectCount = 0;
    /**
     * Main-looper handler: the reconnect timer and every OnlineListener callback run on it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * One shared Runnable, so removeCallbacks can drop a pending attempt before another is
     * scheduled or when stopping.
     */
    private final Runnable reconnectTask = new Runnable() {
        @Override
        public void run() {
            buildConnect();
        }
    };

    /**
     * buildConnect uses client and wsUrl without checks, so both must be set on the Builder.
     */
    private WebSocketManager(Builder builder) {
        mContext = builder.context;
        mClient = builder.client;
        wsUrl = builder.wsUrl;
        needReconnect = builder.needReconnect;
    }

    public void setListener(OnlineListener listener) {
        this.listener = listener;
    }

    public synchronized void setCurrentStatus(int currentStatus) {
        this.currentStatus = currentStatus;
    }

    public synchronized boolean isConnected() {
        return currentStatus == OnlineConstants.STATE_CONNECTED;
    }

    /**
     * Clears the manual-close flag so reconnects and callbacks work again. It does not close a
     * socket already held; a second call replaces mWebSocket, and the older socket's events then
     * fail isCurrent.
     */
    public void startConnect() {
        isManualClose = false;
        buildConnect();
    }

    /**
     * The flag is set and the pending reconnect is removed first, so nothing can reopen the
     * connection. mWebSocket is cleared so late events from this socket are ignored. close returns
     * false when the socket is already closing or closed, and it is then cancelled outright.
     */
    public void stopConnect() {
        isManualClose = true;
        mainHandler.removeCallbacks(reconnectTask);
        WebSocket webSocket = mWebSocket;
        mWebSocket = null;
        if (webSocket != null) {
            boolean closed = webSocket.close(OnlineConstants.CloseCode.NORMAL_CLOSE_CODE,
                    OnlineConstants.CloseReason.NORMAL_CLOSE_REASON);
            if (!closed) {
                webSocket.cancel();
            }
        }
        setCurrentStatus(OnlineConstants.STATE_DISCONNECTED);
    }

    /**
     * 丢弃当前连接，稍后重新连接
     */
    public void reconnect() {
        // Does nothing when reconnecting is disabled or after stopConnect, and the status is left
        // as it was.
        if (!needReconnect || isManualClose) {
            return;
        }
        // The old socket is cancelled, not closed, and cleared so any of its events still in
        // flight are dropped by isCurrent.
        mainHandler.removeCallbacks(reconnectTask);
        WebSocket webSocket = mWebSocket;
        mWebSocket = null;
        if (webSocket != null) {
            webSocket.cancel();
        }
        setCurrentStatus(OnlineConstants.STATE_CONNECTING);
        if (listener != null) {
            listener.onReconnect();
        }
        // Delay is min(count × 10 s, 120 s) using the count before the increment. Successive
        // attempts wait 0, 10, 20 … s; the 13th waits min(120, 120) = 120 s and every later one
        // stays at 120 s.
        long delay = Math.min(reconnectCount * RECONNECT_INTERVAL, RECONNECT_MAX_TIME);
        reconnectCount++;
        mainHandler.postDelayed(reconnectTask, delay);
    }

    /**
     * Returns false when there is no socket or the state is not CONNECTED. Otherwise it returns
     * OkHttp's send result, which is false once the socket is closing or its outgoing queue is
     * full.
     */
    public boolean sendMessage(String msg) {
        WebSocket webSocket = mWebSocket;
        if (webSocket != null && isConnected()) {
            return webSocket.send(msg);
        }
        return false;
    }

    /**
     * With no network it marks DISCONNECTED and goes through reconnect, so offline it keeps
     * retrying with growing delays. If reconnecting is disabled it just stays disconnected.
     */
    private void buildConnect() {
        if (!isNetworkConnected()) {
            setCurrentStatus(OnlineConstants.STATE_DISCONNECTED);
            reconnect();
            return;
        }
        setCurrentStatus(OnlineConstants.STATE_CONNECTING);
        Request request = new Request.Builder().url(wsUrl).build();
        mWebSocket = mClient.newWebSocket(request, new SocketListener());
    }

    /**
     * A missing ConnectivityManager counts as connected, so an attempt is still made.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return true;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 每个连接一个监听；回调转到主线程，只处理当前连接的事件
     */
    private class SocketListener extends WebSocketListener {

        /**
         * The event must come from the socket currently held, the manager must not be stopped, and
         * a listener must be set.
         */
        private boolean isCurrent(WebSocket webSocket) {
            return !isManualClose && webSocket == mWebSocket && listener != null;
        }

        /**
         * Resetting the count means the next failure retries with no delay.
         */
        @Override
        public void onOpen(final WebSocket webSocket, final Response response) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isCurrent(webSocket)) return;
                    setCurrentStatus(OnlineConstants.STATE_CONNECTED);
                    reconnectCount = 0;
                    listener.onOpen(response);
                }
            });
        }

        @Override
        public void onMessage(final WebSocket webSocket, final String text) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isCurrent(webSocket)) return;
                    listener.onMessage(text);
                }
            });
        }

        @Override
        public void onMessage(final WebSocket webSocket, final ByteString bytes) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isCurrent(webSocket)) return;
                    listener.onBytesMessage(bytes);
                }
            });
        }

        @Override
        public void onClosing(final WebSocket webSocket, final int code, final String reason) {
            // 服务端要求关闭时回应关闭帧
            webSocket.close(code, reason);
            // The close reply above is sent for any socket, current or not. Only the listener
            // notification is filtered.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isCurrent(webSocket)) return;
                    listener.onClosing(code, reason);
                }
            });
        }

        /**
         * A normal close only marks DISCONNECTED; no reconnect is scheduled.
         */
        @Override
        public void onClosed(final WebSocket webSocket, final int code, final String reason) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isCurrent(webSocket)) return;
                    setCurrentStatus(OnlineConstants.STATE_DISCONNECTED);
                    listener.onClosed(code, reason);
                }
            });
        }

        /**
         * The listener sees FAILED during onFailure. reconnect then switches the state to
         * CONNECTING and schedules the next attempt.
         */
        @Override
        public void onFailure(final WebSocket webSocket, final Throwable t, final Response response) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isCurrent(webSocket)) return;
                    setCurrentStatus(OnlineConstants.STATE_FAILED);
                    listener.onFailure(t, response);
                    reconnect();
                }
            });
        }
    }

    /**
     * needReconnect defaults to true; client and wsUrl have no defaults.
     */
    public static final class Builder {
        private final Context context;
        private OkHttpClient client;
        private String wsUrl;
        private boolean needReconnect = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder client(OkHttpClient client) {
            this.client = client;
            return this;
        }

        public Builder wsUrl(String wsUrl) {
            this.wsUrl = wsUrl;
            return this;
        }

        public Builder needReconnect(boolean needReconnect) {
            this.needReconnect = needReconnect;
            return this;
        }

        public WebSocketManager build() {
            return new WebSocketManager(this);
        }
    }
}
