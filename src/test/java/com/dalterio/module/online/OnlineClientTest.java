/*
 * Logs in, waits until the server's session list shows at least one heartbeat for the user, then
 * uses reflection to take the client's private socket and listener and feed frames straight into
 * the listener. Bad frames must leave the socket connected. A pong that arrives while lastPongTime
 * is 5 s old must refresh it, but one that arrives 21 s late must drop the connection, after which
 * a new socket must connect. After logout and 45 simulated seconds, the server must record the
 * session as closed and the socket field must be null.
 */
package com.dalterio.module.online;

import static com.dalterio.example.ExampleGameRun.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalterio.StandIn;
import com.dalterio.module.account.LoginManager;
import com.dalterio.module.account.data.AccountSettings;
import com.dalterio.module.floatmenu.MenuRun;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * 在线长连接：登录后连接替身服务的 WebSocket，心跳有回应，注销时关闭
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineClientTest {

    /**
     * Returns the last entry in the "online" reply's data array whose uid matches, or null when
     * the array is missing or nothing matches; a malformed reply throws, which is why the polling
     * callers catch every exception.
     */
    private static JSONObject session(String uid) throws Exception {
        JSONArray list = new JSONObject(StandIn.call("online")).optJSONArray("data");
        JSONObject found = null;
        for (int i = 0; list != null && i < list.length(); i++) {
            if (uid.equals(list.getJSONObject(i).optString("uid"))) {
                found = list.getJSONObject(i);
            }
        }
        return found;
    }

    private static Object field(Object owner, String name) throws Exception {
        // A Class argument reads a static field with a null receiver; any other object reads an
        // instance field declared on its runtime class, because getDeclaredField does not search
        // superclasses.
        Field f = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner instanceof Class ? null : owner);
    }

    // 登录后连接、心跳得到回应；非 JSON/字段不全的帧不崩溃；回应晚于心跳间隔则重连；注销后关闭且心跳不再运行
    @Test
    public void connectHeartbeatPongAndClose() throws Exception {
        MenuRun.registerAndLogin();
        String uid = AccountSettings.uid;
        // Any exception counts as "not yet", so the poll keeps going while the session is not
        // listed or the reply cannot be parsed.
        assertTrue(until(() -> {
            try {
                JSONObject s = session(uid);
                return s != null && s.getInt("heartbeats") >= 1;
            } catch (Exception e) {
                return false;
            }
        }, 20000));
        OnlineClient client = OnlineClient.getInstance();
        WebSocketManager socket = (WebSocketManager) field(client, "socket");
        OnlineListener listener = (OnlineListener) field(client, "listener");
        assertTrue(socket.isConnected());

        // Neither frame may throw, because an exception here would end the test; the later asserts
        // also require the socket to stay connected.
        listener.onMessage("not json");
        listener.onMessage("{\"sender\":\"server\"}");
        // A pong frame has type "0", dtype "1" and the logged-in uid as receiver.
        String pong = "{\"sender\":\"server\",\"type\":\"0\",\"receiver\":\"" + uid + "\",\"data\":{\"dtype\":\"1\",\"data\":\"\"}}";
        Field lastPong = OnlineClient.class.getDeclaredField("lastPongTime");
        lastPong.setAccessible(true);
        // lastPongTime is static, so it is written with a null receiver; backdating it by 5000 ms
        // and then checking it is within 2000 ms of now shows that the pong refreshed it.
        lastPong.setLong(null, System.currentTimeMillis() - 5000);
        listener.onMessage(pong);
        assertTrue(socket.isConnected());
        assertTrue(System.currentTimeMillis() - lastPong.getLong(null) < 2000);
        // Backdated by 21000 ms, the same pong counts as late and the client must disconnect.
        lastPong.setLong(null, System.currentTimeMillis() - 21000);
        listener.onMessage(pong);
        assertTrue(!socket.isConnected());
        assertTrue(until(() -> {
            try {
                // The field is read again on every poll because reconnecting may put a different
                // socket object there.
                return ((WebSocketManager) field(client, "socket")).isConnected();
            } catch (Exception e) {
                return false;
            }
        }, 20000));

        LoginManager.getInstance().logout();
        // Advances the main looper by 45 seconds so that work the client posted in that span runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        assertTrue(until(() -> {
            try {
                // A closed session reports open as false and a non-null closed value; a JSON null
                // comes back as JSONObject.NULL.
                return !session(uid).getBoolean("open") && !JSONObject.NULL.equals(session(uid).opt("closed"));
            } catch (Exception e) {
                return false;
            }
        }, 20000));
        assertEquals(null, field(client, "socket"));
    }
}
