/*
 * Runs the push client under Robolectric against a loopback push server and checks what reaches
 * the app through the update-UI broadcast. setUp records the "msg" extra of each such broadcast in
 * the shared ui list, registers the handler service, starts the agent and blocks until
 * "onConnected" arrives, so every test begins with a bound client. Each test then drives the
 * server or the push service and polls with services.until until the expected text shows up in ui
 * or in the server log. tearDown stops push, runs pending work, then stops the services and
 * finally the server.
 */
package com.qihoo.pushsdk.cx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.qihoo.pumpkinapp.QPushHandlerService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import loopback.PushServer;
import testing.Env;
import testing.Services;

@RunWith(RobolectricTestRunner.class)
public class PushClientTest {
    private Application app;
    private Services services;
    private PushServer server;
    private String uid;
    /**
     * The receiver adds entries while the test thread reads them, so the list is synchronized;
     * iteration still needs the explicit lock taken in uiHas.
     */
    private final List<String> ui = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        services = new Services(app);
        server = Env.pushServer();
        // The device id is the key the server binds the client under, so pushes and log checks are
        // addressed with it.
        uid = PushClientConfig.getDeviceId(app);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ui.add(intent.getStringExtra("msg"));
            }
        }, new IntentFilter("com.qihoo.pumpkinapp.action.updateUI"));
        PushClientAgent.getInstance().registerPushIntentService(app, QPushHandlerService.class);
        PushClientAgent.getInstance().start(app);
        // Without this wait the tests would race the connection, and isBound or the first push
        // could run before the client is bound.
        services.until(() -> ui.contains("onConnected"));
    }

    @After
    public void tearDown() {
        PushService.stopPush(app);
        // Pending work is run after stopPush so the stop is handled before the services and then
        // the server go away.
        services.pump();
        services.stopAll();
        server.stop();
    }

    /**
     * Matches substrings, so "content:hello" is found inside a longer message; null extras are
     * skipped.
     */
    private boolean uiHas(String text) {
        synchronized (ui) {
            for (String s : ui) {
                if (s != null && s.contains(text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void passThroughReachesTheAppOnceAndUnsignedMessagesAreDropped() throws Exception {
        assertTrue(server.isBound(uid));
        long id = server.passThrough(uid, "hello");
        services.until(() -> uiHas("content:hello"));
        assertTrue(uiHas("messageId:" + id));
        // Waiting for the ack ensures the client has handled this id before the same id is sent
        // again below.
        services.until(() -> server.log().contains("ack [" + id + "]"));

        // Reuses the delivered id, so this duplicate must not reach the app a second time.
        server.push(uid, id, "transmission", new JSONObject().put("content", "again"));
        // A raw message signed "0" under id 7 must also be dropped.
        server.pushRaw(uid, 7, new JSONObject().put("transmission", new JSONObject().put("content", "forged"))
                .put("sign", "0").toString());
        // A valid message sent last serves as a marker: once "after" arrives, the two earlier
        // messages would already have shown up had they been let through.
        server.passThrough(uid, "after");
        services.until(() -> uiHas("content:after"));
        assertFalse(uiHas("again"));
        assertFalse(uiHas("forged"));
    }

    @Test
    public void notificationIsShownAndItsClickReachesTheApp() throws Exception {
        server.notification(uid, "标题", "正文", "app://open/1");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        services.until(() -> shadowOf(nm).getAllNotifications().size() == 1 && uiHas("app://open/1"));
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("标题", shadowOf(n).getContentTitle().toString());

        // Cleared so the wait below can only be satisfied by text caused by the click.
        ui.clear();
        // Sending the notification's content intent is what a tap on it would do.
        n.contentIntent.send();
        services.until(() -> uiHas("app://open/1"));
    }

    @Test
    public void aliasCommandIsAnsweredAndStopDisconnects() {
        app.startService(new Intent(app, PushService.class).setAction("action_command")
                .putExtra("action_command", "set_alias").putExtra("action_command_content", "bob"));
        services.until(() -> uiHas("set-alias :bob  Success"));
        assertTrue(server.log().contains("command set_alias bob"));

        PushService.stopPush(app);
        services.until(() -> uiHas("onDisconnected"));
        assertTrue(server.log().contains("unbind " + uid));
    }
}
