/*
 * STAND-IN for the push service's dispatch server (HTTP) and push connection server (TCP), which
 * are not rebuilt here. Both listen on 127.0.0.1 (free ports); the app reaches dispatch through
 * PushClientConfig.setDispatchUrl.
 *
 * Dispatch: GET /v1/list/ip?appId=... answers {"errno":"0","data":[{"ip":"127.0.0.1","p":<port>}]};
 * GET /list/get?product=... (the open-API form) answers "127.0.0.1:<port>" as plain text.
 *
 * Connection (the same format as the app's PushClient): one JSON object per line, UTF-8.
 * Client: {"cmd":"bind","uid","appId","ver"}, {"cmd":"ping"}, {"cmd":"ack","ids":[...]},
 * {"cmd":"command","name","content"}, {"cmd":"unbind"}. Server: {"cmd":"bind_ack","code":0},
 * {"cmd":"pong"}, {"cmd":"push","msgs":[{"id":<long>,"content":"<message JSON>"}]},
 * {"cmd":"command_ack","name","content","success":true}, {"cmd":"unbind_ack"}.
 * A message is {"transmission":{"content":...}} or {"notification":{"title","description",
 * "jumpData"}} with "sign" = MD5 of the payload's text followed by the app secret.
 */
package loopback;

import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PushServer {
    private final String mSecret;
    private final HttpServer mDispatch;
    private final ServerSocket mServer;
    private final Map<String, Socket> mBound = new ConcurrentHashMap<>();
    private final List<String> mLog = new ArrayList<>();
    private static final AtomicLong NEXT_ID = new AtomicLong(System.currentTimeMillis());

    private PushServer(String appSecret) throws IOException {
        mSecret = appSecret;
        mServer = new ServerSocket(0, 50, java.net.InetAddress.getByName("127.0.0.1"));
        mDispatch = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mDispatch.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            String body = path.equals("/list/get") ? "127.0.0.1:" + mServer.getLocalPort() + "\n"
                    : "{\"errno\":\"0\",\"data\":[{\"ip\":\"127.0.0.1\",\"p\":" + mServer.getLocalPort() + "}]}";
            log("dispatch " + ex.getRequestURI().getRawQuery());
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        mDispatch.start();
        Thread acceptor = new Thread(this::accept, "push-standin");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** Starts the stand-in for an app with this secret (the APP_SECRET meta-data). */
    public static PushServer start(String appSecret) {
        try {
            return new PushServer(appSecret);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The dispatch URL to give PushClientConfig.setDispatchUrl, JSON or open-API form. */
    public String dispatchUrl(boolean openApi) {
        return "http://127.0.0.1:" + mDispatch.getAddress().getPort() + (openApi ? "/list/get" : "/v1/list/ip");
    }

    public void stop() {
        mDispatch.stop(0);
        try {
            mServer.close();
        } catch (IOException e) {
            // closed
        }
        for (Socket s : mBound.values()) {
            close(s);
        }
    }

    public boolean isBound(String uid) {
        return mBound.containsKey(uid);
    }

    /** What happened, in order: binds, acks, commands, unbinds, dispatch requests. */
    public synchronized List<String> log() {
        return new ArrayList<>(mLog);
    }

    /** Pushes a pass-through message; returns its id. */
    public long passThrough(String uid, String content) {
        return push(uid, NEXT_ID.incrementAndGet(), "transmission", json("content", content));
    }

    /** Pushes a notification message; returns its id. */
    public long notification(String uid, String title, String description, String jumpData) {
        return push(uid, NEXT_ID.incrementAndGet(), "notification",
                json("title", title, "description", description, "jumpData", jumpData));
    }

    /** Pushes a signed message with this id and payload. */
    public long push(String uid, long id, String type, JSONObject payload) {
        JSONObject message = json(type, payload, "sign", AccountServer.md5(payload + mSecret));
        return pushRaw(uid, id, message.toString());
    }

    /** Pushes a message exactly as given (signed or not). */
    public long pushRaw(String uid, long id, String message) {
        JSONObject msg = json("id", id, "content", message);
        send(mBound.get(uid), json("cmd", "push", "msgs", new JSONArray().put(msg)));
        return id;
    }

    private void accept() {
        while (!mServer.isClosed()) {
            try {
                Socket socket = mServer.accept();
                Thread t = new Thread(() -> serve(socket), "push-standin-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        String uid = null;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            for (String line; (line = in.readLine()) != null; ) {
                JSONObject frame = new JSONObject(line);
                switch (frame.optString("cmd")) {
                    case "bind":
                        uid = frame.getString("uid");
                        mBound.put(uid, socket);
                        log("bind " + uid + " " + frame.optString("appId"));
                        send(socket, json("cmd", "bind_ack", "code", 0));
                        break;
                    case "ping":
                        send(socket, json("cmd", "pong"));
                        break;
                    case "ack":
                        log("ack " + frame.getJSONArray("ids"));
                        break;
                    case "command":
                        log("command " + frame.optString("name") + " " + frame.optString("content"));
                        send(socket, json("cmd", "command_ack", "name", frame.optString("name"),
                                "content", frame.optString("content"), "success", true));
                        break;
                    case "unbind":
                        log("unbind " + uid);
                        send(socket, json("cmd", "unbind_ack"));
                        close(socket);
                        break;
                    default:
                        break;
                }
            }
        } catch (IOException | JSONException e) {
            // connection gone
        } finally {
            if (uid != null) {
                mBound.remove(uid, socket);
            }
            close(socket);
        }
    }

    private synchronized void log(String entry) {
        mLog.add(entry);
    }

    /** A JSON object of key/value pairs. */
    private static JSONObject json(Object... pairs) {
        try {
            JSONObject o = new JSONObject();
            for (int i = 0; i < pairs.length; i += 2) {
                o.put((String) pairs[i], pairs[i + 1]);
            }
            return o;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(Socket socket, JSONObject frame) {
        if (socket == null) {
            throw new IllegalStateException("device not bound");
        }
        try {
            OutputStream out = socket.getOutputStream();
            synchronized (socket) {
                out.write((frame + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException e) {
            // the device went away
        }
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // closed
        }
    }
}
