/*
 * A single worker thread loops through discover, then session, then pause until mStopped is set.
 * mSocket publishes the live socket so that stop() and sendCommand() can write from other threads,
 * and write() locks the socket so their frames don't interleave. pause() waits on mLock, so stop()
 * can cut a retry delay short. Only the worker reads from the socket. Each message batch is run on
 * the main thread through a FutureTask, and the worker waits for its answer before sending the
 * ack.
 */
package com.qihoo.pushsdk.cx;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.pushsdk.dispatch.DispatchEntry;
import com.qihoo.pushsdk.dispatch.DispatcherManager;
import com.qihoo.pushsdk.dispatch.PushConfig;
import com.qihoo.pushsdk.dispatch.StackConfig;
import com.qihoo.pushsdk.event.PushClientListener;
import com.qihoo.pushsdk.message.MessageParser;
import com.qihoo.pushsdk.message.PushMessage;
import com.qihoo.pushsdk.utils.AppContext;
import com.qihoo.pushsdk.utils.LogUtils;
import com.qihoo.pushsdk.utils.NetUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * The connection to the push server, on a thread of its own. It asks the dispatch service for an
 * address, connects, binds with the device id and app id, pings when the line has been quiet for
 * the network's heartbeat time and reconnects when the pong does not come, hands each batch of
 * messages to the listener and acknowledges it, and sends commands. A lost connection is retried
 * after 2 s, 10 s, then every 15 s (StackConfig); an address that can't be had after 5 s.
 * <p>
 * Wire format: one JSON object per line, UTF-8. Client: {"cmd":"bind","uid","appId","ver"},
 * {"cmd":"ping"}, {"cmd":"ack","ids":[..]}, {"cmd":"command","name","content"}, {"cmd":"unbind"}.
 * Server: {"cmd":"bind_ack","code":0}, {"cmd":"pong"}, {"cmd":"push","msgs":[{"id","content"}]},
 * {"cmd":"command_ack","name","content","success"}, {"cmd":"unbind_ack"}.
 * Listener callbacks run on the main thread.
 */
public class PushClient {
    private static final String TAG = "PushClient";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final String mUid;
    private final PushClientListener mListener;
    /**
     * Every listener call is posted through this handler.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Used only by pause() to wait and by stop() to wake it.
     */
    private final Object mLock = new Object();
    private final StackConfig mConfig = StackConfig.getInstance();
    /**
     * Written by stop() on any thread and read by the worker loop, so it has to be volatile.
     */
    private volatile boolean mStopped;
    private Thread mWorker;
    /**
     * Set only once connect succeeds and cleared in session's finally block; null means there is
     * nothing to write to.
     */
    private volatile Socket mSocket;
    /**
     * The dispatch entry from the last successful discovery; its retry count rises whenever a
     * session ends without binding.
     */
    private DispatchEntry mEntry;

    public PushClient(String uid, PushClientListener listener) {
        mUid = uid;
        mListener = listener;
    }

    public String getUid() {
        return mUid;
    }

    /**
     * Starts the connection; nothing happens while it already runs.
     */
    public synchronized void start() {
        // This is false once stop() was called or the thread has ended, so a start after stop
        // creates a new worker.
        if (isWorking()) {
            return;
        }
        mStopped = false;
        mWorker = new Thread(new Runnable() {
            @Override
            public void run() {
                work();
            }
        }, "qpush-client");
        mWorker.start();
    }

    public synchronized boolean isWorking() {
        return !mStopped && mWorker != null && mWorker.isAlive();
    }

    /**
     * Unbinds and closes; the socket is closed at the latest after the unbind-ack time.
     */
    public void stop() {
        final Thread worker;
        synchronized (this) {
            mStopped = true;
            worker = mWorker;
        }
        // Wakes a worker sleeping in pause() so it leaves the loop at once instead of after the
        // retry delay.
        synchronized (mLock) {
            mLock.notifyAll();
        }
        final Socket socket = mSocket;
        // With no socket, the worker is discovering or pausing and will exit its loop by itself.
        if (socket == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    write(socket, new JSONObject().put("cmd", "unbind"));
                    // The worker returns on unbind_ack and closes the socket in its finally block;
                    // the join waits at most the unbind-ack time, and the socket is closed
                    // afterwards regardless.
                    worker.join(mConfig.getUnBindAckTimeOut());
                } catch (Exception e) {
                    // closing anyway
                }
                close(socket);
            }
        }, "qpush-unbind").start();
    }

    public void sendCommand(String command, String content) {
        Socket socket = mSocket;
        // Commands sent while there is no connection are dropped, not queued.
        if (socket == null) {
            return;
        }
        try {
            write(socket, new JSONObject().put("cmd", "command").put("name", command).put("content", content));
        } catch (Exception e) {
            LogUtils.d(TAG, "command not sent: " + e);
        }
    }

    private void work() {
        int failures = 0;
        while (!mStopped) {
            PushConfig address = discover();
            if (address == null) {
                // An address failure does not change the backoff counter.
                pause(mConfig.getDispatcherFailedNextPending());
                continue;
            }
            boolean bound = session(address);
            if (bound) {
                failures = 0;
            } else if (mEntry != null) {
                mEntry.setRetryCount(mEntry.getRetryCount() + 1);
            }
            if (!mStopped) {
                // Traced: the first unbound session waits the first retry time and sets failures
                // to 1, the next waits the second, and every later one waits the "more" time. A
                // bound session resets failures to 0, so the retry after it also uses the first
                // time.
                pause(failures == 0 ? mConfig.getFirstRetryPendingTime()
                        : failures == 1 ? mConfig.getSecondRetryPendingTime() : mConfig.getMoreRetryPendingTime());
                failures++;
            }
        }
    }

    private PushConfig discover() {
        // The array and the latch let the dispatch callback, which may run on another thread, hand
        // its result back to the waiting worker.
        final PushConfig[] result = new PushConfig[1];
        final CountDownLatch done = new CountDownLatch(1);
        DispatcherManager.getInstance(AppContext.getContext()).getIpList(new DispatcherManager.ConfigLoadListener() {
            @Override
            public void onConfigLoad(DispatchEntry entry, PushConfig pushConfig, boolean isSuc, int errorCode, boolean isTest) {
                if (isSuc) {
                    mEntry = entry;
                    result[0] = pushConfig;
                }
                LogUtils.d(TAG, "dispatch " + (isSuc ? pushConfig : "failed " + errorCode));
                done.countDown();
            }
        }, PushClientConfig.isIsTestServer());
        try {
            // On timeout, result[0] stays null and the caller pauses; a callback that arrives late
            // may still set mEntry.
            done.await(mConfig.getConnectingTimeOut(), TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching InterruptedException cleared.
            Thread.currentThread().interrupt();
        }
        return result[0];
    }

    /**
     * One connection, from connect to close; true when it got bound.
     */
    private boolean session(PushConfig address) {
        Socket socket = new Socket();
        boolean bound = false;
        try {
            socket.connect(new InetSocketAddress(address.getIp(), address.getPort()), (int) mConfig.getConnectingTimeOut());
            // Published only after connect, so the other threads never write to an unconnected
            // socket.
            mSocket = socket;
            // stop() may have run during connect and seen no socket, so the session has to notice
            // the stop itself.
            if (mStopped) {
                return false;
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), UTF_8));
            write(socket, new JSONObject().put("cmd", "bind").put("uid", mUid).put("appId", mConfig.getAppId())
                    .put("ver", PushClientConfig.getSDKVersion()));
            // A missing bind_ack times out as an IOException and the session ends unbound.
            socket.setSoTimeout((int) mConfig.getBindAckTimeOut());
            JSONObject ack = new JSONObject(in.readLine());
            // A frame without "code" counts as -1, which means not bound.
            if (!"bind_ack".equals(ack.optString("cmd")) || ack.optInt("code", -1) != 0) {
                return false;
            }
            bound = true;
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mListener.onBindSuccess();
                }
            });
            read(socket, in);
        } catch (IOException | JSONException | RuntimeException e) {
            LogUtils.d(TAG, "connection ended: " + e);
        } finally {
            // Cleared before closing, so stop() and sendCommand() stop picking up this socket.
            mSocket = null;
            close(socket);
            // onConnectCanceled follows only a session that reported onBindSuccess, so the two
            // calls always pair up.
            if (bound) {
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onConnectCanceled();
                    }
                });
            }
        }
        return bound;
    }

    private void read(Socket socket, BufferedReader in) throws IOException, JSONException {
        // While the line is quiet for the heartbeat time, a ping is sent and the wait shrinks to
        // the pong timeout; a second silence ends the session.
        boolean waitingPong = false;
        while (true) {
            socket.setSoTimeout((int) (waitingPong ? mConfig.getPongTimeOut() : heartbeat()));
            String line;
            try {
                line = in.readLine();
            } catch (SocketTimeoutException e) {
                if (waitingPong) {
                    return;
                }
                write(socket, new JSONObject().put("cmd", "ping"));
                waitingPong = true;
                continue;
            }
            // A null line means the server closed the stream.
            if (line == null) {
                return;
            }
            // Any frame, not only a pong, counts as a sign of life.
            waitingPong = false;
            JSONObject frame = new JSONObject(line);
            String cmd = frame.optString("cmd");
            if ("push".equals(cmd)) {
                receive(socket, new MessageParser(frame));
            } else if ("command_ack".equals(cmd)) {
                commandResult(frame);
            } else if ("unbind_ack".equals(cmd)) {
                // Ending the session here lets the join in stop() return early.
                return;
            }
        }
    }

    private void receive(Socket socket, final MessageParser parser) throws IOException, JSONException {
        // The worker blocks in get() until the listener answers on the main thread, so no later
        // frame is read before this batch is acked.
        FutureTask<Boolean> handled = new FutureTask<Boolean>(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mListener.onMessagesReceived(parser);
            }
        });
        mMainHandler.post(handled);
        try {
            // If the listener returns false or throws, no ack is sent, so the server may send the
            // batch again.
            if (!handled.get()) {
                return;
            }
        } catch (Exception e) {
            return;
        }
        JSONArray ids = new JSONArray();
        for (PushMessage message : parser.getMessages()) {
            // The ack lists every id in the batch.
            ids.put(message.getMessageId());
        }
        write(socket, new JSONObject().put("cmd", "ack").put("ids", ids));
    }

    /**
     * An alias command's result goes to PushLocalService as set_alias / unset_alias.
     */
    private void commandResult(JSONObject frame) {
        String name = frame.optString("name");
        // Only the two alias commands are forwarded; any other command_ack is ignored.
        if (!"set_alias".equals(name) && !"unset_alias".equals(name)) {
            return;
        }
        Context context = AppContext.getContext();
        Intent intent = new Intent(context, PushLocalService.class);
        // The extra key is the command name itself, e.g. "set_alias" maps to the content; the
        // success flag uses the key "set_alias_success" for both commands.
        intent.putExtra(name, frame.optString("content"));
        intent.putExtra("set_alias_success", frame.optBoolean("success"));
        context.startService(intent);
    }

    private long heartbeat() {
        Context context = AppContext.getContext();
        if (NetUtils.isWiFi(context)) {
            return mConfig.getWifiRemoteCheckTimeOut();
        }
        // Network types ending in "wap", in any case, get the WAP heartbeat.
        return NetUtils.getNetworkType(context).toLowerCase().endsWith("wap")
                ? mConfig.getWapRemoteCheckTimeOut() : mConfig.getOtherRemoteCheckTimeOut();
    }

    private void pause(long millis) {
        synchronized (mLock) {
            // The check and the wait happen under mLock, and stop() sets mStopped before it
            // notifies under the same lock, so the wakeup cannot be missed.
            if (!mStopped) {
                try {
                    mLock.wait(millis);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    private static void write(Socket socket, JSONObject frame) throws IOException {
        OutputStream out = socket.getOutputStream();
        synchronized (socket) {
            // The trailing newline is what the peer's readLine uses to split frames.
            out.write((frame.toString() + "\n").getBytes(UTF_8));
            out.flush();
        }
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }
}
