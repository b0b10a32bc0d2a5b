package com.qihoo.pushsdk.cx;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qihoo.pushsdk.dispatch.DispatcherManager;
import com.qihoo.pushsdk.dispatch.PushConfig;
import com.qihoo.pushsdk.dispatch.StackConfig;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import loopback.PushServer;
import testing.Env;

@RunWith(RobolectricTestRunner.class)
public class DispatcherManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final PushServer server = Env.pushServer();

    @After
    public void tearDown() {
        // A test below turns the open API on, so it is switched off after each test and the next
        // one starts with it off.
        PushClientConfig.setSupportOpenApi(app, false);
        server.stop();
    }

    private void network(int type) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    private PushConfig load() {
        // A one-element array lets the callback hand its result out. load() expects error code 0
        // and waits until a config arrives.
        final PushConfig[] config = new PushConfig[1];
        DispatcherManager.getInstance(app).getIpList((entry, pushConfig, isSuc, errorCode, isTest) -> {
            assertEquals(0, errorCode);
            config[0] = pushConfig;
        }, false);
        Env.until(() -> config[0] != null);
        return config[0];
    }

    private long dispatches() {
        return server.log().stream().filter(s -> s.startsWith("dispatch")).count();
    }

    @Test
    public void addressesAreCachedPerNetworkUntilTheyExpireInBothReplyForms() throws Exception {
        StackConfig.getInstance().setAppId("YOUR_PUSH_APP_KEY");
        network(ConnectivityManager.TYPE_WIFI);
        // a reply that can't be read is answered as a failed request
        HttpServer garbage = Env.rawServer("not a reply");
        PushClientConfig.setDispatchUrl("http://127.0.0.1:" + garbage.getAddress().getPort() + "/v1/list/ip");
        // -1 means the callback has not run yet. Env.until waits for any other value.
        int[] failed = {-1};
        DispatcherManager.getInstance(app).getIpList((entry, pushConfig, isSuc, errorCode, isTest) -> failed[0] = errorCode, false);
        Env.until(() -> failed[0] != -1);
        assertEquals(2, failed[0]);
        garbage.stop(0);
        PushClientConfig.setDispatchUrl(server.dispatchUrl(false));

        // The first load goes to the loopback dispatcher, which answers with 127.0.0.1.
        PushConfig first = load();
        assertEquals("127.0.0.1", first.getIp());
        // A second load on the same network is answered from the cache, so the dispatch count
        // stays at 1.
        load();
        assertEquals(1, dispatches());

        // A change to a mobile network is a new cache key. It is reported as "other" and costs a
        // second dispatch.
        network(ConnectivityManager.TYPE_MOBILE);
        assertEquals("other", load().getNetworkType());
        assertEquals(2, dispatches());

        // After 25 hours the cached entry is past its age, so the next load dispatches again.
        ShadowSystemClock.advanceBy(Duration.ofHours(25));
        load();
        assertEquals(3, dispatches());

        // The next load must not be answered by the entry cached above; the count of 4 relies on
        // this reset.
        Env.resetDispatcher();
        PushClientConfig.setSupportOpenApi(app, true);
        PushClientConfig.setDispatchUrl(server.dispatchUrl(true));
        // The open-API reply form must give the same port as the plain form.
        assertEquals(first.getPort(), load().getPort());
        assertEquals(4, dispatches());
    }
}
