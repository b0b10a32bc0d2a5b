/*
 * Exercises the account API classes against the test account server supplied by WithAccountServer.
 * Each listener turns every callback into one string in events, such as "ok" or "10000:1033" for
 * error type 10000 with errno 1033. Tests start requests, wait with awaitEvents until enough
 * entries exist, then assert on their content or position. Some tests point ClientAuthKey at
 * another server, so tearDown resets the address to null before the next test.
 */
package com.qihoo360.accounts.api.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.qihoo360.accounts.api.auth.i.ICheckPwdListener;
import com.qihoo360.accounts.api.auth.i.ILoginListener;
import com.qihoo360.accounts.api.auth.i.IRefreshListener;
import com.qihoo360.accounts.api.auth.i.ISendSmsCodeListener;
import com.qihoo360.accounts.api.auth.model.CaptchaData;
import com.qihoo360.accounts.api.auth.i.ICaptchaListener;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.api.auth.p.ClientAuthKey;
import com.qihoo360.accounts.api.auth.p.UserCenterRpc;
import com.qihoo360.accounts.api.auth.p.model.DownSmsResultInfo;
import com.qihoo360.accounts.api.auth.p.model.UserJsonInfo;
import com.qihoo360.accounts.api.http.HttpRequestException;
import com.qihoo360.accounts.api.http.HttpUploadFileRequest;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import testing.Env;
import testing.WithAccountServer;

@RunWith(RobolectricTestRunner.class)
public class AccountApiTest extends WithAccountServer {
    private final List<String> events = new ArrayList<String>();
    private UserTokenInfo user;

    @After
    public void tearDown() {
        ClientAuthKey.setServerAddress(null);
    }

    /**
     * Waits on the count only; callers that then read events.get(i) rely on each request adding
     * exactly one entry.
     */
    private void awaitEvents(int n) {
        Env.until(() -> events.size() >= n);
    }

    private final ICheckPwdListener checkPwd = new ICheckPwdListener() {
        public void onSuccess() {
            events.add("ok");
        }

        public void onError(int type, int errno, String errmsg) {
            events.add(type + ":" + errno);
        }
    };

    @Test
    public void checkPwdPassesStrongRefusesWeakAndReportsBrokenTransport() throws Exception {
        // The two checks are started without waiting in between, so their order is not fixed and
        // the assertions below use contains.
        new CheckPwd(app, ClientAuthKey.getInstance(), checkPwd).check("+8613800000001", "abc12345");
        new CheckPwd(app, ClientAuthKey.getInstance(), checkPwd).check("+8613800000001", "abcdefgh");
        awaitEvents(2);
        assertTrue(events.contains("ok"));
        assertTrue(events.contains("10000:1033"));

        // This server answers every request with a body that is not a valid reply, which the check
        // is expected to report as 10002:20001.
        HttpServer garbage = Env.rawServer("not a reply");
        ClientAuthKey.setServerAddress("http://127.0.0.1:" + garbage.getAddress().getPort());
        new CheckPwd(app, ClientAuthKey.getInstance(), checkPwd).check("a", "abc12345");
        awaitEvents(3);
        assertEquals("10002:20001", events.get(2));
        // After the stop the address still names the closed port, so the next check fails to
        // connect and is expected to report 10001:20107 instead.
        garbage.stop(0);

        new CheckPwd(app, ClientAuthKey.getInstance(), checkPwd).check("a", "abc12345");
        awaitEvents(4);
        assertEquals("10001:20107", events.get(3));
    }

    private final ISendSmsCodeListener sms = new ISendSmsCodeListener() {
        public void onSmsCodeSuccess(DownSmsResultInfo info) {
            events.add("vt:" + !info.vt.isEmpty());
        }

        public void onSmsCodeError(int type, int errno, String errmsg) {
            events.add(type + ":" + errno);
        }

        public void onSmsCodeNeedCaptcha() {
            events.add("need");
        }

        public void onSmsCodeWrongCaptcha() {
            events.add("wrong");
        }
    };

    @Test
    public void sendSmsCodeSendsThenAsksForACaptchaAndChecksRegistration() {
        // The same sender is reused so that all sends to one number count together on the server.
        SendSmsCode sender = new SendSmsCode.Builder(app).condition("0").smsScene("0").listener(sms).build();
        // Each send is awaited before the next so the events keep their order: the first three
        // send a code with a non-empty vt, and the fourth is answered with a captcha request.
        for (int i = 0; i < 4; i++) {
            sender.send("+8613800000002");
            awaitEvents(i + 1);
        }
        assertEquals("[vt:true, vt:true, vt:true, need]", events.toString());
        assertEquals(6, server.lastCode("+8613800000002").length());

        // A one-element array lets the anonymous listener hand the captcha back to the test.
        final CaptchaData[] captcha = new CaptchaData[1];
        new Captcha(app, ClientAuthKey.getInstance(), new ICaptchaListener() {
            public void onCaptchaSuccess(CaptchaData data) {
                captcha[0] = data;
            }

            public void onCaptchaError(int errno) {
            }
        }).getCaptcha();
        Env.until(() -> captcha[0] != null);
        assertTrue(captcha[0].bytes.length > 0);
        // The answer always differs from the server's: "1111" when the server expects "0000",
        // otherwise "0000", so the result must be "wrong".
        sender.send("+8613800000002", captcha[0].sc, "0000".equals(server.lastCaptchaAnswer()) ? "1111" : "0000");
        awaitEvents(5);
        assertEquals("wrong", events.get(4));

        server.addUser("+8613800000003", "abc12345");
        // Condition and scene "2" for a number already registered are expected to give 10000:1106.
        new SendSmsCode.Builder(app).condition("2").smsScene("2").listener(sms).build().send("+8613800000003");
        awaitEvents(6);
        assertEquals("10000:1106", events.get(5));

        // With no active network the send is expected to fail before any request, so the assertion
        // that follows reads events without waiting.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        sender.send("+8613800000002");
        assertEquals("10002:20100", events.get(6));
    }

    private final ILoginListener login = new ILoginListener() {
        public void onLoginSuccess(UserTokenInfo info) {
            user = info;
            events.add("login");
        }

        public void onLoginError(int type, int errno, String errmsg, JSONObject errDetail) {
            // restTimes from the error detail is appended; a wrong password yields "10000:5009:4".
            events.add(type + ":" + errno + ":" + (errDetail == null ? "" : errDetail.optString("restTimes")));
        }

        public void onLoginNeedCaptcha() {
            events.add("need");
        }

        public void onLoginWrongCaptcha() {
            events.add("wrong");
        }

        public void onLoginNeedEmailActive(String emailName, String mailUrl) {
            events.add("active:" + emailName);
        }

        public void onLoginNeedDynamicPwd(int leftSeconds, String title, JSONObject errDetail) {
            events.add("dynamic");
        }
    };

    @Test
    public void loginByPasswordAndBySmsCodeOpensASession() {
        server.addUser("zhangsan", "abc12345");
        new Login(app, ClientAuthKey.getInstance(), login).login("zhangsan", "wrong123", null, null, "q", "bool", "qid");
        awaitEvents(1);
        assertEquals("10000:5009:4", events.get(0));
        new Login(app, ClientAuthKey.getInstance(), login).login("zhangsan", "abc12345", null, null, "q", "bool", "qid");
        awaitEvents(2);
        assertEquals("zhangsan", user.u);
        // Checks that the returned Q and T open a session the server knows.
        assertNotNull(server.sessionQid(user.q, user.t));

        // The code the server records for this number is used as the login code on the next line.
        new SendSmsCode.Builder(app).listener(sms).build().send("+8613800000004");
        awaitEvents(3);
        new Login(app, ClientAuthKey.getInstance(), login).loginBySmsCode("+8613800000004",
                server.lastCode("+8613800000004"), null, null, "q", "bool", "qid");
        awaitEvents(4);
        // The login splits the number into the zone "+86" and the rest.
        assertEquals("13800000004", user.mSecPhoneNumber);
        assertEquals("+86", user.mSecPhoneZone);
    }

    @Test
    public void refreshUserReturnsTheUserOrRejectsTheSession() throws Exception {
        server.addUser("lisi", "abc12345");
        new Login(app, ClientAuthKey.getInstance(), login).login("lisi", "abc12345", null, null, "q", "bool", "qid");
        awaitEvents(1);
        // Both onInvalidQT overloads are recorded differently so the test can tell which one fires
        // for the stale T.
        IRefreshListener refresh = new IRefreshListener() {
            public void onRefreshSuccess(UserTokenInfo info) {
                events.add("refreshed:" + info.mUsername + ":" + info.q.equals(user.q));
            }

            public void onRefreshError(int type, int errno, String errmsg) {
                events.add(type + ":" + errno);
            }

            public void onInvalidQT(int type, int errno, String errmsg) {
                events.add("invalid:" + errno);
            }

            public void onInvalidQT(String errmsg) {
                events.add("noqt");
            }
        };
        // The valid and the stale refresh run concurrently, so only membership is checked, not
        // order.
        new RefreshUser(app, ClientAuthKey.getInstance(), refresh).refresh("lisi", user.q, user.t);
        new RefreshUser(app, ClientAuthKey.getInstance(), refresh).refresh("lisi", user.q, "stale");
        awaitEvents(3);
        assertTrue(events.contains("refreshed:lisi:true"));
        assertTrue(events.contains("invalid:1010"));

        // a reply without the user object still gives token info
        UserJsonInfo bare = new UserJsonInfo();
        bare.from(new JSONObject("{\"errno\":0}"));
        assertEquals("lisi", bare.toUserTokenInfo("lisi").u);
    }

    @Test
    public void reportsAndAvatarUploadReachTheServer() throws Exception {
        // The lambda supplies the report body; the server is expected to file it with log_type
        // "sso" and the given key.
        AccountReportUtils.report(app, "auth", () -> "{\"errorMsg\":\"x\"}");
        Env.until(() -> !server.reports().isEmpty());
        assertEquals("sso", server.reports().get(0).get("log_type"));
        assertEquals("auth", server.reports().get(0).get("log_key"));

        server.addUser("wangwu", "abc12345");
        new Login(app, ClientAuthKey.getInstance(), login).login("wangwu", "abc12345", null, null, "q", "bool", "qid");
        awaitEvents(1);
        Map<String, String> cookies = new HashMap<String, String>();
        cookies.put("Q", user.q);
        cookies.put("T", user.t);
        // The upload is built by hand from the RPC's URI, cookies and encrypted parameters, and
        // the reply is decrypted by the same RPC object.
        UserCenterRpc rpc = new UserCenterRpc(app, ClientAuthKey.getInstance(), "CommonAccount.uploadHeadPic").cookie(cookies);
        HttpUploadFileRequest upload = new HttpUploadFileRequest();
        upload.setUri(rpc.getUri());
        upload.setRequestCookie(rpc.getCookie());
        upload.setPostParameters(rpc.getCryptedParams());
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        // The payload starts with the first four bytes of the PNG signature, followed by filler
        // bytes.
        image.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        upload.setByteArrayOutputStream(image);
        JSONObject reply = new JSONObject(rpc.deCryptResult(upload.execute()));
        assertEquals(0, reply.getInt("errno"));
        // The server stores the picture under a path ending in the user's qid with a .png
        // extension.
        assertTrue(server.user("wangwu").headPic.endsWith("/head/" + user.qid + ".png"));

        // a refused upload keeps the server's status
        upload.setUri(URI.create(server.url() + "/upload"));
        try {
            upload.execute();
            fail("a 404 was taken as a reply");
        } catch (HttpRequestException e) {
            // The thrown exception keeps the HTTP status 404 rather than treating the page as a
            // reply.
            assertEquals(404, e.getErrorCode());
        }
    }
}
