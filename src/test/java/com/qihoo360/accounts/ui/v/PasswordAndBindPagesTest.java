/*
 * Covers the reset-password page and the bind-mobile flow against the test account server. The
 * reset test opens the flow at its page and ends with a server login that uses the new password.
 * The bind tests log an account in at the server and pass its Q and T to the flow the way the host
 * app does. Through endsBound they expect the activity to finish with result code 2834 and the
 * bound number in the returned account. Variants cover a free number, a number owned by another
 * account, an account that already has one, a secure email that is verified first, and no session
 * at all.
 */
package com.qihoo360.accounts.ui.v;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;

import com.qihoo.pumpkinapp.MainActivity;
import com.qihoo.pumpkinapp.MainBindMobileCallback;
import com.qihoo.pumpkinapp.ManageLogin;
import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.api.auth.model.UserTokenInfo;
import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.AddAccountsUtils;
import com.qihoo360.accounts.ui.a.AddAccountActivity;
import com.qihoo360.accounts.ui.base.AppViewActivity;
import com.qihoo360.accounts.ui.base.tools.AccountLoginParamsBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import testing.Env;
import testing.WithAccountServer;
import testing.Pages;

@RunWith(RobolectricTestRunner.class)
public class PasswordAndBindPagesTest extends WithAccountServer {

    private void sendCode(AddAccountActivity activity, String phone, String mobile) {
        Pages.type(activity, R.id.qihoo_accounts_phone_et, phone);
        Pages.tap(activity, R.id.qihoo_accounts_sms_code_send);
        // The local number is typed, but the code is filled in for the number with its country
        // prefix, since that is how the server records it.
        typeCode(activity, mobile);
    }

    @Test
    public void aPasswordIsResetBySmsAndTheUserEndsLoggedIn() {
        server.addUser("+8613800000031", "abc12345");
        AddAccountActivity activity = Pages.open(new AccountLoginParamsBuilder().firstPage("qihoo_account_find_pwd").build());
        // An unregistered number is refused before any code is sent, shown as the toast 该手机号未注册.
        Pages.type(activity, R.id.qihoo_accounts_phone_et, "13800000039");
        Pages.tap(activity, R.id.qihoo_accounts_sms_code_send);
        Pages.waitForToast("该手机号未注册");

        sendCode(activity, "13800000031", "+8613800000031");
        Pages.type(activity, R.id.qihoo_accounts_password, "newpass123");
        Pages.tap(activity, R.id.qihoo_accounts_commit_btn);
        Env.until(activity::isFinishing);
        // The saved account is the local number without +86, even though the server user was
        // created with the prefix.
        assertEquals("13800000031", ManageLogin.get(app).getAccount());
        // Logging in at the server with the new password checks that the reset reached it.
        Env.login(app, "+8613800000031", "newpass123");
    }

    /** The bind-mobile flow as the app opens it, for the account of that session. */
    private AddAccountActivity bindFlow(String q, String t) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Takes and discards the activity that the main activity started for a result during
        // setup, so that the next one read is the bind flow.
        shadowOf(main).getNextStartedActivityForResult();
        // Request code 9 and the session's Q and T are passed in; with both null the flow has no
        // session.
        AddAccountsUtils.accountBindMobile(main, null, new MainBindMobileCallback(), 9, q, t);
        return Pages.open(shadowOf(main).getNextStartedActivityForResult().intent);
    }

    private UserTokenInfo loggedIn(String account) {
        server.addUser(account, "abc12345");
        return Env.login(app, account, "abc12345");
    }

    private void endsBound(AddAccountActivity activity, String mobile) {
        Env.until(activity::isFinishing);
        // The bind flow finishes with 2834 after a number is bound, and the returned account's
        // secure mobile is the local number.
        assertEquals(2834, shadowOf(activity).getResultCode());
        QihooAccount account = shadowOf(activity).getResultIntent().getParcelableExtra(AppViewActivity.KEY_USER_INFO);
        assertEquals(mobile, account.getSecMobile());
    }

    @Test
    public void aFreePhoneIsBoundAndTheCallbackHearsOfIt() {
        UserTokenInfo user = loggedIn("zhengyi");
        AddAccountActivity activity = bindFlow(user.q, user.t);
        Env.until(() -> Pages.top(activity).findViewById(R.id.qihoo_accounts_commit_btn) != null);
        sendCode(activity, "13800000032", "+8613800000032");
        Pages.tap(activity, R.id.qihoo_accounts_commit_btn);
        endsBound(activity, "13800000032");
        // A successful bind also toasts the full number, and the saved login keeps the same QID.
        assertEquals("绑定成功 +8613800000032", ShadowToast.getTextOfLatestToast());
        assertEquals(user.qid, ManageLogin.get(app).mQID);
    }

    @Test
    public void aPhoneOfAnotherAccountIsForceBoundOnlyAfterAsking() {
        server.addUser("+8613800000033", "abc12345").email = "other@mail.cn";
        UserTokenInfo user = loggedIn("wangliu");
        AddAccountActivity activity = bindFlow(user.q, user.t);
        Env.until(() -> Pages.top(activity).findViewById(R.id.qihoo_accounts_commit_btn) != null);
        Pages.type(activity, R.id.qihoo_accounts_phone_et, "13800000033");
        Pages.tap(activity, R.id.qihoo_accounts_sms_code_send);
        Dialog ask = Pages.latestDialog("绑定手机");
        ViewGroup buttons = ask.findViewById(R.id.qihoo_accounts_dialog_buttons);
        // The force-bind dialog's second button starts out disabled and can be pressed after 7
        // seconds of main-looper time.
        assertTrue(!buttons.getChildAt(1).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        Pages.press(ask, 1);
        typeCode(activity, "+8613800000033");
        Pages.tap(activity, R.id.qihoo_accounts_commit_btn);
        endsBound(activity, "13800000033");
        // After the force bind, the other account's number is empty.
        assertEquals("", server.user("other@mail.cn").number);
    }

    @Test
    public void anAccountWithAPhoneEndsAtOnce() {
        UserTokenInfo user = loggedIn("+8613800000034");
        // An account created with a phone number finishes bound to that number at once, with no
        // SMS step.
        endsBound(bindFlow(user.q, user.t), "13800000034");
    }

    @Test
    public void anAccountWithASecureEmailVerifiesItFirst() {
        server.addUser("liqi", "abc12345").secEmail = "liqi@mail.cn";
        UserTokenInfo user = Env.login(app, "liqi", "abc12345");
        AddAccountActivity activity = bindFlow(user.q, user.t);
        Env.until(() -> Pages.top(activity).findViewById(R.id.qihoo_accounts_sec_ways_list) != null);
        ((ViewGroup) Pages.top(activity).findViewById(R.id.qihoo_accounts_sec_ways_list)).getChildAt(0).performClick();
        // The code is requested after the first listed verification way is chosen and is filled in
        // for the email address; the phone page appears only after that commit.
        Pages.tap(activity, R.id.qihoo_accounts_sms_code_send);
        typeCode(activity, "liqi@mail.cn");
        Pages.tap(activity, R.id.qihoo_accounts_commit_btn);
        Env.until(() -> Pages.top(activity).findViewById(R.id.qihoo_accounts_phone_et) != null);
        sendCode(activity, "13800000035", "+8613800000035");
        Pages.tap(activity, R.id.qihoo_accounts_commit_btn);
        endsBound(activity, "13800000035");
    }

    @Test
    public void withoutASessionTheFlowEndsNotLoggedIn() {
        AddAccountActivity activity = bindFlow(null, null);
        Env.until(activity::isFinishing);
        // With no Q and T the flow finishes at once with 2835 and the toast 您还未登录 (not logged in).
        assertEquals(2835, shadowOf(activity).getResultCode());
        assertEquals("您还未登录", ShadowToast.getTextOfLatestToast());
    }
}
