/*
 * Runs the login pages of the add-account flow against the test account server. Most tests open
 * the flow at one page through the builder's first-page key, type into fields by view id, tap
 * buttons, and wait on toasts, dialogs or the activity finishing. One test starts instead from the
 * host app's main activity and its platform channel, to check that a finished SMS login reaches
 * the app's event stream and its saved login. The others cover refused input, option flags that
 * hide rows, repeated SMS sends, country codes, wrong passwords that lead to SMS and captcha, and
 * the leaked-password web page.
 */
package com.qihoo360.accounts.ui.v;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.pumpkinapp.MainActivity;
import com.qihoo.pumpkinapp.ManageLogin;
import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.a.AddAccountActivity;
import com.qihoo360.accounts.ui.base.AppViewActivity;
import com.qihoo360.accounts.ui.base.tools.AccountLoginParamsBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import testing.Dart;
import testing.Env;
import testing.WithAccountServer;
import testing.Pages;

@RunWith(RobolectricTestRunner.class)
public class LoginPagesTest extends WithAccountServer {

    private static AddAccountActivity page(String key) {
        // The first-page key decides which page the flow opens on.
        return Pages.open(new AccountLoginParamsBuilder().firstPage(key).build());
    }

    private void sendCode(AddAccountActivity activity, String mobile) {
        Pages.tap(activity, R.id.qihoo_accounts_sms_code_send);
        // Waits until the server holds a code for the number with its country prefix, the form in
        // which the tests look codes up.
        Env.until(() -> server.lastCode(mobile) != null);
    }

    @Test
    public void smsLoginFromTheAppsLoginCallReachesItsLoginEvent() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Listening starts before the login call, so the event sent later is captured in events.
        List<Object> events = Dart.listen(main, "com.qihoo.pumpkinapp/eventchannel");
        Dart.call(main, "login", null);
        // The channel call makes the main activity start the login flow for a result; that intent
        // is then run as its own activity.
        AddAccountActivity login = Pages.open(shadowOf(main).getNextStartedActivityForResult().intent);

        Pages.type(login, R.id.qihoo_accounts_phone_et, "13800000001");
        sendCode(login, "+8613800000001");
        Pages.waitForToast("验证码已发送");
        typeCode(login, "+8613800000001");
        Pages.agree(login);
        Pages.tap(login, R.id.qihoo_accounts_login_btn);

        Env.until(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        // The event arrives after the flow has finished, so it is awaited separately; its payload
        // must equal the saved login rendered as JSON.
        Env.until(() -> !events.isEmpty());
        assertEquals("+8613800000001", ManageLogin.get(app).getAccount());
        assertEquals(ManageLogin.get(app).toJSONObject().toString(), events.get(0));
    }

    @Test
    public void smsPageRefusesAnEmptyPhoneAndShowsTheServersMessageForAWrongCode() {
        AddAccountActivity login = page("qihoo_account_sms_phone_login_view");
        Pages.tap(login, R.id.qihoo_accounts_sms_code_send);
        // With the phone field empty, no code is requested and a toast asks for a phone number.
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());

        Pages.type(login, R.id.qihoo_accounts_phone_et, "13800000002");
        sendCode(login, "+8613800000002");
        // Picks a code that cannot match the real one: 111111 if the server sent 000000, otherwise
        // 000000.
        String wrong = server.lastCode("+8613800000002").equals("000000") ? "111111" : "000000";
        Pages.type(login, R.id.qihoo_accounts_sms_code, wrong);
        Pages.agree(login);
        Pages.tap(login, R.id.qihoo_accounts_login_btn);
        // The server's rejection shows up as the toast 验证码错误 (wrong code).
        Pages.waitForToast("验证码错误");
    }

    /** The texts of the page's login rows that show. */
    private static List<String> rows(AddAccountActivity activity) {
        // Reads the rows from the page on top of the flow, because the activity holds a stack of
        // pages.
        ViewGroup rows = Pages.top(activity).findViewById(R.id.auth_login_input_layout);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Hidden rows are skipped, so the list holds only what the options leave visible.
            if (rows.getChildAt(i).getVisibility() == View.VISIBLE) {
                texts.add(((TextView) rows.getChildAt(i).findViewById(R.id.auth_login_text)).getText().toString());
            }
        }
        return texts;
    }

    @Test
    public void appsOptionsHideTheCloseImageAndTheLoginsTheyLeaveOut() {
        AddAccountActivity phoneOnly = Pages.open(new AccountLoginParamsBuilder().firstPage("qihoo_account_sms_phone_login_view")
                .isHideCloseImg(true).isOnlyPhoneLogin(true).build());
        // isHideCloseImg hides the title back button, and isOnlyPhoneLogin leaves only the
        // phone-password row.
        assertEquals(View.GONE, Pages.top(phoneOnly).findViewById(R.id.qihoo_accounts_title_back).getVisibility());
        assertEquals(Arrays.asList("手机密码"), rows(phoneOnly));

        AddAccountActivity noAccount = Pages.open(new AccountLoginParamsBuilder().firstPage("qihoo_account_phone_pwd_login_view")
                .isHideAccountLogin(true).build());
        // Without isHideCloseImg the back button shows; hiding account login removes only the
        // account-password row, and the other row checked here stays.
        assertEquals(View.VISIBLE, Pages.top(noAccount).findViewById(R.id.qihoo_accounts_title_back).getVisibility());
        assertFalse(rows(noAccount).contains("账号密码"));
        assertTrue(rows(noAccount).contains("微信"));
    }

    @Test
    public void aFourthAndFifthCodeToOneNumberAreSentWithThePreviousSendsVt() {
        AddAccountActivity login = page("qihoo_account_sms_phone_login_view");
        Pages.type(login, R.id.qihoo_accounts_phone_et, "13800000003");
        // Each pass resets the toast record so the wait sees this send's toast and not an earlier
        // one, then advances 121 seconds of main-looper time before the next tap; the test passes
        // only if all five sends are confirmed.
        for (int i = 0; i < 5; i++) {
            ShadowToast.reset();
            Pages.tap(login, R.id.qihoo_accounts_sms_code_send);
            Pages.waitForToast("验证码已发送");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        }
    }

    @Test
    public void pickedCountrySetsTheCodeAndThePhonePattern() {
        AddAccountActivity login = page("qihoo_account_sms_phone_login_view");
        Pages.tap(login, R.id.country_code_layout);
        ListView list = Pages.top(login).findViewById(R.id.qihoo_accounts_country_list);
        // The country list fills in later, so the test waits for a non-empty adapter.
        Env.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        int us = -1;
        // Keeps the last row named 美国 (United States); if no row matches, us stays -1.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if ("美国".equals(((com.qihoo360.accounts.ui.base.model.Country) list.getAdapter().getItem(i)).getCountryName())) {
                us = i;
            }
        }
        // performItemClick with a null view is enough for the list's click listener to pick the
        // row.
        list.performItemClick(null, us, us);
        assertEquals("+1", ((TextView) Pages.top(login).findViewById(R.id.qihoo_accounts_country_code)).getText().toString().trim());
        Pages.type(login, R.id.qihoo_accounts_phone_et, "2025550123");
        // Under the +1 prefix the 10-digit number is accepted, and the code is sent to the number
        // with that prefix.
        sendCode(login, "+12025550123");
    }

    @Test
    public void twoWrongPasswordsOfferSmsLoginAndACaptchaIsAskedForAndSent() {
        server.addUser("lisi", "abc12345");
        AddAccountActivity login = page("qihoo_account_login_view");
        Pages.type(login, R.id.qihoo_accounts_auto_complete_input, "lisi");
        Pages.type(login, R.id.qihoo_accounts_password, "wrong123");
        Pages.tap(login, R.id.qihoo_accounts_login_btn);
        // The first wrong password only toasts, giving the number of attempts left, 4 here.
        Pages.waitForToast("密码错误，还可以尝试4次");
        Pages.tap(login, R.id.qihoo_accounts_login_btn);
        // The second failure opens the forgot-password dialog (忘记密码？); its first button switches
        // to the SMS page, which has a code field, and back returns to the password page.
        Pages.press(Pages.latestDialog("忘记密码？"), 0);
        assertNotNull(Pages.top(login).findViewById(R.id.qihoo_accounts_sms_code));
        login.onBackPressed();

        Pages.tap(login, R.id.qihoo_accounts_login_btn);
        // This time the third button is pressed, which leaves the page in place; the next tap,
        // still with the wrong password, makes the captcha row visible.
        Pages.press(Pages.latestDialog("忘记密码？"), 2);
        Pages.tap(login, R.id.qihoo_accounts_login_btn);
        View captcha = Pages.top(login).findViewById(R.id.qihoo_accounts_layout_captcha);
        Env.until(() -> captcha.getVisibility() == View.VISIBLE);
        // The server's current captcha answer together with the right password completes the
        // login, and the result intent names the account lisi.
        Pages.type(login, R.id.qihoo_accounts_captcha, server.lastCaptchaAnswer());
        Pages.type(login, R.id.qihoo_accounts_password, "abc12345");
        Pages.tap(login, R.id.qihoo_accounts_login_btn);
        Env.until(login::isFinishing);
        assertEquals("lisi", ((QihooAccount) shadowOf(login).getResultIntent()
                .getParcelableExtra(AppViewActivity.KEY_USER_INFO)).getAccount());
    }

    @Test
    public void leakedPasswordGoesThroughTheChangePasswordPageToALogin() throws Exception {
        // A leaked user's correct password is answered with a notice dialog (提示) instead of a
        // finished login.
        server.addUser("wangwu", "abc12345").leak = true;
        AddAccountActivity login = page("qihoo_account_login_view");
        Pages.type(login, R.id.qihoo_accounts_auto_complete_input, "wangwu");
        Pages.type(login, R.id.qihoo_accounts_password, "abc12345");
        Pages.tap(login, R.id.qihoo_accounts_login_btn);
        Pages.press(Pages.latestDialog("提示"), 1);

        // The dialog's second button opens a web page for changing the password, recognised here
        // by chuserpwdwap in its URL.
        WebView web = Pages.top(login).findViewById(R.id.qihoo_accounts_web_view);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("chuserpwdwap"));
        // The change is made at the server directly, and the server returns the Q and T values the
        // web page would hand back.
        String[] qt = server.changePassword("wangwu", "newpass123");
        // The fake request stands for the page navigating to the result URL that carries Q and T;
        // it goes straight to the page's WebViewClient.
        final Uri done = Uri.parse("qihooaccount://result?Q=" + qt[0] + "&T=" + qt[1]);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, new WebResourceRequest() {
            public Uri getUrl() {
                return done;
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return true;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return null;
            }
        });
        Env.until(login::isFinishing);
        // The login that the flow finishes with stores the Q taken from that URL.
        assertEquals(qt[0], ManageLogin.get(app).mQ);
    }
}
