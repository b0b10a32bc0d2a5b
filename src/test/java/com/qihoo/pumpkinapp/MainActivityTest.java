/*
 * Robolectric tests that drive MainActivity through its named calls and event channels against the
 * account server set up by WithAccountServer. They cover user info and the login event after a
 * login, the account screens that login opens, logout at the server, device id and statistics
 * logging, push messages reaching the qpush channel, and the permission request at start-up. setUp
 * gives each test a freshly set-up activity.
 */
package com.qihoo.pumpkinapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.qihoo.pushsdk.cx.PushClientConfig;
import com.qihoo.pushsdk.cx.PushService;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.sso.FullScreenSsoAddAccountActivity;
import com.qihoo360.accounts.sso.SsoAddAccountActivity;
import com.qihoo360.accounts.ui.a.AddAccountActivity;
import com.qihoo360.accounts.ui.base.AppViewActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import loopback.PushServer;
import permission.PermissionManager;
import testing.Dart;
import testing.Env;
import testing.WithAccountServer;
import testing.Services;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends WithAccountServer {
    private MainActivity activity;

    @Before
    public void setUp() {
        // setup() runs the activity through create, start and resume, so start-up work such as the
        // permission request is already done.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private UserTokenInfo loggedIn(String name) {
        // Registers the user on the server with a fixed password, then logs in through Env to get
        // real tokens.
        server.addUser(name, "abc12345");
        return Env.login(app, name, "abc12345");
    }

    @Test
    public void userInfoAndLoginEventFollowTheLogin() throws Exception {
        List<Object> logins = Dart.listen(activity, "com.qihoo.pumpkinapp/eventchannel");
        // Before any login, getUserInfo yields null.
        assertNull(Dart.call(activity, "getUserInfo", null));

        UserTokenInfo user = loggedIn("zhaoliu");
        AppViewActivity accountActivity = Robolectric.buildActivity(AddAccountActivity.class).create().get();
        // Calls the success handler directly with a real token, as the account screens would on a
        // successful login.
        new MainAccountListener().handleLoginSuccess(accountActivity, user);
        // The login event arrives asynchronously, so the test waits until the channel has received
        // something.
        Env.until(() -> !logins.isEmpty());
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.intentFilter.hasAction("com.qihoo.pumpkinapp/login.success")
                    || w.intentFilter.hasAction("com.qihoo.pumpkinapp.action.updateUI")) {
                // Masking isolates one bit: every receiver for the login or updateUI actions must
                // be registered as not exported, whatever other flags it has.
                assertEquals(Context.RECEIVER_NOT_EXPORTED, w.flags & Context.RECEIVER_NOT_EXPORTED);
            }
        }

        String json = (String) Dart.call(activity, "getUserInfo", null);
        // The event payload must be exactly the JSON that getUserInfo returns.
        assertEquals(json, logins.get(0));
        assertEquals("zhaoliu", new JSONObject(json).getString("account"));
        // The JSON parses back into an account whose Q is the token from the login.
        assertEquals(user.q, new QihooAccount(new JSONObject(json)).mQ);
    }

    @Test
    public void loginOpensTheAccountPagesWithTheAppsOptions() {
        // login returns null and starts an activity for result.
        assertNull(Dart.call(activity, "login", null));
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(162, started.requestCode);
        assertEquals(SsoAddAccountActivity.class.getName(), started.intent.getComponent().getClassName());
        assertTrue(started.intent.getSerializableExtra("qihoo_account_callback_listener") instanceof MainAccountListener);
        assertEquals(255, started.intent.getIntExtra("add_email", 0));

        // commit writes synchronously, so the next login call already sees full-screen mode.
        app.getSharedPreferences(IntentAdapter.KEY_SP_BASIC_CONFIGS_NAME, 0).edit().putBoolean("is_full", true).commit();
        Dart.call(activity, "login", null);
        Intent fullScreen = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FullScreenSsoAddAccountActivity.class.getName(), fullScreen.getComponent().getClassName());
        // A non-null resolution shows the full-screen activity is declared and can be started.
        assertNotNull(app.getPackageManager().resolveActivity(fullScreen, 0));
    }

    @Test
    public void logoutNeedsALoginThenEndsTheSessionAtTheServer() {
        // With no stored login, logout returns null and shows this toast.
        assertNull(Dart.call(activity, "logout", null));
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        UserTokenInfo user = loggedIn("sunqi");
        // Storing the account makes the app treat the user as logged in.
        ManageLogin.store(app, user.toQihooAccount());
        Dart.call(activity, "logout", null);
        // Logout completes asynchronously; the test waits until the stored login is cleared.
        Env.until(() -> ManageLogin.get(app) == null);
        // The server must no longer know a session for that Q and T.
        assertNull(server.sessionQid(user.q, user.t));
    }

    @Test
    public void deviceIdAndLogGoToPushAndStatistics() {
        // The reported device id must equal the one PushClientConfig gives.
        assertEquals(PushClientConfig.getDeviceId(app), Dart.call(activity, "getDeviceId", null));
        Map<String, String> params = new HashMap<String, String>();
        params.put("from", "home");
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("eventId", "open_course");
        args.put("params", params);
        assertNull(Dart.call(activity, "sendLog", args));
        // The statistics record holds the event id followed by its params map.
        assertTrue(QHStatAgent.events().contains("event open_course {from=home}"));
    }

    @Test
    public void pushMessagesReachTheQpushChannel() throws Exception {
        PushServer push = Env.pushServer();
        Services services = new Services(app);
        try {
            // Built inside try so the cleanup in finally runs even if set-up fails.
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            List<Object> events = Dart.listen(main, "com.qihoo.pumpkinapp/qpush");
            // The message is sent only after the channel reports onConnected.
            services.until(() -> events.contains("onConnected"));
            push.passThrough(PushClientConfig.getDeviceId(app), "课程提醒");
            services.until(() -> events.toString().contains("content:课程提醒"));
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                // Any updateUI broadcast must be addressed to this app's own package.
                if (sent.getAction().endsWith(".action.updateUI")) {
                    assertEquals(app.getPackageName(), sent.getPackage());
                }
            }
        } finally {
            // Push, pending service work, the services and the push server are stopped in this
            // order so no work carries into later tests.
            PushService.stopPush(app);
            services.pump();
            services.stopAll();
            push.stop();
        }
    }

    @Test
    public void startUpAsksForMissingPermissions() {
        // This request was already started during setUp's setup.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        String[] asked = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // READ_PHONE_STATE must be the first permission asked for.
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked[0]);
        PermissionManager.RequestFragment fragment =
                (PermissionManager.RequestFragment) activity.getFragmentManager().findFragmentByTag("permission.PermissionManager");
        // Simulates the user denying, with three denial results passed back to the fragment.
        fragment.onRequestPermissionsResult(request.requestCode, asked,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // A denial shows this toast.
        assertEquals("请授权", ShadowToast.getTextOfLatestToast());
    }
}
