package testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.qihoo.pushsdk.cx.PushClientConfig;
import com.qihoo.pushsdk.dispatch.DispatcherManager;
import com.qihoo360.accounts.api.auth.Login;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import loopback.AccountServer;
import loopback.PushServer;

/**
 * Test and start helpers: the account stand-in with the app's settings pointed at it, and waiting
 * for work that ends on the main looper.
 */
public final class Env {
    public static final String APP_ID = "YOUR_APP_ID";
    public static final String APP_SECRET = "YOUR_APP_SECRET";

    private Env() {
    }

    /** Starts the account stand-in and points the app at it (server address and RSA key). */
    public static AccountServer accountServer(Context context) {
        AccountServer server = AccountServer.start(APP_ID, APP_SECRET);
        // Key and address are set before any API call, so every request goes to this server.
        ClientAuthKey.initialize(APP_ID, APP_SECRET);
        ClientAuthKey.setServerAddress(server.url());
        // The server's RSA public key goes into the preference file under "key". commit() writes
        // synchronously, so the key is stored before the first request.
        context.getSharedPreferences("qihoo360_accounts_httprsapubkey", Context.MODE_PRIVATE).edit()
                .putString("key", server.rsaPublicKey()).commit();
        return server;
    }

    /**
     * Drops the dispatcher singleton as a new process would: the one of an earlier test holds that
     * test's context and address cache.
     */
    public static void resetDispatcher() {
        try {
            // Clears the static field by reflection. A renamed or missing field becomes
            // IllegalStateException, so the test fails at once.
            java.lang.reflect.Field instance = DispatcherManager.class.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the push stand-in and points discovery at it, in a fresh dispatcher. */
    public static PushServer pushServer() {
        // The reset comes first so the new dispatcher reads the discovery URL set below.
        resetDispatcher();
        PushServer server = PushServer.start("YOUR_PUSH_APP_SECRET");
        PushClientConfig.setDispatchUrl(server.dispatchUrl(false));
        return server;
    }

    /** A server that answers every request with this text. */
    public static HttpServer rawServer(String body) throws Exception {
        // Port 0 lets the system pick a free loopback port. A backlog of 0 means the default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] b = body.getBytes(StandardCharsets.UTF_8);
            // The length is the UTF-8 byte count: "激活" is 2 chars but 6 bytes.
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        server.start();
        return server;
    }

    /** Logs the account in through the API, as a login page would; its user with Q/T. */
    public static UserTokenInfo login(Context context, String account, String password) {
        final UserTokenInfo[] user = new UserTokenInfo[1];
        // The recorder fails on any answer other than success, so the wait ends only with a user.
        new Login(context, ClientAuthKey.getInstance(), new LoginRecorder(user))
                .login(account, password, null, null, "q", "bool", "qid");
        until(() -> user[0] != null);
        return user[0];
    }

    /** Runs the main looper (its clock moving on) until the condition holds; fails after 10 s. */
    public static void until(BooleanSupplier condition) {
        // Wall-clock deadline of 10 000 ms. Each round also moves the looper clock 10 ms, so
        // delayed messages come due.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            // Checked after idling, so even a condition that already holds runs the looper once.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            try {
                // The short sleep gives network threads time to post their answers.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
