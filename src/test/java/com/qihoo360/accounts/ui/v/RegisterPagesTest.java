/*
 * Drives the account activity's mobile and email registration pages against a loopback account
 * server that WithAccountServer starts fresh for each test. Each test opens a page by its
 * first-page name through Pages, fills fields, ticks the protocol box and taps, then uses
 * Env.until to run the main looper until an asynchronous outcome shows up: a toast, a titled
 * dialog, a new page or the activity finishing. Tests that need an existing account seed it on the
 * server first. Results are checked both in the app, through ManageLogin, and in the server's own
 * records.
 */
package com.qihoo360.accounts.ui.v;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.pumpkinapp.ManageLogin;
import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.a.AddAccountActivity;
import com.qihoo360.accounts.ui.base.tools.AccountLoginParamsBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import testing.Env;
import testing.WithAccountServer;
import testing.Pages;

@RunWith(RobolectricTestRunner.class)
public class RegisterPagesTest extends WithAccountServer {

    /**
     * Reads the text of an EditText on the topmost page; the id must name an EditText present on
     * that page, or the cast or lookup throws.
     */
    private static String field(AddAccountActivity activity, int id) {
        return ((EditText) Pages.top(activity).findViewById(id)).getText().toString();
    }

    /**
     * The phone is typed without a country code, but the tests look up the server's code under the
     * +86-prefixed form, for example 13800000021 becomes +8613800000021.
     */
    private AddAccountActivity mobilePage(String phone) {
        AddAccountActivity activity = Pages.open(new AccountLoginParamsBuilder().firstPage("qihoo_account_mobile_register").build());
        Pages.type(activity, R.id.qihoo_accounts_phone_et, phone);
        Pages.tap(activity, R.id.qihoo_accounts_sms_code_send);
        return activity;
    }

    @Test
    public void aPhoneRegistersAndTheAppStoresTheAccount() {
        // The first password is letters only, so the page must answer with a rejection toast and
        // stay open; the retry at the next step uses letters and digits.
        AddAccountActivity activity = mobilePage("13800000021");
        typeCode(activity, "+8613800000021");
        Pages.type(activity, R.id.qihoo_accounts_password, "qwertyui");
        Pages.agree(activity);
        Pages.tap(activity, R.id.qihoo_accounts_register_btn);
        Pages.waitForToast("密码过于简单，请使用字母和数字的组合");

        Pages.type(activity, R.id.qihoo_accounts_password, "abc12345");
        Pages.tap(activity, R.id.qihoo_accounts_register_btn);
        // Finishing the activity marks the end of registration, after which the app's stored
        // account must be the full prefixed number and the server must hold that user.
        Env.until(activity::isFinishing);
        assertEquals("+8613800000021", ManageLogin.get(app).getAccount());
        assertNotNull(server.user("+8613800000021"));
    }

    @Test
    public void aRegisteredPhoneIsSentToSmsLoginWithItsNumber() {
        // Seeding the user makes the send step raise the registered-number dialog instead of
        // sending a registration code.
        server.addUser("+8613800000022", "abc12345");
        AddAccountActivity activity = mobilePage("13800000022");
        // Dialog button index 1 leads to the SMS login page, which must carry a login button and
        // the phone field filled with the local number as typed.
        Pages.press(Pages.latestDialog("手机号已注册"), 1);
        assertNotNull(Pages.top(activity).findViewById(R.id.qihoo_accounts_login_btn));
        assertEquals("13800000022", field(activity, R.id.qihoo_accounts_phone_et));
        Env.until(() -> server.lastCode("+8613800000022") != null);
    }

    /**
     * Takes the builder from the caller so each test can set its own options before the first page
     * is fixed.
     */
    private AddAccountActivity emailPage(AccountLoginParamsBuilder builder, String email, String password) {
        AddAccountActivity activity = Pages.open(builder.firstPage("qihoo_account_email_register").build());
        Pages.type(activity, R.id.qihoo_accounts_auto_complete_input, email);
        Pages.type(activity, R.id.qihoo_accounts_password, password);
        Pages.agree(activity);
        Pages.tap(activity, R.id.qihoo_accounts_register_btn);
        return activity;
    }

    @Test
    public void anEmailRegistersWithActivationAndLogsInOnceActivated() throws Exception {
        // The builder's hasEmailRegister option is set to this value; the flow then passes through
        // an activation page before login is allowed.
        AddAccountActivity activity = emailPage(new AccountLoginParamsBuilder().hasEmailRegister(0xff00),
                "zhou@mail.cn", "abc12345");
        Env.until(() -> Pages.top(activity).findViewById(R.id.qihoo_accounts_email_active_address) != null);
        assertTrue(((TextView) Pages.top(activity).findViewById(R.id.qihoo_accounts_email_active_address))
                .getText().toString().contains("zhou@mail.cn"));

        // Logging in before activation must be refused with a toast and keep the activity open.
        Pages.tap(activity, R.id.qihoo_accounts_login_btn);
        Pages.waitForToast("该邮箱账号尚未激活，请先激活");

        // Fetches the mail the server holds for the address from its /mail endpoint, takes the
        // first href in that body and requests it; the server's answer must be the activation
        // text, after which the same login tap finishes the activity.
        Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(read(server.url() + "/mail?to=zhou@mail.cn"));
        assertTrue(link.find());
        assertEquals("激活成功", read(link.group(1)));
        Pages.tap(activity, R.id.qihoo_accounts_login_btn);
        Env.until(activity::isFinishing);
        assertEquals("zhou@mail.cn", ManageLogin.get(app).getAccount());
    }

    @Test
    public void aRegisteredEmailLeadsToTheFilledLoginPageWhoseLoginReachesTheApp() {
        // The seeded user makes registration raise the registered-email dialog; its button 1 opens
        // the login page with both email and password carried over.
        server.addUser("wu@mail.cn", "abc12345");
        AddAccountActivity activity = emailPage(new AccountLoginParamsBuilder(), "wu@mail.cn", "abc12345");
        Pages.press(Pages.latestDialog("邮箱已注册"), 1);
        assertEquals("wu@mail.cn", field(activity, R.id.qihoo_accounts_auto_complete_input));
        assertEquals("abc12345", field(activity, R.id.qihoo_accounts_password));
        Pages.tap(activity, R.id.qihoo_accounts_login_btn);
        Env.until(activity::isFinishing);
        assertEquals("wu@mail.cn", ManageLogin.get(app).getAccount());
    }

    /**
     * Returns the whole response body as one string: the \A delimiter makes the Scanner yield a
     * single token, and an empty body gives "" because hasNext is false; try-with-resources closes
     * the Scanner and the stream.
     */
    private static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return s.hasNext() ? s.next() : "";
        }
    }
}
