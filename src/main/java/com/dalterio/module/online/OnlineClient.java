/*
 * Keeps one WebSocket connection to the online service and runs an application heartbeat over it.
 * connect replaces any previous WebSocketManager with one built from an OkHttp client and a signed
 * URL and registers the listener. onOpen schedules heartbeatTask, which sends the heartbeat every
 * 20 seconds through the handler; replies with empty data count as pongs, and a late pong or
 * failed send makes the socket reconnect. lastPongTime, the handler and socket are shared by the
 * listener, the task and the public methods.
 */
package com.dalterio.module.online;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.dalterio.framework.config.SdkPrefs;
import com.dalterio.framework.log.SdkLogger;
import com.dalterio.framework.http.ParamsBuilder;
import com.dalterio.framework.url.UrlHelper;
import com.dalterio.module.account.data.AccountSettings;
import com.dalterio.module.online.model.OnlineMessage;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okio.ByteString;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线长连接管理
 */
public class OnlineClient {

    static final String TAG = "OnLine";

    /**
     * A message whose inner data is empty, the same shape onMessage treats as a pong.
     */
    private static final String HEARTBEAT_PACKET = "{\"sender\":\"\",\"data\":{\"dtype\":1,\"data\":\"\"},\"type\":0,\"receiver\":\"\"}";

    private static OnlineClient instance;

    private WebSocketManager socket;

    /**
     * 20 000 ms, used both as the send period and as the allowed pong window.
     */
    private static final long HEARTBEAT_INTERVAL = 20 * 1000;

    // 用于记录上一次服务端返回pong消息的时间，如果超出一定时间，则重连
    private static long lastPongTime = 0;

    private OnlineListener listener = new OnlineListener() {
        @Override
        public void onOpen(Response response) {
            SdkLogger.log(TAG, "onOpen --> do");
            // Cleared on each open so a timestamp from an earlier connection is never compared.
            lastPongTime = 0;
            startHeartbeat();
        }

        @Override
        public void onMessage(String text) {
            SdkLogger.log(TAG, "onMessage --> text --> " + text);
            // 心跳消息
            OnlineMessage message = parseMessage(text);
            // 非 JSON 或字段不全的消息无法解析，不作处理
            if (message == null) {
                return;
            }
            // Only replies with empty inner data are acted on, as pongs; messages with content are
            // just logged above.
            String data = message.getData();
            if (TextUtils.isEmpty(data)) {
                SdkLogger.log(TAG, "心跳空内容 ");
                // 判断是否在规定时间返回了心跳包，没有则重连
                if (System.currentTimeMillis() - (lastPongTime + HEARTBEAT_INTERVAL) >= 0) { // 超时
                    socket.reconnect();
                } else {
                    lastPongTime = System.currentTimeMillis();
                }

            }
        }

        @Override
        public void onBytesMessage(ByteString bytes) {
            SdkLogger.log(TAG, "onMessage --> bytes --> " + bytes.toString());
        }

        @Override
        public void onReconnect() {
            SdkLogger.log(TAG, "onReconnect --> do");
        }

        @Override
        public void onClosing(int code, String reason) {
            SdkLogger.log(TAG, "onClosing --> code --> " + code + " reason --> " + reason);
        }

        @Override
        public void onClosed(int code, String reason) {
            SdkLogger.log(TAG, "onClose --> code --> " + code + " reason --> " + reason);
        }

        @Override
        public void onFailure(Throwable throwable, Response response) {
            SdkLogger.log(TAG, "onFailure --> throwable --> " + throwable.toString());
        }
    };

    // 定时发送心跳，发送失败则重连
    private Handler handler = new Handler();
    /**
     * The handler was built without a Looper, so this runs on the thread that constructed the
     * client.
     */
    private Runnable heartbeatTask = new Runnable() {
        @Override
        public void run() {
            SdkLogger.log(TAG, "心跳监测" + HEARTBEAT_PACKET);
            // On a failed send the socket is marked failed, pending posts are dropped and no new
            // heartbeat is posted; the loop restarts only through startHeartbeat in onOpen.
            if (!sendHeartbeat()) { //  重置
                socket.setCurrentStatus(OnlineConstants.STATE_FAILED);
                handler.removeCallbacksAndMessages(null);
                socket.reconnect();
            } else {
                // Clearing before posting leaves exactly one heartbeat queued, and the send time
                // opens the pong window.
                handler.removeCallbacksAndMessages(null);
                lastPongTime = System.currentTimeMillis();
                handler.postDelayed(heartbeatTask, HEARTBEAT_INTERVAL);
            }
        }
    };

    private OnlineClient() {

    }

    private static OnlineClient createInstance() {
        synchronized (OnlineClient.class) {
            if (instance == null) {
                instance = new OnlineClient();
            }
            return instance;
        }
    }

    public static OnlineClient getInstance() {
        return instance == null ? OnlineClient.createInstance() : instance;
    }

    public void connect(Context context) {

        // Stopping the old socket first leaves one live connection after repeated connect calls.
        if (socket != null) {
            socket.stopConnect();
            socket = null;
        }

        // OkHttp also sends protocol pings every 15 seconds and retries failed connections.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .pingInterval(15, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)//设置连接失败是否进行重试
                .build();

        socket = new WebSocketManager
                .Builder(context)
                .client(client)
                .wsUrl(buildConnectUrl(context))
                .needReconnect(true)
                .build();

        socket.setListener(listener);
        socket.startConnect();
    }

    public void disconnect(Context context) {
        // The heartbeat is cancelled before socket is cleared so the task does not run against a
        // null socket.
        handler.removeCallbacks(heartbeatTask);
        if (socket != null) {
            socket.stopConnect();
            socket = null;
        }
    }

    public boolean sendMessage(Context context, String msg) {
        boolean result = false;
        if (socket != null) {
            result = socket.sendMessage(msg);
        }
        SdkLogger.log(TAG, "senMsg --> sendStatus --> " + result + " msg --> " + msg);
        return result;
    }

    public boolean sendHeartbeat() {
        boolean result = false;
        if (socket != null) {
            result = socket.sendMessage(HEARTBEAT_PACKET);
        }
        SdkLogger.log(TAG, "senMsg --> sendStatus --> " + result + " msg --> " + HEARTBEAT_PACKET);
        return result;
    }

    private void startHeartbeat() {
        SdkLogger.log(TAG, "启动心跳");
        handler.postDelayed(heartbeatTask, HEARTBEAT_INTERVAL);

    }

    /**
     * Returns null for empty text, non-JSON or any missing field, since getString and
     * getJSONObject throw; numeric fields such as type and dtype are coerced to strings.
     */
    private OnlineMessage parseMessage(String text) {
        OnlineMessage result = null;
        if (!TextUtils.isEmpty(text)) {
            try {
                OnlineMessage message = new OnlineMessage();
                JSONObject jsonObject = new JSONObject(text);
                message.setSender(jsonObject.getString("sender"));
                message.setType(jsonObject.getString("type"));
                message.setReceiver(jsonObject.getString("receiver"));
                JSONObject data = jsonObject.getJSONObject("data");
                message.setDataType(data.getString("dtype"));
                message.setData(data.getString("data"));
                result = message;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    private String buildConnectUrl(Context context) {

        HashMap<String, String> params = new HashMap<>();
        params.put("cch_id", SdkPrefs.getCchId(context));
        params.put("app_id", SdkPrefs.getAppId(context));
        params.put("md_id", SdkPrefs.getMdId(context));
        params.put("sid", SdkPrefs.getServerId(context));
        params.put("tm", System.currentTimeMillis() / 1000 + "");
        // Signed over channel, app, md_id, server id and timestamp; access_token is added
        // afterwards, so it is not covered by sign.
        params.put("sign", ParamsBuilder.sign(params, "YOUR_ONLINE_SIGN_KEY"));
        params.put("access_token", AccountSettings.accessToken);

        return UrlHelper.buildUrl("wss://online.example:8080/connect", params);
    }

}
