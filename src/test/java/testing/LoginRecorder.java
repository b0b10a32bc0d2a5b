/*
 * Records a successful login's UserTokenInfo in slot 0 of a caller-owned array, which Env.login
 * polls through Env.until. Every other outcome, whether an error, captcha, email activation or
 * dynamic password, throws AssertionError and fails the test.
 */
package testing;

import com.qihoo360.accounts.api.auth.i.ILoginListener;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;

import org.json.JSONObject;

/**
 * Keeps the user of a successful login; any other answer fails the test.
 */
public class LoginRecorder implements ILoginListener {
    /**
     * Shared with the caller rather than copied; it must have at least one slot, and slot 0 stays
     * null until success.
     */
    private final UserTokenInfo[] mUser;

    public LoginRecorder(UserTokenInfo[] user) {
        mUser = user;
    }

    public void onLoginSuccess(UserTokenInfo info) {
        mUser[0] = info;
    }

    public void onLoginError(int type, int errno, String errmsg, JSONObject errDetail) {
        throw new AssertionError("login failed " + type + " " + errno + " " + errmsg);
    }

    public void onLoginNeedCaptcha() {
        throw new AssertionError("captcha");
    }

    public void onLoginWrongCaptcha() {
        throw new AssertionError("captcha");
    }

    public void onLoginNeedEmailActive(String emailName, String mailUrl) {
        throw new AssertionError("email");
    }

    public void onLoginNeedDynamicPwd(int leftSeconds, String title, JSONObject errDetail) {
        throw new AssertionError("dynamic");
    }
}
