/*
 * STAND-IN for the account service's HTTP server (a sign-in service, which is not rebuilt here).
 * A plain server on 127.0.0.1 (a free port) that keeps users, sessions, SMS and e-mail codes,
 * captchas and QR codes in memory and answers each RPC method that the app's API classes call,
 * with the fields their callers read. The app reaches it through ClientAuthKey.setServerAddress.
 *
 * Wire format (the app's BasicParamsTools): POST /intf.php, form fields from (the app id) and data
 * = Base64 of AES-128/CBC/PKCS5 (key = MD5 of the app secret, random IV in front) of the
 * URL-encoded request fields, which hold method, from, lang and sig = MD5(fields sorted by name as
 * k=v joined by "&", then the secret). The reply is the JSON, encrypted the same way. The session
 * comes as the cookies Q and T; the methods that log a user in also set them.
 *
 * Method names the code does not give, chosen here: CommonAccount.login (account, password = MD5),
 * CommonAccount.loginBySmsCode (mobile, smscode), CommonAccount.getCaptcha, CommonAccount
 * .downSmsRegister (mobile, password, smscode), CommonAccount.emailRegister (email, password,
 * need_active), CommonAccount.getUserInfo (the refresh), CommonAccount.logout,
 * CommonAccount.uploadHeadPic (the fields in the query, the image as multipart head_shot),
 * CommonAccount.sendEmailCode and checkEmailCode (email, emailcode; the checked code's vt is what
 * CommonAccount.bindMobile then needs for an account that has an e-mail), CommonAccount.qrcodeScanned,
 * qrcodeLogin and qrcodeCancel (token of a code from newQrcode).
 *
 * Error numbers: 1010 invalid Q/T, 1020 e-mail not activated, 1033 weak password, 1036 no such
 * account, 1037 e-mail or account already registered, 1105 phone not registered, 1106 phone
 * already registered, 1350 wrong SMS/e-mail code, 1352 identity not verified, 1353 not the
 * account's e-mail, 1360 QR code expired, 1361 the account lacks a phone, 1362 QR code not
 * scanned by this user, 5001 bad signature, 5009 wrong password
 * (errdetail.restTimes), 5010 captcha needed, 5011 wrong captcha, 155000 dynamic password needed.
 * A captcha is needed for a login after 3 wrong passwords and for a 4th SMS code to one number,
 * unless that send carries a vt that an earlier send to the number answered with (the client's
 * resend); an e-mail registration that sends one has it checked.
 * CommonAccount.checkMobileApp grants no permission to any app.
 */
package loopback;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AccountServer {

    /** One account of the service. */
    public static final class User {
        public final String qid;
        public String username;
        public String passwordMd5 = "";
        public String zone = "";
        public String number = "";
        public String email = "";
        public String secEmail = "";
        public String nickname = "";
        public String headPic = "";
        public boolean activated = true;
        public boolean weak;
        public boolean leak;
        public boolean limitWhenLeak;
        public boolean needDynamicPwd;
        /** Set when the account may only be recovered on the web (UserIntf.checkAccount). */
        public String webRecoveryUrl;
        public String platform = "";
        public String openid = "";
        int wrongPasswords;

        User(String qid) {
            this.qid = qid;
            this.username = "360U" + qid;
        }

        public String mobile() {
            return zone + number;
        }
    }

    private static final String[][] COUNTRIES = {
            // group, name, code, pattern
            {"热门", "中国", "+86", "\\s*[0-9]{11}"}, {"热门", "中国香港", "+852", "\\s*[0-9]{8}"},
            {"M", "美国", "+1", "\\s*[0-9]{10}"}, {"R", "日本", "+81", "\\s*[0-9]{10}"},
            {"Y", "英国", "+44", "\\s*[0-9]{10}"}, {"Z", "中国", "+86", "\\s*[0-9]{11}"},
    };

    private final String mAppId;
    private final String mSecret;
    private final HttpServer mServer;
    private final KeyPair mRsa;
    private final SecureRandom mRandom = new SecureRandom();
    private final List<User> mUsers = new ArrayList<>();
    private final Map<String, String[]> mSessions = new HashMap<>(); // Q -> {T, qid}
    private final Map<String, String> mSmsCodes = new HashMap<>();   // account -> code
    private final Map<String, Integer> mSmsSends = new HashMap<>();
    private final Map<String, String> mSmsVts = new HashMap<>();     // vt of an SMS send -> account
    private final Map<String, String> mCaptchas = new HashMap<>();   // sc -> answer
    private final Map<String, String[]> mPendingOauth = new HashMap<>(); // token -> {platform, openid}
    private final Map<String, String> mActivations = new HashMap<>();    // token -> e-mail
    private final Map<String, String> mVerified = new HashMap<>();       // vt of a checked e-mail code -> qid
    private final Map<String, String[]> mQrcodes = new HashMap<>();      // token -> {state, expiry, qid}
    private final Map<String, byte[]> mHeads = new HashMap<>();
    private final List<Map<String, String>> mReports = new ArrayList<>();
    private String mLastCaptchaSc;
    private int mNextQid = 100001;

    private AccountServer(String appId, String secret) throws Exception {
        mAppId = appId;
        mSecret = secret;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        mRsa = generator.generateKeyPair();
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", this::serve);
        mServer.start();
    }

    /** Starts the stand-in for the app with this id and secret. */
    public static AccountServer start(String appId, String secret) {
        try {
            return new AccountServer(appId, secret);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The base URL to give ClientAuthKey.setServerAddress. */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    /** The server's RSA public key (X.509, Base64), with which the app encrypts passwords. */
    public String rsaPublicKey() {
        return Base64.getEncoder().encodeToString(mRsa.getPublic().getEncoded());
    }

    // ---- what a user or a test reads back or sets up --------------------------------------

    /** A user logging in with the account name (a phone with its country code, an e-mail or a user name). */
    public synchronized User addUser(String account, String password) {
        User user = newUser();
        if (account.contains("@")) {
            user.email = account;
        } else if (account.startsWith("+")) {
            setMobile(user, account);
        } else {
            user.username = account;
        }
        user.passwordMd5 = md5(password);
        return user;
    }

    public synchronized User user(String account) {
        return find(account);
    }

    /** The SMS or e-mail code last sent to this phone (with its country code) or address. */
    public synchronized String lastCode(String account) {
        return mSmsCodes.get(account);
    }

    /** The answer of the captcha last handed out. */
    public synchronized String lastCaptchaAnswer() {
        return mCaptchas.get(mLastCaptchaSc);
    }

    /** The activation link of the mail sent to this address. */
    public synchronized String activationLink(String email) {
        for (Map.Entry<String, String> e : mActivations.entrySet()) {
            if (e.getValue().equals(email)) {
                return url() + "/activate?token=" + e.getKey();
            }
        }
        return null;
    }

    public synchronized List<Map<String, String>> reports() {
        return new ArrayList<>(mReports);
    }

    /**
     * What the account's change-password web page does: sets the new password, clears the weak and
     * leaked flags and opens a session; returns its {Q, T}.
     */
    public synchronized String[] changePassword(String account, String newPassword) throws JSONException {
        User user = find(account);
        user.passwordMd5 = md5(newPassword);
        user.weak = false;
        user.leak = false;
        Map<String, String> cookies = new HashMap<>();
        userJson(user, cookies);
        return new String[]{cookies.get("Q"), cookies.get("T")};
    }

    /** A new QR code of a computer's login page, valid for that long; returns its token. */
    public synchronized String newQrcode(long lifetimeMillis) {
        String token = token("qr");
        mQrcodes.put(token, new String[]{"NEW", Long.toString(System.currentTimeMillis() + lifetimeMillis), null});
        return token;
    }

    /** NEW, SCANNED, LOGGED_IN or CANCELLED. */
    public synchronized String qrcodeState(String token) {
        return mQrcodes.get(token)[0];
    }

    /** The qid of a live session, or null. */
    public synchronized String sessionQid(String q, String t) {
        String[] s = mSessions.get(q);
        return s != null && s[0].equals(t) ? s[1] : null;
    }

    // ---- HTTP -----------------------------------------------------------------------------

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = parseForm(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        if (path.startsWith("/head/")) {
            byte[] image;
            synchronized (this) {
                image = mHeads.get(path.substring(6));
            }
            send(ex, image == null ? 404 : 200, image == null ? new byte[0] : image, "image/png");
        } else if (path.equals("/activate")) {
            String email;
            synchronized (this) {
                email = mActivations.remove(query.get("token"));
                User user = email == null ? null : find(email);
                if (user != null) {
                    user.activated = true;
                }
            }
            send(ex, email == null ? 404 : 200, (email == null ? "无效链接" : "激活成功").getBytes(StandardCharsets.UTF_8), "text/plain; charset=utf-8");
        } else if (path.equals("/mail")) {
            String link = activationLink(query.get("to"));
            String page = "<html><body>" + (link == null ? "" : "<a href=\"" + link + "\">" + link + "</a>") + "</body></html>";
            send(ex, 200, page.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
        } else if (path.equals("/intf.php")) {
            rpc(ex, query, body);
        } else {
            send(ex, 404, new byte[0], "text/plain");
        }
    }

    private void rpc(HttpExchange ex, Map<String, String> query, byte[] body) throws IOException {
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        boolean multipart = contentType != null && contentType.startsWith("multipart/form-data");
        Map<String, String> form = multipart ? query : parseForm(new String(body, StandardCharsets.UTF_8));
        Map<String, String> cookies = new HashMap<>();
        String cookieHeader = ex.getRequestHeaders().getFirst("Cookie");
        if (cookieHeader != null) {
            for (String c : cookieHeader.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2) {
                    cookies.put(kv[0], kv[1]);
                }
            }
        }
        Map<String, String> setCookies = new LinkedHashMap<>();
        JSONObject reply;
        try {
            Map<String, String> params = parseForm(decrypt(Base64.getDecoder().decode(form.get("data"))));
            if (!mAppId.equals(form.get("from")) || !sign(params).equals(params.get("sig"))) {
                reply = error(5001, "签名错误");
            } else {
                synchronized (this) {
                    reply = handle(params.get("method"), params, cookies, setCookies, multipart ? image(body) : null);
                }
            }
        } catch (Exception e) {
            reply = error(5002, "请求无法解析");
        }
        for (Map.Entry<String, String> c : setCookies.entrySet()) {
            ex.getResponseHeaders().add("Set-Cookie", c.getKey() + "=" + c.getValue() + "; path=/");
        }
        try {
            byte[] out = Base64.getEncoder().encode(encrypt(reply.toString().getBytes(StandardCharsets.UTF_8)));
            send(ex, 200, out, "text/plain");
        } catch (Exception e) {
            send(ex, 500, new byte[0], "text/plain");
        }
    }

    private JSONObject handle(String method, Map<String, String> p, Map<String, String> cookies,
            Map<String, String> setCookies, byte[] image) throws Exception {
        User session = sessionUser(cookies);
        switch (method) {
            case "CommonAccount.checkWeakPwd":
                return checkWeakPwd(p.get("account"), rsaDecrypt(p.get("pwd")));
            case "CommonAccount.sendSmsCodeNew":
                return sendSmsCode(p);
            case "CommonAccount.getCaptcha":
                return captcha();
            case "CommonAccount.login":
                return login(p, setCookies);
            case "CommonAccount.loginBySmsCode": {
                String mobile = p.get("mobile");
                if (!takeCode(mobile, p.get("smscode"))) {
                    return error(1350, "验证码错误");
                }
                User user = find(mobile);
                if (user == null) {
                    user = newUser();
                    setMobile(user, mobile);
                }
                return ok().put("data", userJson(user, setCookies));
            }
            case "CommonAccount.downSmsRegister": {
                String mobile = p.get("mobile");
                if (find(mobile) != null) {
                    return error(1106, "该手机号已注册");
                }
                if (!takeCode(mobile, p.get("smscode"))) {
                    return error(1350, "验证码错误");
                }
                User user = newUser();
                setMobile(user, mobile);
                user.passwordMd5 = p.get("password");
                return ok().put("data", userJson(user, setCookies));
            }
            case "CommonAccount.emailRegister":
                return emailRegister(p, setCookies);
            case "CommonAccount.getUserInfo":
                return session == null ? invalidSession() : ok().put("data", userJson(session, null));
            case "CommonAccount.logout":
                if (session == null) {
                    return invalidSession();
                }
                mSessions.remove(cookies.get("Q"));
                return ok();
            case "CommonAccount.uploadHeadPic":
                if (session == null) {
                    return invalidSession();
                }
                mHeads.put(session.qid + ".png", image);
                session.headPic = url() + "/head/" + session.qid + ".png";
                return ok().put("data", new JSONObject().put("head_pic", session.headPic));
            case "CommonAccount.checkMobileApp":
                return checkMobileApp(new JSONArray(p.get("authPkgs")));
            case "UserIntf.reportLog":
                mReports.add(p);
                return ok();
            case "CommonAccount.oauthLogin":
                return oauthLogin(p, setCookies);
            case "CommonAccount.checkAccountExist":
                return find(p.get("account")) != null ? error(1037, "账号已注册") : ok();
            case "CommonAccount.getSortStateList":
                return ok().put("data", countries());
            case "UserIntf.checkAccount": {
                User user = find(p.get("account"));
                if (user == null) {
                    return error(1105, "该手机号未注册");
                }
                if (user.webRecoveryUrl != null) {
                    return error(1040503, "请在网页上找回密码").put("errdetail",
                            new JSONObject().put("jump_to", user.webRecoveryUrl).put("title", "找回密码"));
                }
                return ok();
            }
            case "CommonAccount.findAccountPwd": {
                User user = find(p.get("account"));
                if (user == null) {
                    return error(1105, "该手机号未注册");
                }
                if (!takeCode(p.get("account"), p.get("smscode"))) {
                    return error(1350, "验证码错误");
                }
                user.passwordMd5 = p.get("newpwd");
                user.wrongPasswords = 0;
                return ok().put("user", userJson(user, "1".equals(p.get("autoLogin")) ? setCookies : null));
            }
            case "CommonAccount.bindMobileCheck":
                return session == null ? invalidSession()
                        : ok().put("data", new JSONObject().put("status", mobileStatus(session, p.get("mobile"))));
            case "CommonAccount.bindMobile":
                return bindMobile(session, p, setCookies);
            case "CommonAccount.sendEmailCode":
            case "CommonAccount.checkEmailCode": {
                String email = p.get("email");
                if (session == null) {
                    return invalidSession();
                }
                if (email == null || !(email.equals(session.email) || email.equals(session.secEmail))) {
                    return error(1353, "不是该账号的邮箱");
                }
                if (method.equals("CommonAccount.sendEmailCode")) {
                    mSmsCodes.put(email, newCode());
                    return ok();
                }
                if (!takeCode(email, p.get("emailcode"))) {
                    return error(1350, "验证码错误");
                }
                String vt = token("vt");
                mVerified.put(vt, session.qid);
                return ok().put("vt", vt);
            }
            case "CommonAccount.qrcodeScanned":
            case "CommonAccount.qrcodeLogin":
            case "CommonAccount.qrcodeCancel":
                return qrcode(method, session, p.get("token"));
            case "AccountToken.getSecWays": {
                if (session == null) {
                    return invalidSession();
                }
                JSONObject ways = new JSONObject().put("secEmail", session.secEmail).put("loginEmail", session.email);
                if (!session.number.isEmpty()) {
                    ways.put("secMobile", new JSONObject().put("zone", session.zone).put("number", session.number));
                }
                return ok().put("secways", ways).put("vt", token("vt"));
            }
            default:
                return error(5003, "未知方法 " + method);
        }
    }

    /** A computer's QR login: scanned by a logged-in user with a phone, then confirmed or cancelled. */
    private JSONObject qrcode(String method, User session, String token) throws JSONException {
        String[] code = mQrcodes.get(token);
        if (session == null) {
            return invalidSession();
        }
        if (code == null || System.currentTimeMillis() > Long.parseLong(code[1])) {
            return error(1360, "二维码已过期");
        }
        if (method.endsWith("Cancel")) {
            code[0] = "CANCELLED";
            return ok();
        }
        if (session.number.isEmpty()) {
            return error(1361, "请先绑定手机后再扫码登录");
        }
        if (method.endsWith("Scanned")) {
            code[0] = "SCANNED";
            code[2] = session.qid;
            return ok();
        }
        if (!"SCANNED".equals(code[0]) || !session.qid.equals(code[2])) {
            return error(1362, "请重新扫码");
        }
        code[0] = "LOGGED_IN";
        return ok();
    }

    private JSONObject checkWeakPwd(String account, String password) throws JSONException {
        if (password == null) {
            return error(5002, "请求无法解析");
        }
        boolean oneKind = password.matches("[0-9]+") || password.matches("[a-zA-Z]+");
        return oneKind || password.equals(account) ? error(1033, "密码过于简单，请使用字母和数字的组合") : ok();
    }

    private JSONObject sendSmsCode(Map<String, String> p) throws JSONException {
        String account = p.get("account");
        boolean registered = find(account) != null;
        if ("2".equals(p.get("condition")) && registered) {
            return error(1106, "该手机号已注册");
        }
        if ("1".equals(p.get("condition")) && !registered) {
            return error(1105, "该手机号未注册");
        }
        int sends = mSmsSends.merge(account, 1, Integer::sum);
        if (sends > 3 && !account.equals(mSmsVts.get(p.getOrDefault("vt", "")))) {
            JSONObject captchaError = checkCaptcha(p);
            if (captchaError != null) {
                mSmsSends.put(account, sends - 1);
                return captchaError;
            }
        }
        mSmsCodes.put(account, newCode());
        String vt = token("vt");
        mSmsVts.put(vt, account);
        return ok().put("vt", vt);
    }

    private JSONObject captcha() throws Exception {
        String sc = token("sc");
        String answer = Integer.toString(1000 + mRandom.nextInt(9000));
        mCaptchas.put(sc, answer);
        mLastCaptchaSc = sc;
        // A real captcha draws its characters for a person to read, but this image is only 4×2
        // pixels. The top row holds each digit of the answer as a grey level of 0x202020 times the
        // digit, so the answer 1234 gives 0x202020, 0x404040, 0x606060 and 0x808080. The bottom
        // row is all white.
        BufferedImage image = new BufferedImage(4, 2, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < 4; i++) {
            image.setRGB(i, 0, 0x202020 * (answer.charAt(i) - '0'));
            image.setRGB(i, 1, 0xffffff);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return ok().put("data", new JSONObject().put("sc", sc)
                .put("captcha", Base64.getEncoder().encodeToString(png.toByteArray())));
    }

    /** null when the request carries the right answer of a captcha handed out, else the error. */
    private JSONObject checkCaptcha(Map<String, String> p) {
        String sc = p.get("sc");
        if (sc == null || sc.isEmpty() || p.get("uc") == null) {
            return error(5010, "请输入验证码");
        }
        String answer = mCaptchas.remove(sc);
        return answer != null && answer.equalsIgnoreCase(p.get("uc")) ? null : error(5011, "验证码错误");
    }

    private JSONObject login(Map<String, String> p, Map<String, String> setCookies) throws JSONException {
        User user = find(p.get("account"));
        if (user == null) {
            return error(1036, "账号不存在");
        }
        if (user.wrongPasswords >= 3) {
            JSONObject captchaError = checkCaptcha(p);
            if (captchaError != null) {
                return captchaError;
            }
        }
        if (!user.passwordMd5.equals(p.get("password"))) {
            user.wrongPasswords++;
            return error(5009, "密码错误").put("errdetail",
                    new JSONObject().put("restTimes", Integer.toString(Math.max(0, 5 - user.wrongPasswords))));
        }
        user.wrongPasswords = 0;
        if (!user.activated) {
            return error(1020, "邮箱未激活").put("errdetail", new JSONObject().put("email", user.email)
                    .put("mail_url", url() + "/mail?to=" + enc(user.email)));
        }
        if (user.needDynamicPwd) {
            return error(155000, "请输入动态密码").put("errdetail", new JSONObject()
                    .put("left_seconds", 60).put("downloadUrl", url() + "/download"));
        }
        return ok().put("data", userJson(user, setCookies));
    }

    private JSONObject emailRegister(Map<String, String> p, Map<String, String> setCookies) throws JSONException {
        String email = p.get("email");
        if (find(email) != null) {
            return error(1037, "该邮箱已注册");
        }
        if (!p.getOrDefault("sc", "").isEmpty()) {
            JSONObject captchaError = checkCaptcha(p);
            if (captchaError != null) {
                return captchaError;
            }
        }
        User user = newUser();
        user.email = email;
        user.passwordMd5 = p.get("password");
        if ("1".equals(p.get("need_active"))) {
            user.activated = false;
            mActivations.put(token("act"), email);
            return ok().put("data", new JSONObject().put("mail_url", url() + "/mail?to=" + enc(email)));
        }
        return ok().put("data", userJson(user, setCookies));
    }

    private JSONObject oauthLogin(Map<String, String> p, Map<String, String> setCookies) throws JSONException {
        String platform = p.get("platform");
        String openid = p.get("openid");
        if (p.containsKey("access_token") && mPendingOauth.containsKey(p.get("access_token"))) {
            String[] pending = mPendingOauth.get(p.get("access_token"));
            platform = pending[0];
            openid = pending[1];
        } else if (p.containsKey("code")) {
            openid = p.get("code").split("\\.", 2)[0];
        }
        if (platform == null || openid == null || openid.isEmpty()) {
            return error(5002, "授权信息不完整");
        }
        User user = null;
        for (User u : mUsers) {
            if (u.platform.equals(platform) && u.openid.equals(openid)) {
                user = u;
            }
        }
        String mobile = p.get("mobile");
        if (user == null && mobile != null) {
            if (!takeCode(mobile, p.get("smscode"))) {
                return error(1350, "验证码错误");
            }
            user = find(mobile);
            if (user == null) {
                user = newUser();
                setMobile(user, mobile);
                user.passwordMd5 = p.containsKey("password") ? p.get("password") : "";
            }
        } else if (user == null && "1".equals(p.get("skip_fill"))) {
            user = newUser();
        }
        if (user == null) {
            String token = token("at");
            mPendingOauth.put(token, new String[]{platform, openid});
            return ok().put("token_info", new JSONObject().put("access_token", token).put("openid", openid))
                    .put("must", false);
        }
        user.platform = platform;
        user.openid = openid;
        return ok().put("user", userJson(user, setCookies));
    }

    /** 0 nobody has the phone, 1 its account can't lose it (no other way to log in), 2 it can. */
    private int mobileStatus(User session, String mobile) {
        User owner = find(mobile);
        if (owner == null || owner == session) {
            return 0;
        }
        return owner.email.isEmpty() && owner.openid.isEmpty() ? 1 : 2;
    }

    private JSONObject bindMobile(User session, Map<String, String> p, Map<String, String> setCookies) throws JSONException {
        if (session == null) {
            return invalidSession();
        }
        String mobile = p.get("mobile");
        int status = mobileStatus(session, mobile);
        if (status == 1 || (status == 2 && !"1".equals(p.get("force_bind")))) {
            return error(1106, "该手机号已绑定其他账号");
        }
        boolean hasEmail = !session.email.isEmpty() || !session.secEmail.isEmpty();
        if (hasEmail && !session.qid.equals(mVerified.remove(p.getOrDefault("vt", "")))) {
            return error(1352, "请先通过邮箱验证身份");
        }
        if (!takeCode(mobile, p.get("smscode"))) {
            return error(1350, "验证码错误");
        }
        if (status == 2) {
            User owner = find(mobile);
            owner.zone = "";
            owner.number = "";
        }
        setMobile(session, mobile);
        userJson(session, setCookies);
        return ok();
    }

    private JSONObject checkMobileApp(JSONArray apps) throws JSONException {
        JSONObject data = new JSONObject();
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.getJSONObject(i);
            data.put(app.optString("pkg"), new JSONObject().put("id", app.optInt("id")).put("flags", 0)
                    .put("values", 0).put("body", ""));
        }
        return ok().put("data", data);
    }

    private JSONArray countries() throws JSONException {
        Map<String, JSONArray> groups = new LinkedHashMap<>();
        for (String[] c : COUNTRIES) {
            groups.computeIfAbsent(c[0], k -> new JSONArray())
                    .put(new JSONObject().put("name", c[1]).put("code", c[2]).put("pattern", c[3]));
        }
        JSONArray out = new JSONArray();
        for (Map.Entry<String, JSONArray> g : groups.entrySet()) {
            out.put(new JSONObject().put("key", g.getKey()).put("list", g.getValue()));
        }
        return out;
    }

    // ---- users and sessions ---------------------------------------------------------------

    private User newUser() {
        User user = new User(Integer.toString(mNextQid++));
        mUsers.add(user);
        return user;
    }

    private void setMobile(User user, String mobile) {
        String zone = "";
        for (String[] c : COUNTRIES) {
            if (mobile.startsWith(c[2]) && c[2].length() > zone.length()) {
                zone = c[2];
            }
        }
        user.zone = zone;
        user.number = mobile.substring(zone.length());
    }

    private User find(String account) {
        if (account == null || account.isEmpty()) {
            return null;
        }
        for (User u : mUsers) {
            if (account.equals(u.username) || account.equals(u.email)
                    || (!u.number.isEmpty() && (account.equals(u.mobile()) || account.equals(u.number)))) {
                return u;
            }
        }
        return null;
    }

    private User sessionUser(Map<String, String> cookies) {
        String qid = sessionQid(cookies.get("Q"), cookies.get("T"));
        for (User u : mUsers) {
            if (u.qid.equals(qid)) {
                return u;
            }
        }
        return null;
    }

    private boolean takeCode(String account, String code) {
        if (account == null || code == null || !code.equals(mSmsCodes.get(account))) {
            return false;
        }
        mSmsCodes.remove(account);
        return true;
    }

    /** The user object of the replies; with setCookies, also a new session whose Q/T it carries. */
    private JSONObject userJson(User u, Map<String, String> setCookies) throws JSONException {
        JSONObject o = new JSONObject().put("qid", u.qid).put("username", u.username)
                .put("loginemail", u.email).put("nickname", u.nickname).put("head_pic", u.headPic)
                .put("head_flag", u.headPic.isEmpty() ? 0 : 1).put("mobile", u.mobile())
                .put("secemail", u.secEmail)
                .put("secmobile", new JSONObject().put("zone", u.zone).put("number", u.number))
                .put("weak_info", new JSONObject().put("is_weak", u.weak).put("is_leak", u.leak)
                        .put("limitWhenLeak", u.limitWhenLeak).put("noticeWhenLeak", true).put("noticeWhenWeak", true));
        if (setCookies != null) {
            String q = token("Q");
            String t = token("T");
            mSessions.put(q, new String[]{t, u.qid});
            setCookies.put("Q", q);
            setCookies.put("T", t);
            o.put("q", q).put("t", t);
        }
        return o;
    }

    // ---- helpers --------------------------------------------------------------------------

    private static JSONObject ok() {
        return error(0, "");
    }

    /** The answer to a call whose Q/T no session has. */
    private static JSONObject invalidSession() {
        return error(1010, "登录状态已失效");
    }

    /** A new six-digit SMS or e-mail code. */
    private String newCode() {
        return String.format("%06d", mRandom.nextInt(1000000));
    }

    private static JSONObject error(int errno, String errmsg) {
        try {
            return new JSONObject().put("errno", errno).put("errmsg", errmsg);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private String token(String prefix) {
        byte[] b = new byte[12];
        mRandom.nextBytes(b);
        StringBuilder sb = new StringBuilder(prefix);
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    private String sign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (!e.getKey().equals("sig")) {
                sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
            }
        }
        return md5(sb.append(mSecret).toString());
    }

    private Cipher aes(int mode, byte[] iv) throws Exception {
        SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance("MD5").digest(mSecret.getBytes(StandardCharsets.UTF_8)), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, key, new IvParameterSpec(iv, 0, 16));
        return cipher;
    }

    private byte[] encrypt(byte[] data) throws Exception {
        byte[] iv = new byte[16];
        mRandom.nextBytes(iv);
        byte[] body = aes(Cipher.ENCRYPT_MODE, iv).doFinal(data);
        byte[] out = Arrays.copyOf(iv, 16 + body.length);
        System.arraycopy(body, 0, out, 16, body.length);
        return out;
    }

    private String decrypt(byte[] data) throws Exception {
        return new String(aes(Cipher.DECRYPT_MODE, data).doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
    }

    private String rsaDecrypt(String base64) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, mRsa.getPrivate());
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String enc(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> out = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return out;
        }
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            out.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return out;
    }

    /** The file part of a multipart body: the bytes between its blank line and the closing boundary. */
    private static byte[] image(byte[] body) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int start = text.indexOf("\r\n\r\n") + 4;
        int end = text.lastIndexOf("\r\n--");
        return start < 4 || end < start ? new byte[0] : Arrays.copyOfRange(body, start, end);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().add("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
