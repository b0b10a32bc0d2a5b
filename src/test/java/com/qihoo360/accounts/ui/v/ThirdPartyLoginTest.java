/*
 * Exercises third-party login in the account activity against the loopback account server, with
 * AuthApi's per-platform handlers scripted to answer the next authorisation with a given openid or
 * a cancel. direct opens the direct-auth page for one login type, while other tests open the
 * default page or the passive page built from the app's saved last login type. Outcomes are read
 * from ManageLogin's QID, LastLoginPlatformSaver, the server's user records, the activity's result
 * code and the latest toast.
 */
package com.qihoo360.accounts.ui.v;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.pumpkinapp.IntentAdapter;
import com.qihoo.pumpkinapp.LastLoginTypeTool;
import com.qihoo.pumpkinapp.ManageLogin;
import com.qihoo.socialize.AuthApi;
import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.a.AddAccountActivity;
import com.qihoo360.accounts.ui.base.tools.AccountLoginParamsBuilder;
import com.qihoo360.accounts.ui.base.tools.LoginTypes;
import com.qihoo360.accounts.ui.base.tools.saver.LastLoginPlatformSaver;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import loopback.AccountServer;
import testing.Env;
import testing.WithAccountServer;
import testing.Pages;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest extends WithAccountServer {

    /**
     * Builds the direct-auth first page and adds the login type under its own key; Pages.open then
     * adds the app's callback listener before starting the activity.
     */
    private static AddAccountActivity direct(String type) {
        Bundle args = new AccountLoginParamsBuilder().firstPage("qihoo_account_direct_auth_login_view").build();
        args.putString("qihoo_accounts_auth_login_type", type);
        return Pages.open(args);
    }

    @Test
    public void aKnownWechatUserLogsInFromTheSmsPagesRow() {
        // The server user is linked to the weixin platform with the same openid the handler will
        // return, so authorisation maps to this existing account.
        AccountServer.User user = server.addUser("zhangsan", "abc12345");
        user.platform = "weixin";
        user.openid = "wx_zhang";
        AuthApi.get(app).getHandler("weixin").nextUser("wx_zhang");
        AddAccountActivity activity = Pages.open(new AccountLoginParamsBuilder().build());
        // Clicks every row of the auth login layout whose label equals the given text; if no row
        // matches, nothing is clicked and the following wait fails after 10 s.
        ViewGroup rows = Pages.top(activity).findViewById(R.id.auth_login_input_layout);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if ("微信".equals(((TextView) rows.getChildAt(i).findViewById(R.id.auth_login_text)).getText().toString())) {
                rows.getChildAt(i).performClick();
            }
        }
        Env.until(activity::isFinishing);
        // Login must end with the seeded user's QID in the app and weixin saved as the last login
        // platform.
        assertEquals(user.qid, ManageLogin.get(app).mQID);
        assertEquals("weixin", new LastLoginPlatformSaver(app).getData());
    }

    @Test
    public void aNewQqUserCompletesTheAccountWithAPhoneAndLogsIn() {
        // No server user carries this openid, so after authorisation the account-completion page
        // appears, detected here by its skip button.
        AuthApi.get(app).getHandler("qq").nextUser("qq_new");
        AddAccountActivity activity = direct("qq");
        Env.until(() -> Pages.top(activity).findViewById(R.id.qihoo_accounts_skip_btn) != null);
        EditText phone = Pages.top(activity).findViewById(R.id.qihoo_accounts_phone_et);
        // Focus is given to the phone field before typing and taken away afterwards; the test then
        // waits until the password layout is shown before sending the code.
        phone.requestFocus();
        Pages.type(activity, R.id.qihoo_accounts_phone_et, "13800000041");
        phone.clearFocus();
        Env.until(() -> Pages.top(activity).findViewById(R.id.qihoo_accounts_layout_password).isShown());
        Pages.tap(activity, R.id.qihoo_accounts_sms_code_send);
        typeCode(activity, "+8613800000041");
        Pages.type(activity, R.id.qihoo_accounts_password, "abc12345");
        Pages.tap(activity, R.id.qihoo_accounts_commit_btn);
        Env.until(activity::isFinishing);
        // Completion must link the qq openid to the new phone account and log the app in with that
        // account's QID.
        assertEquals("qq_new", server.user("+8613800000041").openid);
        assertEquals(server.user("+8613800000041").qid, ManageLogin.get(app).mQID);
    }

    @Test
    public void aCancelledAuthorisationEndsTheDirectPageCancelled() {
        // The handler is told to cancel, so the direct page must finish with RESULT_CANCELED and
        // show the cancel toast.
        AuthApi.get(app).getHandler("weixin").nextCancel();
        AddAccountActivity activity = direct("weixin");
        Env.until(activity::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals("授权已取消", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePassivePageShowsTheLastLoginTypeFirst() {
        // Saves qq as the last login platform before the passive parameters are built, so the
        // default passive value derived from it decides the page's order.
        new LastLoginPlatformSaver(app).saveData("qq");
        Bundle args = IntentAdapter.getPassiveLoginParams(app).firstPage("qihoo_account_passive_login_view").build();
        // The login types are put into the bundle explicitly, derived from the default passive
        // value; the page must then show QQ as its main button and three other methods, the SMS
        // entry first.
        args.putString(PassiveLoginViewFragment.KEY_LOGIN_TYPES,
                LoginTypes.getPassiveLoginTypes(LastLoginTypeTool.getDefaultPassiveLoginValue(app)));
        AddAccountActivity activity = Pages.open(args);
        assertEquals("QQ登录", ((TextView) Pages.top(activity).findViewById(R.id.qihoo_accounts_main_login_btn_show_name)).getText().toString());
        ViewGroup others = Pages.top(activity).findViewById(R.id.qihoo_accounts_other_login_methods_layout);
        assertEquals(3, others.getChildCount());
        assertEquals("短信", ((TextView) others.getChildAt(0).findViewById(R.id.qihoo_accounts_other_show_name)).getText().toString());
    }
}
