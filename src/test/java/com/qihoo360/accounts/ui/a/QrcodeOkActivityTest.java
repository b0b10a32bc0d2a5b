/*
 * Drives the QR-code confirmation screen against the test account server. Each test creates a code
 * token at the server and opens the screen for a freshly logged-in account. It waits for the main
 * button's label to settle, acts on the page and then checks the state the server holds for that
 * token. The server moves from SCANNED once the page has loaded to LOGGED_IN on confirm or
 * CANCELLED on back, while an expired code or an account without a phone changes the button
 * instead.
 */
package com.qihoo360.accounts.ui.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.base.AppViewActivity;
import com.qihoo360.accounts.ui.base.p.QrcodeOkPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import testing.Env;
import testing.WithAccountServer;
import testing.Pages;

@RunWith(RobolectricTestRunner.class)
public class QrcodeOkActivityTest extends WithAccountServer {

    /** The confirmation as the app opens it: the scanned URL and the logged-in account. */
    private QrcodeOkActivity scan(String token, String account) {
        // Every account gets the same password so that the login right after it can use it; each
        // test passes its own account name.
        server.addUser(account, "abc12345");
        QihooAccount user = Env.login(app, account, "abc12345").toQihooAccount();
        // The intent carries both extras the page reads: a scan URL whose token parameter ties the
        // page to the server's code, and the logged-in account as a parcelable.
        Intent intent = new Intent(app, QrcodeOkActivity.class)
                .putExtra(QrcodeOkPresenter.KEY_QRCODE_URL, "https://i.360.cn/qrcode/login?target=qucmsec&token=" + token)
                .putExtra(AppViewActivity.KEY_USER_INFO, user);
        // setup() runs the whole create-to-resume lifecycle, so the page is fully shown when it is
        // returned.
        return Robolectric.buildActivity(QrcodeOkActivity.class, intent).setup().get();
    }

    private static void waitForButton(QrcodeOkActivity activity, String text) {
        Button button = activity.findViewById(R.id.qihoo_accounts_qrcode_login_btn);
        // The label is polled rather than read once because it changes only after the server
        // answers; waiting on the exact text also tells which state the page reached.
        Env.until(() -> text.equals(button.getText().toString()));
    }

    @Test
    public void aConfirmedScanLogsTheComputerIn() {
        // The argument is the code's lifetime at the server; 60000 keeps it valid through the
        // test, while the expired test passes 0.
        String token = server.newQrcode(60000);
        QrcodeOkActivity activity = scan(token, "+8613800000051");
        waitForButton(activity, "确认登录");
        // Opening the page has already marked the code as scanned, before any click.
        assertEquals("SCANNED", server.qrcodeState(token));
        activity.findViewById(R.id.qihoo_accounts_qrcode_login_btn).performClick();
        // Finishing is the page's sign that the confirm call is done, so the server state is
        // checked only after it.
        Env.until(activity::isFinishing);
        assertEquals("LOGGED_IN", server.qrcodeState(token));
    }

    @Test
    public void anExpiredCodeSaysSo() {
        // A zero lifetime gives a code that is already stale when the page asks about it, so the
        // button offers a rescan (重新扫码) and the remind text says the code expired.
        QrcodeOkActivity activity = scan(server.newQrcode(0), "+8613800000052");
        waitForButton(activity, "重新扫码");
        assertTrue(((android.widget.TextView) activity.findViewById(R.id.qihoo_accounts_remind_txt))
                .getText().toString().contains("二维码已过期"));
    }

    @Test
    public void backCancelsTheLoginAtTheServer() {
        String token = server.newQrcode(60000);
        QrcodeOkActivity activity = scan(token, "+8613800000053");
        waitForButton(activity, "确认登录");
        activity.findViewById(R.id.qihoo_accounts_top_back).performClick();
        // The cancel is awaited at the server because the back click only starts it; the page must
        // also be finishing by then.
        Env.until(() -> "CANCELLED".equals(server.qrcodeState(token)));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anAccountWithoutAPhoneBindsOneAndComesBackToConfirm() {
        String token = server.newQrcode(60000);
        // This account is not a phone number, so the page asks for a phone to be bound (绑定手机)
        // before it offers to confirm.
        QrcodeOkActivity activity = scan(token, "sunba");
        waitForButton(activity, "绑定手机");
        activity.findViewById(R.id.qihoo_accounts_qrcode_login_btn).performClick();

        // The bind button starts the add-account flow for a result; its intent is taken from the
        // shadow and run as its own activity.
        ShadowActivity.IntentForResult bind = shadowOf(activity).getNextStartedActivityForResult();
        AddAccountActivity flow = Pages.open(bind.intent);
        Env.until(() -> Pages.top(flow).findViewById(R.id.qihoo_accounts_phone_et) != null);
        Pages.type(flow, R.id.qihoo_accounts_phone_et, "13800000054");
        Pages.tap(flow, R.id.qihoo_accounts_sms_code_send);
        typeCode(flow, "+8613800000054");
        Pages.tap(flow, R.id.qihoo_accounts_commit_btn);
        Env.until(flow::isFinishing);

        // Robolectric does not carry the result back between activities on its own, so the flow's
        // result code and intent are handed to the page by hand; the page then returns to the
        // confirm button and the code is still only scanned.
        shadowOf(activity).receiveResult(bind.intent, shadowOf(flow).getResultCode(), shadowOf(flow).getResultIntent());
        waitForButton(activity, "确认登录");
        assertEquals("SCANNED", server.qrcodeState(token));
    }
}
