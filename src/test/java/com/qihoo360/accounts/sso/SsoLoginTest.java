package com.qihoo360.accounts.sso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.pumpkinapp.MainAccountListener;
import com.qihoo.pumpkinapp.MainActivity;
import com.qihoo.pumpkinapp.ManageLogin;
import com.qihoo360.accounts.QihooAccount;
import com.qihoo360.accounts.sso.cli.QihooAccountManager;
import com.qihoo360.accounts.sso.cli.QihooAmAPI;
import com.qihoo360.accounts.sso.svc.AccountService;
import com.qihoo360.accounts.ui.base.tools.AccountLoginParamsBuilder;
import com.qihoo360.sso.IQihooSsoListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import testing.Dart;
import testing.Env;
import testing.WithAccountServer;
import testing.Pages;

/**
 * The sign-on side of the login page. The app's own sign-on service is bound as Android would
 * bind it; the trust check refuses this app (no signature file, no permission from the server),
 * so the accounts of the picker are supplied by the test.
 */
@RunWith(RobolectricTestRunner.class)
public class SsoLoginTest extends WithAccountServer {
    private ServiceController<AccountService> service;
    private ActivityController<SsoAddAccountActivity> page;

    @Before
    public void setUp() {
        // The same bind intent is used in AccountServiceTest.
        Intent bind = new Intent("com.qihoo360.accounts.action.START_SERVICE").putExtra("sdk_version", 2);
        service = Robolectric.buildService(AccountService.class, bind).create();
        // Robolectric hands this binder to any bindService for the component, so clients in the
        // app reach the service built here.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AccountService.class),
                service.get().onBind(bind));
    }

    @After
    public void tearDown() {
        if (page != null) {
            page.destroy();
        }
        service.destroy();
    }

    @Test
    public void theClientIsRefusedHereAndTheLoginPageStillLogsIn() throws Exception {
        final int[] error = new int[1];
        QihooAccountManager client = new QihooAccountManager(app, new IQihooSsoListener() {
            public void onServiceConnected() {
                error[0] = -1;
            }

            public void onServiceDisconnected() {
            }

            public void onServiceError(int reason) {
                error[0] = reason;
            }
        }, Looper.getMainLooper());
        // 0 means no callback yet. A connection would set -1 and fail the check for 20013.
        Env.until(() -> error[0] != 0);
        assertEquals(20013, error[0]);
        client.close();

        // a blocking call whose answer can't arrive (the main looper is held here) ends at its wait time
        QihooAmAPI.setWaitTime(200);
        Thread blocking = new Thread(() -> QihooAmAPI.getAccounts(app));
        blocking.start();
        blocking.join(5000);
        assertFalse(blocking.isAlive());

        // a deletion's result comes on the main thread, as the other results do
        SsoAccountManager manager = new SsoAccountManager();
        // mSleepWaitTime is set to 1 through reflection before the deletion runs.
        field(manager, "mSleepWaitTime").set(manager, 1);
        Thread[] answeredOn = new Thread[1];
        manager.deleteAccounts(app, new QihooAccount("lisi", "1", "Q", "T", null, "lisi", "", "", "", ""),
                ok -> answeredOn[0] = Thread.currentThread());
        Env.until(() -> answeredOn[0] != null);
        // The result must arrive on the main looper's thread, not on the thread that ran the
        // deletion.
        assertEquals(Looper.getMainLooper().getThread(), answeredOn[0]);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity's login is called with null. The page it starts for a result is built from
        // that intent next.
        Dart.call(main, "login", null);
        page = Robolectric.buildActivity(SsoAddAccountActivity.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup();
        SsoAddAccountActivity login = page.get();
        Pages.type(login, com.qihoo360.accounts.ui.R.id.qihoo_accounts_phone_et, "13800000009");
        Pages.tap(login, com.qihoo360.accounts.ui.R.id.qihoo_accounts_sms_code_send);
        // The number was typed without a zone, but the code is stored under "+86".
        typeCode(login, "+8613800000009");
        Pages.agree(login);
        Pages.tap(login, com.qihoo360.accounts.ui.R.id.qihoo_accounts_login_btn);

        // the app's listener, behind the sign-on proxy, stores the login
        Env.until(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("+8613800000009", ManageLogin.get(app).getAccount());
    }

    /** The sign-on picker of a login page, listing these accounts. */
    private ListView picker(QihooAccount... accounts) throws Exception {
        // The login page opens on the SMS phone view, and it reports through a
        // MainAccountListener.
        Bundle args = new AccountLoginParamsBuilder().firstPage("qihoo_account_sms_phone_login_view").build();
        args.putSerializable("qihoo_account_callback_listener", new MainAccountListener());
        page = Robolectric.buildActivity(SsoAddAccountActivity.class,
                new Intent(app, SsoAddAccountActivity.class).putExtras(args)).setup();

        // the store is out of reach here: its scan is stopped and the accounts are handed to it
        SsoAccountLogin sso = (SsoAccountLogin) field(page.get(), "mSsoAccountLogin").get(page.get());
        // mIsStop is set before the interrupt so the scan ends instead of going on. The join
        // ensures it cannot overwrite mAccount afterwards.
        field(sso, "mIsStop").set(sso, true);
        Thread scan = (Thread) field(sso, "mThread").get(sso);
        scan.interrupt();
        scan.join();
        field(sso, "mAccount").set(sso, accounts);
        // showSsoAccounts is private, so it is called through reflection to build the dialog from
        // the accounts set above.
        Method show = SsoAccountLogin.class.getDeclaredMethod("showSsoAccounts");
        show.setAccessible(true);
        show.invoke(sso);
        return ((Dialog) field(sso, "mShowDialog").get(sso)).findViewById(R.id.qihoo_accounts_list);
    }

    /** A pick of the first account, which the server refuses, drops it; a pick of the next logs in. */
    private void refusedThenLoggedIn(ListView list, QihooAccount next) {
        list.performItemClick(null, 0, 0);
        // The list shrinks to one entry once the server's refusal for the first account has been
        // handled.
        Env.until(() -> list.getAdapter().getCount() == 1);
        assertEquals("登录状态已失效", ShadowToast.getTextOfLatestToast());
        assertEquals(next, list.getAdapter().getItem(0));

        list.performItemClick(null, 0, 0);
        Env.until(page.get()::isFinishing);
        // The dialog is closed once the second pick has logged in.
        assertFalse(list.isShown());
        assertEquals(Activity.RESULT_OK, shadowOf(page.get()).getResultCode());
        assertEquals(next.getAccount(), ManageLogin.get(app).getAccount());
    }

    @Test
    public void thePickerListsSuppliedAccountsAndAPickLogsInThroughARefresh() throws Exception {
        server.addUser("lisi", "Lisi#2024pwd");
        QihooAccount lisi = Env.login(app, "lisi", "Lisi#2024pwd").toQihooAccount();
        QihooAccount stale = new QihooAccount("wangwu", "2002", "oldQ", "oldT", null, "wangwu", "", "", "", "");
        ListView list = picker(stale, lisi);
        // Position 1 is the second account passed in, lisi.
        TextView name = list.getAdapter().getView(1, null, list).findViewById(R.id.qihoo_accounts_sso_login_name);
        assertEquals("lisi", name.getText().toString());

        // an account whose session the server no longer takes leaves the list
        refusedThenLoggedIn(list, lisi);
    }

    @Test
    public void aPickedAccountWithoutTIsDroppedAsARefusedSession() throws Exception {
        server.addUser("zhouba", "Zhouba#2024pwd");
        QihooAccount zhouba = Env.login(app, "zhouba", "Zhouba#2024pwd").toQihooAccount();
        // An account with an empty T is refused the same way as a stale one, and the next account
        // logs in.
        refusedThenLoggedIn(picker(new QihooAccount("wujiu", "2003", "someQ", "", null, "wujiu", "", "", "", ""), zhouba), zhouba);
    }

    private static Field field(Object owner, String name) throws NoSuchFieldException {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
