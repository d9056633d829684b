/*
 * Keeps one line-delimited JSON socket to the backend through a single process-wide instance.
 * connect opens the socket on a pooled IO thread, writes an auth line with the session token and
 * then reads lines until the stream ends. An auth reply with code 200 marks the link connected,
 * and push lines go to the push listeners on the main thread. send, sendLocation and the heartbeat
 * write through the shared socket only while connected, and close drops the socket and reports any
 * disconnect to the status listeners.
 */
package com.torsavio.module.basecommon.tcp;

import com.bralevex.library.HttpDnsResolver;
import com.bralevex.library.baselibrary.cache.UserCacheModel;
import com.bralevex.library.baselibrary.config.EnvConfigManager;
import com.bralevex.library.baselibrary.utils.GlobalTool;
import com.bralevex.library.location.common.entity.VenusLocation;
import com.bralevex.library.log.LogUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The driver's long connection to the backend: one JSON object a line. It signs in with the
 * session token, sends a heartbeat every 30 s, and hands pushes to the push listeners and
 * connection changes to the status listeners, on the main thread.
 */
public class TcpUtil {
    /**
     * These are the values passed to the status listeners.
     */
    public static final int STATUS_DISCONNECTED = 0;
    public static final int STATUS_CONNECTED = 1;

    /**
     * Created eagerly, so the heartbeat schedule starts as soon as the class loads.
     */
    private static final TcpUtil INSTANCE = new TcpUtil();

    private final Gson gson = new Gson();
    /**
     * A cached pool, because connect's read loop holds one thread for the whole connection and
     * sends need other threads.
     */
    private final ExecutorService io = Executors.newCachedThreadPool();
    private final ScheduledExecutorService heartbeat = Executors.newSingleThreadScheduledExecutor();
    private final List<StatusListener> statusListeners = new CopyOnWriteArrayList<>();
    private final List<PushListener> pushListeners = new CopyOnWriteArrayList<>();
    /**
     * Volatile because it is written on IO threads and read by send and by the identity checks in
     * connect and read.
     */
    private volatile Socket socket;
    /**
     * Set only after a 200 auth reply and cleared by close; sends and heartbeats depend on it.
     */
    private volatile boolean connected;

    /** A push from the backend: its event name and data. */
    public interface PushListener {
        void onPush(String event, JsonObject data);
    }

    /** Called when a send has been written, or has failed. */
    public interface SendCallback {
        void onSent(boolean success);
    }

    private TcpUtil() {
        // Runs 30 s after each previous run ends; while not connected, the tick does nothing.
        heartbeat.scheduleWithFixedDelay(() -> {
            if (connected) send("{\"type\":\"heartbeat\"}", null);
        }, 30, 30, TimeUnit.SECONDS);
    }

    public static TcpUtil getInstance() {
        return INSTANCE;
    }

    public boolean isConnected() {
        return connected;
    }

    public void addStatusListener(StatusListener listener) {
        statusListeners.add(listener);
    }

    public void addPushListener(PushListener listener) {
        pushListeners.add(listener);
    }

    public void removePushListener(PushListener listener) {
        pushListeners.remove(listener);
    }

    /** Opens the connection for the signed-in driver, closing any earlier one. */
    public void connect() {
        // The token is read on the caller's thread before the task is queued, so a null user
        // throws here.
        String token = UserCacheModel.getInstance().getUser().getToken();
        io.execute(() -> {
            // Closes the previous socket first, so only one connection is live; if it was
            // connected, its status listeners see a disconnect.
            close();
            Socket s = new Socket();
            // Published before connecting, so a later close or connect can shut this socket while
            // it is still connecting or reading.
            socket = s;
            try {
                String host = EnvConfigManager.INSTANCE.getTcpHost();
                // Uses the first address the resolver returns, with a 10 000 ms connect timeout.
                s.connect(new InetSocketAddress(
                        HttpDnsResolver.Companion.getInstance().lookup(host).get(0), EnvConfigManager.INSTANCE.getTcpPort()), 10_000);
                JsonObject auth = new JsonObject();
                auth.addProperty("type", "auth");
                auth.addProperty("token", token);
                write(s, gson.toJson(auth));
                // Blocks this pool thread until the stream ends, the auth is rejected or the
                // socket is closed.
                read(s);
            } catch (Exception e) {
                LogUtil.INSTANCE.e("TcpUtil", "connection ended: " + e.getMessage());
            }
            // Closes only if no newer connect has replaced this socket; without the check, a
            // finished old attempt would close the new connection.
            if (socket == s) close();
        });
    }

    public void disconnect() {
        // The close is queued on the IO pool, so disconnect returns at once.
        io.execute(this::close);
    }

    /** Sends a JSON text as it is, any other entity as its JSON. */
    public void send(Object entity, SendCallback callback) {
        // A String is sent verbatim and must already be one JSON line with no newline, or the
        // reader sees it as several lines.
        String line = entity instanceof String ? (String) entity : gson.toJson(entity);
        io.execute(() -> {
            boolean ok = false;
            // Takes a snapshot of the socket, so a concurrent close cannot null it between the
            // check and the write.
            Socket s = socket;
            if (s != null && connected) {
                try {
                    write(s, line);
                    ok = true;
                } catch (Exception e) {
                    LogUtil.INSTANCE.e("TcpUtil", "send failed: " + e.getMessage());
                }
            }
            // The callback runs on an IO thread; it gets false both when not connected and when
            // the write throws.
            if (callback != null) callback.onSent(ok);
        });
    }

    public void sendLocation(VenusLocation location) {
        JsonObject message = new JsonObject();
        message.addProperty("type", "location");
        message.add("data", gson.toJsonTree(location));
        send(gson.toJson(message), null);
    }

    private void read(Socket s) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
        String line;
        while ((line = reader.readLine()) != null) {
            // Each line must be a JSON object with a string type; a malformed line throws out of
            // read and ends the connection.
            JsonObject message = gson.fromJson(line, JsonObject.class);
            String type = message.get("type").getAsString();
            if ("auth".equals(type)) {
                // Any auth code other than 200 stops the read, and connect then closes the socket.
                if (message.get("code").getAsInt() != 200) break;
                // Keeps a late auth reply on a replaced socket from marking the newer link as
                // connected.
                if (socket == s) setConnected(true);
            } else if ("push".equals(type)) {
                String event = message.get("event").getAsString();
                // Missing or non-object data becomes an empty object, so listeners never get null.
                JsonObject data = message.has("data") && message.get("data").isJsonObject() ? message.getAsJsonObject("data") : new JsonObject();
                GlobalTool.getMainHandler().post(() -> {
                    for (PushListener listener : pushListeners) listener.onPush(event, data);
                });
            }
        }
    }

    /**
     * Static synchronized, so one class-wide lock orders the writes from every thread and lines
     * never interleave.
     */
    private static synchronized void write(Socket s, String line) throws Exception {
        OutputStream out = s.getOutputStream();
        out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    /**
     * Synchronized, so two concurrent closes report at most one disconnect.
     */
    private synchronized void close() {
        Socket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (Exception ignored) {
            }
        }
        // Reports only a real change from connected; a close before auth succeeded reports
        // nothing.
        if (connected) setConnected(false);
    }

    private void setConnected(boolean value) {
        connected = value;
        // The value is captured, so each post delivers the state of its own change even if the
        // flag has changed again since.
        GlobalTool.getMainHandler().post(() -> {
            for (StatusListener listener : statusListeners) {
                listener.onStatusChanged(value ? STATUS_CONNECTED : STATUS_DISCONNECTED);
            }
        });
    }
}
