package testing;

import android.app.Application;

import com.qihoo360.accounts.ui.R;
import com.qihoo360.accounts.ui.a.AddAccountActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import loopback.AccountServer;

/**
 * A test against the account stand-in: the app, pointed at a server that runs for each test.
 */
public abstract class WithAccountServer {
    protected Application app;
    protected AccountServer server;

    @Before
    public void startAccountServer() {
        app = RuntimeEnvironment.getApplication();
        server = Env.accountServer(app);
    }

    @After
    public void stopAccountServer() {
        // Stops the server this test started, so its port is released.
        server.stop();
    }

    /** Waits for the code that the stand-in sent to the account and types it in the page's code field. */
    protected void typeCode(AddAccountActivity activity, String account) {
        // lastCode stays null until a code goes to this account, so typing waits for one.
        Env.until(() -> server.lastCode(account) != null);
        Pages.type(activity, R.id.qihoo_accounts_sms_code, server.lastCode(account));
    }
}
